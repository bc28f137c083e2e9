/*
 * Listens to events of an Apache FtpServer instance and logs the file argument of each finished
 * upload, then hands control back to the library's default handling.
 */
package com.misarel.appcheckserver.ftp;

import java.io.IOException;

import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * ftp事件监听
 */
@Component
public class MyFtplet extends DefaultFtplet {
    private static final Logger log = LoggerFactory.getLogger(MyFtplet.class);

    @Override
    public FtpletResult onUploadEnd(FtpSession session, FtpRequest request) throws FtpException, IOException {
        log.info("ftp上传完成：{}", request.getArgument());
        // Returning the parent's result keeps the library's default decision on whether the
        // session goes on.
        return super.onUploadEnd(session, request);
    }
}

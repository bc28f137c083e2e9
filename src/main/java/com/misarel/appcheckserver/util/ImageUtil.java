/*
 * Reads an image file whole and returns its bytes as a Base64 string. A read failure is logged
 * with the path and gives an empty string, so callers cannot tell it from an empty file.
 */
package com.misarel.appcheckserver.util;

import java.io.File;
import java.io.IOException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 图片工具
 */
public class ImageUtil {
    private static final Logger log = LoggerFactory.getLogger(ImageUtil.class);

    /**
     * 图片文件的base64编码，读取失败返回空串
     */
    public static String imgEncode(String imgPath) {
        try {
            return Base64.encodeBase64String(FileUtils.readFileToByteArray(new File(imgPath)));
        } catch (IOException e) {
            log.error("读取图片失败:{}", imgPath, e);
            return "";
        }
    }
}

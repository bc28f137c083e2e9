/*
 * A pending check task returned on a heartbeat, built from an Upload row. The constructor copies
 * the ids, makes the path relative to apkSavePath and hashes the APK, so every instance reads the
 * whole file from disk.
 */
package com.misarel.appcheckserver.model.returnmodel;

import com.misarel.appcheckserver.model.Upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 心跳返回的待检测任务：apk相对apk.save.path的路径、apk的md5及任务id
 */
public class HeartBeat {
    private Long id;
    private String reportid;
    private String onlyUuid;
    private String thirdTaskId;
    private String path;
    private String md5;

    public HeartBeat(Upload upload, String apkSavePath) throws IOException {
        this.id = upload.getId();
        this.reportid = upload.getReportid();
        this.onlyUuid = upload.getOnlyUuid();
        this.thirdTaskId = upload.getThirdTaskId();
        // String.replace removes apkSavePath wherever it occurs; with /data/apk/ and
        // /data/apk/a/b.apk the result is a/b.apk.
        this.path = upload.getPath().replace(apkSavePath, "");
        // The hash reads the absolute path, not the trimmed one; a missing file throws an
        // IOException, so no HeartBeat is made, and the stream is closed either way.
        try (InputStream inputStream = new FileInputStream(new File(upload.getPath()))) {
            this.md5 = DigestUtils.md5Hex(inputStream);
        }
    }

    public Long getId() {
        return id;
    }

    public String getReportid() {
        return reportid;
    }

    public String getOnlyUuid() {
        return onlyUuid;
    }

    public String getThirdTaskId() {
        return thirdTaskId;
    }

    public String getPath() {
        return path;
    }

    public String getMd5() {
        return md5;
    }
}

/*
 * Walks the given files of an unpacked upload and fills one UploadAllInfo. Each regular file with
 * an APK extension is parsed, fingerprinted and copied into the APK save folder, and each CSV file
 * is handed to CsvUtils. The same info object is passed through every call and returned, so
 * results from several files accumulate on it.
 */
package com.misarel.appcheckserver.util;

import com.misarel.appcheckserver.common.ZipUploadConstant;
import com.misarel.appcheckserver.model.api.UploadAllInfo;
import com.misarel.appcheckserver.util.apkparser.ApkParser;
import com.opencsv.exceptions.CsvException;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClearZipFileUtils {

    private static final Logger log = LoggerFactory.getLogger(ClearZipFileUtils.class);

    /**
     * @Description 抽取zip中的apk,csv到uploadAllInfo
     * @Param fileList apk文件夹下面的文件
     * @Return com.misarel.appcheckserver.model.api.UploadAllInfo
     */
    public static UploadAllInfo clearUpZipFile(File[] fileList,UploadAllInfo uploadAllInfo) throws IOException, CsvException {
        // Only the listed entries are visited: subdirectories are skipped, not descended into, and
        // files with other extensions are ignored. If two APKs are present, the later one
        // overwrites the earlier one's info, MD5 and new path.
        for (File f : fileList) {
            if (f.isFile()) {//如果是文件
                log.info("读取文件{}", f.getName());
                //如果是apk文件，解析apk文件
                if (FilenameUtils.isExtension(f.getAbsolutePath(), ZipUploadConstant.getApkExtensions())) {
                    uploadAllInfo = parseApkFile(uploadAllInfo, f);
                } else if (FilenameUtils.isExtension(f.getAbsolutePath(),ZipUploadConstant.CSV_EXTENSION)) {
                    uploadAllInfo = CsvUtils.parseCsvFile(f,uploadAllInfo);
                }
            }
        }
        return uploadAllInfo;
    }

    private static UploadAllInfo parseApkFile(UploadAllInfo uploadAllInfo, File f) throws IOException {
        uploadAllInfo.setApkInfo(ApkParser.parseApk(f.getAbsolutePath()));
        uploadAllInfo.setOnlyFileMd5(StaticScanningUtil.getMfMd5(f.getAbsolutePath()));
        // Parsing and the MD5 step run before the copy, so if either throws, no file is written.
        // The copy goes to saveRoot/<Base64 of the name-and-version string>/<original file name>.
        String newApkPath = MyFileUtils.makePath(uploadAllInfo.getApkSavePath(), MyFileUtils.getBase64(uploadAllInfo.getAppNameAppendAppVersion()), FilenameUtils.getName(f.getAbsolutePath()));
        uploadAllInfo.setNewApkPath(newApkPath);
        FileUtils.copyFile(f, new File(newApkPath));
        return uploadAllInfo;
    }

}

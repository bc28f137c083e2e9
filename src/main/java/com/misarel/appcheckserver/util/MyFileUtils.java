/*
 * Small file helpers built on Commons IO FileUtils: creating a directory tree, joining path parts,
 * and Base64-encoding text for use as a path segment.
 */
package com.misarel.appcheckserver.util;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;

/**
 * 操作文件有的公共方法
 */
public class MyFileUtils extends FileUtils {

    public static void makeDirectory(File directoryFile) {
        if (!directoryFile.exists()) {
            directoryFile.mkdirs();
        }
    }

    /**
     * 拼接路劲
     *
     * @param dirs
     * @return java.lang.String
     */
    public static String makePath(String... dirs) {
        StringBuilder path = new StringBuilder();
        for (String dir : dirs) {
            // Parts that already start with "/" are appended as they are; other parts get the
            // platform separator first. For example, ("/data", "app", "x.apk") gives
            // "/data/app/x.apk" on Unix.
            if (dir.startsWith("/")) {
                path.append(dir);
            } else {
                path.append(File.separator + dir);
            }
        }
        return path.toString();
    }

    /**
     * @Description 将str转化为base64
     * @Param str
     * @Return
     */
    public static String getBase64(String str) {
        String base64Str = null;
        try {
            // The GBK bytes are encoded, not UTF-8, so non-ASCII text gives a different Base64
            // string than a UTF-8 encoder would. The method returns null if GBK is unavailable.
            base64Str = Base64.encodeBase64String(str.getBytes("GBK"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return base64Str;
    }
}

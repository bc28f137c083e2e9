/*
 * Constants for handling uploaded zip contents: the APK extension in lower and upper case, the
 * summary and cursor CSV file names, and CsvType labels that sort a CSV into summary, cursor or
 * other.
 */
package com.misarel.appcheckserver.common;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * ? 定义zip文件上传用户的逻辑判断常量
 * </p>
 *
 * @ClassName: ZipUploadConstant
 * @Package com.misarel.appcheckserver.common
 **/
public class ZipUploadConstant {
    /**
     * ? apk 的小写后缀
     */
    public static final String APK_LOWER = "apk";

    /**
     * ? APK 的大写后缀
     */
    public static final String APK_UPPER = "APK";

    /**
     * ? csv 后缀
     */
    public static final String CSV_EXTENSION = "csv";

    /**
     * ? 汇总的csv文件名
     */
    public static final String SUMMARY_CSV = "summary.csv";


    /**
     * ? 访问数据库的csv文件名
     */
    public static final String CURSOR_CSV = "cursor.csv";


    /**
     * ? apk后缀的集合
     *
     * @return 如 ACSCCO.apk 和 ACSCCO.APK
     */
    public static List<String> getApkExtensions() {
        // A new list is built on every call, so a caller may change it freely. Only the exact
        // forms apk and APK are listed, so a name ending in .Apk matches neither.
        List<String> apkExtensions = new ArrayList<>();
        apkExtensions.add(APK_LOWER);
        apkExtensions.add(APK_UPPER);
        return apkExtensions;
    }


    public class CsvType {

        /**
         * ? summary
         */
        public static final String SUMMARY = "summary";

        /**
         * ? cursor
         */
        public static final String CURSOR = "cursor";


        /**
         * ? other
         */
        public static final String OTHER = "other";
    }


}

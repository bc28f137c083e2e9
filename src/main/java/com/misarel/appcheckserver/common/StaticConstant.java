/*
 * Shared string and numeric constants for report queries, pie-chart types, request and deletion
 * status codes, permission and dynamic-behaviour flags, report section keys, word-match
 * categories, client status text and upload states. Nested classes group related values.
 * AppHookMethodName also holds isHookMethod, which reports whether a hooked method name is one of
 * its four ContentResolver names.
 */
package com.misarel.appcheckserver.common;

/**
 * 常量类
 */
public class StaticConstant {


    /**
     * These are yes and no marks stored as Chinese strings; the same literals appear as
     * SenPermissionStatus.IS_SEN_STR and NO_SEN_STR.
     */
    public static final String PERMISSION_IS_USE = "是";

    public static final String PERMISSION_NO_USE = "否";

    /** 报告查询中，权限类型*/
    public static final String REPORT_TYPE_PERMISSION = "1";
    /** 报告查询中，URL类型*/
    public static final String REPORT_TYPE_URL = "2";
    /** 报告查询中，全部类型*/
    public static final String REPORT_CHOOSE_ALL = "0";

    /**
     * 请求饼图中 表示类型
     */
    public static final String PIE_TYPE_APPLY = "apply";

    /**
     * The literal use is also TYPE_USE in UsePermissionConstant and in PermissionFrontStatus, so
     * all three compare equal.
     */
    public static final String PIE_TYPE_USE = "use";


    public static final String COMMA = ",";

    public static final String LESS_THAN_SIGN = "<";

    public static final String GREATER_THAN_SIGN = ">";

    public static final String WITH_SYMBOL = "&";

    /**
     * 请求成功
     */
    public static final int REQUEST_SUCCESS = 1;

    /**
     * 请求失败
     */
    public static final int REQUEST_FAIL = 0;

    /**
     * 账号暂时失效
     */
    public static final int USER_NOT_VALID = 2;

    /**
     * 已删除
     */
    public static final int IS_DELETE = 1;
    /**
     * 未删除
     */
    public static final int NOT_DELETE = 0;

    /**
     * For report freshness, 0 means new and 1 means not new. This is the reverse of IS_DELETE and
     * NOT_DELETE, where 1 marks the flag as set.
     */
    public static final int REPORT_IS_NEW = 0;

    public static final int REPORT_IS_NOT_NEW = 1;


    public static final int UNIT_LENGTH = 1024;


    /**
     * 65536 is 64 times UNIT_LENGTH, that is, 64 x 1024.
     */
    public static final int HTTP_MAX_UNIT = 65536;

    public class UsePermissionConstant {
        //使用未申请权限
        public static final String TYPE_USE_NO_APPLY = "useNoApply";
        //使用权限模糊匹配
        public static final String TYPE_USE = "use";
        //csv使用权限
        public static final String TYPE_SEN = "sen";
    }

    public class PermissionFrontStatus {
        //使用权限
        public static final String TYPE_USE = "use";
    }

    /**
     * DATA_NULL is the four-letter text null, not a Java null, so it must be compared with equals;
     * DynamicStatus.NULL holds the same text.
     */
    public class DynamicParam {
        public static final String TYPE_URL = "url";
        public static final String TYPE_APP_LIST = "appList";
        public static final String TYPE_IO = "IO";
        public static final String DATA_NULL = "null";
        /** 哈希码截取长度 */
        public static final int LENGTH = 10;
    }

    /**
     * Each key is a distinct lowercase snake-case string, so a report section can be looked up by
     * its key.
     */
    public class MacdItems {
        public static final String APP_TITLE = "app_title";
        /** 使用到的其他sdk*/
        public static final String APP_SDK = "app_sdk";
        /** 广告使用到的其他sdk*/
        public static final String APP_OTHER_SDK = "app_other_sdk";
        public static final String APP_USE_NO_APPLY = "app_use_noApply";

        /** 当前敏感行为页三大板块的敏感行为*/
        public static final String APP_PER = "app_per";
        public static final String APP_URL = "app_url";
        public static final String APP_GET_LIST = "app_get_list";

        /** 动态行为情况 */
        public static final String APP_COOKIE = "app_cookie";
        public static final String APP_SEN_PERMISSION_COUNT = "app_sen_permission_count";
        public static final String APP_IO_DIRECTORY = "app_io_directory";

        /** 报告页安全分析中的四大板块 */
        public static final String APP_PICTURE_FREQUENCY = "app_picture_frequency";
        public static final String APP_PICTURE_COOKIE = "app_picture_cookie";
        public static final String APP_PICTURE_DISAGREE = "app_picture_disagree";
        public static final String APP_PICTURE_REFUSE = "app_picture_refuse";

        /** 隐私数据未报备的三大板块 */
        public static final String APP_PICTURE_INTERCEPTION = "app_picture_interception";
        public static final String APP_PICTURE_COLLECTION = "app_picture_collection";
        public static final String APP_PICTURE_HIGH_RISK = "app_picture_high_risk";

        /**安全分析页中可疑接口*/
        public static final String APP_PICTURE_SUSPICIOUS_URL = "app_picture_suspicious_url";
    }

    /**
     * The values 8 to 12 and 14 are taken, so a new category needs a value different from these.
     */
    public class WordMatchType {
        /** 频繁交互*/
        public static final int FREQUENCY = 8;
        /** cookie */
        public static final int COOKIE = 9;
        /** 不同意*/
        public static final int DISAGREE = 10;
        /** 拒绝请求*/
        public static final int REFUSE = 11;
        /** 拦截请求*/
        public static final int INTERCEPTION = 12;
        /**
         * 高风险行为
         */
        public static final int HIGH_RISK = 14;
    }

    /**
     * virtualHook
     */
    public class SystemStatus {
        /**
         * The text markers pair with status strings: START_STR goes with 1 and STOP_STR goes with
         * 0, while KILL_STR has no paired status in this class.
         */
        public static final String START_STR = "OK...";

        public static final String START_STATUS = "1";

        public static final String STOP_STR = "server not running";

        public static final String STOP_STATUS = "0";

        public static final String KILL_STR = "Killed";

        /**
         * 60_000 is the int 60000; the underscore is only a digit separator.
         */
        public static final int TIME_OVER = 60_000;
    }

    /**
     * 上传状态码
     */
    public class UploadStatus {

        public static final int NOT_INSTALL = 0;

        public static final int IS_INSTALL = 1;

        public static final int INSTALL_EXCEPTION = 2;

    }

    public class DynamicStatus {
        /**
         * isEncrypt
         */
        public static final int IS_ENCRYPT = 1;
        public static final int NOT_ENCRYPT = 0;

        /**
         * detailType
         */
        public static final String DETAIL_HASH_STR = "hash:";

        public static final String NULL = "null";
    }

    /**
     * moniter模块
     */
    public static class AppHookMethodName {

        /**
         * ContentResolver
         */
        public static final String CONTENTRESOLVER_QUERY = "CONTENTRESOLVER_QUERY";
        /**
         * isHookMethod compares these four names exactly and case-sensitively.
         */
        public static final String CONTENTRESOLVER_INSERT = "CONTENTRESOLVER_INSERT";
        public static final String CONTENTRESOLVER_UPDATE = "CONTENTRESOLVER_UPDATE";
        public static final String CONTENTRESOLVER_APPLYBATCH = "CONTENTRESOLVER_APPLYBATCH";
        /**
         * result
         */
        public static final String AGREE = "0";

        /**
         * callback
         */
        public static final String REQUEST_PERMISSIONS_RESULT = "onRequestPermissionsResult";

        /**
         * 判断是否是需要的hook方法
         */
        public static boolean isHookMethod(String hookMethodName) {
            // Calling equals on each constant means a null name returns false instead of throwing.
            // For example, CONTENTRESOLVER_QUERY gives true, while contentresolver_query or
            // CONTENTRESOLVER_DELETE gives false.
            return CONTENTRESOLVER_QUERY.equals(hookMethodName) ||
                    CONTENTRESOLVER_INSERT.equals(hookMethodName) ||
                    CONTENTRESOLVER_UPDATE.equals(hookMethodName) ||
                    CONTENTRESOLVER_APPLYBATCH.equals(hookMethodName);
        }
    }

    /**
     * 敏感权限
     * 是否敏感类
     */
    public static class SenPermissionStatus {
        /**
         * 是
         */
        public static final int IS_SEN = 1;


        public static final String IS_SEN_STR="是";


        /**
         * 否
         */
        public static final int NO_SEN = 0;


        public static final String NO_SEN_STR="否";

        /**
         * 是否静默使用
         */
        public static final int IS_DEFAULT = 1;

        /**
         * This pairs with IS_DEFAULT: 0 marks a permission as not silently used.
         */
        public static final int NOT_DEFAULT = 0;
    }

}

/*
 * Translates request-facing names into database identifiers. Three methods map camelCase sort keys
 * to snake_case column names for check records, reports and behavior details, and one maps
 * picture-item constants to table names. Each is a plain string switch that returns an empty
 * string for any name it does not know, so callers can detect an unsupported key by the empty
 * result.
 */
package com.misarel.appcheckserver.util;

import com.misarel.appcheckserver.common.StaticConstant;

public class FieldConversion {

    /**
     * @Description:字段转换(检测记录)
     * @Param: [sort]
     * @Return: java.lang.String
     **/
    public static String getCheck(String sort) {
        // field starts empty so an unknown key returns "": for example "testPerson" gives
        // "test_person" and "foo" gives "". A null sort throws NullPointerException from the
        // string switch, as in every method here.
        String field = "";
        switch (sort) {
            case "recodeTag":
                field = "recode_tag";
                break;
            case "testPerson":
                field = "test_person";
                break;
            case "testTime":
                field = "test_time";
                break;
            case "continueTime":
                field = "continue_time";
                break;
            default: break;
        }
        return field;
    }

    /**
     * @Description: 字段转换(检测报告)
     * @Param: [sort]
     * @Return: java.lang.String
     **/
    public static String getReport(String sort) {
        // Only reportName, testPersons and createTime are recognized; note the plural testPersons
        // here, against testPerson in getCheck.
        String field = "";
        switch (sort) {
            case "reportName":
                field = "report_name";
                break;
            case "testPersons":
                field = "test_persons";
                break;
            case "createTime":
                field = "create_time";
                break;
            default: break;
        }
        return field;
    }

    /**
     * @Description: 字段转换(行为详情)
     * @Param: [sort]
     * @Return: java.lang.String
     **/
    public static String getDetail(String sort) {
        String field = "";
        switch (sort) {
            // type, behavior and timestamp pass through unchanged because their column names equal
            // the keys; only className is renamed.
            case "type":
                field = "type";
                break;
            case "behavior":
                field = "behavior";
                break;
            case "className":
                field = "class_name";
                break;
            case "timestamp":
                field = "timestamp";
                break;
            default: break;
        }
        return field;
    }

    /**
     * @Description: 图片名称转换为对应的表名
     * @Param: [pictureName]
     * @Return: java.lang.String
     **/
    public static String getPictureTable(String pictureName) {
        // The case labels are StaticConstant.MacdItems values, so they must stay compile-time
        // String constants; an unlisted picture name yields "" rather than a table name.
        String pictureTable = "";
        switch (pictureName) {
            case StaticConstant.MacdItems.APP_COOKIE:
                pictureTable = "t_cookie";
                break;
            case StaticConstant.MacdItems.APP_PICTURE_FREQUENCY:
                pictureTable = "t_picture_information_frequency";
                break;
            case StaticConstant.MacdItems.APP_PICTURE_COOKIE:
                pictureTable = "t_picture_information_cookie";
                break;
            case StaticConstant.MacdItems.APP_PICTURE_DISAGREE:
                pictureTable = "t_picture_permission_disagree";
                break;
            case StaticConstant.MacdItems.APP_PICTURE_REFUSE:
                pictureTable = "t_picture_information_refuse";
                break;
            case StaticConstant.MacdItems.APP_PICTURE_INTERCEPTION:
                pictureTable = "t_picture_information_interception";
                break;
            case StaticConstant.MacdItems.APP_PICTURE_COLLECTION:
                pictureTable = "t_picture_information_collection";
                break;
            case StaticConstant.MacdItems.APP_PICTURE_HIGH_RISK:
                pictureTable = "t_picture_permission_high_risk";
                break;
            case StaticConstant.MacdItems.APP_PICTURE_SUSPICIOUS_URL:
                pictureTable = "t_picture_information_suspicious_url";
                break;
            default: break;
        }
        return pictureTable;
    }
}

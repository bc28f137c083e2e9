/*
 * Maps each upload-and-install stage or failure to a numeric code from 0 to 13 and a Chinese
 * status message. Because the codes are unique, getByValue can turn a stored or received code back
 * into its constant.
 */
package com.misarel.appcheckserver.common;

public enum UploadInstallEnum {
    ENQUEUE(0, "尚未检测"),
    APK_DOWNLOAD_FINISHED(1, "APK下载成功"),
    APK_TEST_FAILED(2, "APK检测失败"),
    ACCOUNT_FAILURE(3, "客户端登录账号失效"),
    MD5_CALCULATION_FAILURE(4, "待上传apkMD5计算失败"),
    FINDUSERANDCUSTOMER_INTERFACE_EXCEPTION(5, "请求 findUserAndCustomer 接口异常"),
    GETUPLOADPATH_INTERFACE_EXCEPTION(6, "请求 getUploadPath 接口异常"),
    DATAPROCESSING_INTERFACE_EXCEPTION(7, "请求 dataProcessing 接口异常"),
    INTERFACE_TIMEOUT(8, "请求 dataProcessing 接口超时"),
    FTP_UPLOAD_FAILURE(9, "ftp上传检测数据失败"),
    DATA_PARSE_FAILURE(10, "结果数据解析失败"),
    APK_install_FAILURE(11, "APK安装失败"),
    APK_DOWNLOAD_FAILURE(12, "APK下载失败"),
    DATA_SAVE_FINISH(13, "数据上传并存储完成");

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    UploadInstallEnum(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Scans values() in declaration order and returns the constant whose code matches. Any code
     * outside 0 to 13, such as 14 or -1, returns null, so callers must check for null.
     */
    public static UploadInstallEnum getByValue(int code) {
        for (UploadInstallEnum codes : UploadInstallEnum.values()) {
            if (codes.getCode() == code) {
                return codes;
            }
        }
        return null;
    }
}

/*
 * Chooses the report handler for a named item: a string switch over the StaticConstant.MacdItems
 * keys returns a new ReportAppInfoListReturnHandler implementation on every call. Callers pass the
 * item key and then use the returned handler, which is the same object left in the field until the
 * next call.
 */
package com.misarel.appcheckserver.model.reportinfohandler;

import com.misarel.appcheckserver.common.StaticConstant;

public class ReportAppInfoListReturnHandlerFactory {
    /**
     * Holds only the most recent handler; each call overwrites it.
     */
    private ReportAppInfoListReturnHandler reportAppInfoListReturnHandler;

    /**
     * Each call creates a new handler for the item key. Any key not listed, including an empty
     * string, goes to ReportPersonalPrivacyHandler. A null item throws NullPointerException from
     * the string switch.
     */
    public ReportAppInfoListReturnHandler getReportAppInfoListReturnHandler(String item){
        // Case labels must be compile-time constants, so every MacdItems key used here is a
        // constant String, and two keys with equal values would not compile.
        switch (item) {
            // For example, passing the APP_SDK value returns a ReportAppMinSdkAndTargetSdkHandler,
            // and passing APP_URL returns a ReportAppUrlHandler.
            case StaticConstant.MacdItems.APP_TITLE:
                reportAppInfoListReturnHandler = new ReportAppTitleInfoHandler();
                break;
            case StaticConstant.MacdItems.APP_SDK:
                reportAppInfoListReturnHandler = new ReportAppMinSdkAndTargetSdkHandler();
                break;
            case StaticConstant.MacdItems.APP_OTHER_SDK:
                reportAppInfoListReturnHandler = new ReportAppOtherSdkHandler();
                break;
            case StaticConstant.MacdItems.APP_USE_NO_APPLY:
                reportAppInfoListReturnHandler = new ReportAppUseNoApplyHandler();
                break;
            case StaticConstant.MacdItems.APP_IO_DIRECTORY:
                reportAppInfoListReturnHandler = new ReportAppIoDirectoryHandler();
                break;
            case StaticConstant.MacdItems.APP_PER:
                reportAppInfoListReturnHandler = new ReportAppPerHandler();
                break;
            case StaticConstant.MacdItems.APP_URL:
                reportAppInfoListReturnHandler = new ReportAppUrlHandler();
                break;
            case StaticConstant.MacdItems.APP_GET_LIST:
                reportAppInfoListReturnHandler = new ReportAppGetListHandler();
                break;
            case StaticConstant.MacdItems.APP_COOKIE:
                reportAppInfoListReturnHandler = new ReportAppCookieHandler();
                break;
            case StaticConstant.MacdItems.APP_SEN_PERMISSION_COUNT:
                reportAppInfoListReturnHandler = new ReportAppSenPerCountHandler();
                break;
            // Because this fallback exists, a key that matches no case, such as a misspelled one,
            // yields the personal privacy handler instead of an error, and the method never
            // returns null.
            default:
                reportAppInfoListReturnHandler = new ReportPersonalPrivacyHandler();
                break;
        }
        return reportAppInfoListReturnHandler;
    }
}

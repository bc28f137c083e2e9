package com.misarel.appcheckserver.model.reportinfohandler;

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
        switch (item) {
            case "app_title":
                reportAppInfoListReturnHandler = new ReportAppTitleInfoHandler();
                break;
            case "app_sdk":
                reportAppInfoListReturnHandler = new ReportAppMinSdkAndTargetSdkHandler();
                break;
            case "app_other_sdk":
                reportAppInfoListReturnHandler = new ReportAppOtherSdkHandler();
                break;
            case "app_use_noApply":
                reportAppInfoListReturnHandler = new ReportAppUseNoApplyHandler();
                break;
            case "app_io_directory":
                reportAppInfoListReturnHandler = new ReportAppIoDirectoryHandler();
                break;
            case "app_per":
                reportAppInfoListReturnHandler = new ReportAppPerHandler();
                break;
            case "app_url":
                reportAppInfoListReturnHandler = new ReportAppUrlHandler();
                break;
            case "app_get_list":
                reportAppInfoListReturnHandler = new ReportAppGetListHandler();
                break;
            case "app_cookie":
                reportAppInfoListReturnHandler = new ReportAppCookieHandler();
                break;
            case "app_sen_permission_count":
                reportAppInfoListReturnHandler = new ReportAppSenPerCountHandler();
                break;
            default:
                reportAppInfoListReturnHandler = new ReportPersonalPrivacyHandler();
                break;
        }
        return reportAppInfoListReturnHandler;
    }
}

/*
 * Bean for an app's minimum and target SDK levels in a report, plus a Base64 string. The levels
 * are Integer, so null can stand for an unknown level, distinct from zero.
 */
package com.misarel.appcheckserver.model.returnmodel;

/**
 * 报告中app的minSdk和targetSdk
 */
public class ReportAppMinSdkAndTargetModel {
    private Integer minSdk;
    private Integer targetSdk;
    private String base64;

    public Integer getMinSdk() {
        return minSdk;
    }

    public void setMinSdk(Integer minSdk) {
        this.minSdk = minSdk;
    }

    public Integer getTargetSdk() {
        return targetSdk;
    }

    public void setTargetSdk(Integer targetSdk) {
        this.targetSdk = targetSdk;
    }

    public String getBase64() {
        return base64;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }
}

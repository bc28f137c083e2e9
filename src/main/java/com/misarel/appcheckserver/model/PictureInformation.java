/*
 * Plain object, not mapped for persistence, carrying the chinese, checkDataId, base64, onlyUuid
 * and count values also held by Picture. It has no id, continueTime or content. Each field is null
 * until its setter is called.
 */
package com.misarel.appcheckserver.model;

public class PictureInformation {
    private String chinese;
    private Long checkDataId;
    private String base64;
    private String onlyUuid;
    private Long count;

    public String getChinese() {
        return chinese;
    }

    public void setChinese(String chinese) {
        this.chinese = chinese;
    }

    public Long getCheckDataId() {
        return checkDataId;
    }

    public void setCheckDataId(Long checkDataId) {
        this.checkDataId = checkDataId;
    }

    public String getBase64() {
        return base64;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    public String getOnlyUuid() {
        return onlyUuid;
    }

    public void setOnlyUuid(String onlyUuid) {
        this.onlyUuid = onlyUuid;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    /**
     * Prints all five fields, with the string fields in single quotes and an unset field shown as
     * null.
     */
    @Override
    public String toString() {
        return "PictureInformation{" +
                "chinese='" + chinese + '\'' +
                ", checkDataId=" + checkDataId +
                ", base64='" + base64 + '\'' +
                ", onlyUuid='" + onlyUuid + '\'' +
                ", count=" + count +
                '}';
    }
}

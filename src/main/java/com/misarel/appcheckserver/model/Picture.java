/*
 * Shared persistence mapping for picture records. Each entity subclass gets its own table with
 * these same columns and an identity-generated key. There is no table for this class itself.
 * Callers fill every field through plain setters. The content value travels with the object but is
 * never written to the database.
 */
package com.misarel.appcheckserver.model;

import com.misarel.appcheckserver.model.base.BaseModel;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

/**
 * A mapped superclass rather than an entity, so there is no shared table and no single query spans
 * the subclass tables.
 */
@MappedSuperclass
public class Picture extends BaseModel {
    private static final long serialVersionUID = 1L;

    /**
     * IDENTITY lets the database assign the key on insert, so id stays null on a new object until
     * it is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long checkDataId;
    private String base64;
    private String onlyUuid;
    private String chinese;
    private String continueTime;
    private Long count;
    /**
     * Transient, so a value set here is not persisted and is null again after the row is reloaded.
     */
    @Transient
    private String content;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContinueTime() {
        return continueTime;
    }

    public void setContinueTime(String continueTime) {
        this.continueTime = continueTime;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    public String getChinese() {
        return chinese;
    }

    public void setChinese(String chinese) {
        this.chinese = chinese;
    }

    /**
     * Prints every field, including content and the whole base64 string.
     */
    @Override
    public String toString() {
        return "Picture{" +
                "id=" + id +
                ", checkDataId=" + checkDataId +
                ", base64='" + base64 + '\'' +
                ", onlyUuid='" + onlyUuid + '\'' +
                ", chinese='" + chinese + '\'' +
                ", continueTime='" + continueTime + '\'' +
                ", count=" + count +
                ", content='" + content + '\'' +
                '}';
    }
}

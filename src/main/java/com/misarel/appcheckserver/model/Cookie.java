/*
 * Persists one captured cookie string (table t_cookie) and ties it to a check record in two ways:
 * by the numeric checkDataId and by the onlyUuid that CheckData also carries. It is a plain holder
 * with accessors. The key comes from the database identity column on insert, so getId returns null
 * before the row is saved.
 */
package com.misarel.appcheckserver.model;

import com.misarel.appcheckserver.model.base.BaseModel;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "t_cookie")
public class Cookie extends BaseModel{
    private static final Long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long Id;
    /**
     * cookie的内容
     */
    private String content;
    /**
     * CheckData的id
     */
    private Long checkDataId;
    /**
     * 唯一识别码
     */
    private String onlyUuid;

    /**
     * The accessors expose the capitalised field Id under the usual getId and setId names.
     */
    public Long getId() {
        return Id;
    }

    public void setId(Long id) {
        Id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getCheckDataId() {
        return checkDataId;
    }

    public void setCheckDataId(Long checkDataId) {
        this.checkDataId = checkDataId;
    }

    public String getOnlyUuid() {
        return onlyUuid;
    }

    public void setOnlyUuid(String onlyUuid) {
        this.onlyUuid = onlyUuid;
    }

    @Override
    public String toString() {
        return "Cookie{" +
                "Id=" + Id +
                ", content='" + content + '\'' +
                ", checkDataId=" + checkDataId +
                ", onlyUuid='" + onlyUuid + '\'' +
                '}';
    }
}

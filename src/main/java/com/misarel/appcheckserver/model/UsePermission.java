/*
 * Persisted permission usage found for one report, stored in t_use_permission. Each row ties a
 * report data id and a check type to the permission value, its meaning, level and explanation. All
 * fields are set through setters. Only the id is filled by the database.
 */
package com.misarel.appcheckserver.model;

import com.misarel.appcheckserver.model.base.BaseModel;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "t_use_permission")
public class UsePermission extends BaseModel {
    private static final long serialVersionUID = 1L;

    /**
     * IDENTITY means the database assigns the key on insert, leaving id null before saving.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;     // 权限表ID

    // 关联reportdata表
    private Long reportDataId;

    // 检测类型
    private String type;

    private String behavior;     // 使用行为

    private String chinese;      // 中文

    private String leve;   // 安全等级

    private String behaviorBody;  // 行为说明

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBehavior() {
        return behavior;
    }

    public void setBehavior(String behavior) {
        this.behavior = behavior;
    }

    public String getChinese() {
        return chinese;
    }

    public void setChinese(String chinese) {
        this.chinese = chinese;
    }

    public String getLeve() {
        return leve;
    }

    public void setLeve(String leve) {
        this.leve = leve;
    }

    public String getBehaviorBody() {
        return behaviorBody;
    }

    public void setBehaviorBody(String behaviorBody) {
        this.behaviorBody = behaviorBody;
    }

    public Long getReportDataId() {
        return reportDataId;
    }

    public void setReportDataId(Long reportDataId) {
        this.reportDataId = reportDataId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The type value is printed without quotes, unlike the other string fields.
     */
    @Override
    public String toString() {
        return "UsePermission{" +
                "id=" + id +
                ", reportDataId=" + reportDataId +
                ", type=" + type +
                ", behavior='" + behavior + '\'' +
                ", chinese='" + chinese + '\'' +
                ", leve='" + leve + '\'' +
                ", behaviorBody='" + behaviorBody + '\'' +
                '}';
    }
}

/*
 * JPA entity for t_behavior_mapping that pairs a behavior string with a type string; neither field
 * has a length or uniqueness constraint declared here.
 */
package com.misarel.appcheckserver.model;

import com.misarel.appcheckserver.model.base.BaseModel;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 行为与类型的映射关系
 */
@Entity
@Table(name = "t_behavior_mapping")
public class BehaviorMapping extends BaseModel {
    private static final long serialVersionUID = 1L;

    /**
     * Identity-generated key, null until the row is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String behavior;
    private String type;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

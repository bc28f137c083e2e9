/*
 * JPA entity for t_high_risk_behavior that holds one keyword with its display text and an integer
 * type. It implements KeyWord, so matching code can handle it and other keyword tables through one
 * interface.
 */
package com.misarel.appcheckserver.model.WordMatch;

import com.misarel.appcheckserver.model.base.BaseModel;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 高危行为关键字
 */
@Entity
@Table(name = "t_high_risk_behavior")
public class HighRiskBehavior extends BaseModel implements KeyWord {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String keyWord;
    private String chinese;
    /**
     * Integer here, whereas PersonalInformation keeps its type as a String, so KeyWord cannot
     * expose a shared type accessor for both.
     */
    private Integer type;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getKeyWord() {
        return keyWord;
    }

    @Override
    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    @Override
    public String getChinese() {
        return chinese;
    }

    @Override
    public void setChinese(String chinese) {
        this.chinese = chinese;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}

/*
 * Contract for match entries: a keyword that matching uses, plus its Chinese text, each readable
 * and writable.
 */
package com.misarel.appcheckserver.model.WordMatch;

public interface KeyWord {
    /**
     * 词 -匹配用
     * @return
     */
    public String getKeyWord();
    public void setKeyWord(String keyWord);
    /**
     * 中文
     * @return
     */
    public String getChinese();
    public void setChinese(String chinese);
}

package com.norrofen.lantingxu.history;

/**
 * One row of the history table in MyDatabase: a searched character and when it was searched.
 */
public class HistoryItem {

    private String hanzi;
    private String ctime;

    public HistoryItem(String hanzi, String ctime) {
        this.hanzi = hanzi;
        this.ctime = ctime;
    }

    public String getHanzi() {
        return hanzi;
    }

    public String getCtime() {
        return ctime;
    }
}

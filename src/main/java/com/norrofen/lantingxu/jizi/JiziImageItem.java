/*
 * Pairs a wid value with its hanzi; the accessors are package-private, so only code in this
 * package reads or changes them.
 */
package com.norrofen.lantingxu.jizi;

public class JiziImageItem {
    private String wid;
    private String hanzi;

    public JiziImageItem(String wid, String hanzi) {
        this.wid = wid;
        this.hanzi = hanzi;
    }

    String getWid() {
        return wid;
    }

    void setWid(String wid) {
        this.wid = wid;
    }

    String getHanzi() {
        return hanzi;
    }

    void setHanzi(String hanzi) {
        this.hanzi = hanzi;
    }
}

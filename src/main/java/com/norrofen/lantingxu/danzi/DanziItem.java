/*
 * Serializable pair of a word id, which locates its image, and its character, passed between
 * fragments inside Bundles.
 */
package com.norrofen.lantingxu.danzi;

import java.io.Serializable;

public class DanziItem implements Serializable {
    private String wid;
    private String hanzi;

    public DanziItem(String wid, String hanzi) {
        this.wid = wid;
        this.hanzi = hanzi;
    }

    public String getWid() {
        return wid;
    }

    public String getHanzi() {
        return hanzi;
    }
}

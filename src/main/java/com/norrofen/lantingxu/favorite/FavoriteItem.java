package com.norrofen.lantingxu.favorite;

import java.io.Serializable;

/**
 * Simple object class for Favorite table in MyDatabase.
 * Implementing Serializable is required for Bundle putSerializable().
 *
 */
public class FavoriteItem implements Serializable {
    private String wid;
    private String hanzi;
    /**
     * This must be a date and a time joined by one space, with colons in the time, because
     * FavoriteAdapter splits it that way.
     */
    private String cTime;   // created time

    /**
     * Constructor.
     * @param wid word id.
     * @param hanzi one word (shouldn't be non-word strings).
     * @param cTime created time of favorite item.
     */
    public FavoriteItem(String wid, String hanzi, String cTime) {
        this.wid = wid;
        this.hanzi = hanzi;
        this.cTime = cTime;
    }

    public String getWid() {
        return wid;
    }

    public String getHanzi() {
        return hanzi;
    }

    public String getcTime() {
        return cTime;
    }
}

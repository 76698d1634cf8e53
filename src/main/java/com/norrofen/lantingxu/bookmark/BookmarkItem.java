/*
 * Holds a bookmarked page index and its creation-time string. It has no setters, so neither value
 * changes after construction.
 */
package com.norrofen.lantingxu.bookmark;

public class BookmarkItem {

    private int pageIndex;
    private String ctime;

    public BookmarkItem(int pageIndex, String ctime) {
        this.pageIndex = pageIndex;
        this.ctime = ctime;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public String getCtime() {
        return ctime;
    }
    
}

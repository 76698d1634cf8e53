/*
 * Holds one couplet row: its text in fanti and jianti forms, type, source, two time strings and a
 * view count. Fields are set only by the constructors and there are no setters, so each shorter
 * constructor leaves the remaining fields null or 0 for the object's whole life.
 */
package com.norrofen.lantingxu.jizi;

public class JiziItem {
    private int id;
    private String fanti;
    private String jianti;
    private String type;
    private String source;
    private String cTime;
    private String laTime;
    private int viewCount;

    public JiziItem(String fanti) {
        this.fanti = fanti;
    }

    public JiziItem(String fanti, String type) {
        this.fanti = fanti;
        this.type = type;
    }

    /**
     * The jilian text is stored as fanti, so getFanti returns it; JiziViewPager builds its pages
     * from getFanti.
     */
    public JiziItem(String jilian, String type, String source) {
        this.fanti = jilian;
        this.type = type;
        this.source = source;
    }
    public JiziItem(int id, String fanti, String jianti, String type, String source, String cTime, String laTime, int viewCount) {
        this.id = id;
        this.fanti = fanti;
        this.jianti = jianti;
        this.type = type;
        this.source = source;
        this.cTime = cTime;
        this.laTime = laTime;
        this.viewCount = viewCount;
    }

    public int getId() {
        return id;
    }

    public String getFanti() {
        return fanti;
    }

    public String getJianti() {
        return jianti;
    }

    public String getType() {
        return type;
    }

    public String getSource() {
        return source;
    }

    public String getcTime() {
        return cTime;
    }

    public String getLaTime() {
        return laTime;
    }

    public int getViewCount() {
        return viewCount;
    }
}

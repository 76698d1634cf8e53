/*
 * Holds one entry of the more-apps list; every field is set once by the constructor and only read
 * through getters.
 */
package com.norrofen.lantingxu.more;

/**
 * One app of the more-apps list. The size is in KB; MoreAppAdapter shows it in MB.
 */
public class MoreAppItem {

    private String name;
    private int size;
    private String version;
    private String simpleDesc;
    private String iconUrl;
    private String downloadLink;

    /**
     * Arguments are stored as given, with no check for null strings or a negative size.
     */
    public MoreAppItem(String name, int size, String version, String simpleDesc, String iconUrl, String downloadLink) {
        this.name = name;
        this.size = size;
        this.version = version;
        this.simpleDesc = simpleDesc;
        this.iconUrl = iconUrl;
        this.downloadLink = downloadLink;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    public String getVersion() {
        return version;
    }

    public String getSimpleDesc() {
        return simpleDesc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getDownloadLink() {
        return downloadLink;
    }
}

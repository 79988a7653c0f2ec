/*
 * Immutable pair of an icon ID and an icon URL string, both stored as given and read through
 * getters.
 */
package com.obridor.pro.list;

public class list_icon {
    private String iconID;
    private String iconUrl;
    public list_icon(String iconID, String iconUrl){
        this.iconID = iconID;
        this.iconUrl = iconUrl;
    }

    public String getIconID() {
        return iconID;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}

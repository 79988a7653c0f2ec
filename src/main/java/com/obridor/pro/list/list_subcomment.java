/*
 * Immutable record of an icon, title, text, add time and ID, matching list_comment field for
 * field. It has no JSONArray of sub-entries, so one of these cannot hold further nested entries.
 */
package com.obridor.pro.list;

public class list_subcomment {
    private String icon;
    private String title;
    private String text;
    private String addtime;
    private String id;
    public list_subcomment(String icon, String title, String text, String addtime,String id) {
        this.icon = icon;
        this.title = title;
        this.text = text;
        this.addtime = addtime;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getText() {
        return text;
    }
}

/*
 * Immutable record of an icon, title, text, add time and ID, all strings. It also carries a
 * JSONArray of sub-entries, kept as raw JSON for the reader to parse.
 */
package com.obridor.pro.list;

import org.json.JSONArray;

public class list_comment {
    private String icon;
    private String title;
    private String text;
    private String addtime;
    private String id;
    private JSONArray subcomments;
    /**
     * The JSONArray is stored as given, so edits made to it elsewhere show through getSubcomments.
     * A null value is accepted without a check.
     */
    public list_comment(String icon, String title, String text, String addtime, String id , JSONArray comments) {
        this.icon = icon;
        this.title = title;
        this.text = text;
        this.addtime = addtime;
        this.id = id;
        this.subcomments = comments;
    }

    public JSONArray getSubcomments() {
        return subcomments;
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

/*
 * Immutable triple of a jname string, a video URL string and an integer position, each stored
 * unchanged by the constructor and only read back through getters.
 */
package com.obridor.pro.list;

public class list_xjdown {
    private String jname;
    private String vodurl;
    private int position;
    public list_xjdown(String jname, String vodurl,int position) {
        this.jname = jname;
        this.vodurl = vodurl;
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public String getVodurl() {
        return vodurl;
    }

    public String getJname() {
        return jname;
    }
}

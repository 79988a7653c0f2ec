/*
 * Immutable record of four strings: a name, jname, an image URL and a video ID, all stored
 * unchanged from the constructor. Unlike list_lsvod, it carries no time or position.
 */
package com.obridor.pro.list;

public class list_likevod {
    private String name;
    private String jname;
    private String img;
    private String vodid;
    public list_likevod(String name,String jname,String img,String vodid){
        this.name = name;
        this.jname = jname;
        this.img = img;
        this.vodid = vodid;
    }

    public String getVodid() {
        return vodid;
    }

    public String getJname() {
        return jname;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }
}

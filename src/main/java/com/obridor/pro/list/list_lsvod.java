/*
 * Immutable record of the same four strings as list_likevod, plus a long playertime and an int
 * position, all stored unchanged from the constructor.
 */
package com.obridor.pro.list;

public class list_lsvod {
    private String name;
    private String jname;
    private String img;
    private String vodid;
    /**
     * Held as a long, so values beyond the int range fit. The code sets no unit or range for it.
     */
    private long playertime;
    private int position;
    public list_lsvod(String name, String jname, String img, String vodid,long playertime,int position){
        this.name = name;
        this.jname = jname;
        this.img = img;
        this.vodid = vodid;
        this.playertime = playertime;
        this.position = position;
    }
    public String getVodid() {
        return vodid;
    }

    public String getJname() {
        return jname;
    }

    public int getPosition() {
        return position;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public long getPlayertime() {
        return playertime;
    }
}

/*
 * Immutable record of six strings (vodid, pic, title, hot, zp and desc) fixed at construction.
 * Because hot is kept as a String, any numeric sorting or formatting falls to the reader.
 */
package com.obridor.pro.list;

public class list_phbvod {
    private String vodid;
    private String pic;
    private String title;
    private String hot;
    private String zp;
    private String desc;

    public list_phbvod(String vodid,String pic,String title,String hot,String zp,String desc){
        this.vodid = vodid;
        this.pic = pic;
        this.title = title;
        this.hot = hot;
        this.zp = zp;
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getPic() {
        return pic;
    }

    public String getHot() {
        return hot;
    }

    public String getZp() {
        return zp;
    }

    public String getVodid() {
        return vodid;
    }
}

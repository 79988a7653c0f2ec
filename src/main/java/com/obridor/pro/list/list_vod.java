/*
 * Immutable record of a video's title, picture, remarks and ID strings, stored from the
 * constructor and read through getters.
 */
package com.obridor.pro.list;

public class list_vod {

    private String vodTitle;
    private String vodPic;
    private String vod_remarks;
    private String vodId;
    /**
     * The argument order is name, picture, remarks, ID, and vod_name lands in vodTitle. The
     * assignments below run in a different order, which does not change the result.
     */
    public list_vod(String vod_name,String vodPic,String vod_remarks,String vodId){
        this.vodTitle = vod_name;
        this.vod_remarks=vod_remarks;
        this.vodPic=vodPic;
        this.vodId = vodId;
    }

    public String getVod_remarks() {
        return vod_remarks;
    }

    public String getVodId() {
        return vodId;
    }

    public String getVodPic() {
        return vodPic;
    }


    public String getVodTitle() {
        return vodTitle;
    }
}

/*
 * Immutable record holding an image URL, a video ID and a name. A static list, shared by every
 * caller of the class, keeps the current set of these records.
 */
package com.obridor.pro.fragment;

import java.util.ArrayList;
import java.util.List;

public class homebanner {

    /**
     * Mutable and static. setBanners replaces this reference rather than copying the list, so any
     * later change the caller makes to its list shows here.
     */
    public static List<homebanner> banners = new ArrayList<>();
    private String imgurl;
    private String vodID;
    private String vodName;
    public homebanner(String imgurl,String vodID,String vodName){
        this.imgurl = imgurl;
        this.vodID = vodID;
        this.vodName = vodName;
    }

    public static void setBanners(List<homebanner> banners) {
        homebanner.banners = banners;
    }

    public static List<homebanner> getBanners() {
        return homebanner.banners;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getVodName() {
        return vodName;
    }

    public String getVodID() {
        return vodID;
    }
}

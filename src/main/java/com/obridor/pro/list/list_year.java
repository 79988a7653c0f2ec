/*
 * Immutable triple of a title, a position and a page position, with the same layout as list_tag.
 * Its title getter is also named getTagTitle.
 */
package com.obridor.pro.list;

public class list_year {
    private String tagTitle;
    private int position;
    private int pageposition;
    public list_year(String title,int position,int pageposition){
        this.tagTitle = title;
        this.position = position;
        this.pageposition = pageposition;
    }
    public int getPosition() {
        return position;
    }
    public String getTagTitle() {
        return tagTitle;
    }

    public int getPageposition() {
        return pageposition;
    }
}

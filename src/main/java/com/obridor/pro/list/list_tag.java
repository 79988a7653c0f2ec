/*
 * Immutable triple of a title, a position and a page position, fixed at construction. list_year
 * has the identical shape, and both name their title getter getTagTitle.
 */
package com.obridor.pro.list;

public class list_tag {
    private String tagTitle;
    private int position;
    private int pageposition;
    public list_tag(String title, int position, int pageposition) {
        tagTitle = title;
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

/*
 * Immutable triple of a title, a URL string and an integer position, set once in the constructor.
 * It mirrors list_downxj field for field but is a distinct type.
 */
package com.obridor.pro.list;

public class list_vodxj {
    private String xj_title;
    private String xj_url;
    private int position;
    public list_vodxj(String xj_title,String xj_url,int position){
        this.xj_title = xj_title;
        this.xj_url = xj_url;
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public String getXj_title() {
        return xj_title;
    }

    public String getXj_url() {
        return xj_url;
    }
}

/*
 * Immutable pair of a title string and an integer position, set once in the constructor and only
 * read afterwards.
 */
package com.obridor.pro.list;

public class list_bfy {
    private String bfqTitle;
    private int position;
    public list_bfy(String title, int position) {
        bfqTitle = title;
        this.position = position;
    }
    public int getPosition() {
        return position;
    }
    public String getBfqTitle() {
        return bfqTitle;
    }
}

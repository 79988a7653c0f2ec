/*
 * Value holder for a colour string and an int position; both are set only in the constructor and
 * afterwards are only read through the two getters.
 */
package com.obridor.pro.list;

/**
 * One danmaku colour swatch: a colour string Color.parseColor accepts and its position in the palette.
 */
public class list_dmcolor {
    private String color;
    private int position;
    public list_dmcolor(String color, int position) {
        this.color = color;
        this.position = position;
    }
    public String getColor() {
        return color;
    }
    public int getPosition() {
        return position;
    }
}

/*
 * Wraps one string, stored from the constructor's streamer argument and returned by getSoutitle.
 */
package com.obridor.pro.list;

public class list_soutext {
    private String soutitle;
    public list_soutext(String streamer){
        this.soutitle = streamer;
    }

    public String getSoutitle() {
        return soutitle;
    }
}

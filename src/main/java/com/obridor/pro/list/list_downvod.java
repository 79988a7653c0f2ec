/*
 * Immutable pair of a file name and an int named files, fixed at construction with no checks on
 * either.
 */
package com.obridor.pro.list;

public class list_downvod {

    private String filename;
    private int files;

    public list_downvod(String filename,int files){
        this.filename = filename;
        this.files = files;
    }

    public String getFilename() {
        return filename;
    }

    public int getFiles() {
        return files;
    }
}

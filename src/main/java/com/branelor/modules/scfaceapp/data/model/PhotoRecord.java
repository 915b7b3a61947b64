/*
 * Holds one photo row's type, name, path, date and pageId, matching the photos columns apart from
 * _id and photoCount. type starts at 1, but the constructors with arguments overwrite it, and the
 * three-argument one leaves name and pageId null.
 */
package com.branelor.modules.scfaceapp.data.model;

public class PhotoRecord {
    private String name;
    private int type = 1;
    private String path;
    private long date;
    private String pageId;

    public PhotoRecord(int type, String name, String path, long date, String pageId) {
        this.type = type;
        this.name = name;
        this.path = path;
        this.date = date;
        this.pageId = pageId;
    }

    public PhotoRecord() {
    }

    public PhotoRecord(int type, String path, long date) {
        this.type = type;
        this.path = path;
        this.date = date;
    }

    public int getType() {
        return this.type;
    }

    public String getName() {
        return this.name;
    }

    public String getPath() {
        return this.path;
    }

    public String getPageId() {
        return this.pageId;
    }

    public long getDate() {
        return this.date;
    }

}

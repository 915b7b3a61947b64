/*
 * Groups PhotoFile entries with optional album data. The list is kept by reference, and the
 * one-argument constructor used by PhotoStore.loadPhotos leaves albumId, albumName and coverPath
 * null.
 */
package com.branelor.modules.scfaceapp.data.model;

import java.util.List;

public class PhotoList {
    private String albumId;
    private String albumName;
    private String coverPath;
    private List<PhotoFile> files;

    public PhotoList(List<PhotoFile> files) {
        this.files = files;
    }

    public PhotoList(List<PhotoFile> files, String albumName, String albumId, String coverPath) {
        this.files = files;
        this.albumName = albumName;
        this.albumId = albumId;
        this.coverPath = coverPath;
    }

    public List<PhotoFile> getFiles() {
        return this.files;
    }

    public String getAlbumName() {
        return this.albumName;
    }

    public String getAlbumId() {
        return this.albumId;
    }

    public String getCoverPath() {
        return this.coverPath;
    }
}

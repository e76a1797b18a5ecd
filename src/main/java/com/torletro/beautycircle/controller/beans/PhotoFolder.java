package com.torletro.beautycircle.controller.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of the photo picker: its name, its directory and its photos, and whether it is the one
 * shown. MediaFolderLoader fills it.
 */
public class PhotoFolder {
    private String name;
    private String dir;
    private List<Photo> photoList = new ArrayList<>();
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The directory of the folder ("All" for the folder of every photo). */
    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public List<Photo> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<Photo> photoList) {
        this.photoList = photoList;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

/*
 * Holds one process-wide list of selected ImageItems behind a single static instance; callers
 * share the returned list, and setImages stores the given reference as is.
 */
package com.torletro.you.pages.photoimport;

import java.util.ArrayList;

public class SelectedImages {
    private static final SelectedImages INSTANCE = new SelectedImages();
    private ArrayList<ImageItem> images = new ArrayList<>();

    static public SelectedImages getInstance() {
        return INSTANCE;
    }

    void clearImages() {
        if (this.images != null)
            this.images.clear();
    }

    void setImages(ArrayList<ImageItem> images) {
        this.images = images;
    }

    public ArrayList<ImageItem> getImages() {
        return this.images;
    }
}

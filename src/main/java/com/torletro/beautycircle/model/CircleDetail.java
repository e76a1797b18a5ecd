package com.torletro.beautycircle.model;

import android.net.Uri;

import java.util.ArrayList;

public class CircleDetail extends CircleBasic {
    public ArrayList<Uri> postThumbnails;
    public Long followerCount;
    public Long postCount;
    public Boolean isFollowed;
    public Boolean isEditable;
    public String creatorName;

    /**
     * Returns the id field inherited from CircleBasic unchanged.
     */
    @Override
    public Long getId() {
        return id;
    }
}

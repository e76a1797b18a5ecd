package com.torletro.beautycircle.model;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;

public class CircleDetail extends CircleBasic {
    public ArrayList<Uri> postThumbnails;
    public Long followerCount;
    public Long postCount;
    public Boolean isFollowed;
    public Boolean isEditable;
    public String creatorName;
    /** The circle's description, as created or edited. */
    public String description;
    /** The circle type the circle is filed under (the circle-type lists). */
    public Long circleTypeId;
    public Date lastModified;

    /**
     * Returns the id field inherited from CircleBasic unchanged.
     */
    @Override
    public Long getId() {
        return id;
    }
}

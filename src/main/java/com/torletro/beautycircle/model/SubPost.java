/*
 * A post part whose id is subPostId, inherited from PostBase.
 */
package com.torletro.beautycircle.model;

public class SubPost extends PostBase{
    @Override
    public Long getId() {
        return subPostId;
    }
}

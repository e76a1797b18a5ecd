package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

/**
 * The beauty profile of a user, kept by the server as the JSON string UserInfo.attribute. Fields
 * are the JSON keys.
 */
public class UserAtrribute extends Model {
    public String skinType;
    public String skinColor;
    public Boolean isSensitive;
    public String eyeColor;
    public String lashLength;
    public String hairTexture;
    public String hairColor;
    public String hairType;
}

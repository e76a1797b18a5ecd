package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

/**
 * A makeup look as the social pages list it (a user's own looks and liked looks): its id, name,
 * cover image and the user who made it. Fields are the JSON keys of the server's answer.
 */
public class Look extends Model {
    public Long id;
    public String name;
    public String cover;
    public Long userId;
}

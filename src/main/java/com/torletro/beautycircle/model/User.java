/*
 * A plain user profile whose fields start as -1 or an empty string rather than null, so a fresh
 * instance holds no null values.
 */
package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

public class User extends Model {
    public Long   id = -1L;
    public String name = "";
    public String cover = "";
    public Integer level = -1;
    public String birthday = "";
    public String city = "";
    public String description = "";
    public String emotion = "";
    public Integer gender = -1;
    public Integer following = -1;
    public Integer followed = -1;
    public Integer spend = -1;
    public Integer earn = -1;
    public String verifyInfo = "";
}

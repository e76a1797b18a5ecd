package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

/**
 * The kind of look a post carries (from the listLookType endpoint): codeName is the key the try-it
 * tracking and look lists use, name the label shown.
 */
public class LookType extends Model {
    public Long id;
    public String codeName;
    public String name;
}

package com.torletro.beautycircle.model;

import com.renvivel.model.Model;

import java.util.ArrayList;

/**
 * A tile of promoted content (e.g. the shop banner) from the listTile endpoint: its name, the
 * images to show and the link a tap opens.
 */
public class Tile extends Model {
    public String tileName;
    public ArrayList<String> imgUrls;
    public String actionUrl;
}

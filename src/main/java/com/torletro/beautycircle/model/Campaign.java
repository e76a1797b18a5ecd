/*
 * Data holder for a campaign: a cover id and cover URI at each of two sizes, an end date and a
 * link.
 */
package com.torletro.beautycircle.model;

import android.net.Uri;

import com.renvivel.model.Model;

import java.util.Date;

public class Campaign extends Model {
    public long coverId_1080;
    public long coverId_720;
    public Date endDate;
    public Uri link;

    public Uri coverURL_1080;
    public Uri coverURL_720;
}

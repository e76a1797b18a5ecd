/*
 * Holds the values of one trigger as public fields: action URL, avatar URI, status, share type,
 * group id, sticker pack id, text and time.
 */
package com.torletro.beautycircle.model;

import android.net.Uri;

import com.renvivel.model.Model;

public class BCMTriggerParam extends Model {

    public String actionUrl;

    public Uri avatar;

    public String status;

    public String shareType;

    public String groupId;

    public int stickerPackId;

    public String text;

    public String time;

}

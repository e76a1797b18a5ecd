/*
 * Base for push message types that returns an empty string from every text getter and null from
 * getLink, leaving getRawData and isSilent to subclasses; toString joins the values for logging.
 */
package com.pf.common.push;

import android.net.Uri;

public abstract class PfPushMessage implements PfPush.PfPushMessageData {
    @Override
    public String toString() {
        // Shows getToken as the id, leaves out link, notice id, raw JSON and the silent flag, and
        // prints a null rawData as "null".
        return "PfPushMessage [id='" + this.getToken() +
            "', title='" + this.getTitle() +
            "', body='" + this.getBody() +
            "', ticker='" + this.getTicker() +
            "', nid='" + this.getNid() +
            "', iid='" + this.getIid() +
            "', rawData=" + this.getRawData() + "]";
    }

    public String getToken() {
        return "";
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getBody() {
        return "";
    }

    @Override
    public String getTicker() {
        return "";
    }

    @Override
    public Uri getLink() {
        return null;
    }

    @Override
    public String getNid() {
        return "";
    }

    @Override
    public String getNoticeId() {
        return "";
    }

    @Override
    public String getIid() {
        return "";
    }

    @Override
    public String getRawJson() {
        return "";
    }
}

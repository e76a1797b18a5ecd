/*
 * Base for push message wrappers. Subclasses supply every field, and toString builds a one-line
 * log summary from them. getId is declared here because MessageData does not include it.
 */
package com.pf.common.push;

public abstract class PushMessage implements PushRegistry.MessageData {
    @Override
    public abstract String getMessage();

    @Override
    public abstract String getTitle();

    @Override
    public abstract String getIid();

    @Override
    public abstract String getTickerText();

    @Override
    public abstract String getNid();

    public abstract String getId();

    @Override
    public String toString() {
        // Calls each getter, so an exception from any subclass getter propagates out of toString.
        return "PfPushMessage [id='" + getId() + "', title='" + getTitle() + "', body='" + getMessage() + "', ticker='" + getTickerText() + "', nid='" + getNid() + "', iid='" + getIid() + "', rawData=" + getRawData() + "]";
    }
}

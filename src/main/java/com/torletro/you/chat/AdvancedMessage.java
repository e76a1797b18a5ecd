/*
 * Extends the Smack Message so that its stanza element carries two extra string attributes,
 * isScheduled and isTtl, written after the standard ones.
 */
package com.torletro.you.chat;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class AdvancedMessage extends Message {
    private String scheduled;
    private String ttl;

    /**
     * optAttribute leaves out an attribute whose value is null, so a message whose setters were
     * never called serializes like a plain Message.
     */
    @Override
    protected void addCommonAttributes(XmlStringBuilder xml) {
        super.addCommonAttributes(xml);
        xml.optAttribute("isScheduled", getScheduled());
        xml.optAttribute("isTtl", getTtl());
    }
    public String getScheduled() {
        return scheduled;
    }

    public String getTtl() {
        return ttl;
    }

    public void setScheduled(String scheduled) {
        this.scheduled = scheduled;
    }

    public void setTtl(String ttl) {
        this.ttl = ttl;
    }
}

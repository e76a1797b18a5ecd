package com.torletro.you.chat;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.l_2;

public class AdvancedMessage extends Message {
    private String scheduled;
    private String ttl;

    @Override
    protected void a(l_2 xml) {
        // The base message content goes first. The two extra fields follow under the names
        // isScheduled and isTtl.
        super.a(xml);
        xml.r("isScheduled", getScheduled());
        xml.r("isTtl", getTtl());
    }
    public String getScheduled() {
        return scheduled;
    }

    public String getTtl() {
        return ttl;
    }
}

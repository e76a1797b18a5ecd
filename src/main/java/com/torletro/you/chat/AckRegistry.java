package com.torletro.you.chat;

import android.util.Log;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.StreamMgmt;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads stored or fetched message stanzas (XML text holding one or more &lt;message&gt; elements)
 * into smack packets, and names the listener that hears of the acks of sent stanzas.
 */
public class AckRegistry {
    private static final String TAG = "AckRegistry";

    /** Hears the ack or nack of a sent stanza; returns true when it used it. */
    public interface AckListener {
        boolean onStreamAck(StreamMgmt streamMgmt);
    }

    /**
     * The &lt;message&gt; stanzas of the text, in order. tag names the source in the log. A stanza
     * that cannot be read is skipped.
     */
    public static List<Packet> parseMessages(String xml, String tag) {
        List<Packet> packets = new ArrayList<>();
        if (xml == null || xml.isEmpty()) {
            return packets;
        }
        try {
            XmlPullParser parser = PacketParserUtils.newXmppParser();
            parser.setInput(new StringReader("<stream>" + xml + "</stream>"));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "message".equals(parser.getName())) {
                    try {
                        packets.add(PacketParserUtils.parseMessage(parser));
                    } catch (Exception e) {
                        Log.w(TAG, tag + " unreadable message: " + e);
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, tag + " unreadable messages: " + e);
        }
        Log.d(TAG, tag + " parsed " + packets.size() + " messages");
        return packets;
    }
}

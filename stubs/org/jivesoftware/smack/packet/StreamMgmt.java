/*
 * Stand-in for org.jivesoftware.smack.packet.StreamMgmt of the asmack fork that the app was built
 * with (not in smack-core 4.0.7 nor served by any registry): a stream-management (XEP-0198) ack
 * or nack of one sent stanza, carrying the stanza id and the element type ("ack" / "nack").
 */
package org.jivesoftware.smack.packet;

public class StreamMgmt {
    private final String id;
    private final String type;

    public StreamMgmt(String id, String type) {
        this.id = id;
        this.type = type;
    }

    /** The id of the stanza this ack answers. */
    public String getId() {
        return id;
    }

    /** "ack" or "nack". */
    public String getType() {
        return type;
    }
}

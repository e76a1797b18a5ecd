/*
 * Names one int, set by the static block, not inlined by callers.
 */
package com.torletro.you;

public final class StringIds {
    public static final int msg_receive_chatroom;

    static {
        msg_receive_chatroom = 2131623943;
    }
}

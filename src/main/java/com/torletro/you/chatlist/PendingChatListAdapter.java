package com.torletro.you.chatlist;

public class PendingChatListAdapter {
}

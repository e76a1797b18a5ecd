package com.torletro.you.chatlist;

public class GroupItemAdapter {
}

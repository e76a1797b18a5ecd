package com.torletro.you.chatlist;

public enum ChangedType {
}

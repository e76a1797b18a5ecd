package com.torletro.you;

public class ChatListHandler {
}

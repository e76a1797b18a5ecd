package com.torletro.you.chat;

public class ChatEvents {
}

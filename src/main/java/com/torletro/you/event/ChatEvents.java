package com.torletro.you.event;

public class ChatEvents {
}

package com.torletro.you.database;

public class MessageObj {
}

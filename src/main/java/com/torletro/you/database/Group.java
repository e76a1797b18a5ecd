package com.torletro.you.database;

public enum Group {
}

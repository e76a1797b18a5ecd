package com.torletro.you;

public enum UserSession {
}

package com.torletro.you;

public class Session {
}

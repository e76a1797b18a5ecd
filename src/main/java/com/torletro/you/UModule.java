package com.torletro.you;

public class UModule {
}

package com.torletro.you;

public class AppContextHolder {
}

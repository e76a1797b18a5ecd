package com.torletro.you;

public class AppService {
}

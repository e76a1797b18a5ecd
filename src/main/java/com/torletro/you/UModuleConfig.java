package com.torletro.you;

public class UModuleConfig {
}

package com.torletro.you;

public class StyleIds {
}

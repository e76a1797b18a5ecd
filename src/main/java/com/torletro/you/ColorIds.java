package com.torletro.you;

public class ColorIds {
}

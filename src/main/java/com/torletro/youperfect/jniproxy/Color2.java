package com.torletro.youperfect.jniproxy;

public class Color2 {
}

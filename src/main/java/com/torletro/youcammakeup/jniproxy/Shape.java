package com.torletro.youcammakeup.jniproxy;

public class Shape {
}

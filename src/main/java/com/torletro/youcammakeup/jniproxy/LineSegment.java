package com.torletro.youcammakeup.jniproxy;

public class LineSegment {
}

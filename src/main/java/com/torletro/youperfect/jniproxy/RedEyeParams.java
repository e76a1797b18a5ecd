package com.torletro.youperfect.jniproxy;

public class RedEyeParams {
}

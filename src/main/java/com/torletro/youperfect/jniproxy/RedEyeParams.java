package com.torletro.youperfect.jniproxy;

/**
 * Parameters of the red-eye removal effect of one face.
 */
public class RedEyeParams {
}

package com.torletro.youperfect.jniproxy;

/**
 * Parameters of the eye-bag removal effect of one face.
 */
public class EyeBagParams {
}

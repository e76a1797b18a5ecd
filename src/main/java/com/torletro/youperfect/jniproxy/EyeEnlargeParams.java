package com.torletro.youperfect.jniproxy;

/**
 * Parameters of the eye enlarging effect of one face.
 */
public class EyeEnlargeParams {
}

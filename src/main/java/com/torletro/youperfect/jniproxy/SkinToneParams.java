package com.torletro.youperfect.jniproxy;

/**
 * Parameters of the skin tone effect of one face: strength and target colour.
 */
public class SkinToneParams {
}

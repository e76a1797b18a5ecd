package com.torletro.youperfect.jniproxy;

/**
 * Parameters of the blush effect of one face: strength and colour.
 */
public class BlushParams {
}

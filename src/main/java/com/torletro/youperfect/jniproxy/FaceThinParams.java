package com.torletro.youperfect.jniproxy;

/**
 * Parameters of the face slimming effect of one face.
 */
public class FaceThinParams {
}

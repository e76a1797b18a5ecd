package com.torletro.youperfect.jniproxy;

/**
 * The face data a reshape session starts from, one entry per face.
 */
public class ReshapeInitData extends UIImageData {
    public ReshapeInitData(int faceCount) {
        super(faceCount);
    }
}

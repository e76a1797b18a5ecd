/*
 * Receives a width and height, so ImageCodec can fill either native or plain Java holders.
 */
package com.torletro.youcammakeup.jniproxy;

@Deprecated
interface ImageDimensionSink {
    void setHeight(long height);
    void setWidth(long width);
}

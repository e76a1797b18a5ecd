package com.torletro.uma.internal;

public class ImageBuffer {
}

package com.torletro.you.widgetpool.common;

public class GifImageView {
}

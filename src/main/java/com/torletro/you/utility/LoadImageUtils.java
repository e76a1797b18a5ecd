package com.torletro.you.utility;

public enum LoadImageUtils {
}

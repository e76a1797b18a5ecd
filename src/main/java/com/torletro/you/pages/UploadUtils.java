package com.torletro.you.pages;

public class UploadUtils {
}

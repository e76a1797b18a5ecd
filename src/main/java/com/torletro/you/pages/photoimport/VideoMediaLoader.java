package com.torletro.you.pages.photoimport;

public class VideoMediaLoader {
}

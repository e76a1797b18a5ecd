package com.torletro.you.pages.photoimport;

public interface ResultCallback {
}

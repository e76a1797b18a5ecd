package com.torletro.you.activity;

public interface ResultCallback {
}

package com.torletro.you.v;

public class DialogFactory {
}

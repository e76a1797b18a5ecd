package com.torletro.you.dialog;

public class DialogFactory {
}

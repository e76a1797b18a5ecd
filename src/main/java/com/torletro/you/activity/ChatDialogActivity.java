package com.torletro.you.activity;

public class ChatDialogActivity {
}

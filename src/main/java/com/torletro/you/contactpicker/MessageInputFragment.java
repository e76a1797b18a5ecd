package com.torletro.you.contactpicker;

public class MessageInputFragment {
}

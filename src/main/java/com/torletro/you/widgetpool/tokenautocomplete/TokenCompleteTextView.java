package com.torletro.you.widgetpool.tokenautocomplete;

public class TokenCompleteTextView {
}

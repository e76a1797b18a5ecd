package com.torletro.you.widgetpool.tokenautocomplete;

public class PeopleCompleteView {
}

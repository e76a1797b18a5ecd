package com.torletro.you.widgetpool.clhorizontalgridview;

public enum AdapterView {
}

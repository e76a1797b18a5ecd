package com.torletro.you.widgetpool.clhorizontalgridview;

public class HorizontalGridView {
}

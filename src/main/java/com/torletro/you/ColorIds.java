package com.torletro.you;

/** Color ids of the chat module. */
public final class ColorIds {
    public static final int you_alert_dialog_background_color_pink = R.color.you_alert_dialog_background_color_pink;
    public static final int you_color_normal = R.color.you_color_normal;
}

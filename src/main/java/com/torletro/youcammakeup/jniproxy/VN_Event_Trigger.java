package com.torletro.youcammakeup.jniproxy;

public class VN_Event_Trigger {
}

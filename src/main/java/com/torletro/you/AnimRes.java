package com.torletro.you;

/** Animation ids of the chat module. */
public final class AnimRes {
    public static final int no_animation = R.anim.no_animation;
}

package com.torletro.you;

public class AnimRes {
}

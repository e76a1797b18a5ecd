package com.torletro.you;

public class LayoutRes {
}

package com.torletro.you;

public class BaseActivity {
}

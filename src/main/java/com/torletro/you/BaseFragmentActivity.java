package com.torletro.you;

public class BaseFragmentActivity {
}

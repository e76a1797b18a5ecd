package com.torletro.you;

/** Base of the chat module's pages that host fragments; same permission handling as BaseActivity. */
public class BaseFragmentActivity extends BaseActivity {
}

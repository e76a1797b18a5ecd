/*
 * WebViewerActivity variant whose shouldShowToolbar override always returns true.
 */
package com.torletro.beautycircle.controller.activity;

public class BcWebViewerActivity extends WebViewerActivity {
    @Override
    protected boolean shouldShowToolbar() {
        return true;
    }
}

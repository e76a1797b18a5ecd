/*
 * Runs the web viewer with BC mode turned off.
 */
package com.torletro.beautycircle.controller.activity;

public class NonBcWebViewerActivity extends WebViewerActivity {
    @Override
    protected boolean isBcMode() {
        return false;
    }
}

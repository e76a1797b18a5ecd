/*
 * Web viewer that enables the quiz layout.
 */
package com.torletro.beautycircle.controller.activity;

public class QuizWebViewerActivity extends WebViewerActivity {

    @Override
    protected boolean usesQuizLayout() {
        return true;
    }

}

/*
 * Delivers JavaScript events into a WebView, holding them until the page is marked ready and
 * dropping them once closed. dispatch adds a callback to the ready future, so events sent before
 * markReady wait and then run on the main thread, while later ones run right away. The closed flag
 * is checked on dispatch and again inside the callback, so close also stops events that are
 * already waiting.
 */
package com.torletro.beautycircle.utility.js;

import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.guava.FutureSuccessCallback;
import com.pf.common.guava.FutureUtils;
import com.pf.common.objects.ObjectHelper;
import com.pf.common.utility.Log;
import com.pf.common.utility.UriUtils;

public final class JsEventHandler {
    private final WebView webView;
    private final SettableFuture<Boolean> ready = SettableFuture.create();
    /**
     * Volatile so that a close from any thread is seen by the main-thread callbacks.
     */
    private volatile boolean closed;

    public JsEventHandler(WebView webView) {
        ObjectHelper.checkNotNullWithMessage(webView, "webView can't be null");
        this.webView = webView;
    }

    public void close() {
        closed = true;
    }

    public void markReady() {
        // Only the first set takes effect; later calls leave the future unchanged.
        ready.set(Boolean.TRUE);
    }

    public void dispatch(final JsEvent event) {
        if (closed)
            return;

        FutureUtils.addCallback(ready, new FutureSuccessCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (closed)
                    return;

                // evaluateJavascript exists only from API 19; older versions run the javascript:
                // URL through loadUrl instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(event.toJavascript(), new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            Log.i("JSEventHandler", "javascript event " + event + " return " + value);
                        }
                    });
                } else {
                    String url = event.toJavascript();
                    webView.loadUrl(url);
                    UriUtils.recordUrl(url);
                }
            }
        }, CallingThread.MAIN);
    }

    public interface JsEvent {
        String toJavascript();
    }
}

/*
 * Passes every touch through a detector before WebView handles it. Five taps in a 60dp square at
 * the bottom-left, all within one second of the first, trigger a call to the page's showLog()
 * JavaScript function. Events are always forwarded to super, so the gesture never blocks normal
 * interaction. Detection can be switched off with setTouchDownDebugEnabled.
 */
package w;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.pf.common.dimen.Dimens;
import com.pf.common.utility.Log;

import java.util.concurrent.TimeUnit;

/**
 * WebView that calls the page's showLog() after five quick taps in its bottom-left corner.
 */
public class PfWebView extends WebView {

    private TouchDownDetector touchDetector;
    private boolean touchDownDebugEnabled = true;

    public PfWebView(Context context) {
        super(context);
    }

    public PfWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PfWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchDownDebugEnabled) {
            // Created lazily on the first touch; its fields read resources and the view height
            // when used.
            if (touchDetector == null) {
                touchDetector = new TouchDownDetector();
            }
            // Any throwable from the JavaScript call is logged and swallowed, and the event still
            // reaches super.
            if (touchDetector.detectFiveTouches(ev)) {
                try {
                    Log.d("PfWebView", "callJsShowLogFunction start");
                    callJsShowLog();
                    Log.d("PfWebView", "callJsShowLogFunction end");
                } catch (Throwable e) {
                    Log.w("PfWebView", "callJsShowLogFunction failed", e);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void callJsShowLog() {
        // evaluateJavascript needs KitKat (API 19), so earlier versions run the script through a
        // javascript: URL and get no result back.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            loadUrl("javascript:showLog()");
        } else {
            evaluateJavascript("javascript:showLog()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    Log.d("PfWebView", "javascript:showLog()=" + s);
                }
            });
        }
    }

    public void setTouchDownDebugEnabled(boolean touchDownDebugEnabled) {
        this.touchDownDebugEnabled = touchDownDebugEnabled;
    }

    private final class TouchDownDetector {
        private final long sequenceTimeoutMillis = TimeUnit.SECONDS.toMillis(1);
        private final int edgeWidth = getResources().getDimensionPixelSize(Dimens.t60dp);

        private int touchCount;
        private boolean inTouchSequence;
        private long sequenceStartTime;

        /**
         * Only ACTION_DOWN counts, and a down outside the corner ends the sequence. Timing runs
         * from the first tap: taps at 0, 200, 400, 600 and 800 ms return true on the fifth. A tap
         * at 1100 ms starts a new sequence at count 1.
         */
        boolean detectFiveTouches(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                float x = event.getX();
                if (x < 0 || x > edgeWidth) {
                    inTouchSequence = false;
                    return false;
                }
                int height = getHeight();
                float y = event.getY();
                // Math.max clamps the top edge at 0, so a view shorter than edgeWidth accepts taps
                // over its whole height.
                if (y < Math.max(0, height - edgeWidth) || y > height) {
                    inTouchSequence = false;
                    return false;
                }

                if (!inTouchSequence || System.currentTimeMillis() - sequenceStartTime > sequenceTimeoutMillis) {
                    inTouchSequence = true;
                    sequenceStartTime = System.currentTimeMillis();
                    touchCount = 0;
                }

                if (++touchCount >= 5) {
                    // reset
                    inTouchSequence = false;
                    return true;
                }
            }
            return false;
        }
    }
}

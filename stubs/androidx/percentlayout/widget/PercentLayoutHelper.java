package androidx.percentlayout.widget;

// Stand-in for androidx.percentlayout (PercentLayoutHelper; no version of androidx.percentlayout:percentlayout is
// served here): the members the app uses. A child's width and height can be a fraction of its parent's size
// (layout_widthPercent, layout_heightPercent), or one side can follow the other by an aspect ratio
// (layout_aspectRatio). The attributes are looked up by name in the app's resources, as the library declares them.

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class PercentLayoutHelper {
    private final ViewGroup host;

    public PercentLayoutHelper(ViewGroup host) {
        this.host = host;
    }

    /** Layout params that carry percent information. */
    public interface PercentLayoutParams {
        PercentLayoutInfo getPercentLayoutInfo();
    }

    /** Sizes as fractions of the parent (negative: not set) and an aspect ratio width / height (0: not set). */
    public static class PercentLayoutInfo {
        public float widthPercent = -1f;
        public float heightPercent = -1f;
        public float aspectRatio;
        private int preservedWidth;
        private int preservedHeight;

        /** Sets the params' size from the parent's size, keeping the size it had to restore it later. */
        public void fillLayoutParams(ViewGroup.LayoutParams params, int widthHint, int heightHint) {
            preservedWidth = params.width;
            preservedHeight = params.height;
            boolean widthSet = false;
            boolean heightSet = false;
            if (widthPercent >= 0) {
                params.width = Math.round(widthHint * widthPercent);
                widthSet = true;
            }
            if (heightPercent >= 0) {
                params.height = Math.round(heightHint * heightPercent);
                heightSet = true;
            }
            if (aspectRatio > 0) {
                if (widthSet && !heightSet) {
                    params.height = Math.round(params.width / aspectRatio);
                } else if (heightSet && !widthSet) {
                    params.width = Math.round(params.height * aspectRatio);
                }
            }
        }

        public void restoreLayoutParams(ViewGroup.LayoutParams params) {
            params.width = preservedWidth;
            params.height = preservedHeight;
        }
    }

    /** Reads the percent attributes of a child's layout params; null if it has none. */
    public static PercentLayoutInfo getPercentLayoutInfo(Context context, AttributeSet attrs) {
        String pkg = context.getPackageName();
        int[] ids = {
                context.getResources().getIdentifier("layout_widthPercent", "attr", pkg),
                context.getResources().getIdentifier("layout_heightPercent", "attr", pkg),
                context.getResources().getIdentifier("layout_aspectRatio", "attr", pkg),
        };
        PercentLayoutInfo info = new PercentLayoutInfo();
        boolean any = false;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == 0) {
                continue;
            }
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{ids[i]});
            float value = a.getFraction(0, 1, 1, -1f);
            a.recycle();
            if (value < 0) {
                continue;
            }
            any = true;
            if (i == 0) {
                info.widthPercent = value;
            } else if (i == 1) {
                info.heightPercent = value;
            } else {
                info.aspectRatio = value;
            }
        }
        return any ? info : null;
    }

    /** Before measuring: sizes every child with percent information from the parent's measure specs. */
    public void adjustChildren(int widthMeasureSpec, int heightMeasureSpec) {
        int widthHint = View.MeasureSpec.getSize(widthMeasureSpec) - host.getPaddingLeft() - host.getPaddingRight();
        int heightHint = View.MeasureSpec.getSize(heightMeasureSpec) - host.getPaddingTop() - host.getPaddingBottom();
        for (int i = 0; i < host.getChildCount(); i++) {
            ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
            if (params instanceof PercentLayoutParams) {
                PercentLayoutInfo info = ((PercentLayoutParams) params).getPercentLayoutInfo();
                if (info != null) {
                    info.fillLayoutParams(params, widthHint, heightHint);
                }
            }
        }
    }

    /** After layout: gives every child back the size it was declared with. */
    public void restoreOriginalParams() {
        for (int i = 0; i < host.getChildCount(); i++) {
            ViewGroup.LayoutParams params = host.getChildAt(i).getLayoutParams();
            if (params instanceof PercentLayoutParams) {
                PercentLayoutInfo info = ((PercentLayoutParams) params).getPercentLayoutInfo();
                if (info != null) {
                    info.restoreLayoutParams(params);
                }
            }
        }
    }
}

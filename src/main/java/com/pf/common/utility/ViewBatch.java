/*
 * Wraps a group of views so one chained call applies visibility, clickability or pressed state to
 * each of them. A batch can be built from resource ids found in an Activity or Dialog, from views
 * passed directly, or from other batches. collect flattens all of these into one list before of
 * wraps it.
 */
package com.pf.common.utility;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Perform batch operation on a group of View.
 */
public final class ViewBatch implements Iterable<View> {
    static {
        new ViewBatch(null);
    }

    private final Iterable<View> views;

    private ViewBatch(Iterable<? extends View> views) {
        // A null source gives an empty batch, so every bulk setter does nothing instead of
        // failing.
        if (views == null) {
            this.views = Collections.emptySet();
        } else {
            this.views = IterableUtils.skipNulls((Iterable<View>) views);
        }
    }

    public static ViewBatch fromActivity(final Activity activity, Object... ids) {

        ViewFinder f = new ViewFinder() {
            @Override
            public View findView(int id) {
                return activity.findViewById(id);
            }
        };

        return collect(f, ids);
    }

    public static ViewBatch fromDialog(final Dialog parent, Object... ids) {

        ViewFinder f = new ViewFinder() {
            @Override
            public View findView(int id) {
                return parent.findViewById(id);
            }
        };

        return collect(f, ids);
    }

    /**
     * Keeps argument order. Null ids are skipped, and ids whose lookup returns null add nothing. A
     * nested ViewBatch contributes its views in place. Any other argument type throws
     * IllegalArgumentException, so (42, someView, otherBatch) is valid but a String id is not.
     */
    private static ViewBatch collect(ViewFinder f, Object... ids) {
        List<View> views = new ArrayList<>();
        for (Object id : ids) {
            if (id == null) {
                continue;
            }

            View v = null;
            if (id instanceof Number) {
                v = f.findView(((Number) id).intValue());
            } else if (id instanceof View) {
                v = (View) id;
            } else if (id instanceof ViewBatch) {
                IterableUtils.addAll(views, ((ViewBatch) id).views);
            } else {
                throw new IllegalArgumentException("Invalid argument " + id);
            }

            if (v != null) {
                views.add(v);
            }
        }

        return of(views);
    }

    public static ViewBatch of(Iterable<? extends View> views) {
        return new ViewBatch(views);
    }

    public static ViewBatch ofViews(View... views) {
        return of(Arrays.asList(views));
    }

    public final ViewBatch setVisibility(int visibility) {
        for (View v : views) {
            v.setVisibility(visibility);
        }
        return this;
    }

    public final ViewBatch hide() {
        // GONE also removes the views from layout, not just from sight.
        setVisibility(View.GONE);
        return this;
    }

    public final ViewBatch setClickable(boolean clickable) {
        for (View v : views) {
            v.setClickable(clickable);
        }
        return this;
    }

    public final ViewBatch setPressed(boolean pressed) {
        for (View v : views) {
            v.setPressed(pressed);
        }
        return this;
    }

    @Override
    public final Iterator<View> iterator() {
        return views.iterator();
    }

    /**
     * Lets Activity and Dialog lookups share collect.
     */
    private interface ViewFinder {
        public View findView(int id);
    }
}

/*
 * Implements GdprManager's actions for one Activity. The terms and privacy links both open as web
 * pages through Intents, and agreeing runs the optional completion and then sends a
 * GdprAgreeEvent.
 */
package com.renvivel.ycf.utility;

import android.app.Activity;

import com.torletro.beautycircle.Intents;
import com.renvivel.ycf.clflurry.GdprAgreeEvent;
import com.pf.common.objects.ObjectHelper;

import ui.utility.GdprManager;

public final class IntentActionCallback implements GdprManager.GdprActions {
    private final Runnable completion;
    private final Activity activity;

    private IntentActionCallback(Activity activity, Runnable completion) {
        // The activity is required; the completion may be null, as forActivity passes.
        ObjectHelper.checkNotNull(activity);
        this.activity = activity;
        this.completion = completion;
    }

    public static GdprManager.GdprActions forActivity(Activity activity) {
        return new IntentActionCallback(activity, null);
    }

    public static GdprManager.GdprActions forActivityWithCallback(Activity activity, Runnable runnable) {
        return new IntentActionCallback(activity, runnable);
    }

    @Override
    public void onOpenTerms(String title, String url) {
        Intents.openWebPage(activity, url, 0, 0L, title, false);
    }

    @Override
    public void onAgreed() {
        // The completion runs before the agreement event is sent.
        if (completion != null) {
            completion.run();
        }
        new GdprAgreeEvent().send();
    }

    @Override
    public void onOpenPrivacy(String title, String url) {
        Intents.openWebPage(activity, url, 0, 0L, title, false);
    }
}

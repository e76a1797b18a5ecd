package com.torletro.beautycircle.utility;

import android.app.Activity;

import com.torletro.beautycircle.Intents;

import ui.utility.GdprManager;

/** Work of a screen that must not run once the screen is gone (here: after the consent dialog). */
public final class SessionGuard {

    private SessionGuard() {
    }

    /**
     * The answers to the consent dialog of the screen: agreeing runs the task, only while the
     * activity is neither finishing nor destroyed; the terms and privacy links open in the web
     * viewer.
     */
    public static GdprManager.GdprActions guard(final Activity activity, final Runnable task) {
        return new GdprManager.GdprActions() {
            @Override
            public void onOpenTerms(String title, String termsUrl) {
                Intents.openWebPage(activity, termsUrl, 0, 0L, title, false);
            }

            @Override
            public void onAgreed() {
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && task != null) {
                    task.run();
                }
            }

            @Override
            public void onOpenPrivacy(String title, String privacyUrl) {
                Intents.openWebPage(activity, privacyUrl, 0, 0L, title, false);
            }
        };
    }
}

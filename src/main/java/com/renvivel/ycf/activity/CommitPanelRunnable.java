package com.renvivel.ycf.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;

import com.renvivel.ycf.R;

/**
 * Puts the panel fragment into the panel container of the video camera; posted, so it runs after
 * the current message. Nothing is committed once the screen is finishing.
 */
final class CommitPanelRunnable implements Runnable {
    private final VideoActivity activity;
    private final FragmentTransaction transaction;
    private final Fragment fragment;

    CommitPanelRunnable(VideoActivity activity, FragmentTransaction transaction, Fragment fragment) {
        this.activity = activity;
        this.transaction = transaction;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        transaction.replace(R.id.videoPanelContainer, fragment);
        transaction.commitAllowingStateLoss();
    }
}

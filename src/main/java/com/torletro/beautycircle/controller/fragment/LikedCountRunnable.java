/*
 * Writes a liked count delivered by LikedCountListener into the fragment when the posted runnable
 * executes.
 */
package com.torletro.beautycircle.controller.fragment;

class LikedCountRunnable implements Runnable
{
    final LikedCountListener listener;
    final int count;

    LikedCountRunnable(LikedCountListener listener, int count) {
        this.listener = listener;
        this.count = count;
    }

    @Override
    public void run() {
        listener.fragment.setLikedCount(count);
    }
}

/*
 * Writes a post count delivered by PostCountListener into the fragment when the posted runnable
 * executes.
 */
package com.torletro.beautycircle.controller.fragment;

class PostCountRunnable implements Runnable
{
    final PostCountListener listener;
    final int count;

    PostCountRunnable(PostCountListener listener, int count) {
        this.listener = listener;
        this.count = count;
    }

    @Override
    public void run() {
        listener.fragment.setPostCount(count);
    }
}

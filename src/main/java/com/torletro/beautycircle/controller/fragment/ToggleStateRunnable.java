/*
 * Maps a checked toggle to state 0 and an unchecked one to 1, and sets that state on the fragment
 * when run.
 */
package com.torletro.beautycircle.controller.fragment;

class ToggleStateRunnable implements Runnable
{
    final ToggleStateListener listener;
    final boolean checked;

    ToggleStateRunnable(ToggleStateListener listener, boolean checked) {
        this.listener = listener;
        this.checked = checked;
    }

    @Override
    public void run() {
        listener.fragment.setToggleState(checked ? 0 : 1);
    }
}

package com.torletro.beautycircle;

/**
 * The feed library's animator resources (R.animator), beside AnimIds for R.anim.
 */
public final class AnimIds2 {
    public static final int bc_anim_restore_bottom_bar = R.animator.bc_anim_restore_bottom_bar;

    private AnimIds2() {
    }
}

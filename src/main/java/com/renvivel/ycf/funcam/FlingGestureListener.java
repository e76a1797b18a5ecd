/*
 * Turns Android fling gestures into one of four directions and hands them to onFlingDirection.
 * FlingDirections makes the choice by comparing velocity magnitudes. The two abstract adapters
 * differ only in their base type: one extends SimpleOnGestureListener, so the other callbacks keep
 * their defaults, and the other implements the full OnGestureListener, leaving those callbacks to
 * subclasses.
 */
package com.renvivel.ycf.funcam;

import android.view.GestureDetector;
import android.view.MotionEvent;

public interface FlingGestureListener {
    void onFlingDirection(MotionEvent e1, MotionEvent e2, FlingGestureListener.Direction direction);

    enum Direction {
        LEFT,
        RIGHT,
        UP,
        DOWN,
    }

    final class FlingDirections {
        /**
         * The axis with the larger speed wins, and a tie, including both zero, counts as vertical.
         * Zero on the chosen axis counts as RIGHT or DOWN. Example: vx = -300, vy = 120 gives
         * LEFT.
         */
        static Direction resolveDirection(float velocityX, float velocityY) {
            final float absVx = Math.abs(velocityX);
            final float absVy = Math.abs(velocityY);
            final FlingGestureListener.Direction direction;
            if (absVx > absVy) {
                direction = velocityX < 0 ? FlingGestureListener.Direction.LEFT : FlingGestureListener.Direction.RIGHT;
            } else {
                direction = velocityY < 0 ? FlingGestureListener.Direction.UP : FlingGestureListener.Direction.DOWN;
            }
            return direction;
        }
    }

    abstract class SimpleFlingListener extends GestureDetector.SimpleOnGestureListener implements FlingGestureListener {
        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            final FlingGestureListener.Direction direction = FlingGestureListener.FlingDirections.resolveDirection(velocityX, velocityY);
            onFlingDirection(e1, e2, direction);
            return true;
        }
    }

    abstract class GestureFlingListener implements GestureDetector.OnGestureListener, FlingGestureListener {
        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            final FlingGestureListener.Direction direction = FlingGestureListener.FlingDirections.resolveDirection(velocityX, velocityY);
            onFlingDirection(e1, e2, direction);
            return true;
        }
    }
}

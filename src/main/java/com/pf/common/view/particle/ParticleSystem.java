/*
 * Keeps a list of running particle animators, each pairing a ValueAnimator with a renderer, and
 * draws them all onto a caller's canvas. Cancel and resize requests travel as messages to a
 * compute looper, by default one shared background HandlerThread. Each animator update forwards
 * the animator to its renderer and posts at most one pending frame callback, which asks the
 * listener to redraw.
 */
package com.pf.common.view.particle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.pf.common.objects.ObjectHelper;
import com.pf.common.utility.Log;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Particle system that renders to a canvas
 */
public final class ParticleSystem {
    /**
     * A copy-on-write list lets draw iterate on the UI thread while the compute thread adds and
     * removes animators without a ConcurrentModificationException.
     */
    private final Collection<ParticleAnimator> animators = new CopyOnWriteArrayList<>();
    private OnFrameListener listener;
    private int width;
    private int height;

    /**
     * frameScheduled is cleared before the listener is called, so an update arriving during or
     * after onFrame can post the next frame.
     */
    private final Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            frameScheduled = false;
            if (listener != null) {
                listener.onFrame(ParticleSystem.this);
            }
        }
    };
    /**
     * Set when frameRunnable is posted and cleared when it runs or in clearAll; for example, three
     * updates before the runnable runs post it only once.
     */
    private boolean frameScheduled;
    private final Handler handler;

    public ParticleSystem() {
        this(getDefaultLooper());
    }

    /**
     * Every ParticleSystem built with the no-argument constructor shares the single thread that
     * ThreadHolder starts when this is first called.
     */
    public static Looper getDefaultLooper() {
        return ThreadHolder.thread.getLooper();
    }

    /**
     * @param computeLooper <strong>Warning</strong>: Passing the main looper may
     *                      result in bad performance
     */
    public ParticleSystem(Looper computeLooper) {
        ObjectHelper.checkNotNullWithMessage(computeLooper, "computeLooper == null");
        // The main looper is still accepted; only a verbose log line is written.
        if (computeLooper == Looper.getMainLooper()) {
            Log.v("ParticleSystem", "Computing inside main thread" +
                    " may result in bad performance.");
        }
        this.handler = new ComputeHandler(computeLooper);
    }

    /**
     * The cancel is queued, not run inline, so it happens on the compute thread after messages
     * already waiting there.
     */
    public void cancelAll() {
        handler.sendEmptyMessage(ComputeHandler.MESSAGE_CANCEL);
    }

    public void draw(Canvas canvas, Paint paint) {
        for (ParticleAnimator animator : animators) {
            animator.renderer.draw(canvas, paint);
        }
    }

    public void setListener(OnFrameListener listener) {
        this.listener = listener;
    }

    /**
     * Only a real change sends a message, and it goes to the front of the queue so renderers are
     * resized before other pending work; only animators in the list at that moment see the new
     * size.
     */
    public void setSize(int width, int height) {
        if (this.width != width || this.height != height) {
            this.width = width;
            this.height = height;
            handler.sendMessageAtFrontOfQueue(handler.obtainMessage(ComputeHandler.MESSAGE_RESIZE,
                    width, height));
        }
    }

    /**
     * run() starts the animation and registers it in the list, so draw and the handler messages
     * see it; updates feed the renderer and schedule frames.
     */
    private class ParticleAnimator extends AnimatorListenerAdapter implements
            ValueAnimator.AnimatorUpdateListener, Runnable {
        ParticleSystem owner;
        ValueAnimator animator;
        ParticleRenderer renderer;

        @Override
        public void onAnimationEnd(Animator animation) {
            // Removing the entry first stops draw and later resizes from reaching this renderer
            // before it hears that its animation ended.
            owner.animators.remove(this);
            renderer.onEnd();
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            renderer.onAnimationUpdate(animation);
            if (!owner.frameScheduled) {
                owner.handler.post(owner.frameRunnable);
                owner.frameScheduled = true;
            }
        }

        @Override
        public void run() {
            animator.start();
            owner.animators.add(this);
        }
    }

    @SuppressLint("HandlerLeak")
    private class ComputeHandler extends Handler {
        private static final int MESSAGE_CANCEL = 1;
        private static final int MESSAGE_END = 2;
        private static final int MESSAGE_RESIZE = 3;

        public ComputeHandler(Looper looper) {
            super(looper);
        }

        /**
         * removeCallbacksAndMessages(null) also drops a pending frameRunnable, so frameScheduled
         * must be reset or no further frame would ever be posted.
         */
        private void clearAll() {
            animators.clear();
            handler.removeCallbacksAndMessages(null);
            frameScheduled = false;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_CANCEL:
                    // Each animator is cancelled, then clearAll empties the list regardless of
                    // what the cancel callbacks did.
                    for (ParticleAnimator animator : animators) {
                        animator.animator.cancel();
                    }
                    clearAll();
                    break;
                // end() moves each animation to its final value instead of stopping it where it
                // is, before the list is cleared.
                case MESSAGE_END:
                    for (ParticleAnimator animator : animators) {
                        animator.animator.end();
                    }
                    clearAll();
                    break;
                case MESSAGE_RESIZE:
                    // arg1 and arg2 carry the width and height passed to setSize.
                    int width = msg.arg1;
                    int height = msg.arg2;
                    for (ParticleAnimator animator : animators) {
                        animator.renderer.resize(width, height);
                    }
                    break;
            }
        }
    }

    public interface OnFrameListener {
        void onFrame(ParticleSystem system);

        final class ViewInvalidator {

            public static OnFrameListener create(final View view) {
                return new OnFrameListener() {
                    @Override
                    public void onFrame(ParticleSystem system) {
                        // postInvalidate may be called off the UI thread, which suits the compute
                        // looper that runs frameRunnable.
                        view.postInvalidate();
                    }
                };
            }
        }
    }

    private static class ThreadHolder {
        private static final HandlerThread thread;

        static {
            thread = new HandlerThread("ParticleSystem");
            thread.start();
        }
    }
}

/*
 * Turns MotionEvents for a single tracked pointer into down, drag, up, move and hover callbacks on
 * per-kind listener lists, used through one shared instance. handleMotionEvent routes each action
 * to a handler that updates the tracked pointer id and the stored coordinates. The handler then
 * either notifies listeners at once or, when deferring, queues a copy of the event. flushPending
 * later replays the queued copies through handleMotionEvent with deferral off, or drops them, and
 * recycles each one. The listener lists are created in the constructor and iterated under the
 * instance lock.
 */
package com.renvivel.ycf.kernelctrl;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.UUID;

/**
 * Dispatcher to handle all touch event.
 */
public class TouchEventDispatcher implements TouchHandler
{
    private ArrayList<DownListener>        downListeners        = null;
    private ArrayList<DragListener>       dragListeners        = null;
    private ArrayList<UpListener>          upListeners          = null;
    private ArrayList<MoveListener>        moveListeners        = null;
    private ArrayList<HoverListener>       hoverListeners       = null;
    /**
     * This list stays null until the first deferred event. It holds copies made by
     * MotionEvent.obtain, which flushPending recycles before resetting it to null.
     */
    private LinkedList<MotionEvent>        pendingEvents        = null;


    /**
     * This is the id of the tracked pointer. ACTION_DOWN sets it, and so does a POINTER_DOWN at
     * action index 0. Drag, hover and up events use it to find that pointer's index.
     */
    private int pointerId;
    // Touch down point
    private float   downX;
    /**
     * Reported drags and every up also overwrite this point, so a drag compares against the last
     * reported position rather than the original down.
     */
    private float   downY;
    // Last moved/down/drag point
    private float   lastX;
    private float   lastY;

    private View    view;

    /**
     * A randomly generated session id.
     */
    public static UUID sessionId = UUID.randomUUID();

    /**
     * Records the acting pointer and its position, and the pointer-count check guards against an
     * action index past the event's pointers. The coordinates are stored even when deferring.
     * Listeners hear nothing until flushPending replays the queued copy.
     */
    private void onTouchDown(MotionEvent event, Boolean defer)
    {
        int actionIndex = event.getActionIndex();
        pointerId = event.getPointerId(actionIndex);

        if (event.getPointerCount() > actionIndex) {
            downX = event.getX(actionIndex);
            downY = event.getY(actionIndex);

            if (defer) {
                if (pendingEvents == null) {
                    pendingEvents = new LinkedList<>();
                }
                pendingEvents.add(MotionEvent.obtain(event));
            } else {
                notifyDown(downX, downY);
            }

        }
    }

    private void onHoverExit(MotionEvent event)
    {
        // findPointerIndex gives -1 when the tracked pointer is absent, which equals
        // INVALID_POINTER_ID, so such events are ignored. Hover exit reports its position without
        // checking for change.
        int pointerIndex = event.findPointerIndex(pointerId);
        if (pointerIndex != MotionEvent.INVALID_POINTER_ID && event.getPointerCount() > pointerIndex) {
            lastX = event.getX(pointerIndex);
            lastY = event.getY(pointerIndex);
            notifyHover(lastX, lastY);
        }
    }

    /**
     * Reports a move only when the position differs from lastX/lastY, so repeated hover events at
     * one spot are dropped. Hover events are never deferred.
     */
    private void onHoverMove(MotionEvent event)
    {
        float x;
        float y;
        int pointerIndex = event.findPointerIndex(pointerId);
        if (pointerIndex != MotionEvent.INVALID_POINTER_ID && event.getPointerCount() > pointerIndex) {
            x = event.getX(pointerIndex);
            y = event.getY(pointerIndex);
            if (x != lastX || y != lastY) {
                lastX = x;
                lastY = y;
                notifyMove(lastX, lastY);
            }
        }
    }

    private void onPointerDown(MotionEvent event, Boolean defer)
    {
        // Ignore multitouch
        if (event.getActionIndex() != 0) {
            return;
        }
        int actionIndex = event.getActionIndex();
        pointerId = event.getPointerId(actionIndex);

        if (event.getPointerCount() > actionIndex) {
            downX = event.getX(actionIndex);
            downY = event.getY(actionIndex);
            if (defer) {
                if (pendingEvents == null) {
                    pendingEvents = new LinkedList<>();
                }
                pendingEvents.add(MotionEvent.obtain(event));
            } else {
                notifyDown(downX, downY);
            }
        }
    }

    /**
     * Compares against downX/downY, which a reported drag updates; a queued drag leaves them for
     * its replay. Each drag therefore reports the change since the last reported point, and a
     * drag at that spot is neither reported nor queued.
     */
    private void onTouchDrag(MotionEvent event, Boolean defer)
    {
        float x;
        float y;
        int pointerIndex = event.findPointerIndex(pointerId);

        if (pointerIndex != MotionEvent.INVALID_POINTER_ID && event.getPointerCount() > pointerIndex) {
            x = event.getX(pointerIndex);
            y = event.getY(pointerIndex);
            // Example: after a down at (10,10), deferred moves to (12,10) and (14,10) are both
            // queued because downX stays 10. On replay the first reports (12,10) and updates
            // downX, then the second reports (14,10).
            if (x != downX || y != downY){
                if (defer) {
                    if (pendingEvents == null) {
                        pendingEvents = new LinkedList<>();
                    }
                    pendingEvents.add(MotionEvent.obtain(event));
                } else {
                    downX = x;
                    downY = y;
                    notifyDrag(downX, downY);
                }
            }
        }
    }

    private void onTouchUp(MotionEvent event, Boolean defer)
    {
        // Only handle the 'up' of the tracked pointer
        int actionIndex = event.getActionIndex();
        if (event.getPointerId(actionIndex) != pointerId) {
            return;
        }

        // The up position overwrites downX/downY even when deferring, so a later drag compares
        // against it.
        if (event.getPointerCount() > actionIndex) {
            downX = event.getX(actionIndex);
            downY = event.getY(actionIndex);

            if (defer) {
                if (pendingEvents == null) {
                    pendingEvents = new LinkedList<>();
                }
                pendingEvents.add(MotionEvent.obtain(event));
            } else {
                notifyUp(downX, downY);
            }
            // For a mouse only, listeners also get a move at the release point. It is sent at once
            // even when the up was queued, and again when the queued copy is replayed.
            if (event.getToolType(actionIndex) == MotionEvent.TOOL_TYPE_MOUSE) {
                // Resync lastX/lastY.
                lastX = downX;
                lastY = downY;
                notifyMove(lastX, lastY);
            }
        }
    }

    /**
     * Listeners run on the calling thread while this instance's lock is held, so each notify pass
     * finishes before another can start.
     */
    private void notifyDown(final float downX, final float downY)
    {
        synchronized (this) {
            for (DownListener listener : downListeners) {
                listener.onDown(downX, downY);
            }
        }
    }

    private void notifyDrag(final float dragX, final float dragY)
    {
        synchronized (this) {
            for (DragListener listener : dragListeners) {
                listener.onDrag(dragX, dragY);
            }
        }
    }

    private void notifyMove(final float moveX, final float moveY)
    {
        synchronized (this) {
            for (MoveListener moveListener : moveListeners) {
                moveListener.onMove(moveX, moveY);
            }
        }
    }

    private void notifyHover(final float hoverX, final float hoverY)
    {
        synchronized (this) {
            for (HoverListener moveListener : hoverListeners) {
                moveListener.onHover(hoverX, hoverY);
            }
        }
    }

    private void notifyUp(final float upX, final float upY)
    {
        synchronized (this) {
            for (UpListener stopListener : upListeners) {
                stopListener.onUp(upX, upY);
            }
        }
    }

    /**
     * The holder class creates the shared instance on the first getInstance call.
     */
    private static class DispatcherHolder
    {
        private static final TouchEventDispatcher instance = new TouchEventDispatcher();
    }

    public static TouchEventDispatcher getInstance()
    {
        return DispatcherHolder.instance;
    }

    @Override
    public void handleMotionEvent(MotionEvent event, Boolean defer)
    {
        // ACTION_CANCEL notifies nobody and leaves queued events in place, and actions not listed
        // are ignored.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_HOVER_ENTER:
            case MotionEvent.ACTION_HOVER_MOVE:
                onHoverMove(event);
                break;

            case MotionEvent.ACTION_HOVER_EXIT:
                onHoverExit(event);
                break;

            case MotionEvent.ACTION_DOWN:
                onTouchDown(event, defer);
                break;

            case MotionEvent.ACTION_UP:
                onTouchUp(event, defer);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                onPointerDown(event, defer);
                break;

            case MotionEvent.ACTION_MOVE:
                onTouchDrag(event, defer);
                break;
            case MotionEvent.ACTION_CANCEL:
                break;

            // A secondary pointer lifting reaches onTouchUp, which ignores it unless it is the
            // tracked pointer.
            case MotionEvent.ACTION_POINTER_UP:
                onTouchUp(event, defer);
                break;
        }
    }

    @Override
    public void setView(View view)
    {
        this.view = view;
    }

    @Override
    public void flushPending(Boolean dispatch)
    {
        // With dispatch, each queued copy is replayed in order with deferral off, so it updates
        // state and notifies listeners. A replay never queues again, which keeps the list size
        // fixed during the loop. Without dispatch, the copies are only dropped. Either way each
        // copy is recycled and the queue is cleared.
        if (pendingEvents != null && pendingEvents.size() > 0) {
            for(int i = 0; i < pendingEvents.size(); ++i) {
                if (dispatch) {
                    handleMotionEvent(pendingEvents.get(i), false);
                }
                pendingEvents.get(i).recycle();
            }
        }
        pendingEvents = null;
    }

    private TouchEventDispatcher()
    {
        downListeners        = new ArrayList<>();
        dragListeners        = new ArrayList<>();
        upListeners          = new ArrayList<>();
        moveListeners        = new ArrayList<>();
        hoverListeners       = new ArrayList<>();
    }

    /**
     * Touch down listener.
     */
    public interface DownListener
    {
        /**
         * On touch down.
         *
         * @param x The x-axis
         * @param y The y-axis
         */
        void onDown(float x, float y);
    }

    /**
     * Touch drag listener.
     */
    public interface DragListener
    {
        /**
         * On touch drag.
         *
         * @param x The x-axis
         * @param y The y-axis
         */
        void onDrag(float x, float y);
    }

    /**
     * Touch up listener.
     */
    public interface UpListener
    {
        /**
         * On touch up.
         *
         * @param x The x-axis
         * @param y The y-axis
         */
        void onUp(float x, float y);
    }

    /**
     * Touch move listener.
     */
    public interface MoveListener
    {
        /**
         * On touch move.
         *
         * @param x The x-axis
         * @param y The y-axis
         */
        void onMove(float x, float y);
    }

    /**
     * Touch hover listener.
     */
    public interface HoverListener
    {
        /**
         * On touch hover.
         *
         * @param x The x-axis
         * @param y The y-axis
         */
        void onHover(float x, float y);
    }
}

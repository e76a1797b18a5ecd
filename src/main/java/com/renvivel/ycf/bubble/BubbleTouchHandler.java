package com.renvivel.ycf.bubble;

import android.graphics.RectF;
import android.view.MotionEvent;

import com.renvivel.ycf.widgetpool.textbubble.TextBubbleView;

/**
 * Drags one text bubble: a touch on the resize handle (bottom-right) turns and sizes the bubble
 * about its centre, a touch on the bubble body moves it. Coordinates are those of the view; x and
 * y give the content origin inside it, and the bubble centre is kept inside screenRect.
 */
class BubbleTouchHandler {

    private enum Mode { NONE, MOVE, RESIZE }

    private final TextBubbleDrawer drawer;
    private Mode mode = Mode.NONE;

    /** Last touch point, in content coordinates. */
    private float lastX;
    private float lastY;

    /** At the start of a resize: the angle and distance of the touch from the centre, and the size. */
    private float startAngle;
    private float startDistance;
    private float startRotation;
    private float startWidth;
    private float startHeight;

    BubbleTouchHandler(TextBubbleDrawer drawer) {
        this.drawer = drawer;
    }

    void handleTouch(TextBubbleView parent, MotionEvent event, float x, float y, RectF screenRect) {
        final float px = event.getX() - x;
        final float py = event.getY() - y;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (drawer.hitResizeHandle(px, py)) {
                    mode = Mode.RESIZE;
                    startAngle = angleFromCentre(px, py);
                    startDistance = distanceFromCentre(px, py);
                    startRotation = drawer.rotation;
                    startWidth = drawer.bubbleWidth;
                    startHeight = drawer.bubbleHeight;
                } else if (drawer.hitBubble(px, py) && !drawer.hitFlipHandle(px, py)) {
                    mode = Mode.MOVE;
                } else {
                    mode = Mode.NONE;
                }
                lastX = px;
                lastY = py;
                break;

            case MotionEvent.ACTION_MOVE:
                if (mode == Mode.MOVE) {
                    move(px - lastX, py - lastY, x, y, screenRect);
                    parent.invalidate();
                } else if (mode == Mode.RESIZE) {
                    resize(px, py);
                    parent.invalidate();
                }
                lastX = px;
                lastY = py;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = Mode.NONE;
                break;

            default:
                break;
        }
    }

    private float centreX() {
        return (drawer.offsetX + drawer.bubbleWidth / 2f) * drawer.scale;
    }

    private float centreY() {
        return (drawer.offsetY + drawer.bubbleHeight / 2f) * drawer.scale;
    }

    private float angleFromCentre(float px, float py) {
        return (float) Math.toDegrees(Math.atan2(py - centreY(), px - centreX()));
    }

    private float distanceFromCentre(float px, float py) {
        return (float) Math.hypot(px - centreX(), py - centreY());
    }

    /** Moves by (dx, dy) content pixels; a move that would take the centre out of screenRect stops at its edge. */
    private void move(float dx, float dy, float originX, float originY, RectF screenRect) {
        float cx = centreX() + dx;
        float cy = centreY() + dy;
        if (screenRect != null && !screenRect.isEmpty()) {
            cx = Math.max(screenRect.left - originX, Math.min(screenRect.right - originX, cx));
            cy = Math.max(screenRect.top - originY, Math.min(screenRect.bottom - originY, cy));
        }
        moveCentreTo(cx, cy);
    }

    /** Turns by the angle the touch swept about the centre and sizes by the ratio of its distances. */
    private void resize(float px, float py) {
        final float cx = centreX();
        final float cy = centreY();
        drawer.setRotation(startRotation + angleFromCentre(px, py) - startAngle);

        if (startDistance > 0f) {
            final float ratio = distanceFromCentre(px, py) / startDistance;
            float width = startWidth * ratio;
            float height = startHeight * ratio;
            // Keep the aspect ratio while holding the minimum size.
            final float minRatio = Math.max(TextBubbleDrawer.minWidth / startWidth, TextBubbleDrawer.minHeight / startHeight);
            if (ratio < minRatio) {
                width = startWidth * minRatio;
                height = startHeight * minRatio;
            }
            drawer.applySize(width, height, false);
        }
        moveCentreTo(cx, cy);
    }

    private void moveCentreTo(float cx, float cy) {
        final float scale = drawer.scale != 0f ? drawer.scale : 1f;
        drawer.setOffset(cx / scale - drawer.bubbleWidth / 2f, cy / scale - drawer.bubbleHeight / 2f);
    }
}

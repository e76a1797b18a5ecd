package com.torletro.youcammakeup.jniproxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the native cutout brush engine (CUIAthena) behind the first-commit UIAthenaJNI, which is not part of
 * this build: the library load is skipped; an engine is a struct kept by handle in {@link NativeHeap} holding its
 * strokes (kind, radius in image pixels, points in 0..1 image coordinates) with undo and redo, and the photo size
 * that {@link AthenaEngine#setImageSize} gives it. The mask is one byte a pixel: the foreground strokes painted as
 * round brushes (255), eraser and background strokes clearing what they cross (0).
 */
@Implements(UIAthenaJNI.class)
public class AthenaShadow {

    private static final int FOREGROUND = 0;

    /** One stroke: its kind, radius and points (x, y pairs). */
    private static final class Stroke {
        final int type;
        final int radius;
        final List<float[]> points = new ArrayList<>();

        Stroke(int type, int radius) {
            this.type = type;
            this.radius = radius;
        }
    }

    /** The strokes of an engine: done ones, undone ones, the one being drawn. */
    private static final class Strokes {
        final List<Stroke> done = new ArrayList<>();
        final List<Stroke> undone = new ArrayList<>();
        Stroke open;
    }

    @Implementation
    protected static void __staticInitializer__() {
        // the library load is skipped: the stand-in needs no library
    }

    private static Strokes strokes(long ptr) {
        Object value = NativeHeap.field(ptr, "strokes");
        return value instanceof Strokes ? (Strokes) value : null;
    }

    @Implementation
    protected static long new_CUIAthena__SWIG_0() {
        long engine = NativeHeap.newStruct();
        NativeHeap.setField(engine, "strokes", new Strokes());
        return engine;
    }

    @Implementation
    protected static void delete_CUIAthena(long ptr) {
        NativeHeap.delete(ptr);
    }

    @Implementation
    protected static boolean CUIAthena_beginStroke(long ptr, AthenaEngine engine, int type, int radius) {
        Strokes s = strokes(ptr);
        if (s == null || s.open != null) {
            return false;
        }
        s.open = new Stroke(type, Math.max(radius, 1));
        return true;
    }

    @Implementation
    protected static boolean CUIAthena_addStrokePoint(long ptr, AthenaEngine engine, float x, float y) {
        Strokes s = strokes(ptr);
        if (s == null || s.open == null) {
            return false;
        }
        s.open.points.add(new float[] {x, y});
        return true;
    }

    @Implementation
    protected static boolean CUIAthena_endStroke(long ptr, AthenaEngine engine) {
        Strokes s = strokes(ptr);
        if (s == null || s.open == null) {
            return false;
        }
        s.done.add(s.open);
        s.undone.clear();
        s.open = null;
        return true;
    }

    @Implementation
    protected static boolean CUIAthena_canUndo(long ptr, AthenaEngine engine) {
        Strokes s = strokes(ptr);
        return s != null && !s.done.isEmpty();
    }

    @Implementation
    protected static boolean CUIAthena_canRedo(long ptr, AthenaEngine engine) {
        Strokes s = strokes(ptr);
        return s != null && !s.undone.isEmpty();
    }

    @Implementation
    protected static boolean CUIAthena_undo(long ptr, AthenaEngine engine) {
        Strokes s = strokes(ptr);
        if (s == null || s.done.isEmpty()) {
            return false;
        }
        s.undone.add(s.done.remove(s.done.size() - 1));
        return true;
    }

    @Implementation
    protected static boolean CUIAthena_redo(long ptr, AthenaEngine engine) {
        Strokes s = strokes(ptr);
        if (s == null || s.undone.isEmpty()) {
            return false;
        }
        s.done.add(s.undone.remove(s.undone.size() - 1));
        return true;
    }

    @Implementation
    protected static boolean CUIAthena_isEmpty(long ptr, AthenaEngine engine) {
        byte[] mask = paint(ptr);
        if (mask == null) {
            return true;
        }
        for (byte b : mask) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }

    @Implementation
    protected static Object CUIAthena_getMask(long ptr, AthenaEngine engine, boolean inverted) {
        byte[] mask = paint(ptr);
        if (mask == null) {
            return null;
        }
        if (inverted) {
            for (int i = 0; i < mask.length; i++) {
                mask[i] = (byte) (255 - (mask[i] & 0xFF));
            }
        }
        ByteBuffer buffer = ByteBuffer.allocateDirect(mask.length);
        buffer.put(mask);
        buffer.rewind();
        return buffer;
    }

    /** The mask of the done strokes at the photo's size; null before the engine knows the size. */
    private static byte[] paint(long ptr) {
        Strokes s = strokes(ptr);
        int width = NativeHeap.getInt(ptr, "width");
        int height = NativeHeap.getInt(ptr, "height");
        if (s == null || width <= 0 || height <= 0) {
            return null;
        }
        byte[] mask = new byte[width * height];
        for (Stroke stroke : s.done) {
            byte value = (byte) (stroke.type == FOREGROUND ? 255 : 0);
            float[] last = null;
            for (float[] point : stroke.points) {
                float[] from = last == null ? point : last;
                float dx = (point[0] - from[0]) * width;
                float dy = (point[1] - from[1]) * height;
                int steps = Math.max(1, (int) Math.ceil(Math.hypot(dx, dy) / Math.max(1, stroke.radius / 2)));
                for (int i = 0; i <= steps; i++) {
                    float t = (float) i / steps;
                    stamp(mask, width, height, from[0] * width + dx * t, from[1] * height + dy * t, stroke.radius, value);
                }
                last = point;
            }
        }
        return mask;
    }

    private static void stamp(byte[] mask, int width, int height, float cx, float cy, int radius, byte value) {
        int top = Math.max(0, (int) Math.floor(cy - radius));
        int bottom = Math.min(height - 1, (int) Math.ceil(cy + radius));
        for (int y = top; y <= bottom; y++) {
            float half = (float) Math.sqrt(Math.max(0, radius * radius - (y - cy) * (y - cy)));
            int left = Math.max(0, (int) Math.ceil(cx - half));
            int right = Math.min(width - 1, (int) Math.floor(cx + half));
            for (int x = left; x <= right; x++) {
                mask[y * width + x] = value;
            }
        }
    }
}

/*
 * Writes a verbose log line for a GL draw call, with the texture id and the full contents of the
 * vertex and texture-coordinate buffers, each shown as a bracketed, comma-separated list.
 */
package com.renvivel.ycf;

import com.pf.common.utility.Log;

import java.nio.FloatBuffer;

public final class GlLogUtils {
    public static final class DrawLogger {
        public static void logDraw(String tag, int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
            Log.v(tag, "onDraw texture:" + textureId + " cubeBuffer:" + FloatBufferFormatter.format(cubeBuffer) + " textureBuffer:" + FloatBufferFormatter.format(textureBuffer));
        }

        public static final class FloatBufferFormatter {
            public static String format(FloatBuffer buffer) {
                StringBuilder sb = new StringBuilder("[");
                // Reads by absolute index from 0 up to capacity, ignoring position and limit, so
                // the buffer's position is left unchanged. A capacity-2 buffer holding 0.5 and 1.0
                // gives "[0.5,1.0]"; an empty one gives "[]".
                if (buffer.capacity() > 0) {
                    sb.append(buffer.get(0));
                    for (int i = 1; i < buffer.capacity(); ++i) {
                        sb.append(',');
                        sb.append(buffer.get(i));
                    }
                }
                return sb.append(']').toString();
            }
        }
    }
}

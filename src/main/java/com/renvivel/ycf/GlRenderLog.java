/*
 * Verbose logging for one GL draw: logDraw writes the texture id and the full contents of the two
 * float buffers, and the nested formatter turns each buffer into bracketed, comma-separated text.
 */
package com.renvivel.ycf;

import com.pf.common.utility.Log;

import java.nio.FloatBuffer;

public final class GlRenderLog {

    public static void logDraw(final String TAG, final int textureId, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer) {
        // The message is built before Log.v is called, so both buffers are formatted on every
        // draw.
        Log.v(TAG, "onDraw texture:"+textureId+" cubeBuffer:"+
                FloatBufferFormatter.format(cubeBuffer)+" textureBuffer:"+
                FloatBufferFormatter.format(textureBuffer));
    }

    public static final class FloatBufferFormatter {

        /**
         * Uses absolute get(i) from 0 to capacity, so position and limit are ignored and left as
         * they were. Example: a buffer holding 1 and 2 prints [1.0,2.0]; an empty buffer prints
         * [].
         */
        public static String format(final FloatBuffer buffer) {
            final StringBuilder sb = new StringBuilder();
            sb.append('[');
            if (buffer.capacity() > 0) {
                sb.append(buffer.get(0));
                for (int i = 1; i < buffer.capacity(); ++i) {
                    sb.append(',');
                    sb.append(buffer.get(i));
                }
            }
            sb.append(']');
            return sb.toString();
        }
    }
}

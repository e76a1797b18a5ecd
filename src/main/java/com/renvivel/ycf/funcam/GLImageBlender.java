/*
 * Draws a bitmap held as a GL texture through a caller-supplied Renderer, using vertex and texture
 * coordinate buffers built once in the constructor. Watermark places such a quad in one corner of
 * a 1080 by 1440 portrait frame, rotates the image to match, and draws only while shown.
 * MultiWatermarkBlender owns four Watermarks, one per corner, passes init and destroy to all of
 * them, and draws only the one setRotation picked. init reloads each holder, and draw does nothing
 * while a holder's texture id is -1.
 */
package com.renvivel.ycf.funcam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.torletro.clgpuimage.Rotation;
import com.torletro.clgpuimage.util.TextureRotationUtil;
import com.google.common.collect.ImmutableList;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.gpuimage.GLBitmapHolder;
import com.pf.common.opengl.BlendState;
import com.pf.common.opengl.GLMoreUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.List;

class GLImageBlender {
    private final FloatBuffer cubeBuffer;
    private final FloatBuffer textureBuffer;

    private final GLBitmapHolder gpuFilter = new GLBitmapHolder();

    public void destroy() {
        gpuFilter.release();
    }

    public void draw(Renderer renderer) {
        GLMoreUtils.checkGlError(GLImageBlender.class.getSimpleName());
        int textureID = gpuFilter.getTexture();

        // -1 means the holder has no texture, so nothing is drawn and no blend state is built.
        if (textureID == -1) {
            return;
        }
        // GL_ONE with GL_ONE_MINUS_SRC_ALPHA is the standard factor pair for premultiplied-alpha
        // blending.
        final BlendState blend = BlendState.createSame(true, GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        renderer.render(textureID, cubeBuffer, textureBuffer);

        GLMoreUtils.checkGlError(GLImageBlender.class.getSimpleName());

        blend.apply();
    }

    public void init() {
        GLMoreUtils.checkGlError(GLImageBlender.class.getSimpleName());
        gpuFilter.reload();
    }

    public void setBitmap(Bitmap bitmap) {
        gpuFilter.setBitmap(bitmap);
    }

    private GLImageBlender(final float[] cubes) {
        // Uses the NORMAL texture coordinates from TextureRotationUtil with the last flag set,
        // like the Corner constants do.
        this(cubes, TextureRotationUtil.getRotation(Rotation.NORMAL, false, true));
    }

    private GLImageBlender(final float[] cubes, float[] texturess) {
        // Copies both arrays into direct buffers in native byte order, 4 bytes per float (32 / 8),
        // and rewinds each to position 0 so readers start at the first coordinate. Example: an
        // 8-float quad gets a 32-byte buffer.
        cubeBuffer = ByteBuffer.allocateDirect(cubes.length * 32 / 8)
                .order(java.nio.ByteOrder.nativeOrder())
                .asFloatBuffer();
        ((Buffer) cubeBuffer.put(cubes)).position(0);

        textureBuffer = ByteBuffer.allocateDirect(texturess.length * 32 / 8)
                .order(java.nio.ByteOrder.nativeOrder())
                .asFloatBuffer();
        ((Buffer) textureBuffer.put(texturess)).position(0);
    }

    interface Renderer {
        void render(int textureID, FloatBuffer cubeBuffer, FloatBuffer textureBuffer);
    }

    static final class Watermark extends GLImageBlender {
        /**
         * False by default, so a watermark draws nothing until show is called.
         */
        private boolean visible;

        Watermark(Corner corner) {
            super(corner.watermarkCube, corner.watermarkTexture);
            setBitmap(loadWatermarkBitmap());
        }

        /**
         * Bottom-right box 370 units wide and 236 tall, in a 1080 by 1440 frame, or a 1440 by 1080
         * frame when portrait is false.
         */
        static float[] createCubeVertices(final boolean portrait) {
            return buildCubeCoords(portrait, true, false, false);
        }

        static Bitmap loadWatermarkBitmap() {
            return BitmapFactory.decodeResource(Globals.getInstance().getResources(), R.drawable.watermark_eng);
        }

        @Override
        public void draw(Renderer renderer) {
            if (visible) {
                super.draw(renderer);
            }
        }

        public void hide() {
            visible = false;
        }

        public void show() {
            visible = true;
        }

        /**
         * Returns clip-space corners in the order top-left, top-right, bottom-left, bottom-right,
         * matching the full-screen quad below. isLandscape picks a box 370 wide and 236 tall,
         * otherwise 236 wide and 370 tall. The base box touches the right and bottom edges; left
         * moves it to x = -1, and top moves it to y = 1. Example: portrait, isLandscape,
         * bottom-right gives cx = 710 / 1080 * 2 - 1 ≈ 0.315 and cy = 236 / 1440 * 2 - 1 ≈ -0.672.
         */
        private static float[] buildCubeCoords(boolean isPortrait, boolean isLandscape, boolean left, boolean top) {
            float width = isPortrait ? 1080F : 1440F;
            float height = isPortrait ? 1440F : 1080F;

            final float cx = (width - (isLandscape ? 370F : 236F)) / width * 2F - 1F;
            final float cy = (isLandscape ? 236F : 370F) / height * 2F - 1F;

            final float xOffset, yOffset;
            if (left) {
                xOffset = cx + 1F;
            } else {
                xOffset = 0F;
            }
            if (top) {
                yOffset = 1F - cy;
            } else {
                yOffset = 0F;
            }

            return new float[]{
                    cx - xOffset, cy + yOffset,
                    1F - xOffset, cy + yOffset,
                    cx - xOffset, yOffset + -1F,
                    1F - xOffset, yOffset + -1F,
            };
        }

        /**
         * Pairs each corner's box with a texture rotation so the image turns with it. Top-left and
         * bottom-right boxes are 370 by 236, and the other two are 236 by 370.
         */
        enum Corner {
            TOP_LEFT(buildCubeCoords(true, true, true, true),
                    TextureRotationUtil.getRotation(Rotation.ROTATION_180, false, true)),

            TOP_RIGHT(buildCubeCoords(true, false, false, true),
                    TextureRotationUtil.getRotation(Rotation.ROTATION_90, false, true)),

            BOTTOM_LEFT(buildCubeCoords(true, false, true, false),
                    TextureRotationUtil.getRotation(Rotation.ROTATION_270, false, true)),

            BOTTOM_RIGHT(buildCubeCoords(true, true, false, false),
                    TextureRotationUtil.getRotation(Rotation.NORMAL, false, true));

            final float[] watermarkCube;
            final float[] watermarkTexture;

            private Corner(float[] cube, float[] texture) {
                this.watermarkCube = cube;
                this.watermarkTexture = texture;
            }
        }
    }

    static final class MultiWatermarkBlender extends GLImageBlender {
        /**
         * Order matters, since setRotation's index rotation / 90 maps 0 to bottom-left, 90 to
         * bottom-right, 180 to top-right and 270 to top-left.
         */
        private final List<Watermark> watermarks = ImmutableList.of(
                new Watermark(Watermark.Corner.BOTTOM_LEFT),
                new Watermark(Watermark.Corner.BOTTOM_RIGHT),
                new Watermark(Watermark.Corner.TOP_RIGHT),
                new Watermark(Watermark.Corner.TOP_LEFT));

        /**
         * Volatile so a rotation set on one thread is seen by a draw on another; setRotation keeps
         * it within 0 to 3.
         */
        private volatile int cornerIndex;

        MultiWatermarkBlender() {
            // Full-screen quad for the base class; draw, init and destroy are overridden to act on
            // the watermarks.
            super(new float[]{
                    -1.0F, 1.0F,
                    1.0F, 1.0F,
                    -1.0F, -1.0F,
                    1.0F, -1.0F,
            });
        }

        @Override
        public void destroy() {
            for (Watermark b : watermarks) {
                b.destroy();
            }
        }

        @Override
        public void draw(Renderer renderer) {
            watermarks.get(cornerIndex).draw(renderer);
        }

        @Override
        public void init() {
            for (Watermark b : watermarks) {
                b.init();
            }
        }

        /**
         * With all four hidden, draw shows nothing whatever the rotation.
         */
        public void disableWatermarks() {
            for (Watermark b : watermarks) {
                b.hide();
            }
        }

        public void enableWatermarks() {
            for (Watermark b : watermarks) {
                b.show();
            }
        }

        public void setRotation(int rotation) {
            // Any other angle throws, so the list index never leaves 0 to 3; the new corner shows
            // from the next draw.
            if (rotation != 0 && rotation != 90 && rotation != 180 && rotation != 270) {
                throw new IllegalArgumentException("Unsupported angle: " + rotation);
            }
            cornerIndex = rotation / 90;
        }
    }
}

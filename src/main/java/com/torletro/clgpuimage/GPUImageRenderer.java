/*
 * Renders an input texture through one GlFilter onto a GLSurfaceView, taking the image either from
 * a bitmap or from camera preview frames converted from NV21 to ARGB on the CPU. setImage,
 * setFilter, deleteImage, setUpSurfaceTexture and the preview callback queue Runnables, which
 * onDrawFrame drains on the GL thread before drawing. The shared state is the input texture id,
 * the output and image sizes, and the quad and texture-coordinate buffers. adjustImageScaling
 * rebuilds those buffers whenever the rotation, flips, image size or surface size change.
 * onSurfaceCreated initializes the filter and has to run before any frame is drawn.
 */
package com.torletro.clgpuimage;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import com.torletro.clgpuimage.util.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a bitmap or camera preview frames through the current filter. Work that must run on the
 * GL thread is queued with runOnDraw and runs before the next frame.
 */
public class GPUImageRenderer implements GLSurfaceView.Renderer, Camera.PreviewCallback {
    /**
     * Marks the absence of an input texture; glTextureId holds it until the first upload and again
     * after deleteOutputTexture.
     */
    public static final int NO_IMAGE = -1;
    /**
     * Full-viewport quad in clip space, with corners in bottom-left, bottom-right, top-left,
     * top-right order so GlFilter.onDraw can draw it as a four-vertex triangle strip;
     * adjustImageScaling scales a new array derived from it for CENTER_INSIDE.
     */
    public static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /** Called around each drawn frame. */
    public interface RenderListener {
        void onPreRender();

        void onPostRender();
    }

    /** Called on the GL thread once a new filter is initialized. */
    public interface FilterChangeListener {
        void onFilterChanged(GlFilter filter);
    }

    /** Receives the frame rate measured over the last second of drawing. */
    public interface FpsListener {
        void onFpsUpdate(float fps);
    }

    /** Receives every camera frame before it is drawn. */
    public interface FrameInputListener<T> {
        void onFrameInput(T frame);
    }

    /** Receives every drawn frame. */
    public interface FrameSink<T> {
        void onFrame(T frame);
    }

    /** One frame: the output texture (NO_IMAGE for a camera frame) and its size. */
    public static class Frame {
        public final int textureId;
        public final int width;
        public final int height;
        public final long timestampNs;

        public Frame(int textureId, int width, int height, long timestampNs) {
            this.textureId = textureId;
            this.width = width;
            this.height = height;
            this.timestampNs = timestampNs;
        }
    }

    /** One camera preview frame in NV21; it has no texture. */
    public static class YuvFrame extends Frame {
        public final byte[] data;

        public YuvFrame(byte[] data, int width, int height, long timestampNs) {
            super(NO_IMAGE, width, height, timestampNs);
            this.data = data;
        }
    }

    /**
     * Monitor notified after every onSurfaceChanged, once the viewport and scaling match the new
     * size, so another thread can wait on it for the surface to be ready.
     */
    public final Object surfaceChangedWaiter = new Object();

    private GlFilter filter;
    /**
     * Input texture holding a bitmap or a converted camera frame, uploaded on the GL thread and
     * refilled by later uploads until deleted.
     */
    private int glTextureId = NO_IMAGE;
    /**
     * Set on the GL thread by setUpSurfaceTexture; while it is non-null, each drawn frame latches
     * the next camera image into it.
     */
    private SurfaceTexture surfaceTexture = null;
    private final FloatBuffer glCubeBuffer;
    private final FloatBuffer glTextureBuffer;
    /**
     * Staging buffer for converted preview pixels, allocated with the first preview size and
     * reused for every later frame.
     */
    private IntBuffer glRgbBuffer;

    /**
     * Surface size from onSurfaceChanged, while imageWidth and imageHeight are the source size;
     * each stays 0 until known, which makes adjustImageScaling return without changes.
     */
    private int outputWidth;
    private int outputHeight;
    private int imageWidth;
    private int imageHeight;

    /**
     * Tasks run on the GL thread before the filter draws; runOnDrawEnd holds tasks run right after
     * it draws.
     */
    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    private final LinkedList<Runnable> runOnDrawEnd = new LinkedList<>();
    private Rotation rotation = Rotation.NORMAL;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private GPUImage.ScaleType scaleType = GPUImage.ScaleType.CENTER_CROP;

    private RenderListener renderListener;
    private FilterChangeListener filterChangeListener;
    private FpsListener fpsListener;
    private FrameInputListener<? super YuvFrame> frameInputListener;
    /**
     * Start of the current one-second fps window in elapsedRealtime milliseconds (0 means not
     * started), followed by the number of frames counted in it.
     */
    private long fpsWindowStart;
    private int fpsFrames;

    public GPUImageRenderer(final GlFilter filter) {
        this.filter = filter;
        // Direct, native-order buffers are used because GL reads vertex data from native memory
        // through glVertexAttribPointer; each float takes 4 bytes.
        glCubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        glCubeBuffer.put(CUBE).position(0);

        glTextureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // Stores the unrotated, unflipped state; adjustImageScaling returns at once here because
        // no sizes are known yet, so the coordinates are written once image and surface sizes are
        // set.
        setRotation(Rotation.NORMAL, false, false);
    }

    @Override
    public void onSurfaceCreated(final GL10 unused, final EGLConfig config) {
        // Opaque black shows wherever the quad does not cover the viewport, as with CENTER_INSIDE.
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // Shader compilation needs the GL context, which is current on this thread, so the filter
        // is initialized here rather than in the constructor.
        filter.init();
        notifyFilterChanged(filter);
    }

    @Override
    public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
        outputWidth = width;
        outputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        // Binds the filter's program first so any GL calls a filter makes in onOutputSizeChanged
        // target its own program.
        GLES20.glUseProgram(filter.getProgram());
        filter.onOutputSizeChanged(width, height);
        adjustImageScaling();
        synchronized (surfaceChangedWaiter) {
            surfaceChangedWaiter.notifyAll();
        }
    }

    @Override
    public void onDrawFrame(final GL10 gl) {
        if (renderListener != null) {
            renderListener.onPreRender();
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Queued work runs first so a texture upload, filter swap or image size change from
        // another thread takes effect in this same frame.
        runPendingTasks();
        filter.onDraw(glTextureId, glCubeBuffer, glTextureBuffer);
        // Tasks queued with runOnDrawEnd run after the frame has been drawn.
        runAll(runOnDrawEnd);
        if (surfaceTexture != null) {
            // Latched after drawing, so the camera image it brings in is ready for the next frame.
            surfaceTexture.updateTexImage();
        }
        countFrame();
        if (renderListener != null) {
            renderListener.onPostRender();
        }
    }

    /**
     * Counts this frame and, once at least 1000 ms have passed since the window start, reports
     * frames per second and starts a new window. Example: 45 frames over 1500 ms report 45 * 1000
     * / 1500 = 30 fps.
     */
    private void countFrame() {
        long now = SystemClock.elapsedRealtime();
        if (fpsWindowStart == 0) {
            fpsWindowStart = now;
        }
        ++fpsFrames;
        long elapsed = now - fpsWindowStart;
        if (elapsed >= 1000) {
            if (fpsListener != null) {
                fpsListener.onFpsUpdate(fpsFrames * 1000f / elapsed);
            }
            fpsWindowStart = now;
            fpsFrames = 0;
        }
    }

    /** Runs the tasks queued for the GL thread, in order. */
    public void runPendingTasks() {
        runAll(runOnDraw);
    }

    /**
     * Drains the queue under its own lock, so threads queueing work block until it is empty; a
     * task that queues into the same queue from this thread runs in the same pass, since the lock
     * is reentrant.
     */
    private void runAll(LinkedList<Runnable> queue) {
        synchronized (queue) {
            while (!queue.isEmpty()) {
                queue.poll().run();
            }
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        // The size is read from the camera on every frame, so a preview-size change reaches the
        // conversion task below.
        final Camera.Size previewSize = camera.getParameters().getPreviewSize();
        if (frameInputListener != null) {
            // The listener receives the raw NV21 array itself, which is later handed back to the
            // camera with addCallbackBuffer and may then be refilled, so a listener that keeps the
            // bytes should copy them.
            frameInputListener.onFrameInput(new YuvFrame(data, previewSize.width, previewSize.height, System.nanoTime()));
        }
        if (glRgbBuffer == null) {
            glRgbBuffer = IntBuffer.allocate(previewSize.width * previewSize.height);
        }
        // Conversion is queued only when no other task is pending; otherwise this frame is dropped
        // and its buffer returned to the camera at once.
        if (runOnDraw.isEmpty()) {
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    // Conversion runs on the GL thread, and the same texture id is passed back in,
                    // so only the first frame allocates a texture.
                    int[] argb = new int[previewSize.width * previewSize.height];
                    yuvToArgb(data, previewSize.width, previewSize.height, argb);
                    glRgbBuffer.clear();
                    glRgbBuffer.put(argb).position(0);
                    glTextureId = loadTexture(glRgbBuffer, previewSize.width, previewSize.height, glTextureId);
                    // The buffer goes back to the camera only after conversion has read it.
                    camera.addCallbackBuffer(data);

                    // Only a width change triggers rescaling; the height is updated along with it.
                    if (imageWidth != previewSize.width) {
                        imageWidth = previewSize.width;
                        imageHeight = previewSize.height;
                        adjustImageScaling();
                    }
                }
            });
        } else {
            camera.addCallbackBuffer(data);
        }
    }

    /** NV21 to ARGB, ITU-R BT.601. */
    static void yuvToArgb(byte[] yuv, int width, int height, int[] out) {
        final int frameSize = width * height;
        for (int j = 0, yp = 0; j < height; j++) {
            int uvp = frameSize + (j >> 1) * width;
            int u = 0;
            int v = 0;
            for (int i = 0; i < width; i++, yp++) {
                // Luma is offset by 16 and floored at 0, so bytes below 16 give black.
                int y = (0xff & yuv[yp]) - 16;
                if (y < 0) {
                    y = 0;
                }
                // A V,U pair is read on each even column and reused for the following odd column;
                // the length check keeps the previous pair when the buffer runs short of chroma
                // bytes.
                if ((i & 1) == 0 && uvp + 1 < yuv.length) {
                    v = (0xff & yuv[uvp++]) - 128;
                    u = (0xff & yuv[uvp++]) - 128;
                }
                // Products carry 10 fractional bits; clamp limits them to 18 bits, and each shift
                // below moves bits 10 to 17 into the channel's ARGB slot, with alpha forced to
                // 0xff. Example: luma byte 235 with neutral chroma gives y=219, 1192*219=261048
                // and 261048>>10=254 for every channel.
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                out[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
    }

    /**
     * Keeps a value in 0..262143, the 18-bit range whose top 8 bits become a channel.
     */
    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 262143 ? 262143 : value);
    }

    /**
     * Creates a texture on first use, setting linear filtering and edge clamping and allocating
     * storage with glTexImage2D; later calls only overwrite it with glTexSubImage2D, which needs
     * width and height no larger than that first allocation.
     */
    private static int loadTexture(IntBuffer data, int width, int height, int usedTexId) {
        int[] textures = new int[1];
        if (usedTexId == NO_IMAGE) {
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, data);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, usedTexId);
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, data);
            textures[0] = usedTexId;
        }
        return textures[0];
    }

    /** Routes camera frames to this renderer through an external texture. */
    public void setUpSurfaceTexture(final Camera camera) {
        // The texture name is created on the GL thread because glGenTextures needs the context; a
        // camera failure is only printed, leaving surfaceTexture set.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                int[] textures = new int[1];
                GLES20.glGenTextures(1, textures, 0);
                surfaceTexture = new SurfaceTexture(textures[0]);
                try {
                    camera.setPreviewTexture(surfaceTexture);
                    // Preview frames then arrive in onPreviewFrame, which converts them into
                    // glTextureId for drawing.
                    camera.setPreviewCallback(GPUImageRenderer.this);
                    camera.startPreview();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Releases on the calling thread; onDrawFrame stops updating the texture once the field is
     * null.
     */
    public void releaseSurfaceTexture() {
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    public void setFilter(final GlFilter filter) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The swap runs on the GL thread; the old filter is destroyed only when it
                // differs, so setting the same filter again re-initializes it without destroying
                // it.
                final GlFilter oldFilter = GPUImageRenderer.this.filter;
                GPUImageRenderer.this.filter = filter;
                if (oldFilter != null && oldFilter != filter) {
                    oldFilter.destroy();
                }
                GPUImageRenderer.this.filter.init();
                GLES20.glUseProgram(GPUImageRenderer.this.filter.getProgram());
                // A new filter has not seen onSurfaceChanged, so it receives the current output
                // size here.
                GPUImageRenderer.this.filter.onOutputSizeChanged(outputWidth, outputHeight);
                notifyFilterChanged(filter);
            }
        });
    }

    public GlFilter getFilter() {
        return filter;
    }

    private void notifyFilterChanged(GlFilter filter) {
        if (filterChangeListener != null) {
            filterChangeListener.onFilterChanged(filter);
        }
    }

    public void deleteImage() {
        // Queued so the texture is deleted on the GL thread.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                deleteOutputTexture();
            }
        });
    }

    /** Deletes the input texture now; call on the GL thread. */
    public void deleteOutputTexture() {
        if (glTextureId != NO_IMAGE) {
            GLES20.glDeleteTextures(1, new int[]{glTextureId}, 0);
            // Resetting to NO_IMAGE makes the next upload create a new texture rather than write
            // into the deleted one.
            glTextureId = NO_IMAGE;
        }
    }

    public void setImage(final Bitmap bitmap) {
        // Recycles the bitmap after upload.
        setImage(bitmap, true);
    }

    public void setImage(final Bitmap bitmap, final boolean recycle) {
        // A null bitmap is ignored and the current image stays.
        if (bitmap == null) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                Bitmap resizedBitmap = null;
                // An odd-width bitmap is drawn into one a column wider with a transparent last
                // column, e.g. 101x80 becomes 102x80; that padded copy is recycled after the
                // upload.
                if (bitmap.getWidth() % 2 == 1) {
                    resizedBitmap = Bitmap.createBitmap(bitmap.getWidth() + 1, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    android.graphics.Canvas can = new android.graphics.Canvas(resizedBitmap);
                    can.drawARGB(0x00, 0x00, 0x00, 0x00);
                    can.drawBitmap(bitmap, 0, 0, null);
                }
                glTextureId = OpenGlUtils.loadTexture(resizedBitmap != null ? resizedBitmap : bitmap, glTextureId, recycle);
                if (resizedBitmap != null) {
                    resizedBitmap.recycle();
                }
                // The image size is taken from the bitmap passed in, before any padding.
                imageWidth = bitmap.getWidth();
                imageHeight = bitmap.getHeight();
                adjustImageScaling();
            }
        });
    }

    /**
     * Takes effect at the next adjustImageScaling, which runs when rotation, image size or surface
     * size change.
     */
    public void setScaleType(GPUImage.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    /**
     * Rebuilds the quad and texture coordinates for the scale type. The image is scaled by the
     * larger output/image ratio so it covers the output, and ratioWidth and ratioHeight say how
     * far that cover exceeds the output. Example: a 640x480 image on a 1080x1920 surface gives
     * ratios 1.6875 and 4, a 2560x1920 cover, ratioWidth 2560/1080 and ratioHeight 1.
     */
    private void adjustImageScaling() {
        float outputWidth = this.outputWidth;
        float outputHeight = this.outputHeight;
        // For a quarter turn the image lies sideways, so output width and height are swapped
        // before being compared with the image.
        if (rotation == Rotation.ROTATION_270 || rotation == Rotation.ROTATION_90) {
            outputWidth = this.outputHeight;
            outputHeight = this.outputWidth;
        }
        // Until all sizes are known the buffers keep their previous contents.
        if (imageWidth == 0 || imageHeight == 0 || outputWidth == 0 || outputHeight == 0) {
            return;
        }

        float ratio1 = outputWidth / imageWidth;
        float ratio2 = outputHeight / imageHeight;
        float ratioMax = Math.max(ratio1, ratio2);
        int imageWidthNew = Math.round(imageWidth * ratioMax);
        int imageHeightNew = Math.round(imageHeight * ratioMax);

        float ratioWidth = imageWidthNew / outputWidth;
        float ratioHeight = imageHeightNew / outputHeight;

        float[] cube = CUBE;
        float[] textureCords = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
        if (scaleType == GPUImage.ScaleType.CENTER_CROP || scaleType == GPUImage.ScaleType.SQUARE_CROP_INSIDE_CAMERA) {
            // The crop modes cut the overflow evenly from both edges of the texture; in the
            // example distHorizontal = (1 - 1080/2560) / 2 = 0.2890625, so x runs from about 0.289
            // to 0.711, and distVertical is 0.
            float distHorizontal = (1 - 1 / ratioWidth) / 2;
            float distVertical = (1 - 1 / ratioHeight) / 2;
            textureCords = new float[]{
                    addDistance(textureCords[0], distHorizontal), addDistance(textureCords[1], distVertical),
                    addDistance(textureCords[2], distHorizontal), addDistance(textureCords[3], distVertical),
                    addDistance(textureCords[4], distHorizontal), addDistance(textureCords[5], distVertical),
                    addDistance(textureCords[6], distHorizontal), addDistance(textureCords[7], distVertical),
            };
        } else if (scaleType == GPUImage.ScaleType.CENTER_INSIDE) {
            // CENTER_INSIDE keeps the whole texture and shrinks the quad instead; in the example x
            // is divided by 1 and y by 2560/1080, so the image spans the full width and about 42%
            // of the height, centred, with black above and below.
            cube = new float[]{
                    CUBE[0] / ratioHeight, CUBE[1] / ratioWidth,
                    CUBE[2] / ratioHeight, CUBE[3] / ratioWidth,
                    CUBE[4] / ratioHeight, CUBE[5] / ratioWidth,
                    CUBE[6] / ratioHeight, CUBE[7] / ratioWidth,
            };
        }
        // MANUALLY: the filter places the image itself, so the full quad is drawn.

        glCubeBuffer.clear();
        // Buffers are rewritten in place and rewound; GlFilter.onDraw reads them from position 0
        // on the next frame.
        glCubeBuffer.put(cube).position(0);
        glTextureBuffer.clear();
        glTextureBuffer.put(textureCords).position(0);
    }

    private float addDistance(float coordinate, float distance) {
        // Expects each coordinate to be 0 or 1: a 0 moves inward to distance and any other value
        // to 1 - distance.
        return coordinate == 0.0f ? distance : 1 - distance;
    }

    public void setRotationCamera(final Rotation rotation, final boolean flipHorizontal, final boolean flipVertical) {
        setRotation(rotation, flipVertical, flipHorizontal);
    }

    public void setRotation(final Rotation rotation) {
        this.rotation = rotation;
        adjustImageScaling();
    }

    public void setRotation(final Rotation rotation, final boolean flipHorizontal, final boolean flipVertical) {
        // Flips are stored before setRotation so the rescale it triggers uses them.
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        setRotation(rotation);
    }

    public Rotation getRotation() {
        return rotation;
    }

    public boolean isFlippedHorizontally() {
        return flipHorizontal;
    }

    public boolean isFlippedVertically() {
        return flipVertical;
    }

    /**
     * Reads back the current output as a bitmap; call on the GL thread after a frame was drawn.
     */
    public Bitmap captureBitmap() {
        int width = outputWidth;
        int height = outputHeight;
        // Returns null before onSurfaceChanged has set a size.
        if (width <= 0 || height <= 0) {
            return null;
        }
        IntBuffer pixels = IntBuffer.allocate(width * height);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        int[] source = pixels.array();
        int[] flipped = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int abgr = source[row * width + col];
                // Swaps the lowest and third bytes of each pixel, keeping alpha and green, to turn
                // the ABGR value read here into the ARGB that Bitmap expects; the mask after >> 16
                // discards any sign bits.
                int argb = (abgr & 0xff00ff00) | ((abgr & 0xff) << 16) | ((abgr >> 16) & 0xff);
                // GL rows start at the bottom of the surface and Bitmap rows at the top, so GL row
                // 0 goes to bitmap row height - 1.
                flipped[(height - row - 1) * width + col] = argb;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(flipped, 0, width, 0, 0, width, height);
        return bitmap;
    }

    public void setRenderListener(RenderListener listener) {
        renderListener = listener;
    }

    public void setFilterChangeListener(FilterChangeListener listener) {
        filterChangeListener = listener;
    }

    public void setFpsCallback(FpsListener listener) {
        // Resets the window so the first report covers a full second of frames drawn after this
        // call.
        fpsListener = listener;
        fpsWindowStart = 0;
        fpsFrames = 0;
    }

    public void setFrameInputListener(FrameInputListener<? super YuvFrame> listener) {
        frameInputListener = listener;
    }

    /**
     * Tasks run only when the next frame is drawn, so a view that renders on demand must also
     * request a render.
     */
    protected void runOnDraw(final Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.add(runnable);
        }
    }

    protected void runOnDrawEnd(final Runnable runnable) {
        synchronized (runOnDrawEnd) {
            runOnDrawEnd.add(runnable);
        }
    }
}

/*
 * Unlike the host, where pausing, resuming, redrawing and detaching wait on the GL thread, each
 * call here only changes state under one lock and returns, and the render thread picks that state
 * up on its next turn.
 */
package shadows;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL10Ext;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

/**
 * Stands in for the GPU behind android.opengl.GLSurfaceView (the host's GL thread and window surface), which
 * Robolectric does not run: the view runs its renderer on a thread of its own, as Android does. Once the view has a
 * surface (attached to a window and visible, or told by surfaceCreated) and is not paused, the renderer gets
 * onSurfaceCreated, onSurfaceChanged with the surface size, then onDrawFrame for each requested frame, or frame after
 * frame in RENDERMODE_CONTINUOUSLY; queued events run on that thread. Pause stops the frames (the context is lost unless kept
 * on pause), detaching ends the thread. GL itself draws nothing (GLES20 calls do nothing under Robolectric).
 */
@Implements(GLSurfaceView.class)
public class GLSurfaceViewShadow extends ShadowSurfaceView {

    private static final long FRAME_MS = 16;

    /** The renderer's GL: each call does nothing and answers 0, false or "" (GLES20 does the same here). */
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class, GL10Ext.class, GL11.class, GL11Ext.class, GL11ExtensionPack.class},
            (proxy, method, args) -> {
                Class<?> type = method.getReturnType();
                if (method.getName().equals("equals")) {
                    return proxy == args[0];
                }
                if (type == boolean.class) {
                    return false;
                }
                if (type == int.class) {
                    return method.getName().equals("hashCode") ? System.identityHashCode(proxy) : 0;
                }
                return type == String.class ? "" : null;
            });
    /**
     * The renderer always gets this one empty config, where the host passes the config that its
     * EGLConfigChooser picked.
     */
    private static final EGLConfig CONFIG = new EGLConfig() {
    };

    @RealObject
    private GLSurfaceView realView;

    private final Object lock = new Object();
    private final List<Runnable> events = new ArrayList<>();
    private GLSurfaceView.Renderer renderer;
    private volatile Thread thread;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private boolean requested = true;
    private boolean attached;
    private boolean attaching;
    private boolean toldSurface;
    private boolean paused;
    private boolean preserveContext;
    private boolean needContext = true;
    private int toldWidth;
    private int toldHeight;
    private int width;
    private int height;
    private boolean exit;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        if (this.renderer != null) {
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        }
        this.renderer = renderer;
        startThread();
    }

    @Implementation
    protected void setPreserveEGLContextOnPause(boolean preserve) {
        preserveContext = preserve;
    }

    @Implementation
    protected boolean getPreserveEGLContextOnPause() {
        return preserveContext;
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
        synchronized (lock) {
            // No range check here, where the host throws IllegalArgumentException for any mode
            // other than RENDERMODE_WHEN_DIRTY or RENDERMODE_CONTINUOUSLY.
            this.renderMode = renderMode;
            lock.notifyAll();
        }
    }

    @Implementation
    protected int getRenderMode() {
        synchronized (lock) {
            return renderMode;
        }
    }

    @Implementation
    protected void requestRender() {
        synchronized (lock) {
            requested = true;
            lock.notifyAll();
        }
    }

    @Implementation
    protected void queueEvent(Runnable event) {
        if (event == null) {
            throw new IllegalArgumentException("r must not be null");
        }
        synchronized (lock) {
            events.add(event);
            lock.notifyAll();
        }
    }

    @Implementation
    protected void surfaceCreated(SurfaceHolder holder) {
        synchronized (lock) {
            toldSurface = true;
            lock.notifyAll();
        }
    }

    @Implementation
    protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        synchronized (lock) {
            toldSurface = true;
            toldWidth = w;
            toldHeight = h;
            lock.notifyAll();
        }
    }

    @Implementation
    protected void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (lock) {
            toldSurface = false;
            toldWidth = 0;
            toldHeight = 0;
            lock.notifyAll();
        }
    }

    @Implementation
    protected void surfaceRedrawNeeded(SurfaceHolder holder) {
        // Returns at once, where the host waits until the requested frame is drawn.
        requestRender();
    }

    @Implementation
    protected void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable finishDrawing) {
        requestRender();
        // The host runs finishDrawing after the next frame is drawn; queued here as an event, it
        // runs on the GL thread ahead of that frame, since turn takes events before frames.
        queueEvent(finishDrawing);
    }

    @Implementation
    protected void onPause() {
        synchronized (lock) {
            paused = true;
            lock.notifyAll();
        }
    }

    @Implementation
    protected void onResume() {
        synchronized (lock) {
            paused = false;
            requested = true;
            lock.notifyAll();
        }
    }

    @Implementation
    protected void onAttachedToWindow() {
        if (attaching) {
            // SurfaceView's part (GLSurfaceView's body calls its super): ShadowSurfaceView's
            super.onAttachedToWindow();
            return;
        }
        attaching = true;
        try {
            reflector(GLSurfaceViewReflector.class, realView).onAttachedToWindow();
        } finally {
            attaching = false;
        }
        synchronized (lock) {
            attached = true;
            lock.notifyAll();
        }
        startThread();
    }

    @Implementation
    protected void onDetachedFromWindow() {
        stopThread();
        reflector(GLSurfaceViewReflector.class, realView).onDetachedFromWindow();
    }

    private void startThread() {
        synchronized (lock) {
            if (renderer == null || (thread != null && thread.isAlive())) {
                return;
            }
            exit = false;
            needContext = true;
            width = 0;
            height = 0;
            thread = new RenderThread(this);
            thread.start();
        }
    }

    private void stopThread() {
        Thread running;
        synchronized (lock) {
            attached = false;
            exit = true;
            running = thread;
            thread = null;
            lock.notifyAll();
        }
        if (running != null && running != Thread.currentThread()) {
            try {
                // Waits at most two seconds, where the host waits for its GL thread to end without
                // a limit.
                running.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * One turn of the GL thread: an event, or a frame (with the surface calls it needs), or a short wait. False when the
     * thread is to end.
     */
    private boolean turn() throws InterruptedException {
        Runnable event = null;
        boolean create = false;
        boolean change = false;
        int w = 0;
        int h = 0;
        synchronized (lock) {
            if (exit) {
                return false;
            }
            if (!events.isEmpty()) {
                event = events.remove(0);
            } else {
                boolean surface = (attached || toldSurface) && !paused && realView.getVisibility() == View.VISIBLE;
                w = toldWidth > 0 ? toldWidth : realView.getWidth();
                h = toldHeight > 0 ? toldHeight : realView.getHeight();
                if (!surface || w <= 0 || h <= 0) {
                    if (paused && !preserveContext) {
                        needContext = true;
                    }
                    width = 0;
                    height = 0;
                    lock.wait(FRAME_MS * 3);
                    return true;
                }
                create = needContext;
                needContext = false;
                change = create || w != width || h != height;
                width = w;
                height = h;
                if (!change && !requested && renderMode != GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
                    lock.wait(FRAME_MS * 3);
                    return true;
                }
                requested = false;
            }
        }
        if (event != null) {
            event.run();
            return true;
        }
        if (create) {
            renderer.onSurfaceCreated(GL, CONFIG);
        }
        if (change) {
            renderer.onSurfaceChanged(GL, w, h);
        }
        renderer.onDrawFrame(GL);
        if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
            Thread.sleep(FRAME_MS);
        }
        return true;
    }

    /** The GL thread; it holds the view only weakly, so a view nobody keeps ends its thread. */
    private static final class RenderThread extends Thread {
        private final WeakReference<GLSurfaceViewShadow> view;

        RenderThread(GLSurfaceViewShadow view) {
            super("GLThread (stand-in)");
            this.view = new WeakReference<>(view);
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                while (true) {
                    GLSurfaceViewShadow shadow = view.get();
                    if (shadow == null || shadow.thread != this || !shadow.turn()) {
                        return;
                    }
                }
            } catch (InterruptedException e) {
                // ends the thread, as the host's GL thread ends when interrupted
            }
        }
    }

    @ForType(GLSurfaceView.class)
    interface GLSurfaceViewReflector {
        @Direct
        void onAttachedToWindow();

        @Direct
        void onDetachedFromWindow();
    }
}

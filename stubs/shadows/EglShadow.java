package shadows;

import com.google.android.gles_jni.EGLContextImpl;
import com.google.android.gles_jni.EGLDisplayImpl;
import com.google.android.gles_jni.EGLImpl;
import com.google.android.gles_jni.EGLSurfaceImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL10Ext;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

/**
 * Stands in for the host's EGL 1.0 driver behind EGL10 (com.google.android.gles_jni.EGLImpl, whose natives Robolectric
 * does not have): one display with one RGBA8888 config (depth 16, stencil 8, OpenGL ES 2 and 3, window and pbuffer
 * surfaces up to 4096 pixels), and contexts and surfaces that are made, made current and destroyed without error.
 * Nothing is drawn.
 */
@Implements(EGLImpl.class)
public class EglShadow {

    /** The GL of every stand-in context: each call does nothing and answers 0, false or "". */
    static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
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

    private static final int EGL_OPENGL_ES2_BIT = 4;
    private static final int EGL_OPENGL_ES3_BIT = 64;
    private static final Map<Integer, Integer> CONFIG = new HashMap<>();
    private static final EGLConfig THE_CONFIG = new EGLConfig() {
    };
    private static final AtomicLong handles = new AtomicLong(1);
    private static final ThreadLocal<Integer> error = ThreadLocal.withInitial(() -> EGL10.EGL_SUCCESS);

    static {
        int[] attribs = {EGL10.EGL_CONFIG_ID, 1, EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_BUFFER_SIZE, 32, EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_STENCIL_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT | EGL_OPENGL_ES3_BIT,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT | EGL10.EGL_PBUFFER_BIT,
                EGL10.EGL_MAX_PBUFFER_WIDTH, 4096, EGL10.EGL_MAX_PBUFFER_HEIGHT, 4096};
        for (int i = 0; i < attribs.length; i += 2) {
            CONFIG.put(attribs[i], attribs[i + 1]);
        }
    }

    static EGLConfig defaultConfig() {
        return THE_CONFIG;
    }

    @Implementation
    protected static void __staticInitializer__() {
        // the driver's class initialiser binds natives that are not here
    }

    @Implementation
    protected EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return new EGLDisplayImpl(1);
    }

    @Implementation
    protected boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
        if (majorMinor != null && majorMinor.length >= 2) {
            majorMinor[0] = 1;
            majorMinor[1] = 4;
        }
        return true;
    }

    @Implementation
    protected boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    @Implementation
    protected boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int configSize, int[] numConfig) {
        return answerConfig(configs, configSize, numConfig);
    }

    @Implementation
    protected boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize,
                                      int[] numConfig) {
        return answerConfig(configs, configSize, numConfig);
    }

    private static boolean answerConfig(EGLConfig[] configs, int configSize, int[] numConfig) {
        int count = configs == null ? 1 : Math.min(1, configSize);
        if (configs != null && count > 0) {
            configs[0] = THE_CONFIG;
        }
        if (numConfig != null && numConfig.length > 0) {
            numConfig[0] = count;
        }
        return true;
    }

    @Implementation
    protected boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        Integer answer = CONFIG.get(attribute);
        if (config != THE_CONFIG || answer == null) {
            error.set(config != THE_CONFIG ? EGL10.EGL_BAD_CONFIG : EGL10.EGL_BAD_ATTRIBUTE);
            return false;
        }
        value[0] = answer;
        return true;
    }

    @Implementation
    protected EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext,
                                          int[] attribList) {
        return new EGLContextImpl(handles.getAndIncrement());
    }

    @Implementation
    protected EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList) {
        return new EGLSurfaceImpl(handles.getAndIncrement());
    }

    @Implementation
    protected EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow,
                                                int[] attribList) {
        return new EGLSurfaceImpl(handles.getAndIncrement());
    }

    @Implementation
    protected boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        return true;
    }

    @Implementation
    protected boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    @Implementation
    protected boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    @Implementation
    protected boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return true;
    }

    @Implementation
    protected boolean eglReleaseThread() {
        return true;
    }

    @Implementation
    protected int eglGetError() {
        int last = error.get();
        error.set(EGL10.EGL_SUCCESS);
        return last;
    }

    /** A stand-in context's GL: {@link #GL}, in place of the driver's GLImpl. */
    @Implements(EGLContextImpl.class)
    public static class ContextShadow {
        @Implementation
        protected GL getGL() {
            return GL;
        }
    }
}

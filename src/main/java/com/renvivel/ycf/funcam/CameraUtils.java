package com.renvivel.ycf.funcam;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;

import com.renvivel.ycf.Globals;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Camera helpers of the fun cam: camera ids and facings, orientation math, NV21 cropping, the
 * window setup of camera screens and the video capability checks.
 */
public class CameraUtils {

    /**
     * Largest area first; equal areas keep their order.
     */
    public static final Comparator<Camera.Size> SIZE_COMPARATOR = new Comparator<Camera.Size>() {
        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            return Long.compare((long) rhs.width * rhs.height, (long) lhs.width * lhs.height);
        }
    };

    private static final long LOW_END_MEMORY_BYTES = 1024L * 1024L * 1024L;
    private static volatile boolean lowEndDevice;

    protected CameraUtils() {
    }

    /**
     * Reads the device class once per screen, so later checks need no context.
     */
    public static void initialize(Context context) {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            final ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            lowEndDevice = am.isLowRamDevice() || (info.totalMem > 0 && info.totalMem < LOW_END_MEMORY_BYTES);
        }
    }

    public static void initCamera(Activity activity) {
        initialize(activity);
        setupWindow(activity);
    }

    /**
     * Camera screens keep the screen on and run full screen.
     */
    public static void setupWindow(Activity activity) {
        final Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static boolean isLowEndDevice() {
        return lowEndDevice;
    }

    public static boolean isCameraSupported() {
        return Camera.getNumberOfCameras() > 0;
    }

    /**
     * @param facing Camera.CameraInfo.CAMERA_FACING_BACK (0) or CAMERA_FACING_FRONT (1)
     * @return the id of the first camera with that facing, or -1
     */
    public static int getCameraId(int facing) {
        final Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0, count = Camera.getNumberOfCameras(); id < count; ++id) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return -1;
    }

    /**
     * Like getCameraId, but falls back to camera 0 when no camera has the facing.
     */
    public static int findCameraId(int facing) {
        final int id = getCameraId(facing);
        return id >= 0 ? id : 0;
    }

    public static int getCameraFacing(int cameraId) {
        final Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing;
    }

    public static boolean isCameraExist(int facing) {
        return getCameraId(facing) >= 0;
    }

    private static int toDegrees(int displayRotation) {
        switch (displayRotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The rotation for Camera.setDisplayOrientation, mirrored for a front camera.
     */
    public static int getDisplayOrientation(int displayRotation, int cameraId) {
        final Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        final int degrees = toDegrees(displayRotation);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * The rotation for Camera.Parameters.setRotation.
     */
    public static int getPictureRotation(int displayRotation, int cameraId) {
        final Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        final int degrees = toDegrees(displayRotation);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation - degrees + 360) % 360;
        }
        return (info.orientation + degrees) % 360;
    }

    public static boolean supportsFaceDetection(Camera.Parameters parameters) {
        return parameters.getMaxNumDetectedFaces() > 0;
    }

    /**
     * Continuous focus modes do not answer autoFocus on some devices; those need "auto".
     */
    public static boolean needsAutoFocusMode(Camera.Parameters parameters) {
        final List<String> modes = parameters.getSupportedFocusModes();
        final String mode = parameters.getFocusMode();
        return modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)
                && !Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(mode)
                && !Camera.Parameters.FOCUS_MODE_AUTO.equals(mode);
    }

    public static void applyVideoSettings(Camera.Parameters parameters) {
        final List<String> modes = parameters.getSupportedFocusModes();
        if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        parameters.setRecordingHint(true);
    }

    /**
     * Crops an NV21 frame in place: the rect's luma rows, then its interleaved chroma rows, are
     * packed at the start of data. The rect's left and top are made even.
     */
    public static void cropNV21(byte[] data, int width, int height, Rect rect) {
        final int left = rect.left & ~1;
        final int top = rect.top & ~1;
        final int cropWidth = rect.width();
        final int cropHeight = rect.height();
        int out = 0;
        for (int row = 0; row < cropHeight; ++row) {
            System.arraycopy(data, (top + row) * width + left, data, out, cropWidth);
            out += cropWidth;
        }
        final int uvStart = width * height;
        for (int row = 0; row < cropHeight / 2; ++row) {
            System.arraycopy(data, uvStart + (top / 2 + row) * width + left, data, out, cropWidth);
            out += cropWidth;
        }
    }

    public static String createCapturePath(Context context) {
        return new java.io.File(Globals.getCacheDirPath(), "capture_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    /**
     * Video recording needs MediaCodec surface input (API 18), enough memory and a device that is
     * not known to fail.
     */
    public static final class Video {
        private static final long MIN_MEMORY_BYTES = 512L * 1024L * 1024L;
        private static final AtomicBoolean recording = new AtomicBoolean(false);

        private Video() {
        }

        public static boolean isOsSupported() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
        }

        public static boolean hasEnoughMemory() {
            final ActivityManager am = (ActivityManager) Globals.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                return false;
            }
            final ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            return info.totalMem <= 0 || info.totalMem >= MIN_MEMORY_BYTES;
        }

        public static boolean isSupported() {
            return isOsSupported() && hasEnoughMemory() && !isLowEndDevice();
        }

        public static boolean isRecording() {
            return recording.get();
        }

        static void setRecording(boolean value) {
            recording.set(value);
        }
    }
}

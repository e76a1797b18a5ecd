/*
 * Process-wide live makeup engine. getInstance returns one instance, created on first use through
 * AssetFiles.createInstance, and processFrame runs a frame's makeup step that takes only blush,
 * eye-shadow and state arrays from the caller.
 */
package com.renvivel.ycf.venus;

import com.torletro.youcammakeup.core.AssetFiles;
import com.torletro.youcammakeup.core.LiveVenus;
import com.torletro.youcammakeup.jniproxy.VN_EyebrowMode;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.funcam.BeautyStateListener;

@SuppressWarnings("unused")
public final class VenusEngine extends LiveVenus {
    public static VenusEngine getInstance() {
        return SingletonHolder.INSTANCE;
    }

    static {
        // Runs when VenusEngine initializes, which any getInstance call triggers, so
        // Globals.initSdk runs before the holder creates the instance.
        Globals.initSdk();
    }

    private static class SingletonHolder {
        private static final VenusEngine INSTANCE;

        static {
            // The holder initializes on the first getInstance call. The cast needs createInstance
            // to return a VenusEngine, or a ClassCastException stops initialization.
            INSTANCE = (VenusEngine) AssetFiles.createInstance();
            INSTANCE.setIsHoudini(c.d.d.a.CpuInfo.IS_HOUDINI);
        }
    }

    public boolean processFrame(boolean blush,
                                boolean eyeShadow,
                                boolean[] eyeShadowsEnables,
                                int[] eyeShadows,
                                boolean[] colorSpaceResults,
                                BeautyStateListener.NullBeautyState[] nullBeautyState,
                                boolean isCameraCaptureOn,
                                boolean setFaceboxForce) {
        // Every argument other than the caller's is fixed: false, zero and EYEBROW_ORIGINAL_MODE
        // first and four false values last. The call's boolean result is returned unchanged.
        return setMakeupParameters(false, 0, VN_EyebrowMode.EYEBROW_ORIGINAL_MODE,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                blush, eyeShadow,
                eyeShadowsEnables, eyeShadows,
                colorSpaceResults, nullBeautyState,
                isCameraCaptureOn,
                setFaceboxForce,
                false, false, false, false);
    }

    /**
     * Sticker slots the live engine keeps: one per face it can track, so RenderSession and
     * FaceDistortionHelper size their per-face state with it.
     */
    public int getStickerCount() {
        return getMaxDetectedFaceCount();
    }
}

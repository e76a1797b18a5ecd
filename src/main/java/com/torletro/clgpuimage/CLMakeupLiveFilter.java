/*
 * Holds the live makeup state for up to MAX_FACES faces, set by callers through setters and kept
 * under one lock. Each per-face setter takes a face index where any negative value fans the same
 * value out to faces 0 to 2, and a non-negative index addresses one slot. Feature switches exist
 * twice: a global set, and a per-face flag row for every feature; the two are set independently.
 * setLiveMetadata replaces the whole per-frame metadata bundle, its dirty flags and its face count
 * in one locked step, so the three are only ever replaced together.
 */
package com.torletro.clgpuimage;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The live makeup filter of the camera preview. It keeps, per feature and per face (up to
 * MAX_FACES; face index -1 means "every face"), the intermediate masks, colours and intensities
 * that the makeup configurations send, and the per-frame face metadata that the engine fills. The
 * camera frame is drawn through the filter's shader; the makeup layers are composed on the GPU
 * from the state kept here.
 */
public class CLMakeupLiveFilter extends GPUImageFilter {
    /**
     * Sizes every per-face array and every per-feature flag row; valid face slots are 0 to
     * MAX_FACES - 1.
     */
    public static final int MAX_FACES = 3;

    /** The makeup features that can be switched on and off, globally and per face. */
    public enum MakeupLiveFeatures {
        SMOOTH, EYESHADOW, EYELINER, EYELASH, EYECONTACTS, LIPSTICK, BLUSH, FOUNDATION, FACE_CONTOUR,
        FACE_RESHAPE, FACE_DISTORTION, EYEBROW, HAIR_DYE, OBJECT3D, FACEART, STICKER
    }

    /** The colour range of the current frame, per channel 0..1. */
    public static class LiveDynamicRangeMetadata {
        /**
         * The defaults are the widest range, max 1 and min 0 on each of the three channels.
         */
        public float[] max_rgb = {1.0f, 1.0f, 1.0f};
        public float[] min_rgb = {0.0f, 0.0f, 0.0f};
    }

    /** Per-face frame information filled by the engine. */
    public static class LiveFrameInformation {
        public boolean is_valid;
        public int rotation;
        public boolean is_flip;
    }

    /** The face-art texture sent with setFaceArtTemplate. */
    public static class LiveFaceArtTemplate {
        public Bitmap faceart_template;
        public int texture_width;
        public int texture_height;
    }

    /** One material of a 3D object: its texture file name, relative to the model folder. */
    public static class LiveObject3DMaterialData {
        /**
         * Starts as an empty string rather than null, so a material with no texture still has a
         * non-null name.
         */
        public String texture_image = "";
    }

    /** A 3D object loaded by the engine, with its four materials. */
    public static class LiveObject3DModel {
        public LiveObject3DMaterialData ambient_data = new LiveObject3DMaterialData();
        public LiveObject3DMaterialData diffuse_data = new LiveObject3DMaterialData();
        public LiveObject3DMaterialData specular_data = new LiveObject3DMaterialData();
        public LiveObject3DMaterialData environment_data = new LiveObject3DMaterialData();
    }

    /** One side's eye-shadow masks of one face. */
    static final class EyeshadowIntermediate {
        /**
         * All fields are filled from one setEyeshadowIntermediate call; the arrays are stored by
         * reference, not copied.
         */
        int[] colors;
        byte[] maskA;
        byte[] maskB;
        int width;
        int height;
        int layerCount;
    }

    /** An eye model mask with its colour. */
    static final class ModelAndColor {
        byte[] model;
        int color;
    }

    /** Eye-contact layers of one face. */
    static final class EyeContactIntermediate {
        int[] layers;
        int width;
        int height;
        int intensity;
    }

    /** One sticker frame as decoded by a sticker player. */
    static final class StickerImage {
        ByteBuffer image;
        int width;
        int height;
    }

    /**
     * Guards every mutable field below; each setter that writes state holds it for the whole
     * write.
     */
    private final Object stateLock = new Object();
    /**
     * Global on/off per feature; setFeatureEnabled changes only this set and leaves the per-face
     * flags in enabledPerFace as they are.
     */
    private final Set<MakeupLiveFeatures> enabledFeatures = EnumSet.noneOf(MakeupLiveFeatures.class);
    /**
     * The constructor gives every feature its own MAX_FACES-long row, so get on any feature never
     * returns null.
     */
    private final Map<MakeupLiveFeatures, boolean[]> enabledPerFace = new HashMap<>();
    private int frameWidth;
    private int frameHeight;

    /**
     * Indexed [face][side]: side 0 is the left eye, side 1 the right, as chosen by isLeft in the
     * setters.
     */
    private final EyeshadowIntermediate[][] eyeshadow = new EyeshadowIntermediate[MAX_FACES][2];
    private final ModelAndColor[][] eyelash = new ModelAndColor[MAX_FACES][2];
    private final ModelAndColor[][] eyeliner = new ModelAndColor[MAX_FACES][2];
    private final EyeContactIntermediate[] eyeContact = new EyeContactIntermediate[MAX_FACES];
    private final float[] blushIntensities = new float[MAX_FACES];
    private final int[] blushColors = new int[MAX_FACES];
    private final byte[][] blushTextures = new byte[MAX_FACES][];
    /**
     * Null until the first set call; stored as the caller's array, one colour row per face.
     */
    private int[][] foundationColors;
    private float[] foundationIntensities;
    /**
     * Keyed by slot; a second put for the same slot replaces the earlier model.
     */
    private final Map<Integer, byte[]> distortionModels = new HashMap<>();
    /**
     * An empty array rather than null before setModelEnabledFlags is first called.
     */
    private boolean[] modelEnabledFlags = new boolean[0];
    private LiveFaceArtTemplate faceArtTemplate;
    private final List<LiveObject3DModel> objects = new ArrayList<>();
    private final List<LiveObject3DModel> occluders = new ArrayList<>();
    private final Map<String, Bitmap> objectTextures = new HashMap<>();
    private float object3DScale;
    private int object3DFaceIndex;
    /**
     * Keys combine slot and position as slotIndex * 100 + indexInSlot, so slot 2, position 3 is
     * key 203; keys stay distinct while indexInSlot is 0 to 99.
     */
    private final Map<Integer, StickerImage> faceStickers = new HashMap<>();
    private final Map<Integer, StickerImage> sceneStickers = new HashMap<>();
    private boolean sceneStickerEnabled;

    /**
     * Null until setLiveMetadata; holds the eighteen metadata arrays in the order of that method's
     * parameters, eyeContact at 0 through faceContour at 17.
     */
    private Object[] liveMetadata;
    /**
     * All false until the first setLiveMetadata replaces it with a copy of the caller's flags.
     */
    private boolean[] dirtyFaces = new boolean[MAX_FACES];
    private int liveFaceCount;

    public CLMakeupLiveFilter() {
        super();
        // Creates one fresh all-false row per enum constant, so no two features share a flag
        // array.
        for (MakeupLiveFeatures feature : MakeupLiveFeatures.values()) {
            enabledPerFace.put(feature, new boolean[MAX_FACES]);
        }
    }

    /** Size of the camera frames the metadata refers to. */
    public void setFrameSize(int width, int height) {
        synchronized (stateLock) {
            frameWidth = width;
            frameHeight = height;
        }
    }

    public void setFeatureEnabled(MakeupLiveFeatures feature, boolean enabled) {
        synchronized (stateLock) {
            if (enabled) {
                enabledFeatures.add(feature);
            } else {
                enabledFeatures.remove(feature);
            }
        }
    }

    /** faceIndex -1 sets the flag of every face. */
    public void setFeatureEnabledForFace(MakeupLiveFeatures feature, int faceIndex, boolean enabled) {
        synchronized (stateLock) {
            boolean[] flags = enabledPerFace.get(feature);
            // Any negative index turns the flag on or off for every face; an index of MAX_FACES or
            // more changes nothing.
            if (faceIndex < 0) {
                Arrays.fill(flags, enabled);
            } else if (faceIndex < MAX_FACES) {
                flags[faceIndex] = enabled;
            }
        }
    }

    /** The faces a call with faceIndex addresses: -1 is every face. */
    private static int[] faces(int faceIndex) {
        // Any negative value, not only -1, selects all three faces.
        if (faceIndex < 0) {
            return new int[]{0, 1, 2};
        }
        return new int[]{faceIndex};
    }

    public void setEyeshadowIntermediate(boolean isLeft, int[] colors, byte[] maskA, byte[] maskB,
                                         int width, int height, int layerCount, int faceIndex) {
        // The holder is built outside the lock to keep the locked part short; with a negative
        // faceIndex the same holder object is stored in every face slot.
        EyeshadowIntermediate data = new EyeshadowIntermediate();
        data.colors = colors;
        data.maskA = maskA;
        data.maskB = maskB;
        data.width = width;
        data.height = height;
        data.layerCount = layerCount;
        synchronized (stateLock) {
            for (int face : faces(faceIndex)) {
                // faceIndex must be negative or below MAX_FACES; a larger index throws
                // ArrayIndexOutOfBoundsException from this array access.
                eyeshadow[face][isLeft ? 0 : 1] = data;
            }
        }
    }

    public void setEyelashModelIntermediateAndColor(boolean isLeft, byte[] model, int color, int faceIndex) {
        setModelAndColor(eyelash, isLeft, model, color, faceIndex);
    }

    public void setEyelinerModelIntermediateAndColor(boolean isLeft, byte[] model, int color, int faceIndex) {
        setModelAndColor(eyeliner, isLeft, model, color, faceIndex);
    }

    /**
     * Shared by the eyelash and eyeliner setters; target is the caller's [face][side] array, and
     * one holder is stored in every addressed slot.
     */
    private void setModelAndColor(ModelAndColor[][] target, boolean isLeft, byte[] model, int color, int faceIndex) {
        ModelAndColor data = new ModelAndColor();
        data.model = model;
        data.color = color;
        synchronized (stateLock) {
            for (int face : faces(faceIndex)) {
                target[face][isLeft ? 0 : 1] = data;
            }
        }
    }

    public void setEyeContactIntermediate(int[] layers, int width, int height, int intensity, int faceIndex) {
        EyeContactIntermediate data = new EyeContactIntermediate();
        data.layers = layers;
        data.width = width;
        data.height = height;
        data.intensity = intensity;
        synchronized (stateLock) {
            for (int face : faces(faceIndex)) {
                eyeContact[face] = data;
            }
        }
    }

    /** intensity 0..100. */
    public void setBlushIntensity(float intensity, int faceIndex) {
        synchronized (stateLock) {
            for (int face : faces(faceIndex)) {
                // Stored as a 0..1 fraction, so an intensity of 75 becomes 0.75.
                blushIntensities[face] = intensity / 100.0f;
            }
        }
    }

    public void setBlushColor(int color, int faceIndex) {
        synchronized (stateLock) {
            for (int face : faces(faceIndex)) {
                blushColors[face] = color;
            }
        }
    }

    public void setBlushTexture(byte[] texture, int faceIndex) {
        synchronized (stateLock) {
            for (int face : faces(faceIndex)) {
                blushTextures[face] = texture;
            }
        }
    }

    /** One colour row per face. */
    public void setFoundationColors(int[][] colors) {
        synchronized (stateLock) {
            // The array reference is kept as given, so later changes the caller makes to its rows
            // show through here.
            foundationColors = colors;
        }
    }

    public void setFoundationIntensities(float[] intensities) {
        synchronized (stateLock) {
            foundationIntensities = intensities;
        }
    }

    /** The converted face distortion model of one slot. */
    public void setDistortionModel(byte[] model, int slot) {
        synchronized (stateLock) {
            distortionModels.put(slot, model);
        }
    }

    /** Which distortion slots are on, by slot index. */
    public void setModelEnabledFlags(boolean[] flags) {
        synchronized (stateLock) {
            // Cloned, so later changes to the caller's array do not alter the stored flags; a null
            // array throws NullPointerException from clone.
            modelEnabledFlags = flags.clone();
        }
    }

    public void setFaceArtTemplate(LiveFaceArtTemplate template) {
        synchronized (stateLock) {
            faceArtTemplate = template;
        }
    }

    public void setObject3DModels(List<LiveObject3DModel> objects, Map<String, Bitmap> textures,
                                  List<LiveObject3DModel> occluders, float scale, int faceIndex) {
        synchronized (stateLock) {
            // The lists and texture map are cleared and refilled, so each call replaces the
            // previous set; the model and Bitmap objects themselves are shared with the caller.
            this.objects.clear();
            this.objects.addAll(objects);
            this.occluders.clear();
            this.occluders.addAll(occluders);
            objectTextures.clear();
            objectTextures.putAll(textures);
            object3DScale = scale;
            // A single face index for all 3D objects, stored as given; it is not expanded through
            // faces().
            object3DFaceIndex = faceIndex;
        }
    }

    /** Drops every sticker image and turns the sticker features off. */
    public void resetStickers() {
        synchronized (stateLock) {
            faceStickers.clear();
            sceneStickers.clear();
            // Removes only the global STICKER switch; the per-face STICKER flags in enabledPerFace
            // keep their values.
            enabledFeatures.remove(MakeupLiveFeatures.STICKER);
            sceneStickerEnabled = false;
        }
    }

    public void setSceneStickerEnabled(boolean enabled) {
        synchronized (stateLock) {
            sceneStickerEnabled = enabled;
        }
    }

    /** The current frame of the indexInSlot-th sticker of a face slot. */
    public void setFaceStickerImage(ByteBuffer image, int width, int height, int indexInSlot, int slotIndex) {
        synchronized (stateLock) {
            // Example: slotIndex 1 and indexInSlot 4 store the frame under key 104, replacing any
            // earlier frame with that key.
            faceStickers.put(slotIndex * 100 + indexInSlot, stickerImage(image, width, height));
        }
    }

    public void setSceneStickerImage(ByteBuffer image, int width, int height, int indexInSlot) {
        synchronized (stateLock) {
            // Scene stickers have no slot, so the position alone is the key.
            sceneStickers.put(indexInSlot, stickerImage(image, width, height));
        }
    }

    private static StickerImage stickerImage(ByteBuffer image, int width, int height) {
        StickerImage sticker = new StickerImage();
        sticker.image = image;
        sticker.width = width;
        sticker.height = height;
        return sticker;
    }

    /**
     * Takes the per-face metadata of the current frame; dirties marks the faces whose data
     * changed, faceCount the number of faces the arrays hold.
     */
    public void setLiveMetadata(CLMakeupLiveEyeContactFilter.LiveEyeContactMetadata[] eyeContact,
                                CLMakeupLiveEyeFilter.LiveEyeMakeupMetadata[][] eyeMakeup,
                                CLMakeupLiveLipStickFilter.LipstickData[] lipstick,
                                CLMakeupLiveBlush3DFilter.LiveBlush3DMetadata[] blush3D,
                                CLMakeupLiveSmoothFilter.LiveSmoothMetadata[] smooth,
                                CLMakeupLive3DEyebrowFilter.LiveEyebrow3DMetadata[] eyebrow3D,
                                CLMakeupLive3DEyebrowWarpFilter.LiveEyebrowWarp3DMetadata[] eyebrowWarp3D,
                                LiveFrameInformation[] frameInformation,
                                CLMakeupLiveFoundationFilter.LiveFoundationData[] foundation,
                                CLMakeupLiveFaceReshapeFilter.LiveFaceReshapeMetadata[] faceReshape,
                                CLMakeupLiveFaceDistortionFilter.LiveFaceDistortionMetadata[] faceDistortion,
                                CLMakeupLiveObject3DWarpFilter.LiveObject3DWarpMetadata[] object3DWarp,
                                CLMakeupLive3DFilter.LiveObject3DMetadata[] object3D,
                                CLMakeupLiveFaceArtFilter.LiveFaceArtMetadata[] faceArt,
                                LiveDynamicRangeMetadata[] dynamicRange,
                                CLStickerLiveFilter.StickerData[] stickers,
                                CLMakeupLiveHairDyeFilter.HairDyeData[] hairDye,
                                CLMakeupLiveFaceContourFilter.LiveFaceContourMetadata[] faceContour,
                                boolean[] dirties, int faceCount) {
        synchronized (stateLock) {
            // All eighteen arrays are stored by reference in a new bundle; readers of liveMetadata
            // see either the previous bundle or this one.
            liveMetadata = new Object[]{eyeContact, eyeMakeup, lipstick, blush3D, smooth, eyebrow3D, eyebrowWarp3D,
                    frameInformation, foundation, faceReshape, faceDistortion, object3DWarp, object3D, faceArt,
                    dynamicRange, stickers, hairDye, faceContour};
            // The flags are cloned so that later caller edits do not change them; faceCount is
            // stored as given and not checked against the array lengths.
            dirtyFaces = dirties.clone();
            liveFaceCount = faceCount;
        }
    }
}

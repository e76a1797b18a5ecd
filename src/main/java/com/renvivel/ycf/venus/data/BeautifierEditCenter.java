/*
 * Collects makeup settings into one shared edit state and renders that state when asked. Each
 * setter writes its feature into the engine settings of editState, or into the adjustments or
 * tattoos maps, and then calls done. done submits editState to BeautifierManager only when the
 * passed flag is true and a task info is given. Setters that take bitmaps first write each one as
 * a PNG under Stylist.TEMP_DIR, pass the file paths on, and return them so a caller can later use
 * the matching WithCache setter without writing again. lastError records the outcome of validation
 * and cache writes, and every state change runs inside a synchronized method of the single
 * instance.
 */
package com.renvivel.ycf.venus.data;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Pair;

import com.torletro.youcammakeup.jniproxy.BoolVector;
import com.torletro.youcammakeup.jniproxy.ColorValue;
import com.torletro.youcammakeup.jniproxy.ColorVector;
import com.torletro.youcammakeup.jniproxy.FaceAlignmentData;
import com.torletro.youcammakeup.jniproxy.FaceRect;
import com.torletro.youcammakeup.jniproxy.FaceTattooColor;
import com.torletro.youcammakeup.jniproxy.FaceTattooColorVector;
import com.torletro.youcammakeup.jniproxy.IntPoint;
import com.torletro.youcammakeup.jniproxy.IntPointVector;
import com.torletro.youcammakeup.jniproxy.IntVector;
import com.torletro.youcammakeup.jniproxy.LipstickProfile;
import com.torletro.youcammakeup.jniproxy.Shape;
import com.torletro.youcammakeup.jniproxy.TransformMatrixVector;
import com.torletro.youcammakeup.jniproxy.UICurvePoints;
import com.torletro.youcammakeup.jniproxy.UIEyebrowMode;
import com.torletro.youcammakeup.jniproxy.UIFaceModelCacheVector;
import com.torletro.youcammakeup.jniproxy.UIFoundationIntensityMode;
import com.torletro.youcammakeup.jniproxy.UIHairDyeMode;
import com.torletro.youcammakeup.jniproxy.UIQuadrangle;
import com.torletro.youcammakeup.jniproxy.UITransform;
import com.torletro.youcammakeup.jniproxy.UIWigColor;
import com.renvivel.ycf.venus.BeautifierManager;
import com.renvivel.ycf.venus.BeautifierTaskInfo;
import com.renvivel.ycf.venus.Stylist;
import com.pf.common.utility.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The makeup edit center: Stylist and the look panel hand every makeup feature to it. It keeps one
 * {@link EditState}, writes each feature into the engine settings of that state, turns mask
 * bitmaps into model cache files (which callers keep and hand back through the *WithCache
 * setters), and submits the state to {@link BeautifierManager} for rendering.
 * A setter whose last argument before the task is true submits at once; with false the caller
 * submits later.
 */
public final class BeautifierEditCenter {

    private static final String TAG = "BeautifierEditCenter";

    /** Outcome of the last setter that builds model caches. */
    public enum BeautifierErrorCode {
        /**
         * Set by each setter that validates its input and passes, so a successful call clears an
         * older failure.
         */
        NONE,
        /**
         * Recorded by fail, and by writeCache or writeCaches when they are given a null bitmap or
         * a null list.
         */
        INVALID_PARAMETER,
        /**
         * Recorded by writeCache when the file cannot be opened or the PNG encode reports false.
         */
        CACHE_WRITE_FAILED
    }

    /** The engine takes the ordinal, so the order LEFT, RIGHT, BOTH is fixed. */
    public enum EyeShadowSide {
        LEFT,
        RIGHT,
        BOTH
    }

    /** Lipstick finish; the engine takes the ordinal as its type id. */
    public enum LipstickType {
        BRIGHT,
        THICK,
        GLOSS,
        CHERRY
    }

    /**
     * The JVM initializes this holder class once, on the first getInstance call, so the instance
     * is created lazily and only once.
     */
    private static final class InstanceHolder {
        private static final BeautifierEditCenter INSTANCE = new BeautifierEditCenter();
    }

    public static BeautifierEditCenter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The same object is mutated by every setter and handed to executeTask on every submit, so a
     * render sees all features set so far.
     */
    private final EditState editState = new EditState();
    /** Tone values (hue, saturation, ...) that have no engine setting of their own. */
    private final Map<String, Integer> adjustments = new HashMap<>();
    /** Tattoo layers by feature and side: id, blend mode, texture path and quadrangle. */
    private final Map<String, Object[]> tattoos = new HashMap<>();
    /**
     * Read through getLastError after a call. Setters that neither validate nor write caches, such
     * as setSkinToner or setLipstick, leave it unchanged.
     */
    private BeautifierErrorCode lastError = BeautifierErrorCode.NONE;
    /**
     * Kept so the next setCallback can unregister it from BeautifierManager before registering a
     * new listener.
     */
    private BeautifierManager.TaskListener callback;
    /**
     * Only stored here; setFaceArtMirror writes it and may submit, but nothing in this class reads
     * it back.
     */
    private boolean faceArtMirror;

    private BeautifierEditCenter() {
    }

    public synchronized EditState getEditState() {
        return editState;
    }

    public synchronized BeautifierErrorCode getLastError() {
        return lastError;
    }

    /** The listener gets the result of every submit made from here; null removes it. */
    public synchronized void setCallback(BeautifierManager.TaskListener listener) {
        // The old listener is removed first, so repeated calls do not leave several listeners on
        // the manager.
        if (callback != null) {
            BeautifierManager.getInstance().removeListener(callback);
        }
        callback = listener;
        if (listener != null) {
            BeautifierManager.getInstance().addListener(listener);
        }
    }

    /** Renders the current state; the result reaches the BeautifierManager listeners. */
    public synchronized void submit(BeautifierTaskInfo info) {
        // Runs under this object's lock. Setters reach it through done while already holding the
        // lock, which works because Java monitors are reentrant.
        BeautifierManager.getInstance().executeTask(editState, info);
    }

    /** Sets the face the makeup is drawn on. */
    public synchronized void apply(FaceRect faceRect, FaceAlignmentData alignmentData, boolean now, BeautifierTaskInfo info) {
        // The two trailing nulls go to the engine as they are; only the face rectangle and the
        // alignment data are supplied from here.
        editState.engine.configFaceData(faceRect, alignmentData, null, null);
        done(now, info);
    }

    // ---- tone values -------------------------------------------------------------------------

    public void setHue(int value, boolean mirror, boolean now, BeautifierTaskInfo info) {
        // The hue value is stored and may submit first.
        adjust("hue", value, now, info);
        // The mirror flag is stored as 1 or 0 under its own key with now set to false, so this
        // second call never submits on its own.
        adjust("hueMirror", mirror ? 1 : 0, false, info);
    }

    public void setSaturation(int value, boolean now, BeautifierTaskInfo info) {
        adjust("saturation", value, now, info);
    }

    public void setLightness(int value, boolean now, BeautifierTaskInfo info) {
        adjust("lightness", value, now, info);
    }

    public void setWarmth(int value, boolean now, BeautifierTaskInfo info) {
        adjust("warmth", value, now, info);
    }

    public void setSharpness(int value, boolean now, BeautifierTaskInfo info) {
        adjust("sharpness", value, now, info);
    }

    public void setGloss(int value, boolean now, BeautifierTaskInfo info) {
        adjust("gloss", value, now, info);
    }

    public void setShimmer(int value, boolean now, BeautifierTaskInfo info) {
        adjust("shimmer", value, now, info);
    }

    public void setContrast(int value, boolean now, BeautifierTaskInfo info) {
        adjust("contrast", value, now, info);
    }

    public void setOpacity(int value, boolean now, BeautifierTaskInfo info) {
        adjust("opacity", value, now, info);
    }

    public void setEnhanced(Boolean enhanced, boolean now, BeautifierTaskInfo info) {
        // A null Boolean counts as false and is stored as 0.
        adjust("enhanced", Boolean.TRUE.equals(enhanced) ? 1 : 0, now, info);
    }

    /** Skin smoothing on the engine: on uses the full degree, off turns it off. */
    public synchronized void setSmoothed(Boolean smoothed, boolean now, BeautifierTaskInfo info) {
        // A null Boolean counts as false. The engine gets 100 for on and 0 for off, with no level
        // in between.
        editState.engine.configSkinSmooth(Boolean.TRUE.equals(smoothed) ? 100 : 0);
        done(now, info);
    }

    /** A tone value last set, or null when it was never set. */
    public synchronized Integer getAdjustment(String name) {
        // The name is one of the keys used by the tone setters, for example "hue" or "hueMirror".
        // Any other name returns null.
        return adjustments.get(name);
    }

    // ---- eye shadow --------------------------------------------------------------------------

    public synchronized UIFaceModelCacheVector setEyeshadow(IntVector intensities, IntVector shimmers, ColorVector colors,
                                                            IntVector sides, List<Bitmap> masks, UIQuadrangle eyeRect,
                                                            boolean now, int tattooCount, BeautifierTaskInfo info) {
        // A null result means the list was null or a bitmap failed to write. lastError is then
        // already set by writeCaches or writeCache, and nothing is sent to the engine. An empty
        // list gives an empty, non-null vector, which is passed on.
        final UIFaceModelCacheVector cache = writeCaches("eyeshadow", masks);
        if (cache != null) {
            setEyeshadowWithCache(intensities, shimmers, colors, sides, cache, eyeRect, now, tattooCount, info);
        }
        return cache;
    }

    public synchronized void setEyeshadowWithCache(IntVector intensities, IntVector shimmers, ColorVector colors,
                                                   IntVector sides, UIFaceModelCacheVector cache, UIQuadrangle eyeRect,
                                                   boolean now, int tattooCount, BeautifierTaskInfo info) {
        // sides and shimmers are not checked and reach the engine as they are.
        if (intensities == null || colors == null || cache == null) {
            fail("setEyeshadow");
            return;
        }
        lastError = BeautifierErrorCode.NONE;
        // A new, empty TransformMatrixVector is passed on each call, so no transform carries over
        // from earlier calls.
        editState.engine.configEyeshadow(intensities, colors, sides, cache, new TransformMatrixVector(),
                shimmers, tattooCount);
        done(now, info);
    }

    public void setEyeshadowTattooLeft(int id, int blendMode, Bitmap tattoo, UIQuadrangle rect) {
        // The tattoo helper writes the bitmap under this key's prefix and replaces any earlier
        // entry for the same key.
        tattoo("eyeshadowLeft", id, blendMode, tattoo, rect);
    }

    public void setEyeshadowTattooRight(int id, int blendMode, Bitmap tattoo, UIQuadrangle rect) {
        tattoo("eyeshadowRight", id, blendMode, tattoo, rect);
    }

    public void setEyeshadowTattooBoth(int id, int blendMode, Bitmap tattoo, UIQuadrangle rect) {
        // The left and right calls each write their own cache file from the same bitmap, so one
        // bitmap produces two files.
        setEyeshadowTattooLeft(id, blendMode, tattoo, rect);
        setEyeshadowTattooRight(id, blendMode, tattoo, rect);
    }

    // ---- eye liner and lashes ----------------------------------------------------------------

    public synchronized UIFaceModelCacheVector setEyeliner(int strength, ColorValue color, List<Bitmap> masks,
                                                           UIQuadrangle eyeRect, boolean keepDrawing, int tattooCount,
                                                           BeautifierTaskInfo info) {
        // Same flow as setEyeshadow. The cache is returned even when the WithCache call then fails
        // validation on a null color, so check lastError as well as the result.
        final UIFaceModelCacheVector cache = writeCaches("eyeliner", masks);
        if (cache != null) {
            setEyelinerWithCache(strength, color, cache, eyeRect, keepDrawing, tattooCount, info);
        }
        return cache;
    }

    public synchronized void setEyelinerWithCache(int strength, ColorValue color, UIFaceModelCacheVector cache,
                                                  UIQuadrangle eyeRect, boolean keepDrawing, int tattooCount,
                                                  BeautifierTaskInfo info) {
        if (color == null || cache == null) {
            fail("setEyeliner");
            return;
        }
        lastError = BeautifierErrorCode.NONE;
        editState.engine.configEyeliner(strength, color, cache, new TransformMatrixVector(), tattooCount);
        // keepDrawing plays the role of the submit flag in done.
        done(keepDrawing, info);
    }

    public void setEyelinerTattooLeft(int id, int blendMode, Bitmap tattoo, UIQuadrangle rect) {
        tattoo("eyelinerLeft", id, blendMode, tattoo, rect);
    }

    public void setEyelinerTattooRight(int id, int blendMode, Bitmap tattoo, UIQuadrangle rect) {
        tattoo("eyelinerRight", id, blendMode, tattoo, rect);
    }

    public void setEyelinerTattooBoth(int id, int blendMode, Bitmap tattoo, UIQuadrangle rect) {
        // The shared bitmap is written twice, once under each side's key.
        setEyelinerTattooLeft(id, blendMode, tattoo, rect);
        setEyelinerTattooRight(id, blendMode, tattoo, rect);
    }

    public synchronized UIFaceModelCacheVector setEyelash(int strength, ColorValue color, List<Bitmap> masks,
                                                          UIQuadrangle eyeRect, boolean now, int tattooCount,
                                                          BeautifierTaskInfo info) {
        // The cache files are written before color is checked, so a null color still leaves the
        // written files on disk and returns their vector.
        final UIFaceModelCacheVector cache = writeCaches("eyelash", masks);
        if (cache != null) {
            setEyelashWithCache(strength, color, cache, eyeRect, now, tattooCount, info);
        }
        return cache;
    }

    public synchronized void setEyelashWithCache(int strength, ColorValue color, UIFaceModelCacheVector cache,
                                                 UIQuadrangle eyeRect, boolean now, int tattooCount,
                                                 BeautifierTaskInfo info) {
        if (color == null || cache == null) {
            fail("setEyelash");
            return;
        }
        lastError = BeautifierErrorCode.NONE;
        // Same pattern as the eyeliner: a fresh empty transform and the tattooCount passed
        // straight through to the engine.
        editState.engine.configEyelash(strength, color, cache, new TransformMatrixVector(), tattooCount);
        done(now, info);
    }

    public void setEyelashTattooLeftUpper(int id, int blendMode, Bitmap tattoo, UIQuadrangle rect) {
        tattoo("eyelashLeftUpper", id, blendMode, tattoo, rect);
    }

    public void setEyelashTattooLeftLower(int id, int blendMode, Bitmap tattoo, UIQuadrangle rect) {
        tattoo("eyelashLeftLower", id, blendMode, tattoo, rect);
    }

    public void setEyelashTattooRightUpper(int id, int blendMode, Bitmap tattoo, UIQuadrangle rect) {
        tattoo("eyelashRightUpper", id, blendMode, tattoo, rect);
    }

    public void setEyelashTattooRightLower(int id, int blendMode, Bitmap tattoo, UIQuadrangle rect) {
        tattoo("eyelashRightLower", id, blendMode, tattoo, rect);
    }

    public void setEyelashTattooBothUpper(int id, int blendMode, Bitmap tattoo, UIQuadrangle rect) {
        // Only the upper slots change; the lower entries keep whatever they held before.
        setEyelashTattooLeftUpper(id, blendMode, tattoo, rect);
        setEyelashTattooRightUpper(id, blendMode, tattoo, rect);
    }

    public void setEyelashTattooBothLower(int id, int blendMode, Bitmap tattoo, UIQuadrangle rect) {
        // Only the lower slots change; the upper entries keep whatever they held before.
        setEyelashTattooLeftLower(id, blendMode, tattoo, rect);
        setEyelashTattooRightLower(id, blendMode, tattoo, rect);
    }

    // ---- eyebrow -----------------------------------------------------------------------------

    /** Returns the shape and mask cache paths. */
    public synchronized Pair<String, String> setEyebrow(int strength, int strengthValue, ColorValue color, Bitmap shape,
                                                        Bitmap mask, UICurvePoints brow, UICurvePoints base,
                                                        UICurvePoints eye, String patternId, boolean mirror,
                                                        UIEyebrowMode mode, boolean now, String brushId,
                                                        int tattooCount, BeautifierTaskInfo info) {
        // Both writes run even if the first fails, so a shape file can stay on disk while the mask
        // write fails.
        final String shapePath = writeCache("eyebrow_shape", shape);
        final String maskPath = writeCache("eyebrow_mask", mask);
        // fail then records INVALID_PARAMETER, so the caller sees that code even when the cause
        // was a write error.
        if (shapePath == null || maskPath == null) {
            fail("setEyebrow");
            return null;
        }
        // The checks in setEyebrowWithCache repeat here. A null color returns the pair anyway,
        // with lastError set to INVALID_PARAMETER.
        setEyebrowWithCache(strength, strengthValue, color, shapePath, maskPath, brow, base, eye, patternId, mirror,
                mode, now, brushId, tattooCount, info);
        return Pair.create(shapePath, maskPath);
    }

    public synchronized void setEyebrowWithCache(int strength, int strengthValue, ColorValue color, String shapePath,
                                                 String maskPath, UICurvePoints brow, UICurvePoints base,
                                                 UICurvePoints eye, String patternId, boolean mirror,
                                                 UIEyebrowMode mode, boolean now, String brushId,
                                                 int tattooCount, BeautifierTaskInfo info) {
        if (color == null || shapePath == null || maskPath == null) {
            fail("setEyebrow");
            return;
        }
        lastError = BeautifierErrorCode.NONE;
        // The vector order is shape path first, then mask path, and the same vector goes to both
        // the left and the right brow.
        final UIFaceModelCacheVector cache = new UIFaceModelCacheVector();
        cache.add(shapePath);
        cache.add(maskPath);
        // The mode is set before the two tattoo configs, which come after it in the engine call
        // order.
        editState.engine.updateEyebrowMode(mode);
        // strengthValue is passed before strength, in that order, for both sides.
        editState.engine.configEyebrowTattooLeft(strengthValue, strength, cache, new TransformMatrixVector());
        editState.engine.configEyebrowTattooRight(strengthValue, strength, cache, new TransformMatrixVector());
        // These shape details are kept in the tattoos map under one key and are replaced whole on
        // every call.
        tattoos.put("eyebrowShape", new Object[]{patternId, brushId, brow, base, eye, mirror, tattooCount, color});
        done(now, info);
    }

    public void setEyebrowTattooLeft(int id, int blendMode, Bitmap tattoo, UIQuadrangle rect) {
        tattoo("eyebrowLeft", id, blendMode, tattoo, rect);
    }

    public void setEyebrowTattooRight(int id, int blendMode, Bitmap tattoo, UIQuadrangle rect) {
        tattoo("eyebrowRight", id, blendMode, tattoo, rect);
    }

    public void setEyebrowTattooBoth(int id, int blendMode, Bitmap tattoo, UIQuadrangle rect) {
        setEyebrowTattooLeft(id, blendMode, tattoo, rect);
        setEyebrowTattooRight(id, blendMode, tattoo, rect);
    }

    // ---- blush, contour, skin ----------------------------------------------------------------

    /** Returns the left and right cheek cache paths. */
    public synchronized Pair<String, String> setBlush(int strength, ColorValue color, Bitmap leftCheek, Bitmap rightCheek,
                                                      String patternId, boolean enableEdge, boolean now,
                                                      BeautifierTaskInfo info) {
        // Both cheeks are written even if the first fails. The later null check catches either
        // failure.
        final String left = writeCache("blush_left", leftCheek);
        final String right = writeCache("blush_right", rightCheek);
        if (left == null || right == null) {
            fail("setBlush");
            return null;
        }
        setBlushWithCache(strength, color, left, right, patternId, enableEdge, now, info);
        return Pair.create(left, right);
    }

    public synchronized void setBlushWithCache(int strength, ColorValue color, String left, String right,
                                               String patternId, boolean enableEdge, boolean now,
                                               BeautifierTaskInfo info) {
        if (color == null || left == null || right == null) {
            fail("setBlush");
            return;
        }
        lastError = BeautifierErrorCode.NONE;
        // The engine gets the two file paths directly rather than a cache vector.
        editState.engine.configBlush(strength, color, left, right, enableEdge);
        done(now, info);
    }

    public synchronized void setFaceContour(int dirtyEffectId, IntVector intensities, IntVector shimmers,
                                            ColorVector colors, IntVector layerTypes, List<Bitmap> masks,
                                            List<Point> anchors, boolean reserved, BeautifierTaskInfo info,
                                            BoolVector noColor) {
        // The masks are written before intensities and colors are checked, so invalid input can
        // still leave files on disk.
        final UIFaceModelCacheVector cache = writeCaches("face_contour", masks);
        if (cache == null || intensities == null || colors == null) {
            fail("setFaceContour");
            return;
        }
        lastError = BeautifierErrorCode.NONE;
        // Anchors go through toPoints, where a null list becomes an empty vector.
        editState.engine.configFaceContourPattern(dirtyEffectId, intensities, shimmers, colors, layerTypes, cache,
                toPoints(anchors), noColor);
        // The flag named reserved decides whether done submits.
        done(reserved, info);
    }

    public synchronized void setSkinToner(int strength, ColorValue color, boolean now, BeautifierTaskInfo info) {
        // The intensity mode is always NORMAL here.
        editState.engine.configFoundation(strength, color, UIFoundationIntensityMode.FOUNDATION_INTENSITY_NORMAL);
        done(now, info);
    }

    public synchronized void setDoubleEyelid(int strength, ColorValue color, Bitmap mask, UIQuadrangle eyeRect,
                                             boolean now, BeautifierTaskInfo info) {
        // A null mask fails inside writeCache, and the wrapping list with one element makes a
        // cache vector of length one.
        final UIFaceModelCacheVector cache = writeCaches("double_eyelid", Collections.singletonList(mask));
        if (cache == null || color == null) {
            fail("setDoubleEyelid");
            return;
        }
        lastError = BeautifierErrorCode.NONE;
        editState.engine.configDoubleEyelid(strength, color, cache, new TransformMatrixVector());
        done(now, info);
    }

    // ---- lips ----------------------------------------------------------------------------------

    public synchronized void setLipstick(int intensity, boolean mirror, LipstickType type, int color, int levelMax,
                                         int levelDefault, boolean inverse, BeautifierTaskInfo info) {
        // The color is read as a packed int: bits 16 to 23, 8 to 15 and 0 to 7 give red, green and
        // blue, and the top byte is dropped. For 0xFF336699 that is 51, 102 and 153. The engine
        // gets the scaled level first and the raw intensity later. The gloss flag is true only for
        // GLOSS, and the ordinal is the type id.
        editState.engine.configOneColorLipstick(scale(intensity, levelMax, levelDefault), type == LipstickType.GLOSS,
                type.ordinal(), (color >> 16) & 0xff, (color >> 8) & 0xff, color & 0xff, intensity,
                new LipstickProfile());
        // The flag named inverse decides whether done submits.
        done(inverse, info);
    }

    public synchronized void setTwoColorLipstick(int intensity, int colorIntensity, int trimIntensity, boolean mirror,
                                                 LipstickType type, int mainColor, int secondColor, int levelMax,
                                                 int trimLevelMax, int levelDefault, int trimLevelDefault,
                                                 boolean inverse, BeautifierTaskInfo info) {
        final boolean gloss = type == LipstickType.GLOSS;
        // The same gloss flag and type id fill both colour slots. The overall intensity goes in
        // raw, while the colour and trim levels are each scaled against their own maximum.
        editState.engine.configTwoColorsLipstick(intensity, gloss, type.ordinal(), gloss, type.ordinal(),
                (mainColor >> 16) & 0xff, (mainColor >> 8) & 0xff, mainColor & 0xff,
                (secondColor >> 16) & 0xff, (secondColor >> 8) & 0xff, secondColor & 0xff,
                scale(colorIntensity, levelMax, levelDefault), scale(trimIntensity, trimLevelMax, trimLevelDefault),
                new LipstickProfile());
        done(inverse, info);
    }

    // ---- eye contact -------------------------------------------------------------------------

    /** Returns the model cache path and the mask cache paths. */
    public synchronized Pair<String, List<String>> setEyeContact(int strength, float sizeStrength, int irisRadius,
                                                                 ColorVector colors, Bitmap shape, List<Bitmap> masks,
                                                                 String patternId, boolean now,
                                                                 BeautifierTaskInfo info) {
        // patternId is part of the file name prefix. A null id becomes the text "null" through
        // string concatenation.
        final String model = writeCache("eye_contact_" + patternId, shape);
        final UIFaceModelCacheVector maskCache = writeCaches("eye_contact_mask", masks);
        if (model == null || maskCache == null) {
            fail("setEyeContact");
            return null;
        }
        final List<String> maskPaths = new ArrayList<>();
        // The paths are copied out of the native vector into a plain list, which is the form
        // setEyeContactWithCache and the caller take.
        for (int i = 0; i < maskCache.size(); ++i) {
            maskPaths.add(maskCache.getElement(i));
        }
        setEyeContactWithCache(strength, sizeStrength, irisRadius, colors, model, maskPaths, now, info);
        return Pair.create(model, maskPaths);
    }

    public synchronized void setEyeContactWithCache(int strength, float sizeStrength, int irisRadius, ColorVector colors,
                                                    String model, List<String> masks, boolean now,
                                                    BeautifierTaskInfo info) {
        if (model == null || masks == null || colors == null) {
            fail("setEyeContact");
            return;
        }
        lastError = BeautifierErrorCode.NONE;
        // Both native vectors are rebuilt from strings, so the returned paths can be passed back
        // to this method on a later call.
        final UIFaceModelCacheVector modelCache = new UIFaceModelCacheVector();
        modelCache.add(model);
        final UIFaceModelCacheVector maskCache = new UIFaceModelCacheVector();
        for (String mask : masks) {
            maskCache.add(mask);
        }
        // The size strength scales the detected iris radius on both eyes.
        final float radius = irisRadius * (sizeStrength < 0 ? 1f : 1f + sizeStrength / 100f);
        // The colours themselves are in the vector; the colour's int level follows the strength.
        editState.engine.configEyeContact(strength, strength, radius, radius, colors, modelCache, maskCache);
        done(now, info);
    }

    // ---- hair ----------------------------------------------------------------------------------

    public synchronized UIFaceModelCacheVector setWig(boolean mirror, boolean alpha, boolean sharpen, boolean reverse,
                                                      boolean inverse, UITransform transform, UIWigColor color,
                                                      List<Bitmap> masks, int strength, int blendAlpha, Shape points,
                                                      boolean tabletMode, BeautifierTaskInfo info) {
        // A null result means a write failed. Otherwise the setter below runs, and it never
        // submits.
        final UIFaceModelCacheVector cache = writeCaches("wig", masks);
        if (cache != null) {
            setWigWithCache(mirror, alpha, sharpen, reverse, inverse, transform, color, cache, strength, blendAlpha,
                    points, tabletMode, info);
        }
        return cache;
    }

    public synchronized void setWigWithCache(boolean mirror, boolean alpha, boolean sharpen, boolean reverse,
                                             boolean inverse, UITransform transform, UIWigColor color,
                                             UIFaceModelCacheVector cache, int strength, int blendAlpha, Shape points,
                                             boolean tabletMode, BeautifierTaskInfo info) {
        if (cache == null || transform == null) {
            fail("setWig");
            return;
        }
        lastError = BeautifierErrorCode.NONE;
        // Only the transform goes to the engine here. Everything else is stored in the tattoos map
        // under "wig", replacing the earlier entry.
        editState.engine.configWigTransform(transform);
        tattoos.put("wig", new Object[]{cache, color, points, strength, blendAlpha, mirror, alpha, sharpen,
                reverse, inverse, tabletMode});
        // The flag is always false, so this setter never renders on its own; call submit
        // afterwards.
        done(false, info);
    }

    /**
     * One entry per dye colour: its strength goes in as the colour's L level, its shimmer as the
     * A level, and the colours themselves as the weights; the first strength and shimmer (0-100)
     * give the dye and soft levels.
     */
    public synchronized void setHairDye(IntVector alpha, IntVector shimmer, ColorVector colors, UIHairDyeMode mode,
                                        boolean inverse, BeautifierTaskInfo info) {
        // All three vectors must be present. The engine receives them as they are, whatever their
        // lengths.
        if (alpha == null || shimmer == null || colors == null) {
            fail("setHairDye");
            return;
        }
        lastError = BeautifierErrorCode.NONE;
        // With alpha[0] = 80 the level is 0.8. An empty vector gives 0. Values outside 0 to 100
        // give levels outside 0 to 1.
        final float level = alpha.size() > 0 ? alpha.get(0) / 100f : 0f;
        // Same mapping as above: shimmer[0] = 25 gives 0.25.
        final float soft = shimmer.size() > 0 ? shimmer.get(0) / 100f : 0f;
        editState.engine.configHairDye(alpha, shimmer, colors, mode, level, soft);
        done(inverse, info);
    }

    // ---- face art and widgets ------------------------------------------------------------------

    public synchronized void setFaceArtMirror(boolean mirror, boolean now, BeautifierTaskInfo info) {
        // Only the flag is stored; the engine settings are left as they are.
        faceArtMirror = mirror;
        done(now, info);
    }

    /**
     * Bitmaps of keys already in maskCache are placeholders: their cache directory is reused.
     * New keys get their bitmap written and recorded in maskCache.
     */
    public synchronized void setFaceArt(Map<String, String> maskCache, List<String> keys, List<Bitmap> bitmaps,
                                        List<Point> points, List<FaceTattooColor> colors, List<Boolean> isShape,
                                        boolean noReserved, BeautifierTaskInfo info) {
        // A null result means invalid input or a failed write. done below still runs, so the state
        // can be submitted without a new face-art config.
        final Object[] args = faceLayers("face_art", maskCache, keys, bitmaps, points, colors, isShape);
        if (args != null) {
            // The array order is fixed by faceLayers: cache, points, colors, shapes.
            editState.engine.configFaceArt((UIFaceModelCacheVector) args[0], (IntPointVector) args[1],
                    (FaceTattooColorVector) args[2], (BoolVector) args[3]);
        }
        done(noReserved, info);
    }

    public synchronized void setFaceWidget(Map<String, String> maskCache, List<String> keys, List<Bitmap> bitmaps,
                                           List<Point> points, List<FaceTattooColor> colors, List<Boolean> isShape,
                                           boolean noReserved, BeautifierTaskInfo info) {
        // Same flow as setFaceArt, but the layers go to the face-widget config.
        final Object[] args = faceLayers("face_widget", maskCache, keys, bitmaps, points, colors, isShape);
        if (args != null) {
            editState.engine.configFaceWidget((UIFaceModelCacheVector) args[0], (IntPointVector) args[1],
                    (FaceTattooColorVector) args[2], (BoolVector) args[3]);
        }
        done(noReserved, info);
    }

    // ---- helpers -------------------------------------------------------------------------------

    private Object[] faceLayers(String feature, Map<String, String> maskCache, List<String> keys, List<Bitmap> bitmaps,
                                List<Point> points, List<FaceTattooColor> colors, List<Boolean> isShape) {
        // keys and bitmaps must match in length. maskCache has no null check and must be non-null.
        if (keys == null || bitmaps == null || keys.size() != bitmaps.size()) {
            fail(feature);
            return null;
        }
        lastError = BeautifierErrorCode.NONE;
        final UIFaceModelCacheVector cache = new UIFaceModelCacheVector();
        final FaceTattooColorVector colorVector = new FaceTattooColorVector();
        final BoolVector shapes = new BoolVector();
        for (int i = 0; i < keys.size(); ++i) {
            // A key that is already mapped reuses its stored path and ignores its bitmap. Only
            // unmapped keys are written, and their paths are recorded in the caller's map.
            String path = maskCache.get(keys.get(i));
            if (path == null) {
                path = writeCache(feature, bitmaps.get(i));
                // The function returns at the first failed write. Paths already put into maskCache
                // for earlier keys stay there.
                if (path == null) {
                    fail(feature);
                    return null;
                }
                maskCache.put(keys.get(i), path);
            }
            cache.add(path);
            // A missing or short colors list is padded with default FaceTattooColor objects, so
            // colorVector always has one entry per key.
            colorVector.add(colors != null && i < colors.size() ? colors.get(i) : new FaceTattooColor());
        }
        // isShape is copied at its own length, independent of keys. Null elements count as false.
        if (isShape != null) {
            for (Boolean shape : isShape) {
                shapes.add(Boolean.TRUE.equals(shape));
            }
        }
        return new Object[]{cache, toPoints(points), colorVector, shapes};
    }

    private synchronized void adjust(String name, int value, boolean now, BeautifierTaskInfo info) {
        // A later value for the same name replaces the earlier one.
        adjustments.put(name, value);
        done(now, info);
    }

    private synchronized void tattoo(String key, int id, int blendMode, Bitmap tattoo, UIQuadrangle rect) {
        // A null bitmap stores a null path without changing lastError. Otherwise a new file is
        // written on every call, and a failed write stores a null path while writeCache sets
        // lastError.
        tattoos.put(key, new Object[]{id, blendMode, tattoo == null ? null : writeCache(key, tattoo), rect});
    }

    private void done(boolean now, BeautifierTaskInfo info) {
        // A true flag with a null info does nothing, so setters called without a task info only
        // change state.
        if (now && info != null) {
            submit(info);
        }
    }

    private void fail(String what) {
        // Overwrites any code already recorded, including CACHE_WRITE_FAILED.
        lastError = BeautifierErrorCode.INVALID_PARAMETER;
        Log.e(TAG, what + ": missing input");
    }

    /** Maps a level on the 0..levelMax scale of a color to the engine's 0..100 degree. */
    private static int scale(int intensity, int levelMax, int levelDefault) {
        // A non-positive maximum passes the level through unchanged, which also avoids dividing by
        // zero.
        if (levelMax <= 0) {
            return intensity;
        }
        // With intensity 30 and levelMax 60 this gives round(3000 / 60) = 50. With intensity 7 and
        // levelMax 9 it gives round(77.8) = 78. levelDefault plays no part in the result.
        return Math.round(intensity * 100f / levelMax);
    }

    private static IntPointVector toPoints(List<Point> points) {
        final IntPointVector vector = new IntPointVector();
        // A null list gives an empty vector rather than null. A null element in the list would
        // throw on p.x.
        if (points != null) {
            for (Point p : points) {
                final IntPoint ip = new IntPoint();
                ip.setX(p.x);
                ip.setY(p.y);
                vector.add(ip);
            }
        }
        return vector;
    }

    private UIFaceModelCacheVector writeCaches(String feature, List<Bitmap> bitmaps) {
        // A null list is an error, but an empty list is not: it returns an empty vector.
        if (bitmaps == null) {
            lastError = BeautifierErrorCode.INVALID_PARAMETER;
            return null;
        }
        final UIFaceModelCacheVector cache = new UIFaceModelCacheVector();
        for (Bitmap bitmap : bitmaps) {
            final String path = writeCache(feature, bitmap);
            if (path == null) {
                // The function returns at the first failed bitmap. Files already written for
                // earlier bitmaps stay in the directory, and lastError is left as writeCache set
                // it.
                return null;
            }
            cache.add(path);
        }
        return cache;
    }

    /** Writes one mask as a PNG model cache file under Stylist.TEMP_DIR; null on failure. */
    private String writeCache(String feature, Bitmap bitmap) {
        if (bitmap == null) {
            // A null bitmap counts as invalid input, not as a write failure.
            lastError = BeautifierErrorCode.INVALID_PARAMETER;
            return null;
        }
        // mkdirs returns false both on failure and when the directory already exists. A directory
        // that truly cannot be created surfaces below as an IOException when the stream opens.
        final File dir = new File(Stylist.TEMP_DIR);
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        // The random UUID gives each write its own file, so repeated calls for one feature never
        // overwrite each other.
        final File file = new File(dir, feature + "_" + UUID.randomUUID() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality value 100. A false return is turned
            // into an IOException so it reaches the same catch as open and write errors.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("compress failed");
            }
            // The absolute path is what the engine setters and the WithCache methods take.
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "cache write failed: " + file, e);
            // The file is not deleted on failure, so a partly written PNG can remain on disk.
            lastError = BeautifierErrorCode.CACHE_WRITE_FAILED;
            return null;
        }
    }
}

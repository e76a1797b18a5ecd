/*
 * Turns one MakeupConfig into a batch of BeautifierEditCenter settings and submits it as a single
 * task, with the outcome exposed as a ListenableFuture. applyConfig runs a fixed list of
 * ConfigTask objects in order on the calling thread. Each task reads one part of the config,
 * validates it, decodes mask bitmaps and calls the matching BeautifierEditCenter setter with the
 * shared BeautifierTaskInfo. NONE or SKIPPED lets the run continue; any other ConfigErrorCode
 * stops it, nothing is submitted, and the future fails with StylistException. The singleton keeps
 * per-pattern caches of engine results, so later runs with the same pattern skip bitmap decoding,
 * and guid-to-directory maps for face art and face widgets, which releaseMaskBackups prunes and
 * image changes reset.
 */
package com.renvivel.ycf.venus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Pair;

import com.torletro.youcammakeup.jniproxy.BoolVector;
import com.torletro.youcammakeup.jniproxy.ColorValue;
import com.torletro.youcammakeup.jniproxy.ColorVector;
import com.torletro.youcammakeup.jniproxy.FaceTattooColor;
import com.torletro.youcammakeup.jniproxy.IntVector;
import com.torletro.youcammakeup.jniproxy.Shape;
import com.torletro.youcammakeup.jniproxy.UICurvePoints;
import com.torletro.youcammakeup.jniproxy.UIEyebrowMode;
import com.torletro.youcammakeup.jniproxy.UIFaceModelCacheVector;
import com.torletro.youcammakeup.jniproxy.UIHairDyeMode;
import com.torletro.youcammakeup.jniproxy.UIPoint;
import com.torletro.youcammakeup.jniproxy.UIQuadrangle;
import com.torletro.youcammakeup.jniproxy.UITransform;
import com.torletro.youcammakeup.jniproxy.UIWigColor;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.funcamdatabase.FuncamDataStore;
import com.renvivel.ycf.funcamdatabase.style.StyleEntry;
import com.renvivel.ycf.funcamdatabase.UIDataType;
import com.renvivel.ycf.kernelctrl.status.ImageState;
import com.renvivel.ycf.kernelctrl.status.StatusManager;
import com.renvivel.ycf.utility.BitmapUtils;
import com.renvivel.ycf.utility.BitmapUtils2;
import com.renvivel.ycf.venus.data.BeautifierEditCenter;
import com.renvivel.ycf.venus.data.MakeupConfig;
import com.pf.common.objects.ObjectHelper;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.FileUtils2;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import lib.annotation.Marker;

/**
 * Configures {@link BeautifierEditCenter} from makeup data in {@code UIDataType}.
 */
public final class Stylist implements StatusManager.ImageChangeListener {

    /**
     * Root of the per-image file area, built from Globals.getFilesDirPath() once when the class is
     * initialized. resetDirectories deletes this whole tree, so anything stored under it lasts
     * only until the next image change.
     */
    public static final String WIG_OFFSET_DIR = Globals.getFilesDirPath() + "/wig_offset_data";
    /**
     * Both subdirectories sit under WIG_OFFSET_DIR and vanish with it, which is why the
     * constructor and resetDirectories each recreate them.
     */
    public static final String RESERVED_DIR = WIG_OFFSET_DIR + "/reserved";
    public static final String TEMP_DIR     = WIG_OFFSET_DIR + "/temp";

    private static final BitmapFactory.Options ARGB_OPTIONS = new BitmapFactory.Options();
    static {
        ARGB_OPTIONS.inPreferredConfig = Bitmap.Config.ARGB_8888;
    }

    /**
     * Engine cache vectors keyed by pattern id, one map per feature. A hit makes the matching task
     * call the WithCache setter with a filtered copy instead of decoding mask bitmaps.
     * clearAllCaches deletes every file path held in these vectors.
     */
    private final Map<String, UIFaceModelCacheVector> eyeshadowCache = new HashMap<>();
    private final Map<String, UIFaceModelCacheVector> eyelineCache = new HashMap<>();
    private final Map<String, UIFaceModelCacheVector> eyelashCache = new HashMap<>();
    private final Map<String, UIFaceModelCacheVector> wigCache = new HashMap<>();
    private final Map<String, UIFaceModelCacheVector> maskCache = new HashMap<>();
    /**
     * Pairs of paths returned by setBlush and setEyebrow, keyed by pattern id. copyPair gives the
     * engine a new Pair, so the stored entry is not the object passed in; deletePair removes both
     * paths.
     */
    private final Map<String, Pair<String, String>> blushCache = new HashMap<>();
    private final Map<String, Pair<String, String>> eyebrowCache = new HashMap<>();
    /**
     * Eye contact results, keyed by pattern id: one path plus a list of paths from setEyeContact.
     * deleteFiles removes the single path and every path in the list.
     */
    private final Map<String, Pair<String, List<String>>> eyeContactCache = new HashMap<>();

    /**
     * Guids of the face art masks requested by the latest configFaceArt call, in request order.
     * The list is rebuilt on every call and emptied when a bitmap fails to decode.
     */
    private final List<String> faceArtGuids = new ArrayList<>();
    /**
     * Guid-to-directory map passed to setFaceArt as its mask cache. A guid that already has an
     * entry here gets a 1x1 placeholder bitmap instead of a decoded one.
     */
    private final Map<String, String> faceArtMap = new HashMap<>();
    /**
     * Holds directories moved out of faceArtMap by releaseMaskBackups. Only resetDirectories
     * empties it.
     */
    private final Map<String, String> faceArtBackup = new HashMap<>();
    /**
     * Face widget counterparts of the three face art fields above. configFaceWidget fills them,
     * and releaseMaskBackups prunes them the same way.
     */
    private final List<String> faceWidgetGuids = new ArrayList<>();
    private final Map<String, String> faceWidgetMap = new HashMap<>();
    private final Map<String, String> faceWidgetBackup = new HashMap<>();

    /**
     * The tasks are inner instances so that they can read and fill the caches and mask maps of
     * this singleton.
     */
    private final ConfigTask eyeshadowTask = new EyeshadowTask();
    private final ConfigTask faceArtTask = new FaceArtTask();

    private final ConfigTask opacityTask = new OpacityTask();
    private final ConfigTask contrastTask = new ContrastTask();
    private final ConfigTask shimmerTask = new ShimmerTask();
    private final ConfigTask glossTask = new GlossTask();
    private final ConfigTask sharpnessTask = new SharpnessTask();
    private final ConfigTask warmthTask = new WarmthTask();
    private final ConfigTask lightnessTask = new LightnessTask();
    private final ConfigTask saturationTask = new SaturationTask();
    private final ConfigTask hueTask = new HueTask();

    private final ConfigTask smoothTask = new SmoothTask();
    private final ConfigTask enhanceTask = new EnhanceTask();

    private final ConfigTask eyeContactTask = new EyeContactTask();
    private final ConfigTask doubleEyelidTask = new DoubleEyelidTask();
    private final ConfigTask faceContourTask = new FaceContourTask();
    private final ConfigTask skinTonerTask = new SkinTonerTask();
    private final ConfigTask blushTask = new BlushTask();
    private final ConfigTask eyebrowTask = new EyebrowTask();
    private final ConfigTask wigTask = new WigTask();
    private final ConfigTask hairDyeTask = new HairDyeTask();
    private final ConfigTask faceWidgetTask = new FaceWidgetTask();
    private final ConfigTask eyelashTask = new EyelashTask();
    private final ConfigTask eyelineTask = new EyelineTask();
    private final ConfigTask lipstickTask = new LipstickTask();

    /**
     * These four always return NONE. They sit in configTasks, so they run but change nothing.
     */
    private final ConfigTask reservedTask = new ReservedTask();
    private final ConfigTask placeholderTask = new PlaceholderTask();
    private final ConfigTask disabledTask = new DisabledTask();
    private final ConfigTask inactiveTask = new InactiveTask();

    /**
     * Run order for applyConfig. runTasks stops at the first error code. Setters called by tasks
     * before the failing one have then already reached BeautifierEditCenter, although submit is
     * never called. Reordering this list changes which settings are made before such a stop.
     */
    private final List<ConfigTask> configTasks = ImmutableList.of(eyeshadowTask, faceArtTask,
            eyeContactTask, doubleEyelidTask, faceContourTask, skinTonerTask, blushTask,
            eyebrowTask, wigTask, hairDyeTask, faceWidgetTask, eyelashTask, eyelineTask, lipstickTask,
            reservedTask, placeholderTask, disabledTask, inactiveTask,
            hueTask, warmthTask, contrastTask, opacityTask, sharpnessTask,
            saturationTask, lightnessTask, smoothTask, glossTask, shimmerTask,
            enhanceTask);

    // List of tasks that is built and then discarded
    {
        ImmutableList.of(eyeshadowTask, faceArtTask,
                opacityTask, contrastTask, shimmerTask, glossTask, sharpnessTask,
                warmthTask, lightnessTask, saturationTask, hueTask,
                smoothTask, enhanceTask,
                eyeContactTask, doubleEyelidTask, faceContourTask, skinTonerTask, blushTask,
                wigTask, hairDyeTask, faceWidgetTask, eyelashTask, eyelineTask, lipstickTask,
                reservedTask, placeholderTask, disabledTask, inactiveTask);
    }

    /**
     * Private, so only SingletonHolder creates the instance. The mkdirs results are ignored
     * because mkdirs also returns false when the directory already exists.
     */
    private Stylist() {
        //noinspection ResultOfMethodCallIgnored
        new File(RESERVED_DIR).mkdirs();
        //noinspection ResultOfMethodCallIgnored
        new File(TEMP_DIR).mkdirs();
    }

    /** Gets singleton instance. */
    public static Stylist getInstance() {
        // SingletonHolder is initialized only on this first call, so the constructor and its
        // directory creation run lazily. Class initialization guarantees this happens once, even
        // with concurrent callers.
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns false. HueTask, LipstickTask and configFaceArt's setFaceArtMirror call take their
     * mirror argument from here, so each of those flags is false.
     */
    public boolean shouldMirror() {
        return false;
    }

    /**
     * Runs every task in configTasks synchronously on the caller's thread. Only the returned
     * future completes later, when BeautifierManager reports the result for context.taskInfo or
     * when a task fails.
     */
    public ListenableFuture<BeautifierTaskInfo> applyConfig(TaskContext context) {
        // Done before any task runs, so all setters below are called with no callback set on the
        // edit center.
        BeautifierEditCenter.getInstance().setCallback(null);
        // EyebrowTask later asks EyebrowHelper whether this label has a looks feature. Filling the
        // looks first lets that check see the current label.
        EyebrowHelper.INSTANCE.fillFromDefaultLooks(context.editData.getLabel());
        return runTasksAsync(context, configTasks);
    }

    /** Moves the current masks to the backups and deletes the stale ones. */
    public void releaseMaskBackups() {
        // Order matters. moveAndDeleteStale reads the current guids and map, so both are cleared
        // only afterwards; clearing first would move and delete nothing.
        moveAndDeleteStale(faceArtGuids, faceArtMap, faceArtBackup);
        faceArtGuids.clear();
        faceArtMap.clear();
        // Face widgets go through the same move, delete and clear steps as face art, using their
        // own three fields.
        moveAndDeleteStale(faceWidgetGuids, faceWidgetMap, faceWidgetBackup);
        faceWidgetGuids.clear();
        faceWidgetMap.clear();
    }

    /**
     * Any image change resets the directory tree and the backups, whatever its timestamp,
     * attribute or session.
     */
    @Override
    public void onImageChange(long imageTimestamp, Object imageAttribute, UUID imageSessionId) {
        resetDirectories();
    }

    /** Resets directories for files. */
    public void resetDirectories() {
        // Deleting the root also removes the reserved and temp subdirectories, so both are
        // recreated right away. The backup maps are cleared after the deletion, so the next
        // releaseMaskBackups starts with no backups.
        FileUtils2.deleteRecursive(new File(WIG_OFFSET_DIR));
        //noinspection ResultOfMethodCallIgnored
        new File(RESERVED_DIR).mkdirs();
        //noinspection ResultOfMethodCallIgnored
        new File(TEMP_DIR).mkdirs();
        faceArtBackup.clear();
        faceWidgetBackup.clear();
    }

    /** Clear all caches.  */
    public void clearAllCaches() {
        // Each cache is drained the same way: first delete every file path its entries hold, then
        // clear the map. The order matters because after clear the paths can no longer be reached
        // from here.
        for (Map.Entry<String, UIFaceModelCacheVector> entry : eyeshadowCache.entrySet()) {
            deleteCachedFiles(entry.getValue());
        }
        eyeshadowCache.clear();
        for (Map.Entry<String, UIFaceModelCacheVector> entry : eyelineCache.entrySet()) {
            deleteCachedFiles(entry.getValue());
        }
        eyelineCache.clear();
        for (Map.Entry<String, UIFaceModelCacheVector> entry : eyelashCache.entrySet()) {
            deleteCachedFiles(entry.getValue());
        }
        eyelashCache.clear();
        for (Map.Entry<String, UIFaceModelCacheVector> entry : maskCache.entrySet()) {
            deleteCachedFiles(entry.getValue());
        }
        maskCache.clear();
        for (Map.Entry<String, UIFaceModelCacheVector> entry : wigCache.entrySet()) {
            deleteCachedFiles(entry.getValue());
        }
        wigCache.clear();
        // Blush and eyebrow entries are path pairs, so deletePair is used; eye contact entries
        // hold a list and go through deleteFiles.
        for (Map.Entry<String, Pair<String, String>> entry : blushCache.entrySet()) {
            deletePair(entry.getValue());
        }
        blushCache.clear();
        for (Map.Entry<String, Pair<String, String>> entry : eyebrowCache.entrySet()) {
            deletePair(entry.getValue());
        }
        eyebrowCache.clear();
        for (Map.Entry<String, Pair<String, List<String>>> entry : eyeContactCache.entrySet()) {
            deleteFiles(entry.getValue());
        }
        eyeContactCache.clear();
    }

    /**
     * Key for one mask within a pattern: pattern id, an underscore, then the order. Locale.US
     * keeps the number in ASCII digits whatever the device locale. Example: pattern id "p7" with
     * order 2 gives "p7_2", so two masks of one pattern share a key only if they share an order.
     */
    private static String buildMaskGuid(final UIDataType.Mask mask) {
        return String.format(Locale.US, "%s_%d", mask.getPatternId(), mask.getOrder());
    }

    /**
     * Builds the four corners of the wig area from the mask. A null mask gives a Shape with no
     * corners set. Any corner equal to FuncamDataStore.INVALID_POINT falls back to a fixed
     * coordinate.
     */
    private static Shape buildMaskPoints(final UIDataType.Mask mask) {
        final Shape points = new Shape();
        if (mask == null) {
            return points;
        }
        final UIPoint topLeft = new UIPoint();
        if (!FuncamDataStore.INVALID_POINT.equals(mask.getTopLeftPoint())) {
            topLeft.setX(mask.getTopLeftPoint().x);
            topLeft.setY(mask.getTopLeftPoint().y);
        } else {
            topLeft.setX(408);
            topLeft.setY(364);
        }
        points.setTopLeft(topLeft);

        final UIPoint topRight = new UIPoint();
        if (!FuncamDataStore.INVALID_POINT.equals(mask.getTopRightPoint())) {
            topRight.setX(mask.getTopRightPoint().x);
            topRight.setY(mask.getTopRightPoint().y);
        } else {
            topRight.setX(557);
            topRight.setY(364);
        }
        points.setTopRight(topRight);

        final UIPoint bottomLeft = new UIPoint();
        if (!FuncamDataStore.INVALID_POINT.equals(mask.getBottomLeftPoint())) {
            bottomLeft.setX(mask.getBottomLeftPoint().x);
            bottomLeft.setY(mask.getBottomLeftPoint().y);
        } else {
            bottomLeft.setX(377);
            bottomLeft.setY(522);
        }
        points.setBottomLeft(bottomLeft);

        final UIPoint bottomRight = new UIPoint();
        if (!FuncamDataStore.INVALID_POINT.equals(mask.getBottomRightPoint())) {
            bottomRight.setX(mask.getBottomRightPoint().x);
            bottomRight.setY(mask.getBottomRightPoint().y);
        } else {
            bottomRight.setX(612);
            bottomRight.setY(522);
        }
        points.setBottomRight(bottomRight);
        return points;
    }

    /**
     * Blend alpha for the wig. A null mask or the value -1 gives 40; every other value passes
     * through unchanged, including 0 and other negatives. Example: intensity 75 gives 75, and -1
     * gives 40.
     */
    private static int getMaskIntensity(final UIDataType.Mask mask) {
        if (mask == null || -1 == mask.getIntensity()) {
            return 40;
        }
        return mask.getIntensity();
    }

    /**
     * For each pattern id, collects one bitmap, anchor point and empty FaceTattooColor per default
     * mask, then hands them with the guid keys to setFaceArt. The shape list gets one entry per
     * pattern, while the other lists get one per mask. If a bitmap cannot be decoded, it recycles
     * what it built and returns false; otherwise it returns true once the edit center calls are
     * made.
     */
    private boolean configFaceArt(final List<String> patternIds, final boolean noReserved, final BeautifierTaskInfo eventProducer) {
        final Map<String, String> maskCache = faceArtMap;
        final List<String> guids = faceArtGuids;
        final List<String> maskKeys = new ArrayList<>();
        final List<Bitmap> bitmaps = new ArrayList<>();
        final List<Point> points = new ArrayList<>();
        final List<FaceTattooColor> colors = new ArrayList<>();
        final List<Boolean> isShape = new ArrayList<>();
        // faceArtGuids is reset on every call. Afterwards it lists exactly the guids of this
        // request, or nothing on failure.
        guids.clear();
        for (final String patternId : patternIds) {
            final StyleEntry pattern = FuncamDataStore.getPatternEntry(patternId);
            // The first unknown pattern id ends the loop. Masks of earlier patterns are still
            // submitted, and later ids are ignored.
            if (pattern == null) {
                break;
            }
            isShape.add(YMKPrimitiveData.TextureSupportedMode.fromValue(pattern.getTextureSupportedMode()).isShape());
            final List<UIDataType.Mask> masks = UIDataType.getInstance().getDefaultMasks(patternId);
            for (int i = 0; i < masks.size(); ++i) {
                final UIDataType.Mask mask = masks.get(i);
                final String guid = buildMaskGuid(mask);
                maskKeys.add(guid);
                guids.add(guid);
                final Bitmap bitmap;
                // A guid already present in the map is not decoded. The 1x1 placeholder keeps
                // bitmaps aligned index by index with maskKeys, points and colors.
                if (maskCache.get(guid) == null) {
                    bitmap = BitmapUtils.decodeFile(mask.getSrc());
                    if (bitmap == null) {
                        // Everything built so far, placeholders included, is recycled before the
                        // early return, since none of it reaches the edit center.
                        for (final Bitmap b : bitmaps) {
                            BitmapUtils2.recycleBitmap(b);
                        }
                        bitmaps.clear();
                        guids.clear();
                        Log.i("Stylist", "[configFaceArt] BitmapUtils.getBitmap failed. GUID: " + guid);
                        return false;
                    }
                } else {
                    // Create a dummy bitmap for placeholder
                    bitmap = Bitmaps.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
                }
                bitmaps.add(bitmap);
                points.add(mask.getAnchorLeftTop());
                // Face art colors stay as constructed; only configFaceWidget enables a tint.
                colors.add(new FaceTattooColor());
            }
        }
        // The mirror flag, false from shouldMirror, is set before the art itself.
        final BeautifierEditCenter bec = BeautifierEditCenter.getInstance();
        bec.setFaceArtMirror(shouldMirror(), false, eventProducer);
        bec.setFaceArt(maskCache, maskKeys, bitmaps, points, colors, isShape, noReserved, eventProducer);
        return true;
    }

    /**
     * Uses the tint of the first color id, and that tint's intensity, for every mask of every
     * listed pattern. An empty id list configures nothing and returns false, which FaceWidgetTask
     * reports as CONFIG_FACE_WIDGET_ERROR.
     */
    private boolean configFaceWidgetData(final MakeupConfig.MultiColorSku data, final BeautifierTaskInfo eventProducer) {
        final List<String> maskPatternIdList = data.getColorIds();
        if (!maskPatternIdList.isEmpty()) {
            final UIDataType.TintColor color = data.getColor(maskPatternIdList.get(0));
            return configFaceWidget(maskPatternIdList,
                                    color, color.getIntensity(),
                                    false, eventProducer);
        } else {
            // no data
            return false;
        }
    }

    /**
     * Same flow as configFaceArt, but on the face widget fields, with two differences. The
     * placeholder is ARGB_8888 rather than ALPHA_8. Each mask's FaceTattooColor is enabled with
     * the given tint when the tint supplies exactly 8 engine colors.
     */
    private boolean configFaceWidget(final List<String> maskPatternIds, final UIDataType.TintColor color, final int intstensity,
                                     final boolean noReserved, final BeautifierTaskInfo eventProducer) {
        final Map<String, String> maskCache = faceWidgetMap;
        final List<String> guids = faceWidgetGuids;
        final List<String> maskKeys = new ArrayList<>();
        final List<Bitmap> bitmaps = new ArrayList<>();
        final List<Point> points = new ArrayList<>();
        final List<FaceTattooColor> colors = new ArrayList<>();
        final List<Boolean> isShape = new ArrayList<>();
        guids.clear();
        for (final String patternId : maskPatternIds) {
            final StyleEntry pattern = FuncamDataStore.getPatternEntry(patternId);
            if (pattern == null) {
                break;
            }
            isShape.add(YMKPrimitiveData.TextureSupportedMode.fromValue(pattern.getTextureSupportedMode()).isShape());
            final List<UIDataType.Mask> masks = UIDataType.getInstance().getDefaultMasks(patternId);
            for (int i = 0; i < masks.size(); ++i) {
                final UIDataType.Mask mask = masks.get(i);
                final String guid = buildMaskGuid(mask);
                maskKeys.add(guid);
                guids.add(guid);
                final Bitmap bitmap;
                if (maskCache.get(guid) == null) {
                    bitmap = BitmapUtils.decodeFile(mask.getSrc());
                    if (bitmap == null) {
                        for (final Bitmap b : bitmaps) {
                            BitmapUtils2.recycleBitmap(b);
                        }
                        bitmaps.clear();
                        guids.clear();
                        Log.i("Stylist", "[configFaceWidget] BitmapUtils.getBitmap failed. GUID: " + guid);
                        return false;
                    }
                } else {
                    // Create a dummy bitmap for placeholder
                    bitmap = Bitmaps.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                }
                bitmaps.add(bitmap);
                points.add(mask.getAnchorLeftTop());
                final FaceTattooColor ftColor = new FaceTattooColor();
                // A null color, or an engine color array of any length other than 8, leaves the
                // FaceTattooColor as constructed. Only a full 8-entry array enables it and sets
                // the intensity.
                final int[] tintColors = null == color ? null : color.getEngineColors();
                if (tintColors != null && 8 == tintColors.length) {
                    ftColor.setEnabled(true);
                    ftColor.setEngineColor0(tintColors[0]);
                    ftColor.setEngineColor1(tintColors[1]);
                    ftColor.setEngineColor2(tintColors[2]);
                    ftColor.setEngineColor3(tintColors[3]);
                    ftColor.setEngineColor4(tintColors[4]);
                    ftColor.setEngineColor5(tintColors[5]);
                    ftColor.setEngineColor6(tintColors[6]);
                    ftColor.setEngineColor7(tintColors[7]);
                    ftColor.setIntensity(intstensity);
                }
                colors.add(ftColor);
            }
        }
        final BeautifierEditCenter bec = BeautifierEditCenter.getInstance();
        bec.setFaceWidget(maskCache, maskKeys, bitmaps, points, colors, isShape, noReserved, eventProducer);
        return true;
    }

    /** Implements this interface to add a configuration task. */
    public interface ConfigTask {
        /**
         * @return the result of this task <b>synchronously</b>.
         */
        ConfigErrorCode run(TaskContext context);
    }

    /** Result of a configuration task. */
    @Marker private enum ConfigErrorCode {
        /**
         * The only two non-error codes: runTasks keeps going after NONE or SKIPPED.
         */
        NONE(false),
        SKIPPED(false),

        /**
         * Returned when an engine setter leaves a non-NONE last error. Every constant from here on
         * uses the no-argument constructor, so each counts as an error.
         */
        DUMP_CACHE_FAILED,

        CONTROL_SETTING_INVALID,
        EYESHADOW_SETTING_INVALID,
        EYECONTACT_SETTING_INVALID,
        EYEBROW_SETTING_INVALID,
        EYELASH_SETTING_INVALID,
        EYELASH_MASK_INVALID,
        EYELINE_SETTING_INVALID,
        EYELINE_MASK_INVALID,
        BLUSH_SETTING_INVALID,
        BLUSH_MASK_INVALID,
        DOUBLE_EYELID_SETTING_INVALID,
        DOUBLE_EYELID_MASK_INVALID,
        LIPSTICK_SETTING_INVALID,
        SKIN_TONER_SETTING_INVALID,
        WIG_SETTING_INVALID,
        WIG_MASK_INVALID,
        EYEWEAR_SETTING_INVALID,
        EYEWEAR_MASK_INVALID,
        HAIRBAND_SETTING_INVALID,
        HAIRBAND_MASK_INVALID,
        NECKLACE_SETTING_INVALID,
        NECKLACE_MASK_INVALID,
        EARRING_SETTING_INVALID,
        EARRING_MASK_INVALID,
        HAIRDYE_SETTING_INVALID,
        CONFIG_FACE_ART_ERROR,
        CONFIG_FACE_WIDGET_ERROR,
        FACE_CONTOUR_PATTERN_SETTING_INVALID,
        ;

        /**
         * runTasks reads this to decide whether to stop, and runTasksAsync reads it to choose
         * between submit and failing the future.
         */
        public final boolean isError;

        ConfigErrorCode() {
            this(true);
        }

        ConfigErrorCode(boolean isError) {
            this.isError = isError;
        }
    }

    /**
     * Carries the config and the task info that every task reads. The same taskInfo goes to every
     * setter, and runTasksAsync matches manager results against it by identity.
     */
    public static final class TaskContext {

        public static final class TaskContextBuilder {
            private final MakeupConfig editData;
            private final BeautifierTaskInfo taskInfo;
            private boolean flag = false;
            private int count = 0;
            private long timeoutMillis = 1500;

            /**
             * The tasks dereference editData and taskInfo without their own null checks, so both
             * are required here.
             */
            public TaskContextBuilder(final MakeupConfig editData, final BeautifierTaskInfo taskInfo) {
                ObjectHelper.checkNotNull(editData);
                this.editData = editData;
                ObjectHelper.checkNotNull(taskInfo);
                this.taskInfo = taskInfo;
            }

            public TaskContext build() {
                return new TaskContext(this);
            }
        }

        private final MakeupConfig editData;
        private final BeautifierTaskInfo taskInfo;

        private TaskContext(final TaskContextBuilder builder) {
            editData = builder.editData;
            taskInfo = builder.taskInfo;
            final boolean flag = builder.flag;
            final int count = builder.count;
            final long timeoutMillis = builder.timeoutMillis;
        }
    }

    /**
     * Unchecked exception used to fail the future. The message is the enum constant's name, such
     * as "WIG_MASK_INVALID", and configErrorCode keeps the constant itself for callers.
     */
    public static final class StylistException extends RuntimeException {

        public final ConfigErrorCode configErrorCode;

        public StylistException(ConfigErrorCode configErrorCode) {
            super(configErrorCode + "");
            this.configErrorCode = configErrorCode;
        }
    }

    /**
     * Runs tasks in iteration order and returns the first code whose isError is true, without
     * running the rest. It returns NONE when every task returned NONE or SKIPPED, and also for an
     * empty iterable. A runtime exception from a task passes straight to the caller.
     */
    private static ConfigErrorCode runTasks(Iterable<ConfigTask> tasks, TaskContext context) {
        for (final ConfigTask task: tasks) {
            final ConfigErrorCode result = task.run(context);
            if (result.isError) {
                return result;
            }
        }
        return ConfigErrorCode.NONE;
    }

    /**
     * Moves each current guid's entry from masks into backup, drops from masks every guid that
     * already has a backup, then deletes the directories still left in masks. Example: guids [a],
     * masks {a:d1, b:d2, c:d3} and backup {c:d0} give backup {c:d0, a:d1} and masks {b:d2}, and
     * only d2 is deleted.
     */
    private static void moveAndDeleteStale(List<String> guids, Map<String, String> masks, Map<String, String> backup) {
        for (String guid : guids) {
            backup.put(guid, masks.get(guid));
            masks.remove(guid);
        }
        // Runs after the first loop, so it also covers the guids just moved. Their keys are
        // already absent, so remove does nothing for them.
        for (String guid : backup.keySet()) {
            masks.remove(guid);
        }
        for (String dir : masks.values()) {
            FileUtils2.deleteRecursive(new File(dir));
        }
    }

    /**
     * Shallow copy: a new Pair around the same string and the same list object. Null stays null.
     */
    private static Pair<String, List<String>> copyListPair(Pair<String, List<String>> pair) {
        return pair != null ? Pair.create(pair.first, pair.second) : null;
    }

    /**
     * New Pair holding the same two strings; null stays null. The WithCache setters get this copy
     * rather than the stored entry.
     */
    private static Pair<String, String> copyPair(Pair<String, String> pair) {
        return pair != null ? Pair.create(pair.first, pair.second) : null;
    }

    /**
     * Copies the non-null elements, in order, into a new vector, so the vector stored in a cache
     * is not the one given to a WithCache setter. Null input gives null. Example: elements [p,
     * null, q] give [p, q].
     */
    private static UIFaceModelCacheVector copyCache(UIFaceModelCacheVector vec) {
        final UIFaceModelCacheVector cache;
        if (vec != null) {
            cache = new UIFaceModelCacheVector();
            for (int i = 0; i < vec.size(); ++i) {
                if (vec.getElement(i) != null) {
                    cache.add(vec.getElement(i));
                }
            }
        } else {
            cache = null;
        }
        return cache;
    }

    /**
     * Returns -1 for null, so the log line can tell a missing list from an empty one.
     */
    private static int sizeOf(Collection<?> list) {
        return list != null ? list.size() : -1;
    }

    /**
     * Reads the iris value of the current face from the kernel face list of the current image
     * state and casts it to int. It throws when the state is not an ImageState, when the face
     * index is outside the list, or when a null check fails. EyeContactTask catches all of these.
     */
    private static int getIrisRadius() {
        Object state = StatusManager.getInstance().getCurrentState();
        ObjectHelper.checkNotNullWithMessage(state, "ImageStateInfo == null");
        ImageState imageState = (ImageState) state;
        Log.i("Stylist", "curFaceIndex=" + imageState.faceIndex + ", face list size=" + sizeOf(imageState.getFaceList()) + ", face list for kernel size=" + sizeOf(imageState.getFaceListForKernel()));
        List<VenusHelper.FaceRegion> faceInfoForKernel = imageState.getFaceListForKernel();
        ObjectHelper.checkNotNullWithMessage(faceInfoForKernel, "FaceInfoForKernel is null!!!");
        int faceIndex = imageState.faceIndex;
        // checkElementIndex throws IndexOutOfBoundsException for a faceIndex below 0 or at least
        // the list size. For a list of 2 faces, only 0 and 1 pass.
        Preconditions.checkElementIndex(faceIndex, faceInfoForKernel.size(), "ImageStateInfo.curFaceIndex is invalid!!");
        VenusHelper.FaceRegion faceRegion = faceInfoForKernel.get(faceIndex);
        return (int) faceRegion.getAlignment().getIris().getValue();
    }

    /**
     * Completes the returned future when BeautifierManager reports the result for
     * context.taskInfo. It fails the future at once if a task throws or returns an error code. The
     * listener is removed on each failure path and when the matching result arrives.
     */
    private static ListenableFuture<BeautifierTaskInfo> runTasksAsync(TaskContext context, Iterable<ConfigTask> tasks) {
        final SettableFuture<BeautifierTaskInfo> future = SettableFuture.create();
        final BeautifierManager beautifierManager = BeautifierManager.getInstance();
        final BeautifierManager.TaskListener listener = new BeautifierManager.TaskListener() {
            @Override public void onResult(final BeautifierTaskInfo taskInfo) {
                // Results for other task infos are ignored. Identity decides, so only this exact
                // taskInfo object completes the future.
                if (taskInfo != context.taskInfo) {
                    return;
                }
                beautifierManager.removeListener(this);
                future.set(taskInfo);
            }
        };
        // Registered before the tasks run and before submit, so the listener is already in place
        // when the result is reported.
        beautifierManager.addListener(listener);
        final ConfigErrorCode errorCode;
        try {
            errorCode = runTasks(tasks, context);
        } catch (RuntimeException e) {
            beautifierManager.removeListener(listener);
            future.setException(e);
            return future;
        }
        // submit runs only when no task returned an error code. On an error, the settings already
        // made stay in the edit center, and the future fails with the code wrapped in
        // StylistException.
        if (!errorCode.isError) {
            BeautifierEditCenter.getInstance().submit(context.taskInfo);
        } else {
            beautifierManager.removeListener(listener);
            future.setException(new StylistException(errorCode));
        }
        return future;
    }

    /**
     * Tolerates nulls: a null pair, a null first path or a null list is skipped. Each remaining
     * path is passed to FileUtils2.deleteRecursive.
     */
    private static void deleteFiles(Pair<String, List<String>> pair) {
        if (pair != null) {
            if (pair.first != null) {
                FileUtils2.deleteRecursive(new File(pair.first));
            }
            if (pair.second != null) {
                List<String> files = pair.second;
                for (String file : files) {
                    FileUtils2.deleteRecursive(new File(file));
                }
            }
        }
    }

    /**
     * Same null handling as deleteFiles, for a pair of single paths; either side may be null on
     * its own.
     */
    private static void deletePair(Pair<String, String> pair) {
        if (pair != null) {
            if (pair.first != null) {
                FileUtils2.deleteRecursive(new File(pair.first));
            }
            if (pair.second != null) {
                FileUtils2.deleteRecursive(new File(pair.second));
            }
        }
    }

    /**
     * A null vector and null elements are skipped; every other element is treated as a file path
     * and deleted.
     */
    private static void deleteCachedFiles(UIFaceModelCacheVector cache) {
        if (cache != null) {
            for (int i = 0; i < cache.size(); ++i) {
                if (cache.getElement(i) != null) {
                    FileUtils2.deleteRecursive(new File(cache.getElement(i)));
                }
            }
        }
    }

    /**
     * Wig name and transform read from the product SKU. WigTask passes the name to VenusHelper and
     * makes its own UITransform from dataSource.
     */
    public static class WigDataHolder {
        private String name;
        private UITransform dataSource;

        public WigDataHolder(final String guid, final String name, final UITransform dataSource) {
            this.name = name;
            this.dataSource = dataSource;
        }

        public String getName() { return this.name; }
    }

    /**
     * Holder class whose static field is created on first access, which gives getInstance its
     * lazy, once-only construction.
     */
    private static class SingletonHolder {
        private static final Stylist INSTANCE = new Stylist();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  Task implementations.
    //
    /////////////////////////////////////////////////////////////////////////////////////////////////////////

    private abstract static class BaseConfigTask implements ConfigTask {
    }

    private abstract static class NoOpConfigTask extends BaseConfigTask {
    }

    private abstract static class SimpleConfigTask extends BaseConfigTask {
    }

    private abstract static class MaskConfigTask extends BaseConfigTask {
    }

    private abstract static class MaskBitmapHelper extends MaskConfigTask {

        /**
         * Turns a grayscale bitmap into an alpha mask in place: each pixel's red value becomes its
         * alpha and all three colors. ALPHA_8 input is returned untouched. The bitmap must be
         * mutable, because setPixel on an immutable bitmap throws IllegalStateException. Example:
         * an opaque pixel with red 200 becomes argb(200, 200, 200, 200).
         */
        static Bitmap toAlphaBitmap(final Bitmap bitmap) {
            if (bitmap.getConfig() == Bitmap.Config.ALPHA_8) {
                return bitmap;
            }
            // Visits every pixel once, column by column. The input object itself is changed and
            // returned, so its original colors are gone afterwards.
            for (int x = 0; x < bitmap.getWidth(); ++x) {
                for (int y = 0; y < bitmap.getHeight(); ++y) {
                    final int gray = Color.red(bitmap.getPixel(x, y));
                    bitmap.setPixel(x, y, Color.argb(gray, gray, gray, gray));
                }
            }
            return bitmap;
        }

        /**
         * Decodes a mask file as mutable and asks for ALPHA_8. inPreferredConfig is only a
         * request, so a bitmap decoded in another config is converted by toAlphaBitmap, which
         * needs the inMutable flag set here. Returns null when decoding fails.
         */
        static Bitmap loadAlphaBitmap(final String path) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ALPHA_8;
            options.inMutable = true;
            final Bitmap bitmap = BitmapUtils.decodeBitmap(path, options);
            return bitmap != null ? toAlphaBitmap(bitmap) : null;
        }
    }

    private abstract static class IntValueConfigTask extends BaseConfigTask {
        /**
         * Template for single-number settings. A negative reading means "not set" and gives
         * SKIPPED; zero and above are applied. Example: -1 is skipped, and 0 is sent to the edit
         * center.
         */
        @Override public final ConfigErrorCode run(TaskContext context) {
            final MakeupConfig editData = context.editData;
            final BeautifierTaskInfo taskInfo = context.taskInfo;
            // Subclasses cast their getter's result to int. If a getter returns a floating-point
            // value, the cast truncates toward zero, so -0.5 becomes 0 and is applied rather than
            // skipped.
            final int intValue = readIntensity(editData);
            if (intValue < 0) {
                return ConfigErrorCode.SKIPPED;
            }
            applyIntensity(intValue, taskInfo);
            return ConfigErrorCode.NONE;
        }
        protected abstract int readIntensity(final MakeupConfig editData);
        protected abstract void applyIntensity(final int intValue, final BeautifierTaskInfo taskInfo);
    }

    /**
     * Hue is the only numeric setting that also passes the mirror flag, taken from shouldMirror.
     */
    private final class HueTask extends IntValueConfigTask {
        @Override protected int readIntensity(MakeupConfig editData) {
            return (int) editData.getHue();
        }

        @Override protected void applyIntensity(final int intValue, final BeautifierTaskInfo taskInfo) {
            BeautifierEditCenter.getInstance().setHue(intValue, shouldMirror(), false, taskInfo);
        }
    }

    private final class SaturationTask extends IntValueConfigTask {
        @Override protected int readIntensity(MakeupConfig editData) {
            return (int) editData.getSaturation();
        }

        @Override protected void applyIntensity(final int intValue, final BeautifierTaskInfo taskInfo) {
            BeautifierEditCenter.getInstance().setSaturation(intValue, false, taskInfo);
        }
    }

    private final class LightnessTask extends IntValueConfigTask {
        @Override protected int readIntensity(MakeupConfig editData) {
            return (int) editData.getLightness();
        }

        @Override protected void applyIntensity(final int intValue, final BeautifierTaskInfo taskInfo) {
            BeautifierEditCenter.getInstance().setLightness(intValue, false, taskInfo);
        }
    }

    private final class WarmthTask extends IntValueConfigTask {
        @Override protected int readIntensity(MakeupConfig editData) {
            return (int) editData.getWarmth();
        }

        @Override protected void applyIntensity(final int intValue, final BeautifierTaskInfo taskInfo) {
            BeautifierEditCenter.getInstance().setWarmth(intValue, false, taskInfo);
        }
    }

    private final class SharpnessTask extends IntValueConfigTask {
        @Override protected int readIntensity(MakeupConfig editData) {
            return (int) editData.getSharpness();
        }

        @Override protected void applyIntensity(final int intValue, final BeautifierTaskInfo taskInfo) {
            BeautifierEditCenter.getInstance().setSharpness(intValue, false, taskInfo);
        }
    }

    private final class GlossTask extends IntValueConfigTask {
        @Override protected int readIntensity(MakeupConfig editData) {
            return (int) editData.getGloss();
        }

        @Override protected void applyIntensity(final int intValue, final BeautifierTaskInfo taskInfo) {
            BeautifierEditCenter.getInstance().setGloss(intValue, false, taskInfo);
        }
    }

    private final class ShimmerTask extends IntValueConfigTask {
        @Override protected int readIntensity(MakeupConfig editData) {
            return (int) editData.getShimmer();
        }

        @Override protected void applyIntensity(final int intValue, final BeautifierTaskInfo taskInfo) {
            BeautifierEditCenter.getInstance().setShimmer(intValue, false, taskInfo);
        }
    }

    private final class ContrastTask extends IntValueConfigTask {
        @Override protected int readIntensity(MakeupConfig editData) {
            return (int) editData.getContrast();
        }

        @Override protected void applyIntensity(final int intValue, final BeautifierTaskInfo taskInfo) {
            BeautifierEditCenter.getInstance().setContrast(intValue, false, taskInfo);
        }
    }

    private final class OpacityTask extends IntValueConfigTask {
        @Override protected int readIntensity(MakeupConfig editData) {
            return (int) editData.getOpacity();
        }

        @Override protected void applyIntensity(final int intValue, final BeautifierTaskInfo taskInfo) {
            BeautifierEditCenter.getInstance().setOpacity(intValue, false, taskInfo);
        }
    }

    /**
     * A null value means the config leaves enhancement alone; any non-null value is sent as it is.
     */
    private final class EnhanceTask extends SimpleConfigTask {
        @Override public ConfigErrorCode run(TaskContext context) {
            final MakeupConfig editData = context.editData;
            final BeautifierTaskInfo taskInfo = context.taskInfo;
            if (editData.getEnhanced() == null) {
                return ConfigErrorCode.SKIPPED;
            }
            BeautifierEditCenter.getInstance().setEnhanced(editData.getEnhanced(), false, taskInfo);
            return ConfigErrorCode.NONE;
        }
    }

    /**
     * Same rule as EnhanceTask: null skips, and any other value goes to setSmoothed.
     */
    private final class SmoothTask extends SimpleConfigTask {
        @Override public ConfigErrorCode run(TaskContext context) {
            final MakeupConfig editData = context.editData;
            final BeautifierTaskInfo taskInfo = context.taskInfo;
            if (editData.getSmoothed() == null) {
                return ConfigErrorCode.SKIPPED;
            }
            BeautifierEditCenter.getInstance().setSmoothed(editData.getSmoothed(), false, taskInfo);
            return ConfigErrorCode.NONE;
        }
    }

    /**
     * Applies face art from the color ids of the multi-color SKU. Any Throwable from
     * configFaceArt, Errors included, is logged and reported as CONFIG_FACE_ART_ERROR, so no
     * exception from configFaceArt reaches runTasksAsync.
     */
    private final class FaceArtTask extends BaseConfigTask {
        @Override public ConfigErrorCode run(TaskContext context) {
            final MakeupConfig editData = context.editData;
            final BeautifierTaskInfo taskInfo = context.taskInfo;
            if (editData.getMultiColor() == null) {
                return ConfigErrorCode.SKIPPED;
            }
            final List<String> maskPatternIds = editData.getMultiColor().getColorIds();
            try {
                final boolean success = configFaceArt(maskPatternIds, false, taskInfo);
                if (!success) {
                    return ConfigErrorCode.CONFIG_FACE_ART_ERROR;
                }
            } catch (Throwable th) {
                Log.logException("FacePaintFeature", maskPatternIds.toString(), th);
                return ConfigErrorCode.CONFIG_FACE_ART_ERROR;
            }
            return ConfigErrorCode.NONE;
        }
    }

    /**
     * Reads the fallback multi-color SKU. Unlike FaceArtTask, it catches nothing, so a runtime
     * exception here fails the future through runTasksAsync instead of producing
     * CONFIG_FACE_WIDGET_ERROR.
     */
    private final class FaceWidgetTask extends BaseConfigTask {
        @Override public ConfigErrorCode run(TaskContext context) {
            MakeupConfig editData = context.editData;
            BeautifierTaskInfo taskInfo = context.taskInfo;
            MakeupConfig.MultiColorSku data = editData.getFallbackMultiColor();
            if (data == null) {
                return ConfigErrorCode.SKIPPED;
            }
            if (!configFaceWidgetData(data, taskInfo)) {
                return ConfigErrorCode.CONFIG_FACE_WIDGET_ERROR;
            }
            return ConfigErrorCode.NONE;
        }
    }

    private final class EyeshadowTask extends MaskConfigTask {

        /**
         * Appends one entry to each of the three parallel vectors, so index i of color, intensity
         * and shimmer all describe variant i.
         */
        private void addEyeshadowPoint(
                ColorVector colorVec,
                IntVector intensityVec,
                IntVector shimmerVec,
                UIDataType.TintColor color) {

            ColorValue colorValue = new ColorValue();
            colorValue.setRLevel(color.getRed());
            colorValue.setGLevel(color.getGreen());
            colorValue.setBLevel(color.getBlue());

            colorVec.add(colorValue);
            intensityVec.add(color.getIntensity());
            shimmerVec.add(color.getShimmerIntensity());
        }

        @Override
        public ConfigErrorCode run(TaskContext context) {
            final MakeupConfig editData = context.editData;
            final BeautifierTaskInfo taskInfo = context.taskInfo;
            if (editData.getBasicSku() == null) {
                return ConfigErrorCode.SKIPPED;
            }
            final String patternId = editData.getBasicSku().getPatternId();
            final String patternIndex = editData.getBasicSku().getPaletteId();
            // Pattern id and palette id must both be present and the variant list non-empty. The
            // palette id is only checked, never used.
            if (patternId == null || patternIndex == null || editData.getBasicSku().getVariants().isEmpty()) {
                return ConfigErrorCode.EYESHADOW_SETTING_INVALID;
            }
            if (editData.getBasicSku().getVariants().get(0) == null) {
                return ConfigErrorCode.EYESHADOW_SETTING_INVALID;
            }
            List<UIDataType.Mask> masks = UIDataType.getInstance().getDefaultMasks(patternId);
            if (masks == null || masks.size() < 1) {
                return ConfigErrorCode.EYESHADOW_SETTING_INVALID;
            }
            // Only the first mask supplies eye landmarks: its left, top, right and bottom points
            // become the left, upper, right and lower corners.
            UIPoint eyeLeftHead = new UIPoint();
            eyeLeftHead.setX(masks.get(0).getEyeLeft().x);
            eyeLeftHead.setY(masks.get(0).getEyeLeft().y);
            UIPoint eyeLeftCenter1 = new UIPoint();
            eyeLeftCenter1.setX(masks.get(0).getEyeTop().x);
            eyeLeftCenter1.setY(masks.get(0).getEyeTop().y);
            UIPoint eyeLeftCenter2 = new UIPoint();
            eyeLeftCenter2.setX(masks.get(0).getEyeRight().x);
            eyeLeftCenter2.setY(masks.get(0).getEyeRight().y);
            UIPoint eyeLeftTail = new UIPoint();
            eyeLeftTail.setX(masks.get(0).getEyeBottom().x);
            eyeLeftTail.setY(masks.get(0).getEyeBottom().y);
            UIQuadrangle eyeshadowLeftRect = new UIQuadrangle();
            eyeshadowLeftRect.setLeft(eyeLeftHead);
            eyeshadowLeftRect.setUpper(eyeLeftCenter1);
            eyeshadowLeftRect.setRight(eyeLeftCenter2);
            eyeshadowLeftRect.setLower(eyeLeftTail);
            IntVector eyeShadowSideVec = new IntVector();
            for (int i = 0; i < masks.size(); i++) {
                UIDataType.Mask.EyeShadowSide side = masks.get(i).getEyeShadowSide();
                // Each mask defaults to BOTH; only an explicit LEFT or RIGHT changes it, and the
                // engine gets the ordinal of BeautifierEditCenter.EyeShadowSide. Example: sides
                // [LEFT, null, RIGHT] give the ordinals of LEFT, BOTH and RIGHT.
                int eyeShadowSide = BeautifierEditCenter.EyeShadowSide.BOTH.ordinal();
                if (side == UIDataType.Mask.EyeShadowSide.LEFT) {
                    eyeShadowSide = BeautifierEditCenter.EyeShadowSide.LEFT.ordinal();
                } else if (side == UIDataType.Mask.EyeShadowSide.RIGHT) {
                    eyeShadowSide = BeautifierEditCenter.EyeShadowSide.RIGHT.ordinal();
                }
                eyeShadowSideVec.add(eyeShadowSide);
            }

            IntVector intensityVec = new IntVector();
            ColorVector colorVec = new ColorVector();
            IntVector shimmerVec = new IntVector();
            for (UIDataType.TintColor color : editData.getBasicSku().getVariants()) {
                addEyeshadowPoint(colorVec, intensityVec, shimmerVec, color);
            }

            final List<UIDataType.TattooMask> tattooMasks;
            final boolean bInverseTatoo;

            tattooMasks = UIDataType.getInstance().getTattooMasks(patternId);
            // With exactly one tattoo mask, a one-sided tattoo is also applied to the other side
            // with id 0. With two or more, each tattoo is applied only to the side it names.
            bInverseTatoo = (tattooMasks.size() == 1);
            if (tattooMasks.size() >= 1) {
                for (int i = 0; i < tattooMasks.size(); i++) {
                    UIQuadrangle eyeshadowRect = new UIQuadrangle();
                    UIPoint lineLeft = new UIPoint();
                    lineLeft.setX(tattooMasks.get(i).getEyeLeft().x);
                    lineLeft.setY(tattooMasks.get(i).getEyeLeft().y);
                    UIPoint lineUpper = new UIPoint();
                    lineUpper.setX(tattooMasks.get(i).getEyeTop().x);
                    lineUpper.setY(tattooMasks.get(i).getEyeTop().y);
                    UIPoint lineRight = new UIPoint();
                    lineRight.setX(tattooMasks.get(i).getEyeRight().x);
                    lineRight.setY(tattooMasks.get(i).getEyeRight().y);
                    UIPoint lineLower = new UIPoint();
                    lineLower.setX(tattooMasks.get(i).getEyeBottom().x);
                    lineLower.setY(tattooMasks.get(i).getEyeBottom().y);

                    eyeshadowRect.setLeft(lineLeft);
                    eyeshadowRect.setUpper(lineUpper);
                    eyeshadowRect.setRight(lineRight);
                    eyeshadowRect.setLower(lineLower);

                    int eyeShadowId = tattooMasks.get(i).getOrder();
                    int blendMode = UIDataType.TattooMask.getBlendModeIndex(tattooMasks.get(i).getBlendMode());
                    Bitmap bTatoo = BitmapUtils.decodeFile(tattooMasks.get(i).getSrc());
                    final BeautifierEditCenter bec = BeautifierEditCenter.getInstance();
                    // A tattoo whose side is none of LEFT, RIGHT or BOTH is not applied, but it
                    // still counts in the tattoo total passed to the setter below.
                    if (tattooMasks.get(i).getEyeShadowSide() == UIDataType.TattooMask.TattooEyeShadowSide.LEFT) {
                        bec.setEyeshadowTattooLeft(eyeShadowId, blendMode, bTatoo, eyeshadowRect);
                        if (bInverseTatoo) {
                            bec.setEyeshadowTattooRight(0, blendMode, bTatoo, eyeshadowRect);
                        }
                    } else if (tattooMasks.get(i).getEyeShadowSide() == UIDataType.TattooMask.TattooEyeShadowSide.RIGHT) {
                        bec.setEyeshadowTattooRight(eyeShadowId, blendMode, bTatoo, eyeshadowRect);
                        if (bInverseTatoo) {
                            bec.setEyeshadowTattooLeft(0, blendMode, bTatoo, eyeshadowRect);
                        }
                    } else if (tattooMasks.get(i).getEyeShadowSide() == UIDataType.TattooMask.TattooEyeShadowSide.BOTH) {
                        bec.setEyeshadowTattooBoth(eyeShadowId, blendMode, bTatoo, eyeshadowRect);
                    }
                }
            }

            UIFaceModelCacheVector cache;
            // A cached vector for this pattern skips bitmap decoding. The copy keeps the stored
            // vector separate from the one passed in.
            if (eyeshadowCache.get(patternId) != null) {
                UIFaceModelCacheVector bkCache = copyCache(eyeshadowCache.get(patternId));
                BeautifierEditCenter.getInstance().setEyeshadowWithCache(intensityVec, shimmerVec, colorVec,
                        eyeShadowSideVec, bkCache, eyeshadowLeftRect, false, tattooMasks.size(), taskInfo);
            } else {
                // A mask that fails to decode gives EYESHADOW_SETTING_INVALID, so maskList matches
                // masks and the side vector.
                List<Bitmap> maskList = new ArrayList<>();
                for (int i = 0; i < masks.size(); i++) {
                    Bitmap mask = BitmapUtils.decodeFile(masks.get(i).getSrc());
                    if (mask == null) {
                        return ConfigErrorCode.EYESHADOW_SETTING_INVALID;
                    }
                    maskList.add(mask);
                }

                cache = BeautifierEditCenter.getInstance().setEyeshadow(intensityVec, shimmerVec, colorVec,
                        eyeShadowSideVec, maskList, eyeshadowLeftRect, false, tattooMasks.size(), taskInfo);
                // The setter reports no status of its own, so the edit center's last error is
                // checked. On failure nothing is cached, and a later run decodes again.
                if (BeautifierEditCenter.getInstance().getLastError() != BeautifierEditCenter.BeautifierErrorCode.NONE) {
                    return ConfigErrorCode.DUMP_CACHE_FAILED;
                }
                // Keyed by pattern id only, so later runs with other colors or intensities for the
                // same pattern still reuse this cache.
                eyeshadowCache.put(patternId, cache);
            }

            return ConfigErrorCode.NONE;
        }
    }

    /**
     * Face contour has no cache: every run loads all masks again through loadAlphaBitmap.
     */
    private final class FaceContourTask extends MaskBitmapHelper {
        private void addContourPoint(ColorVector colorVec,
                                     IntVector intensityVec,
                                     IntVector shimmerVec,
                                     UIDataType.TintColor color) {

            ColorValue colorValue = new ColorValue();
            colorValue.setRLevel(color.getRed());
            colorValue.setGLevel(color.getGreen());
            colorValue.setBLevel(color.getBlue());

            colorVec.add(colorValue);
            intensityVec.add(color.getIntensity());
            shimmerVec.add(color.getShimmerIntensity());
        }

        @Override
        public ConfigErrorCode run(TaskContext context) {
            final MakeupConfig editData = context.editData;
            final BeautifierTaskInfo taskInfo = context.taskInfo;
            if (editData.getShadeSku() == null) {
                return ConfigErrorCode.SKIPPED;
            }
            final String patternId = editData.getShadeSku().getPatternId();
            final String patternIndex = editData.getShadeSku().getPaletteId();
            // Same precondition as eyeshadow: pattern id, palette id and at least one variant. A
            // null first variant is rejected just below.
            if (patternId == null || patternIndex == null || editData.getShadeSku().getVariants().isEmpty()) {
                return ConfigErrorCode.FACE_CONTOUR_PATTERN_SETTING_INVALID;
            }
            List<UIDataType.TintColor> maskColors = editData.getShadeSku().getVariants();
            if (maskColors.get(0) == null) {
                return ConfigErrorCode.FACE_CONTOUR_PATTERN_SETTING_INVALID;
            }
            List<UIDataType.Mask> masks = UIDataType.getInstance().getDefaultMasks(patternId);
            if (masks == null || masks.size() < 1) {
                return ConfigErrorCode.FACE_CONTOUR_PATTERN_SETTING_INVALID;
            }

            IntVector intensityVec = new IntVector();
            IntVector shimmerVec = new IntVector();
            ColorVector colorVec = new ColorVector();
            BoolVector isNoColor = new BoolVector();
            // isNoColor gets false for every variant, which keeps it the same length as the color,
            // intensity and shimmer vectors.
            for (UIDataType.TintColor color: editData.getShadeSku().getVariants()) {
                addContourPoint(colorVec, intensityVec, shimmerVec, color);
                isNoColor.add(false);
            }
            IntVector layerTypeVec = new IntVector();
            // Layer type per mask: a CONTOUR position gives CONTOUR, and every other position
            // gives HIGHLIGHT; the ordinal is sent. Example: positions [CONTOUR, LEFT] give
            // [CONTOUR, HIGHLIGHT].
            for (UIDataType.Mask mask : masks) {
                layerTypeVec.add((mask.getPosition() == UIDataType.Mask.Position.CONTOUR
                        ? UIDataType.Mask.FaceContourLayerType.CONTOUR
                        : UIDataType.Mask.FaceContourLayerType.HIGHLIGHT).ordinal());
            }
            List<Bitmap> maskBitmaps = new ArrayList<>();
            List<Point> anchorPoints = new ArrayList<>();
            // Any mask that fails to load fails the whole task, so maskBitmaps and anchorPoints
            // stay index-aligned with masks and layerTypeVec.
            for (int i = 0; i < masks.size(); i++) {
                final Bitmap bitmap = loadAlphaBitmap(masks.get(i).getSrc());
                if (bitmap == null) {
                    return ConfigErrorCode.FACE_CONTOUR_PATTERN_SETTING_INVALID;
                }
                maskBitmaps.add(bitmap);
                anchorPoints.add(masks.get(i).getAnchorLeftTop());
            }
            // The SKU's level is sent as the effect id, and reserved is fixed at false.
            final int dirtyEffectId = editData.getShadeSku().getLevel();
            final boolean reserved = false;
            BeautifierEditCenter.getInstance().setFaceContour(
                    dirtyEffectId,
                    intensityVec, shimmerVec, colorVec, layerTypeVec,
                    maskBitmaps, anchorPoints,
                    reserved, taskInfo,
                    isNoColor);
            return ConfigErrorCode.NONE;
        }
    }

    private final class SkinTonerTask extends MaskConfigTask {
        /**
         * Uses only the first variant's RGB and the SKU strength cast to int; no masks or caches
         * are involved.
         */
        @Override public ConfigErrorCode run(TaskContext context) {
            MakeupConfig editData = context.editData;
            BeautifierTaskInfo taskInfo = context.taskInfo;
            final MakeupConfig.Sku2 basic = editData.getCurrentSku();
            if (basic == null) {
                return ConfigErrorCode.SKIPPED;
            }
            UIDataType.TintColor color = basic.getFirstVariant();
            if (basic.getFirstVariant() == null) {
                return ConfigErrorCode.SKIN_TONER_SETTING_INVALID;
            }
            ColorValue colorValue = new ColorValue();
            colorValue.setRLevel(color.getRed());
            colorValue.setGLevel(color.getGreen());
            colorValue.setBLevel(color.getBlue());
            final int strength = (int) basic.getStrength();
            BeautifierEditCenter.getInstance().setSkinToner(strength, colorValue, false, taskInfo);
            return ConfigErrorCode.NONE;
        }
    }
    
    private final class BlushTask extends MaskConfigTask {
        /**
         * Blush needs a pattern id with at least one default mask and a first variant. That
         * variant's color goes into one ColorValue used for both cheeks.
         */
        @Override public ConfigErrorCode run(TaskContext context) {
            MakeupConfig editData = context.editData;
            BeautifierTaskInfo taskInfo = context.taskInfo;
            final MakeupConfig.Sku2 eyeSku = editData.getSingleColorSku();
            if (eyeSku == null) {
                return ConfigErrorCode.SKIPPED;
            }

            String patternId = eyeSku.getPatternId();
            if (patternId == null) {
                return ConfigErrorCode.BLUSH_SETTING_INVALID;
            }
            List<UIDataType.Mask> masks = UIDataType.getInstance().getDefaultMasks(patternId);
            if (masks == null || masks.size() < 1) {
                return ConfigErrorCode.BLUSH_SETTING_INVALID;
            }
            UIDataType.TintColor color = eyeSku.getFirstVariant();
            if (color == null) {
                return ConfigErrorCode.BLUSH_SETTING_INVALID;
            }
            ColorValue colorValue = new ColorValue();
            colorValue.setRLevel(color.getRed());
            colorValue.setGLevel(color.getGreen());
            colorValue.setBLevel(color.getBlue());

            Pair<String, String> rs;
            // Cache hit: the stored pair of paths is copied and passed as the two path inputs of
            // setBlushWithCache, so no cheek bitmaps are decoded.
            if (blushCache.get(patternId) != null) {
                Pair<String, String> tempCache = copyPair(blushCache.get(patternId));
                BeautifierEditCenter.getInstance().setBlushWithCache((int) eyeSku.getStrength(), colorValue,
                        tempCache.first, tempCache.second,
                        patternId, true,
                        false, taskInfo);
            } else {
                Bitmap leftCheek = null;
                Bitmap rightCheek = null;

                // Every mask is decoded. The last decoded mask at LEFT becomes the left cheek and
                // the last at RIGHT the right cheek; other positions are ignored. Both cheeks are
                // required, otherwise BLUSH_MASK_INVALID.
                for (int i = 0; i < masks.size(); i++) {
                    Bitmap blushMask = BitmapUtils.decodeFile(masks.get(i).getSrc());
                    if (blushMask != null) {
                        if (masks.get(i).getPosition() == UIDataType.Mask.Position.LEFT) {
                            leftCheek = blushMask;
                        }
                        if (masks.get(i).getPosition() == UIDataType.Mask.Position.RIGHT) {
                            rightCheek = blushMask;
                        }
                    }
                }
                if (leftCheek == null || rightCheek == null) {
                    return ConfigErrorCode.BLUSH_MASK_INVALID;
                }
                // The returned pair is cached under the pattern id only after the last error check
                // passes.
                rs = BeautifierEditCenter.getInstance().setBlush((int) eyeSku.getStrength(), colorValue,
                        leftCheek, rightCheek, patternId, true, false, taskInfo);
                if (BeautifierEditCenter.getInstance().getLastError() != BeautifierEditCenter.BeautifierErrorCode.NONE) {
                    return ConfigErrorCode.DUMP_CACHE_FAILED;
                }
                blushCache.put(patternId, rs);
            }
            return ConfigErrorCode.NONE;
        }
    }

    private final class EyebrowTask extends MaskConfigTask {
        @Override
        public ConfigErrorCode run(final TaskContext context) {
            final MakeupConfig editData = context.editData;
            final BeautifierTaskInfo taskInfo = context.taskInfo;
            final MakeupConfig.StrengthSku strengthSku = editData.getStrengthSku();
            if (strengthSku == null) {
                return ConfigErrorCode.SKIPPED;
            }

            String patternId = strengthSku.getPatternId();
            if (patternId == null) {
                return ConfigErrorCode.EYEBROW_SETTING_INVALID;
            }
            List<UIDataType.Mask> masks = UIDataType.getInstance().getDefaultMasks(patternId);
            if (masks == null || masks.size() < 1) {
                return ConfigErrorCode.EYEBROW_SETTING_INVALID;
            }
            if (strengthSku.getFirstVariant() == null) {
                return ConfigErrorCode.EYEBROW_SETTING_INVALID;
            }

            ColorValue colorValue = new ColorValue();
            colorValue.setRLevel(strengthSku.getFirstVariant().getRed());
            colorValue.setGLevel(strengthSku.getFirstVariant().getGreen());
            colorValue.setBLevel(strengthSku.getFirstVariant().getBlue());
            // Each curve's start, middle and end come from the head, top and tail points of the
            // first mask; later masks add no landmarks.
            UICurvePoints browLeft = new UICurvePoints();
            UIPoint eyeLeftHead1 = new UIPoint();
            eyeLeftHead1.setX(masks.get(0).getBrowHead().x);
            eyeLeftHead1.setY(masks.get(0).getBrowHead().y);
            UIPoint eyeLeftHead2 = new UIPoint();
            eyeLeftHead2.setX(masks.get(0).getBrowTop().x);
            eyeLeftHead2.setY(masks.get(0).getBrowTop().y);
            UIPoint eyeLeftTop2 = new UIPoint();
            eyeLeftTop2.setX(masks.get(0).getBrowTail().x);
            eyeLeftTop2.setY(masks.get(0).getBrowTail().y);
            browLeft.setStart(eyeLeftHead1);
            browLeft.setMiddle(eyeLeftHead2);
            browLeft.setEnd(eyeLeftTop2);
            UICurvePoints baseLeft = new UICurvePoints();
            UIPoint eyeLeftHead3 = new UIPoint();
            eyeLeftHead3.setX(masks.get(0).getBasicBrowHead().x);
            eyeLeftHead3.setY(masks.get(0).getBasicBrowHead().y);
            UIPoint eyeLeftCenter = new UIPoint();
            eyeLeftCenter.setX(masks.get(0).getBasicBrowTop().x);
            eyeLeftCenter.setY(masks.get(0).getBasicBrowTop().y);
            UIPoint eyeLeftTail = new UIPoint();
            eyeLeftTail.setX(masks.get(0).getBasicBrowTail().x);
            eyeLeftTail.setY(masks.get(0).getBasicBrowTail().y);
            baseLeft.setStart(eyeLeftHead3);
            baseLeft.setMiddle(eyeLeftCenter);
            baseLeft.setEnd(eyeLeftTail);
            UICurvePoints eyeLeft = new UICurvePoints();
            UIPoint eyeLeftHead4 = new UIPoint();
            eyeLeftHead4.setX(masks.get(0).getBasicEyeHead().x);
            eyeLeftHead4.setY(masks.get(0).getBasicEyeHead().y);
            UIPoint eyeLeftCenter2 = new UIPoint();
            eyeLeftCenter2.setX(masks.get(0).getBasicEyeTop().x);
            eyeLeftCenter2.setY(masks.get(0).getBasicEyeTop().y);
            UIPoint eyeLeftTail2 = new UIPoint();
            eyeLeftTail2.setX(masks.get(0).getBasicEyeTail().x);
            eyeLeftTail2.setY(masks.get(0).getBasicEyeTail().y);
            eyeLeft.setStart(eyeLeftHead4);
            eyeLeft.setMiddle(eyeLeftCenter2);
            eyeLeft.setEnd(eyeLeftTail2);

            final List<UIDataType.TattooMask> tattooMasks;

            tattooMasks = UIDataType.getInstance().getTattooMasks(patternId);
            if (tattooMasks != null && tattooMasks.size() >= 1) {
                for (int i = 0; i < tattooMasks.size(); i++) {
                    // The eyebrow tattoo area sets only the left, upper and right corners, taken
                    // from the tattoo's brow head, top and tail.
                    UIQuadrangle eyeshadowRect = new UIQuadrangle();
                    UIPoint lineLeft = new UIPoint();
                    lineLeft.setX(tattooMasks.get(i).getBrowHead().x);
                    lineLeft.setY(tattooMasks.get(i).getBrowHead().y);
                    UIPoint lineUpper = new UIPoint();
                    lineUpper.setX(tattooMasks.get(i).getBrowTop().x);
                    lineUpper.setY(tattooMasks.get(i).getBrowTop().y);
                    UIPoint lineRight = new UIPoint();
                    lineRight.setX(tattooMasks.get(i).getBrowTail().x);
                    lineRight.setY(tattooMasks.get(i).getBrowTail().y);

                    eyeshadowRect.setLeft(lineLeft);
                    eyeshadowRect.setUpper(lineUpper);
                    eyeshadowRect.setRight(lineRight);

                    int eyeShadowId = tattooMasks.get(i).getOrder();
                    int blendMode = UIDataType.TattooMask.getBlendModeIndex(tattooMasks.get(i).getBlendMode());
                    Bitmap bTatoo = BitmapUtils.decodeFile(tattooMasks.get(i).getSrc());
                    final BeautifierEditCenter bec = BeautifierEditCenter.getInstance();
                    if (tattooMasks.get(i).getEyeShadowSide() == UIDataType.TattooMask.TattooEyeShadowSide.LEFT) {
                        bec.setEyebrowTattooLeft(eyeShadowId, blendMode, bTatoo, eyeshadowRect);
                    } else if (tattooMasks.get(i).getEyeShadowSide() == UIDataType.TattooMask.TattooEyeShadowSide.RIGHT) {
                        bec.setEyebrowTattooRight(eyeShadowId, blendMode, bTatoo, eyeshadowRect);
                    } else if (tattooMasks.get(i).getEyeShadowSide() == UIDataType.TattooMask.TattooEyeShadowSide.BOTH) {
                        bec.setEyebrowTattooBoth(eyeShadowId, blendMode, bTatoo, eyeshadowRect);
                    }
                }
            }

            // The pattern supplies the default mode, turned into a UIEyebrowMode by getUiMode.
            final UIDataType.Pattern2 pattern = UIDataType.getInstance().getPattern(patternId);
            if (pattern == null) {
                return ConfigErrorCode.EYEBROW_SETTING_INVALID;
            }
            UIEyebrowMode eyebrowMode =
                    pattern.getEyebrowMode().getUiMode();

            String brushId = editData.getLabel();
            // The pattern's mode is replaced only when the label is set, the helper is loaded and
            // the helper has a looks feature for that label. In that case the pattern id
            // "Eyebrow_general" forces EYEBROW_ORIGINAL_MODE, and any other id takes the helper's
            // mode for the label.
            if (brushId != null
                    && EyebrowHelper.INSTANCE.isLoaded()
                    && EyebrowHelper.INSTANCE.hasLooksFeature(brushId)) {
                if ("Eyebrow_general".equals(patternId)) {
                    eyebrowMode = UIEyebrowMode.EYEBROW_ORIGINAL_MODE;
                } else {
                    eyebrowMode = EyebrowHelper.INSTANCE.getEyebrowMode(brushId);
                }
            }

            // Both paths pass the label as the brush id, together with the tattoo mask count.
            if (eyebrowCache.get(patternId) != null) {
                Pair<String, String> tempCache = copyPair(eyebrowCache.get(patternId));
                BeautifierEditCenter.getInstance().setEyebrowWithCache(
                        (int) strengthSku.getStrength(),
                        (int) strengthSku.getStrengthValue(),
                        colorValue, tempCache.first, tempCache.second,
                        browLeft, baseLeft, eyeLeft,
                        patternId, false, eyebrowMode,
                        false, brushId, tattooMasks.size(), taskInfo);
            } else {
                Bitmap mask = null;
                Bitmap shape = null;
                for (int i = 0; i < masks.size(); i++) {
                    String maskName = masks.get(i).getSrc();
                    shape = BitmapUtils.decodeFile(masks.get(i).getShapeSrc());
                    mask = BitmapUtils.decodeFile(maskName);
                }
                Pair<String, String> rs = BeautifierEditCenter.getInstance().setEyebrow(
                        (int) strengthSku.getStrength(),
                        (int) strengthSku.getStrengthValue(),
                        colorValue, shape, mask,
                        browLeft, baseLeft, eyeLeft,
                        patternId, false, eyebrowMode,
                        false,
                        brushId, tattooMasks.size(), taskInfo);
                if (BeautifierEditCenter.getInstance().getLastError() != BeautifierEditCenter.BeautifierErrorCode.NONE) {
                    return ConfigErrorCode.DUMP_CACHE_FAILED;
                }
                // Only a non-null pair is cached, so a null result leaves the pattern uncached and
                // the next run decodes again.
                if (rs != null) {
                    eyebrowCache.put(patternId, rs);
                }
            }
            return ConfigErrorCode.NONE;
        }
    }

    private final class WigTask extends MaskConfigTask {
        @Override
        public ConfigErrorCode run(TaskContext context) {
            final MakeupConfig editData = context.editData;
            final BeautifierTaskInfo taskInfo = context.taskInfo;
            final MakeupConfig.ProductSku productSku = editData.getProductSku();
            if (productSku == null) {
                return ConfigErrorCode.SKIPPED;
            }
            final String patternId = productSku.getPatternId();
            if (patternId == null) {
                return ConfigErrorCode.WIG_SETTING_INVALID;
            }
            List<UIDataType.Mask> masks = UIDataType.getInstance().getDefaultMasks(patternId);
            if (masks == null || masks.size() < 1) {
                return ConfigErrorCode.WIG_SETTING_INVALID;
            }
            if (productSku.getFirstVariant() == null) {
                return ConfigErrorCode.WIG_SETTING_INVALID;
            }
            final boolean alpha = true;
            // Mirroring is on for every pattern except "default_original_wig", matched regardless
            // of case, so "Default_Original_Wig" also turns it off.
            final boolean mirror = !patternId.equalsIgnoreCase("default_original_wig");
            final boolean bReverseWig = true;

            UIWigColor hsv = new UIWigColor();

            int[] colors = productSku.getFirstVariant().getEngineColors();
            // Exactly 8 engine colors are required. Any other count, or null, fails the task
            // before the wig name is set.
            if (colors == null || 8 != colors.length) {
                return ConfigErrorCode.WIG_SETTING_INVALID;
            }
            hsv.setEngineColor0(colors[0]);
            hsv.setEngineColor1(colors[1]);
            hsv.setEngineColor2(colors[2]);
            hsv.setEngineColor3(colors[3]);
            hsv.setEngineColor4(colors[4]);
            hsv.setEngineColor5(colors[5]);
            hsv.setEngineColor6(colors[6]);
            hsv.setEngineColor7(colors[7]);

            // The SKU's enabled flag drives sharpening, and its flagged value becomes the inverse
            // tattoo flag.
            final boolean sharpen = productSku.getEnabled();
            final int strength = (int) productSku.getStrength();
            final boolean bInverseTatoo = productSku.getFlagged();

            WigDataHolder wigDataHolder = new WigDataHolder(patternId, productSku.getModelName(), productSku.getModel());
            // The name is set on VenusHelper before any engine call, and stays set even if the
            // mask check below fails.
            VenusHelper.getInstance().setWigName(wigDataHolder.getName());
            // Copies the SKU's model when there is one and otherwise uses a default transform, so
            // the SKU's own transform object is not what the engine receives.
            final UITransform tf = (wigDataHolder.dataSource == null) ? new UITransform() : new UITransform(wigDataHolder.dataSource);

            // Both values come from the first mask only: an intensity of -1 becomes 40, and
            // invalid corners take their fixed fallbacks.
            final int blendAlpha = getMaskIntensity(masks.get(0));
            Shape wigPoints = buildMaskPoints(masks.get(0));
            final boolean bTabletMode = false;

            UIFaceModelCacheVector cache;
            if (wigCache.get(patternId) != null) {
                UIFaceModelCacheVector bkCache = copyCache(wigCache.get(patternId));
                BeautifierEditCenter.getInstance().setWigWithCache(
                        mirror, alpha, sharpen, bReverseWig, bInverseTatoo,
                        tf, hsv, bkCache, strength, blendAlpha,
                        wigPoints, bTabletMode, taskInfo);
            } else {
                List<Bitmap> maskList = new ArrayList<>();
                Bitmap mask = null;
                // Every mask is decoded and the last one that decodes is kept, so the engine gets
                // a single-element list. If none decodes, the result is WIG_MASK_INVALID.
                for (int i = 0; i < masks.size(); i++) {
                    Bitmap wigMask = BitmapUtils.decodeFile(masks.get(i).getSrc());
                    if (wigMask != null) {
                        mask = wigMask;
                    }
                }
                if (mask == null) {
                    return ConfigErrorCode.WIG_MASK_INVALID;
                }
                maskList.add(mask);

                cache = BeautifierEditCenter.getInstance().setWig(
                        mirror, alpha, sharpen, bReverseWig, bInverseTatoo,
                        tf, hsv, maskList, strength, blendAlpha,
                        wigPoints, bTabletMode, taskInfo);

                if (BeautifierEditCenter.getInstance().getLastError() != BeautifierEditCenter.BeautifierErrorCode.NONE) {
                    return ConfigErrorCode.DUMP_CACHE_FAILED;
                }
                // Cached only after the last error check passes, keyed by pattern id alone, as
                // with the other mask caches.
                wigCache.put(patternId, cache);
            }

            return ConfigErrorCode.NONE;
        }
    }

    private final class HairDyeTask extends MaskConfigTask {

        /**
         * Fills one entry in each vector: the first variant's RGB, the SKU strength and its dye
         * strength, each strength cast to int.
         */
        private void fillHairDye(
                final MakeupConfig.HairDyeSku hairDye,
                final IntVector alpha,
                final IntVector shimmer,
                final ColorVector colors) {

            final UIDataType.TintColor dye = hairDye.getFirstVariant();
            colors.add(new ColorValue(dye.getRed(), dye.getGreen(), dye.getBlue()));
            alpha.add((int) hairDye.getStrength());
            shimmer.add((int) hairDye.getDyeStrength());
        }

        @Override
        public ConfigErrorCode run(TaskContext context) {
            final MakeupConfig editData = context.editData;
            final BeautifierTaskInfo taskInfo = context.taskInfo;

            MakeupConfig.HairDyeSku hairDye = editData.getHairDye();
            if (hairDye == null) {
                return ConfigErrorCode.SKIPPED;
            }
            UIDataType.TintColor dye = hairDye.getFirstVariant();
            if (dye == null) {
                return ConfigErrorCode.HAIRDYE_SETTING_INVALID;
            }

            final IntVector alpha = new IntVector();
            final IntVector shimmer = new IntVector();
            final ColorVector colors = new ColorVector();
            fillHairDye(hairDye, alpha, shimmer, colors);

            final UIHairDyeMode hairDyeMode = dye.getHairDyeMode();
            final boolean bInverseTatoo = false;
            BeautifierEditCenter.getInstance().setHairDye(
                    alpha,
                    shimmer,
                    colors,
                    hairDyeMode,
                    bInverseTatoo,
                    taskInfo);
            return ConfigErrorCode.NONE;
        }
    }

    private final class DoubleEyelidTask extends MaskConfigTask {
        /**
         * Double eyelid uses the single-color SKU, the first variant's RGB, the first mask's eye
         * landmarks and the first mask's bitmap. It has no cache, but the last error is still
         * checked.
         */
        @Override public ConfigErrorCode run(TaskContext context) {
            final MakeupConfig editData = context.editData;
            final BeautifierTaskInfo taskInfo = context.taskInfo;
            final MakeupConfig.Sku2 eyeSku = editData.getSingleColorSku();
            if (eyeSku == null) {
                return ConfigErrorCode.SKIPPED;
            }
            final String patternId = eyeSku.getPatternId();
            // TextUtils.isEmpty rejects both null and an empty id, which is stricter than the
            // plain null checks in the other tasks.
            if (TextUtils.isEmpty(patternId)) {
                return ConfigErrorCode.DOUBLE_EYELID_SETTING_INVALID;
            }
            if (eyeSku.getFirstVariant() == null) {
                return ConfigErrorCode.DOUBLE_EYELID_SETTING_INVALID;
            }
            UIDataType.Pattern2 pattern = UIDataType.getInstance().getPattern(patternId);
            if (pattern == null) {
                return ConfigErrorCode.DOUBLE_EYELID_SETTING_INVALID;
            }
            ColorValue colorValue = new ColorValue();
            colorValue.setRLevel(editData.getSingleColorSku().getFirstVariant().getRed());
            colorValue.setGLevel(editData.getSingleColorSku().getFirstVariant().getGreen());
            colorValue.setBLevel(editData.getSingleColorSku().getFirstVariant().getBlue());

            List<UIDataType.Mask> masks = UIDataType.getInstance().getDefaultMasks(patternId);
            if (masks == null || masks.size() < 1) {
                return ConfigErrorCode.DOUBLE_EYELID_SETTING_INVALID;
            }

            UIQuadrangle eyeLeftRect = new UIQuadrangle();

            UIPoint eyeRightHead = new UIPoint();
            eyeRightHead.setX(masks.get(0).getEyeLeft().x);
            eyeRightHead.setY(masks.get(0).getEyeLeft().y);
            UIPoint eyeRightCenter1 = new UIPoint();
            eyeRightCenter1.setX(masks.get(0).getEyeTop().x);
            eyeRightCenter1.setY(masks.get(0).getEyeTop().y);
            UIPoint eyeRightCenter2 = new UIPoint();
            eyeRightCenter2.setX(masks.get(0).getEyeRight().x);
            eyeRightCenter2.setY(masks.get(0).getEyeRight().y);
            UIPoint eyeRightTail = new UIPoint();
            eyeRightTail.setX(masks.get(0).getEyeBottom().x);
            eyeRightTail.setY(masks.get(0).getEyeBottom().y);

            eyeLeftRect.setLeft(eyeRightHead);
            eyeLeftRect.setUpper(eyeRightCenter1);
            eyeLeftRect.setRight(eyeRightCenter2);
            eyeLeftRect.setLower(eyeRightTail);
            // Only the first mask is decoded; a failure there gives DOUBLE_EYELID_MASK_INVALID
            // rather than the setting error.
            Bitmap mask = BitmapUtils.decodeFile(masks.get(0).getSrc());
            if (mask == null) {
                return ConfigErrorCode.DOUBLE_EYELID_MASK_INVALID;
            }
            BeautifierEditCenter.getInstance().setDoubleEyelid(
                    (int) eyeSku.getStrength(),
                    colorValue, mask, eyeLeftRect,
                    false, taskInfo);
            if (BeautifierEditCenter.getInstance().getLastError() != BeautifierEditCenter.BeautifierErrorCode.NONE) {
                return ConfigErrorCode.DUMP_CACHE_FAILED;
            }
            return ConfigErrorCode.NONE;
        }
    }

    private final class LipstickTask extends MaskConfigTask {
        @Override
        public ConfigErrorCode run(TaskContext context) {
            MakeupConfig editData = context.editData;
            BeautifierTaskInfo taskInfo = context.taskInfo;
            final MakeupConfig.Sku2 browSku = editData.getBrowSku();
            if (browSku == null) {
                return ConfigErrorCode.SKIPPED;
            }

            String patternId = browSku.getPatternId();
            if (patternId == null) {
                return ConfigErrorCode.LIPSTICK_SETTING_INVALID;
            }
            final UIDataType.Pattern2 pattern = UIDataType.getInstance().getPattern(patternId);
            if (pattern == null) {
                return ConfigErrorCode.LIPSTICK_SETTING_INVALID;
            }

            // The palette id is required even for the one-color case, where only the two-color
            // branch may use it.
            if (browSku.getPaletteId() == null) {
                return ConfigErrorCode.LIPSTICK_SETTING_INVALID;
            }

            List<UIDataType.TintColor> lipColor = browSku.getVariants();

            if (pattern.getLipstickProfile() == null) {
                return ConfigErrorCode.LIPSTICK_SETTING_INVALID;
            }
            final BeautifierEditCenter.LipstickType lipstickType;
            // Profile types map one to one onto BeautifierEditCenter.LipstickType, and any other
            // type fails with LIPSTICK_SETTING_INVALID. Example: GLOSS maps to LipstickType.GLOSS.
            if (pattern.getLipstickProfile().getType() == UIDataType.LipstickProfile.LipstickType.BRIGHT) {
                lipstickType = BeautifierEditCenter.LipstickType.BRIGHT;
            } else if (pattern.getLipstickProfile().getType() == UIDataType.LipstickProfile.LipstickType.THICK) {
                lipstickType = BeautifierEditCenter.LipstickType.THICK;
            } else if (pattern.getLipstickProfile().getType() == UIDataType.LipstickProfile.LipstickType.GLOSS) {
                lipstickType = BeautifierEditCenter.LipstickType.GLOSS;
            } else if (pattern.getLipstickProfile().getType() == UIDataType.LipstickProfile.LipstickType.CHERRY) {
                lipstickType = BeautifierEditCenter.LipstickType.CHERRY;
            } else {
                return ConfigErrorCode.LIPSTICK_SETTING_INVALID;
            }

            // With one variant, its color, level max and level default are sent, with the SKU
            // strength cast to int as the overall intensity.
            if (lipColor.size() == 1) {
                final int allIntensity = (int) browSku.getStrength();
                final boolean bInverseTatoo = false;
                BeautifierEditCenter.getInstance().setLipstick(
                        allIntensity,
                        shouldMirror(), lipstickType,
                        lipColor.get(0).getColor(),
                        lipColor.get(0).getLevelMax(), lipColor.get(0).getLevelDefault(),
                        bInverseTatoo, taskInfo);
            } else if (lipColor.size() == 2) {
                final int allIntensity = (int) browSku.getStrength();
                // The shade is looked up by style id first. A missing shade, or one with no name,
                // falls back to the palette id lookup, and the task fails only when both give
                // nothing.
                UIDataType.LipstickShade lipstickShade = FuncamDataStore.getLipstickShade(browSku.getStyleId());
                if (lipstickShade == null || lipstickShade.getName() == null) {
                    lipstickShade = FuncamDataStore.getLipstickShadeByPalette(browSku.getPaletteId());
                }
                if (lipstickShade == null) {
                    return ConfigErrorCode.LIPSTICK_SETTING_INVALID;
                }
                // Variant 0 supplies the main color and levels, and variant 1 the trim color and
                // levels. The color and trim intensities come from the shade's defaults, not from
                // the SKU.
                final int mainLipColor = lipColor.get(0).getColor();
                final int secondLipColor = lipColor.get(1).getColor();
                final int colorIntensity = lipstickShade.getDefaultColorIntensity();
                final int trimIntensity = lipstickShade.getDefaultTrimIntensity();
                final int levelMax = lipColor.get(0).getLevelMax();
                final int trimLevelMax = lipColor.get(1).getLevelMax();
                final int levelDefault = lipColor.get(0).getLevelDefault();
                final int trimLevelDefault = lipColor.get(1).getLevelDefault();
                final boolean bInverseTatoo = false;
                BeautifierEditCenter.getInstance().setTwoColorLipstick(
                        allIntensity,
                        colorIntensity, trimIntensity,
                        shouldMirror(), lipstickType,
                        mainLipColor, secondLipColor,
                        levelMax, trimLevelMax,
                        levelDefault, trimLevelDefault,
                        bInverseTatoo, taskInfo);
            }
            return ConfigErrorCode.NONE;
        }
    }

    private final class EyeContactTask extends MaskConfigTask {
        @Override
        public ConfigErrorCode run(final TaskContext context) {
            final MakeupConfig editData = context.editData;
            final BeautifierTaskInfo taskInfo = context.taskInfo;
            if (editData.getSizeSku() == null) {
                return ConfigErrorCode.SKIPPED;
            }
            String patternId = editData.getSizeSku().getPatternId();
            if (patternId == null) {
                return ConfigErrorCode.EYECONTACT_SETTING_INVALID;
            }
            final List<UIDataType.Mask> masks = UIDataType.getInstance().getDefaultMasks(patternId);
            if (masks == null || masks.size() < 1) {
                return ConfigErrorCode.EYECONTACT_SETTING_INVALID;
            }
            final List<UIDataType.TintColor> sizeEffectColors = editData.getSizeSku().getVariants();
            // There must be at least as many variants as masks, and extra variants are ignored.
            // Example: 2 masks with 3 variants use variants 0 and 1, while 2 masks with 1 variant
            // fail.
            if (sizeEffectColors == null || sizeEffectColors.size() < masks.size()) {
                return ConfigErrorCode.EYECONTACT_SETTING_INVALID;
            }

            final ColorVector vec = new ColorVector();
            for (int i = 0; i < masks.size(); i++) {
                vec.add(new ColorValue(sizeEffectColors.get(i).getRed(), sizeEffectColors.get(i).getGreen(),
                        sizeEffectColors.get(i).getBlue()));
            }

            int irisRadius;
            final MakeupConfig.SizeSku sizeSku = editData.getSizeSku();
            // Any Throwable from getIrisRadius is wrapped with the task start time and the current
            // image id for the log, and ends the task with EYECONTACT_SETTING_INVALID.
            try {
                irisRadius = getIrisRadius();
            } catch (final Throwable e) {
                Throwable th = new Throwable("getDetectedIrisRadius() image(last, current)=(" +
                        context.taskInfo.startTime + ", " + StatusManager.getInstance().getCurrentImageId() + ")", e);
                Log.logException("Stylist", "EyeColorFeature", th);
                return ConfigErrorCode.EYECONTACT_SETTING_INVALID;
            }

            Pair<String, List<String>> resultPair;

            if (eyeContactCache.get(patternId) != null) {
                // Cache hit: the path and the shared path list are handed to
                // setEyeContactWithCache together with the fresh iris radius and colors.
                Pair<String, List<String>> tempCache = copyListPair(eyeContactCache.get(patternId));
                BeautifierEditCenter.getInstance().setEyeContactWithCache(
                        (int) sizeSku.getStrength(),
                        sizeSku.getSizeStrength(),
                        irisRadius, vec,
                        tempCache.first, tempCache.second,
                        false, taskInfo);
            } else {
                List<Bitmap> maskList = new ArrayList<>();
                Bitmap shape = null;
                for (int i = 0; i < masks.size(); i++) {
                    // The shape comes only from the first mask's image source. Every mask's own
                    // source is decoded into maskList, in mask order.
                    if (i == 0) {
                        shape = BitmapUtils.decodeFile(masks.get(i).getImageSrc());
                    }
                    Bitmap mask = BitmapUtils.decodeFile(masks.get(i).getSrc());
                    maskList.add(mask);
                }
                resultPair = BeautifierEditCenter.getInstance().setEyeContact(
                        (int) sizeSku.getStrength(),
                        sizeSku.getSizeStrength(),
                        irisRadius, vec,
                        shape, maskList, patternId, false, taskInfo);
                if (BeautifierEditCenter.getInstance().getLastError() != BeautifierEditCenter.BeautifierErrorCode.NONE) {
                    return ConfigErrorCode.DUMP_CACHE_FAILED;
                }
                // Cached under the pattern id only once the last error check has passed.
                eyeContactCache.put(patternId, resultPair);
            }
            return ConfigErrorCode.NONE;
        }
    }

    private final class EyelineTask extends MaskConfigTask {
        @Override
        public ConfigErrorCode run(TaskContext context) {
            final MakeupConfig editData = context.editData;
            final BeautifierTaskInfo taskInfo = context.taskInfo;
            final MakeupConfig.Sku2 eyelineSku = editData.getLipSku();
            if (eyelineSku == null) {
                return ConfigErrorCode.SKIPPED;
            }

            String patternId = eyelineSku.getPatternId();
            if (patternId == null) {
                return ConfigErrorCode.EYELINE_SETTING_INVALID;
            }
            List<UIDataType.Mask> masks = UIDataType.getInstance().getDefaultMasks(patternId);
            if (masks == null || masks.size() < 1) {
                return ConfigErrorCode.EYELINE_SETTING_INVALID;
            }
            // keepDrawing is false on both the cached and the fresh path.
            final boolean keepDrawing = false;
            if (eyelineSku.getFirstVariant() == null) {
                return ConfigErrorCode.EYELINE_SETTING_INVALID;
            }

            ColorValue colorValue = new ColorValue();
            colorValue.setRLevel(eyelineSku.getFirstVariant().getRed());
            colorValue.setGLevel(eyelineSku.getFirstVariant().getGreen());
            colorValue.setBLevel(eyelineSku.getFirstVariant().getBlue());

            final UIQuadrangle eyelineRect = new UIQuadrangle();

            UIPoint eyelineHead = new UIPoint();
            eyelineHead.setX(masks.get(0).getEyeLeft().x);
            eyelineHead.setY(masks.get(0).getEyeLeft().y);
            UIPoint eyelineCenter1 = new UIPoint();
            eyelineCenter1.setX(masks.get(0).getEyeTop().x);
            eyelineCenter1.setY(masks.get(0).getEyeTop().y);
            UIPoint eyelineCenter2 = new UIPoint();
            eyelineCenter2.setX(masks.get(0).getEyeRight().x);
            eyelineCenter2.setY(masks.get(0).getEyeRight().y);
            UIPoint eyelineTale = new UIPoint();
            eyelineTale.setX(masks.get(0).getEyeBottom().x);
            eyelineTale.setY(masks.get(0).getEyeBottom().y);

            eyelineRect.setLeft(eyelineHead);
            eyelineRect.setUpper(eyelineCenter1);
            eyelineRect.setRight(eyelineCenter2);
            eyelineRect.setLower(eyelineTale);

            final List<UIDataType.TattooMask> tattooMasks;

            tattooMasks = UIDataType.getInstance().getTattooMasks(patternId);
            if (tattooMasks != null && tattooMasks.size() >= 1) {
                for (int i = 0; i < tattooMasks.size(); i++) {
                    UIQuadrangle eyelineTatooRect = new UIQuadrangle();
                    UIPoint lineLeft = new UIPoint();
                    lineLeft.setX(tattooMasks.get(i).getEyeLeft().x);
                    lineLeft.setY(tattooMasks.get(i).getEyeLeft().y);
                    UIPoint lineUpper = new UIPoint();
                    lineUpper.setX(tattooMasks.get(i).getEyeTop().x);
                    lineUpper.setY(tattooMasks.get(i).getEyeTop().y);
                    UIPoint lineRight = new UIPoint();
                    lineRight.setX(tattooMasks.get(i).getEyeRight().x);
                    lineRight.setY(tattooMasks.get(i).getEyeRight().y);
                    UIPoint lineLower = new UIPoint();
                    lineLower.setX(tattooMasks.get(i).getEyeBottom().x);
                    lineLower.setY(tattooMasks.get(i).getEyeBottom().y);

                    eyelineTatooRect.setLeft(lineLeft);
                    eyelineTatooRect.setUpper(lineUpper);
                    eyelineTatooRect.setRight(lineRight);
                    eyelineTatooRect.setLower(lineLower);

                    int eyeLinerId = tattooMasks.get(i).getOrder();
                    int blendMode = UIDataType.TattooMask.getBlendModeIndex(tattooMasks.get(i).getBlendMode());
                    Bitmap bTatoo = BitmapUtils.decodeFile(tattooMasks.get(i).getSrc());
                    // Unlike eyeshadow, a single tattoo is applied only to its own side, and sides
                    // other than LEFT, RIGHT or BOTH are not applied.
                    if (tattooMasks.get(i).getEyeShadowSide() == UIDataType.TattooMask.TattooEyeShadowSide.LEFT) {
                        BeautifierEditCenter.getInstance().setEyelinerTattooLeft(eyeLinerId, blendMode, bTatoo, eyelineTatooRect);
                    } else if (tattooMasks.get(i).getEyeShadowSide() == UIDataType.TattooMask.TattooEyeShadowSide.RIGHT) {
                        BeautifierEditCenter.getInstance().setEyelinerTattooRight(eyeLinerId, blendMode, bTatoo, eyelineTatooRect);
                    } else if (tattooMasks.get(i).getEyeShadowSide() == UIDataType.TattooMask.TattooEyeShadowSide.BOTH) {
                        BeautifierEditCenter.getInstance().setEyelinerTattooBoth(eyeLinerId, blendMode, bTatoo, eyelineTatooRect);
                    }
                }
            }

            if (eyelineCache.get(patternId) != null) {
                UIFaceModelCacheVector bkCache = copyCache(eyelineCache.get(patternId));
                BeautifierEditCenter.getInstance().setEyelinerWithCache(
                        (int) eyelineSku.getStrength(),
                        colorValue, bkCache,
                        eyelineRect, keepDrawing,
                        tattooMasks.size(), taskInfo);
            } else {
                List<Bitmap> maskList = new ArrayList<>();
                Bitmap upperMask = null;
                Bitmap lowerMask = null;
                // Positions UPPER and NONE both fill the upper slot and LOWER fills the lower
                // slot, with later masks replacing earlier ones. The list holds upper first, then
                // lower, skipping an empty slot. Example: masks at NONE and LOWER give [NONE mask,
                // LOWER mask], and a single LOWER mask gives a one-element list.
                for (int i = 0; i < masks.size(); i++) {
                    Bitmap mask = BitmapUtils.decodeFile(masks.get(i).getSrc());
                    if (mask != null) {
                        if (masks.get(i).getPosition() == UIDataType.Mask.Position.UPPER || masks.get(i).getPosition() == UIDataType.Mask.Position.NONE) {
                            upperMask = mask;
                        }
                        if (masks.get(i).getPosition() == UIDataType.Mask.Position.LOWER) {
                            lowerMask = mask;
                        }
                    }
                }
                if (upperMask == null && lowerMask == null) {
                    return ConfigErrorCode.EYELINE_MASK_INVALID;
                }
                if (upperMask != null) {
                    maskList.add(upperMask);
                }
                if (lowerMask != null) {
                    maskList.add(lowerMask);
                }
                UIFaceModelCacheVector cache = BeautifierEditCenter.getInstance().setEyeliner(
                        (int) eyelineSku.getStrength(),
                        colorValue, maskList,
                        eyelineRect, keepDrawing,
                        tattooMasks.size(), taskInfo);
                if (BeautifierEditCenter.getInstance().getLastError() != BeautifierEditCenter.BeautifierErrorCode.NONE) {
                    return ConfigErrorCode.DUMP_CACHE_FAILED;
                }
                // Keyed by pattern id, so the next run with this pattern passes a copy of this
                // vector instead of decoding masks.
                eyelineCache.put(patternId, cache);
            }

            return ConfigErrorCode.NONE;
        }
    }

    private final class EyelashTask extends MaskConfigTask {
        @Override
        public ConfigErrorCode run(TaskContext context) {
            final MakeupConfig editData = context.editData;
            final BeautifierTaskInfo taskInfo = context.taskInfo;
            final MakeupConfig.Sku2 blushSku = editData.getBlushSku();
            if (blushSku == null) {
                return ConfigErrorCode.SKIPPED;
            }

            String patternId = blushSku.getPatternId();
            if (patternId == null) {
                return ConfigErrorCode.EYELASH_SETTING_INVALID;
            }
            final List<UIDataType.Mask> masks = UIDataType.getInstance().getDefaultMasks(patternId);
            if (masks == null || masks.size() < 1) {
                return ConfigErrorCode.EYELASH_SETTING_INVALID;
            }
            if (blushSku.getFirstVariant() == null) {
                return ConfigErrorCode.EYELASH_SETTING_INVALID;
            }

            ColorValue colorValue = new ColorValue();
            colorValue.setRLevel(blushSku.getFirstVariant().getRed());
            colorValue.setGLevel(blushSku.getFirstVariant().getGreen());
            colorValue.setBLevel(blushSku.getFirstVariant().getBlue());

            UIQuadrangle eyelashRect = new UIQuadrangle();

            UIPoint eyelashHead = new UIPoint();
            eyelashHead.setX(masks.get(0).getEyeLeft().x);
            eyelashHead.setY(masks.get(0).getEyeLeft().y);
            UIPoint eyelashCenter1 = new UIPoint();
            eyelashCenter1.setX(masks.get(0).getEyeTop().x);
            eyelashCenter1.setY(masks.get(0).getEyeTop().y);
            UIPoint eyelashCenter2 = new UIPoint();
            eyelashCenter2.setX(masks.get(0).getEyeRight().x);
            eyelashCenter2.setY(masks.get(0).getEyeRight().y);
            UIPoint eyelashTale = new UIPoint();
            eyelashTale.setX(masks.get(0).getEyeBottom().x);
            eyelashTale.setY(masks.get(0).getEyeBottom().y);

            eyelashRect.setLeft(eyelashHead);
            eyelashRect.setUpper(eyelashCenter1);
            eyelashRect.setRight(eyelashCenter2);
            eyelashRect.setLower(eyelashTale);

            final List<UIDataType.TattooMask> tattooMasks;
            final boolean bInverseTatoo;
            tattooMasks = UIDataType.getInstance().getTattooMasks(patternId);
            // With one tattoo mask, a one-sided tattoo is mirrored to both the upper and lower
            // slots of the other side with id 0, whatever its own position.
            bInverseTatoo = (tattooMasks.size() == 1);
            if (tattooMasks != null && tattooMasks.size() >= 1) {
                for (int i = 0; i < tattooMasks.size(); i++) {
                    UIQuadrangle eyelashTatooRect = new UIQuadrangle();
                    UIPoint lineLeft = new UIPoint();
                    lineLeft.setX(tattooMasks.get(i).getEyeLeft().x);
                    lineLeft.setY(tattooMasks.get(i).getEyeLeft().y);
                    UIPoint lineUpper = new UIPoint();
                    lineUpper.setX(tattooMasks.get(i).getEyeTop().x);
                    lineUpper.setY(tattooMasks.get(i).getEyeTop().y);
                    UIPoint lineRight = new UIPoint();
                    lineRight.setX(tattooMasks.get(i).getEyeRight().x);
                    lineRight.setY(tattooMasks.get(i).getEyeRight().y);
                    UIPoint lineLower = new UIPoint();
                    lineLower.setX(tattooMasks.get(i).getEyeBottom().x);
                    lineLower.setY(tattooMasks.get(i).getEyeBottom().y);

                    eyelashTatooRect.setLeft(lineLeft);
                    eyelashTatooRect.setUpper(lineUpper);
                    eyelashTatooRect.setRight(lineRight);
                    eyelashTatooRect.setLower(lineLower);

                    int eyeLashId = tattooMasks.get(i).getOrder();
                    int blendMode = UIDataType.TattooMask.getBlendModeIndex(tattooMasks.get(i).getBlendMode());
                    Bitmap bTatoo = BitmapUtils.decodeFile(tattooMasks.get(i).getSrc());
                    if (tattooMasks.get(i).getEyeShadowSide() == UIDataType.TattooMask.TattooEyeShadowSide.LEFT) {
                        if (tattooMasks.get(i).getPosition() == UIDataType.TattooMask.TattooPosition.UPPER) {
                            BeautifierEditCenter.getInstance().setEyelashTattooLeftUpper(eyeLashId, blendMode, bTatoo, eyelashTatooRect);
                        } else if (tattooMasks.get(i).getPosition() == UIDataType.TattooMask.TattooPosition.LOWER) {
                            BeautifierEditCenter.getInstance().setEyelashTattooLeftLower(eyeLashId, blendMode, bTatoo, eyelashTatooRect);
                        }
                        if (bInverseTatoo) {
                            BeautifierEditCenter.getInstance().setEyelashTattooRightUpper(0, blendMode, bTatoo, eyelashTatooRect);
                            BeautifierEditCenter.getInstance().setEyelashTattooRightLower(0, blendMode, bTatoo, eyelashTatooRect);
                        }
                    } else if (tattooMasks.get(i).getEyeShadowSide() == UIDataType.TattooMask.TattooEyeShadowSide.RIGHT) {
                        if (tattooMasks.get(i).getPosition() == UIDataType.TattooMask.TattooPosition.UPPER) {
                            BeautifierEditCenter.getInstance().setEyelashTattooRightUpper(eyeLashId, blendMode, bTatoo, eyelashTatooRect);
                        } else if (tattooMasks.get(i).getPosition() == UIDataType.TattooMask.TattooPosition.LOWER) {
                            BeautifierEditCenter.getInstance().setEyelashTattooRightLower(eyeLashId, blendMode, bTatoo, eyelashTatooRect);
                        }
                        if (bInverseTatoo) {
                            BeautifierEditCenter.getInstance().setEyelashTattooLeftUpper(0, blendMode, bTatoo, eyelashTatooRect);
                            BeautifierEditCenter.getInstance().setEyelashTattooLeftLower(0, blendMode, bTatoo, eyelashTatooRect);
                        }
                    } else {
                        if (tattooMasks.get(i).getPosition() == UIDataType.TattooMask.TattooPosition.UPPER) {
                            BeautifierEditCenter.getInstance().setEyelashTattooBothUpper(eyeLashId, blendMode, bTatoo, eyelashTatooRect);
                        } else if (tattooMasks.get(i).getPosition() == UIDataType.TattooMask.TattooPosition.LOWER) {
                            BeautifierEditCenter.getInstance().setEyelashTattooBothLower(eyeLashId, blendMode, bTatoo, eyelashTatooRect);
                        }
                    }
                }
            }

            if (eyelashCache.get(patternId) != null) {
                UIFaceModelCacheVector bkCache = copyCache(eyelashCache.get(patternId));
                BeautifierEditCenter.getInstance().setEyelashWithCache(
                        (int) blushSku.getStrength(),
                        colorValue, bkCache,
                        eyelashRect, false,
                        tattooMasks.size(), taskInfo);
            } else {
                List<Bitmap> maskList = new ArrayList<>();
                Bitmap upperMask = null;
                Bitmap lowerMask = null;
                // Slot choice matches the eyeliner: the last UPPER or NONE mask is upper, the last
                // LOWER mask is lower, and upper is sent first.
                for (int i = 0; i < masks.size(); i++) {
                    Bitmap mask = BitmapUtils.decodeFile(masks.get(i).getSrc());
                    if (mask != null) {
                        if (masks.get(i).getPosition() == UIDataType.Mask.Position.UPPER || masks.get(i).getPosition() == UIDataType.Mask.Position.NONE) {
                            upperMask = mask;
                        }
                        if (masks.get(i).getPosition() == UIDataType.Mask.Position.LOWER) {
                            lowerMask = mask;
                        }
                    }
                }
                if (upperMask == null && lowerMask == null) {
                    return ConfigErrorCode.EYELASH_MASK_INVALID;
                }
                if (upperMask != null) {
                    maskList.add(upperMask);
                }
                if (lowerMask != null) {
                    maskList.add(lowerMask);
                }
                UIFaceModelCacheVector cache = BeautifierEditCenter.getInstance().setEyelash(
                        (int) blushSku.getStrength(),
                        colorValue, maskList,
                        eyelashRect, false,
                        tattooMasks.size(), taskInfo);
                if (BeautifierEditCenter.getInstance().getLastError() != BeautifierEditCenter.BeautifierErrorCode.NONE) {
                    return ConfigErrorCode.DUMP_CACHE_FAILED;
                }
                eyelashCache.put(patternId, cache);
            }

            return ConfigErrorCode.NONE;
        }
    }

    /**
     * Returning NONE lets runTasks move on to the next task; these classes exist only as entries
     * in configTasks.
     */
    private final class InactiveTask extends NoOpConfigTask {
        @Override
        public ConfigErrorCode run(TaskContext context) {
            return ConfigErrorCode.NONE;
        }
    }

    private final class DisabledTask extends NoOpConfigTask {
        @Override
        public ConfigErrorCode run(TaskContext context) {
            return ConfigErrorCode.NONE;
        }
    }

    private final class PlaceholderTask extends NoOpConfigTask {
        @Override
        public ConfigErrorCode run(TaskContext context) {
            return ConfigErrorCode.NONE;
        }
    }

    private final class ReservedTask extends NoOpConfigTask {
        @Override
        public ConfigErrorCode run(TaskContext context) {
            return ConfigErrorCode.NONE;
        }
    }
}

/*
 * Turns saved looks, or single beauty modes, into tasks that push makeup data into the live
 * filter, the Venus engine and each face's BeautySettings. A look set is filtered and copied into
 * one EffectSettings per beauty mode. Each of those is prepared on a worker pool into a
 * FeatureConfiguration, which does its heavy per-face work before execute is ever called. On
 * execute, a config either applies its prepared data and enables the mode on the faces that
 * succeeded, or turns the mode off everywhere when no face succeeded. Supported modes that the
 * looks do not supply still get an unprepared task, so running the whole group clears them.
 * Accessory tasks run last, inside a FeatureUpdater that syncs the 3D object feature per face.
 */
package com.renvivel.ycf.funcam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.text.TextUtils;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.CLMakeupLiveFilter.LiveFaceArtTemplate;
import com.torletro.clgpuimage.CLMakeupLiveFilter.LiveObject3DMaterialData;
import com.torletro.clgpuimage.CLMakeupLiveFilter.LiveObject3DModel;
import com.torletro.clgpuimage.CLMakeupLiveLipStickFilter.BlendMode;
import com.torletro.clgpuimage.CLMakeupLiveLipStickFilter.LipStickProfile;
import com.torletro.youcammakeup.core.Object3DAssets;
import com.torletro.youcammakeup.jniproxy.LipstickProfile;
import com.torletro.youcammakeup.jniproxy.UIVenusJNI;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Ordering;
import com.renvivel.ycf.funcamdatabase.BeautyMode;
import com.renvivel.ycf.funcamdatabase.FuncamDataStore;
import com.renvivel.ycf.funcamdatabase.UIDataType;
import com.renvivel.ycf.funcamdatabase.UIDataType.Effect;
import com.renvivel.ycf.funcamdatabase.UIDataType.LipstickShade;
import com.renvivel.ycf.funcamdatabase.UIDataType.Look;
import com.renvivel.ycf.funcamdatabase.UIDataType.Mask;
import com.renvivel.ycf.funcamdatabase.UIDataType.Pattern2;
import com.renvivel.ycf.funcamdatabase.UIDataType.TintColor;
import com.renvivel.ycf.utility.BitmapUtils;
import com.renvivel.ycf.utility.BitmapUtils2;
import com.renvivel.ycf.venus.VenusEngine;
import com.pf.common.concurrent.NamedThreadFactory;
import com.pf.common.debug.Stopwatch;
import com.pf.common.guava.FutureUtils;
import com.pf.common.objects.ObjectHelper;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import venus.kernel.object3d.info.Additional_Info;

/**
 * Prepares makeup effects and applies them to the live makeup filter.
 */
public final class ApplyEffectCtrl {
    /**
     * The five 3D accessory modes. filterAccessories lets at most one of them through per look,
     * and ConfigCallable routes their tasks to the collection that FeatureUpdater runs after
     * everything else.
     */
    static final Set<BeautyMode> accessoryModes = ImmutableSet.of(BeautyMode.EYE_WEAR, BeautyMode.HAIR_BAND, BeautyMode.NECKLACE, BeautyMode.EARRINGS, BeautyMode.HAT);
    /**
     * Filled in the static block below with eight face modes plus the five accessory modes, 13 in
     * all. createConfiguration rejects any other mode, and generateConfigurations seeds its queue
     * of modes still needing a task from this set.
     */
    public static final Set<BeautyMode> supportedModes;
    /**
     * The four eye-related modes, kept in this fixed order.
     */
    public static final List<BeautyMode> eyeModes = ImmutableList.of(
            BeautyMode.EYE_SHADOW,
            BeautyMode.EYE_LINES,
            BeautyMode.EYE_LASHES,
            BeautyMode.EYE_CONTACT
    );
    /**
     * Ranking used by sortByMode in filterAccessories: an earlier accessory wins when a look
     * carries several. UNDEFINED is last, so effects that sortByMode maps to it sort after every
     * accessory. For example, HAT, LIP_STICK, EYE_WEAR sorts to EYE_WEAR, HAT, LIP_STICK.
     */
    private static final List<BeautyMode> accessoryOrder = ImmutableList.of(
            BeautyMode.EYE_WEAR,
            BeautyMode.HAIR_BAND,
            BeautyMode.HAT,
            BeautyMode.NECKLACE,
            BeautyMode.EARRINGS,
            BeautyMode.UNDEFINED);
    /**
     * Worker pool for preparing configurations, with one thread fewer than the processors but
     * never fewer than one. An 8-core device gets 7 threads and a single-core device gets 1.
     */
    private static final Executor prepareExecutor = Executors
            .newFixedThreadPool(
                    Math.max(1, Runtime.getRuntime().availableProcessors() - 1),
                    NamedThreadFactory.countingNamed("LOOK_EFFECT_PREPARE_EXECUTOR")
            );
    /**
     * RxJava scheduler over the pool. ConfigGenerator subscribes each mode's preparation on it, so
     * several modes load masks and run kernel preprocessing at the same time.
     */
    static final io.reactivex.Scheduler prepareScheduler = io.reactivex.schedulers.Schedulers.from(prepareExecutor);

    static {
        // ImmutableSet keeps insertion order, so the face modes iterate before the accessories.
        // The queue of remaining modes in generateConfigurations is filled in this same order.
        ImmutableSet.Builder<BeautyMode> builder = ImmutableSet.builder();
        builder.add(
                BeautyMode.EYE_SHADOW,
                BeautyMode.EYE_LINES,
                BeautyMode.EYE_LASHES,
                BeautyMode.LIP_STICK,
                BeautyMode.BLUSH,
                BeautyMode.EYE_CONTACT,
                BeautyMode.SKIN_TONER,
                BeautyMode.FACE_ART
        );
        builder.addAll(accessoryModes);
        supportedModes = builder.build();
    }

    /**
     * Supplies the makeup filter and, for eye shadow, the camera preview size.
     */
    private final LiveMakeupController host;
    /**
     * Zero-filled arrays allocated once per controller. The eye configs reuse them as the blank
     * model input for faces that failed preparation.
     */
    private final ModelBuffers buffers = new ModelBuffers();
    /**
     * Sizes every per-face array in the configs and bounds the face indices that EffectSettings
     * will create settings for.
     */
    private final int faceCount;
    private final CLMakeupLiveFilter makeupFilter;
    /**
     * Engine singleton shared by all configs. LipStickConfig synchronizes on it around its kernel
     * calls.
     */
    private final VenusEngine venus;

    /**
     * The filter is fetched once here, so every config this controller builds writes to that same
     * object.
     */
    public ApplyEffectCtrl(LiveMakeupController defaultImpl, int faceCount) {
        host = defaultImpl;
        this.faceCount = faceCount;
        makeupFilter = defaultImpl.getMakeupFilter();
        venus = VenusEngine.getInstance();
    }

    /**
     * Decodes each default mask of the pattern with EyeModel's options, keeps only its alpha
     * channel, and converts that to bytes. The result has one entry per mask, in mask order. The
     * full decoded image is recycled as soon as its alpha copy exists. A pattern without masks
     * yields an empty outer array.
     */
    private static byte[][] loadMaskAlphas(String patternGuid) {
        List<Mask> masks = UIDataType.getInstance().getDefaultMasks(patternGuid);
        byte[][] maskBytes = new byte[masks.size()][];
        for (int i = 0; i < masks.size(); i++) {
            Bitmap maskImage = com.renvivel.ycf.utility.BitmapUtils.decodeBitmap(masks.get(i).getSrc(), EyeModel.decodeOptions);
            Bitmap maskAlpha = maskImage.extractAlpha();
            BitmapUtils2.recycleBitmap(maskImage);
            maskBytes[i] = EyeModel.toAlphaBytes(maskAlpha);
        }
        return maskBytes;
    }

    /**
     * Returns one color value per default mask, taken from intensityList in order. Slots past the
     * end of the list stay 0. With three masks and two tints the result is {c0, c1, 0}; with one
     * mask and three tints it is {c0}.
     */
    private static int[] buildIntensities(String patternGuid, List<TintColor> intensityList) {
        int[] intensities = new int[countMasks(patternGuid)];
        for (int i = 0; i < intensities.length; i++) {
            if (intensityList.size() > i) {
                intensities[i] = intensityList.get(i).getColor();
            } else {
                intensities[i] = 0;
            }
        }
        return intensities;
    }

    /**
     * Decodes each default mask's image file and converts it with bitmapToBytes. Each pass
     * replaces buffer, so the result holds the last mask's bytes, or an empty array when the
     * pattern has no masks.
     */
    private static byte[] loadMaskBytes(String patternGuid) {
        List<Mask> masks = UIDataType.getInstance().getDefaultMasks(patternGuid);
        byte[] buffer = new byte[0];

        for (int i = 0; i < masks.size(); i++) {
            Bitmap maskBmp = BitmapUtils.decodeFile(masks.get(i).getImageSrc());
            buffer = LiveMakeupController.bitmapToBytes(maskBmp);
        }
        return buffer;
    }

    /**
     * Sorts the pattern's mask alphas into per-eye lists. A LEFT mask goes only to the left list;
     * a RIGHT mask goes only to the right list and sets hasRightSide; a mask with any other side
     * goes to both. For example, two unsided masks plus one RIGHT mask give two left entries,
     * three right entries and hasRightSide true.
     */
    public static EyeShadowData buildEyeShadowData(String patternGuid) {
        EyeShadowData data = new EyeShadowData();
        List<Mask> masks = UIDataType.getInstance().getDefaultMasks(patternGuid);
        List<byte[]> maskBytesListLeft = new ArrayList<>();
        List<byte[]> maskBytesListRight = new ArrayList<>();

        for (int i = 0; i < masks.size(); i++) {
            Mask mask = masks.get(i);
            Bitmap maskImage = EyeModel.loadMaskBitmap(mask);
            byte[] maskBytes;
            if (maskImage != null) {
                Bitmap maskAlpha = maskImage.extractAlpha();
                BitmapUtils2.recycleBitmap(maskImage);
                maskBytes = EyeModel.toAlphaBytes(maskAlpha);

                final Mask.EyeShadowSide side = mask.getEyeShadowSide();
                if (side == Mask.EyeShadowSide.LEFT) {
                    maskBytesListLeft.add(maskBytes);
                } else if (side == Mask.EyeShadowSide.RIGHT) {
                    maskBytesListRight.add(maskBytes);
                    data.hasRightSide = true;
                } else {
                    maskBytesListLeft.add(maskBytes);
                    maskBytesListRight.add(maskBytes);
                }
            } else {
                // The created NullPointerException only gives the log a stack trace. The mask is
                // skipped and the loop continues, so the output arrays can be shorter than the
                // mask list.
                Log.e("ApplyEffectCtrl", "bitmap == null", new NullPointerException("mask=" + mask));
            }

        }

        // Assign right and left mask bytes.
        data.patternMasksLeft = new byte[maskBytesListLeft.size()][];
        for (int i = 0; i < maskBytesListLeft.size(); i++) {
            data.patternMasksLeft[(byte) i] = maskBytesListLeft.get(i);
        }
        data.patternMasksRight = new byte[maskBytesListRight.size()][];
        for (int i = 0; i < maskBytesListRight.size(); i++) {
            data.patternMasksRight[i] = maskBytesListRight.get(i);
        }
        return data;
    }

    /**
     * True only when the set of look guids has exactly one element. Three looks sharing one guid
     * give true, two different guids give false, and an empty collection also gives false.
     */
    private static boolean hasSingleName(Collection<Look> effects) {
        Collection<String> names = Collections2.transform(effects, new Function<Look, String>() {
            @Override
            public String apply(Look look) {
                return look.getGuid();
            }
        });
        return new HashSet<>(names).size() == 1;
    }

    /**
     * For a LIP_STICK effect, stores the lipstick shade as that face's mode data.
     * LipStickConfig.prepareFace later reads it back and requires it to be a LipstickShade. Any
     * other mode, or a null guid, changes nothing.
     */
    private static void applyLipstick(int faceIndex, BeautyMode lip, String guid, String label) {
        if (guid == null) {
            return;
        }
        switch (lip) {
            case LIP_STICK:
                LipstickShade style = null;
                // A non-empty label names a style. When both the style and the shade are found,
                // the shade is rebuilt with its own name but the style's default color and trim
                // intensities.
                if (!TextUtils.isEmpty(label)) {
                    style = FuncamDataStore.getLipstickStyle(label);
                }
                LipstickShade myShade = FuncamDataStore.getLipstickShade(guid);
                if (style != null && myShade != null) {
                    myShade = new LipstickShade(myShade.getName(), style.getDefaultColorIntensity(), style.getDefaultTrimIntensity());
                }
                // An unknown guid still stores LipstickShade.EMPTY, so the previous look's shade
                // is overwritten either way.
                if (myShade == null) {
                    myShade = LipstickShade.EMPTY;
                }
                BeautySettings.getInstance(faceIndex).setModeData(lip, myShade);
                break;
        }
    }

    /**
     * Stores per-face lipstick data for every effect of one face. generateConfigurations calls it
     * before the worker pool prepares any config, so the data is in place when LipStickConfig
     * reads it.
     */
    private static void applyConfigs(int faceIndex, List<Effect> effects) {
        for (Effect effect : effects) {
            ApplyEffectCtrl.applyLipstick(faceIndex, effect.getBeautyMode(), effect.getGuid(), effect.getLabel());
        }
    }

    /**
     * Orders effects by the position of their mode in modes, and ranks a mode not in the list as
     * UNDEFINED. Because of that, modes must contain UNDEFINED, or Ordering.explicit throws for
     * such an effect. immutableSortedCopy is stable, so effects of equal rank keep their input
     * order.
     */
    private static List<Effect> sortByMode(final List<BeautyMode> modes, Iterable<Effect> effects) {
        return Ordering.explicit(modes)
                .onResultOf(new Function<Effect, BeautyMode>() {
                    @Override
                    public BeautyMode apply(Effect effect) {
                        if (effect == null || !modes.contains(effect.getBeautyMode())) {
                            return BeautyMode.UNDEFINED;
                        }

                        return effect.getBeautyMode();
                    }
                })
                .immutableSortedCopy(effects);
    }

    /**
     * Every timer in this class comes from here and is built with the fixed arguments false and
     * "Profiler".
     */
    private static Stopwatch profiler(String tag) {
        return Stopwatch.createIfMillis(false, "Profiler");
    }

    /**
     * Number of default masks for the pattern. EyeContactConfig hands it to the kernel as the mask
     * count, next to buildIntensities' array of the same length.
     */
    private static int countMasks(String patternGuid) {
        return UIDataType.getInstance().getDefaultMasks(patternGuid).size();
    }

    /**
     * Keeps every effect that is not face art, plus at most one FACE_ART effect: the first whose
     * pattern exists and supports 3D. A 2D or unknown face art is dropped even when it comes
     * first. Any face art after a kept one is dropped without a lookup.
     */
    private static List<Effect> filterFaceArt(List<Effect> effects, int faceIndex) {
        final List<Effect> validEffects = new ArrayList<>();
        boolean has3dFaceArt = false;

        for (Effect effect : effects) {
            if (effect.getBeautyMode() == BeautyMode.FACE_ART) {
                if (has3dFaceArt) {
                    continue;
                }
                Pattern2 face = UIDataType.getInstance().getPattern(effect.getExternalPatternGuid());
                if (face == null || !face.getTextureSupportedMode().is3dSupported()) {
                    continue;
                }
                has3dFaceArt = true;
            }
            validEffects.add(effect);
        }
        return validEffects;
    }

    /**
     * Sorts by accessoryOrder and keeps only the highest-ranked accessory whose first default mask
     * has an icon path; Object3DConfig later loads that path as the model file. Non-accessory
     * effects always pass, but the sort places them after the accessories. If EYE_WEAR has no
     * masks and HAT has an icon, HAT is the one kept.
     */
    private static List<Effect> filterAccessories(Iterable<Effect> effects) {
        final List<Effect> sortedEffects = sortByMode(accessoryOrder, effects);
        final List<Effect> validEffects = new ArrayList<>();
        boolean hasAccessory = false;

        for (Effect effect : sortedEffects) {
            if (accessoryModes.contains(effect.getBeautyMode())) {
                if (hasAccessory) {
                    continue;
                }
                List<Mask> m = UIDataType.getInstance().getDefaultMasks(effect.getExternalPatternGuid());
                if (CollectionUtils.isEmpty(m) || TextUtils.isEmpty(m.get(0).getIconPath())) {
                    continue;
                }
                hasAccessory = true;
            }
            validEffects.add(effect);
        }
        return validEffects;
    }

    /**
     * Writes one face's values from each effect into the EffectSettings for its mode. The cache
     * loader creates that settings object on first use. A second effect with the same mode on the
     * same face overwrites the first one's values. The effect's shine level becomes
     * hiddenIntensity and its max level becomes sizeIntensity.
     */
    private static void fillCache(LoadingCache<BeautyMode, EffectSettings> cache, List<Effect> effects, float lookVersion, int faceIndex) {
        for (Effect effect : effects) {
            EffectSettings config = cache.getUnchecked(effect.getBeautyMode());
            config.setPatternId(faceIndex, effect.getExternalPatternGuid()).setPaletteId(faceIndex, effect.getLabel()).setColors(faceIndex, effect.getColors()).setLookVersion(faceIndex, lookVersion).setHiddenIntensity
                    (faceIndex, effect.getShineLevel()).setSizeIntensity(faceIndex, effect.getMaxLevel());
        }
    }

    /**
     * Builds the task list for a look set. It blocks until every mode present in the filtered
     * looks has been prepared on the worker pool. The result holds, in order: the prepared
     * non-accessory tasks, in the order their preparation finished; disabling tasks for every
     * supported mode that got no task; and the FeatureUpdater that wraps the accessory tasks.
     */
    private Collection<EffectTask> generateConfigurations(final EffectSettings settings) {
        // Use a cache to avoid duplicated configs
        final boolean uniformLook = settings.uniform;
        final LoadingCache<BeautyMode, EffectSettings> cache = CacheBuilder.newBuilder()
                .build(new CacheLoader<BeautyMode, EffectSettings>() {
                    @Override
                    public EffectSettings load(BeautyMode key) {
                        return createSettings(key, uniformLook);
                    }
                });

        // With one shared look, only face 0 is filled. Each FeatureConfiguration then copies face
        // 0's outcome to faces 1 and 2.
        if (settings.uniform) {
            Look look = settings.effects.get(0);
            List<Effect> validEffects = filterAccessories(filterFaceArt(look.getEffects(), 0));
            fillCache(cache, validEffects, look.getVersion(), 0);
            applyConfigs(0, validEffects);
        } else {
            // Looks map to face indices in list order, so the third look describes face 2.
            int faceIndex = 0;
            for (Look look : settings.effects) {
                List<Effect> validEffects = filterAccessories(filterFaceArt(look.getEffects(), faceIndex));
                fillCache(cache, validEffects, look.getVersion(), faceIndex);
                applyConfigs(faceIndex, validEffects);
                faceIndex++;
            }
        }
        // Both task collections are concurrent queues, because ConfigCallable adds to them from
        // pool threads.
        Collection<EffectTask> tasks = new LinkedBlockingQueue<>();
        // Remaining configuration tasks (modes)
        Queue<BeautyMode> remaining = new LinkedBlockingQueue<>(supportedModes);
        Queue<EffectTask> generated = new LinkedBlockingQueue<>();
        Set<Map.Entry<BeautyMode, EffectSettings>> generators = cache.asMap().entrySet();
        // getUnchecked waits for the whole Observable to finish. All preparation is therefore done
        // before remaining is read on the next line. An entry whose toTask throws is logged inside
        // ConfigCallable and does not stop the others.
        FutureUtils.getUnchecked(io.reactivex.Observable.fromIterable(generators)
                .flatMap(new ConfigGenerator(this, generated, tasks, remaining))
                .toList()
                .toFuture());

        // Modes still in remaining got no task: supported modes absent from the looks, or modes
        // whose toTask threw. Their unprepared configs disable the mode when run. These disables
        // come before FeatureUpdater, so an absent accessory's disable, which also switches
        // OBJECT3D off, runs before the kept accessory turns it back on.
        tasks.addAll(createConfigs(remaining));
        // Runs the accessory tasks, then syncs the OBJECT3D feature state.
        tasks.add(new FeatureUpdater(makeupFilter, generated));

        return tasks;
    }

    /**
     * Creates one unprepared config per mode. prepare never runs on them, so executing them always
     * takes the disable path.
     */
    private Collection<EffectTask> createConfigs(Iterable<BeautyMode> beautyModes) {
        Collection<EffectTask> tasks = new ArrayList<>();
        for (BeautyMode beautyMode : beautyModes) {
            tasks.add(buildConfiguration(beautyMode));
        }
        return tasks;
    }

    /**
     * Decodes the pattern's masks into a two-slot array: LEFT goes to slot 0 and RIGHT to slot 1.
     * A later mask with the same position replaces an earlier one. A missing side or a failed
     * decode leaves its slot null, which BlushConfig rejects.
     */
    private static Bitmap[] loadBlushImages(String patternGuid) {
        Bitmap[] images = new Bitmap[2];
        List<Mask> masks = UIDataType.getInstance().getDefaultMasks(patternGuid);
        for (int i = 0; i < masks.size(); i++) {
            Bitmap maskImage = com.renvivel.ycf.utility.BitmapUtils.decodeFile(masks.get(i).getSrc());
            if (maskImage != null) {
                if (masks.get(i).getPosition() == Mask.Position.LEFT) {
                    images[0] = maskImage;
                }
                if (masks.get(i).getPosition() == Mask.Position.RIGHT) {
                    images[1] = maskImage;
                }
            }
        }
        return images;
    }

    /**
     * Returns an unprepared config built from uniform mode-only settings. Within this class,
     * createConfigs uses it to clear modes, because executing an unprepared config disables its
     * mode.
     */
    public EffectTask buildConfiguration(BeautyMode beautyMode) {
        EffectSettings settings = new EffectSettings(beautyMode);
        return settings.buildConfig();
    }

    /**
     * Mode-based settings; toTask prepares a single FeatureConfiguration from them.
     */
    public EffectSettings createSettings(BeautyMode bt, boolean uniform) {
        return new EffectSettings(bt, uniform);
    }

    /**
     * Look-based settings; toTask builds an EffectGroup from them. renderFaceIndex becomes the
     * current face after that group runs.
     */
    public EffectSettings createSettingsFor(List<Look> effects, int renderFaceIndex) {
        return new EffectSettings(effects, renderFaceIndex);
    }

    /**
     * Rebuilds configs from the values already stored in each face's BeautySettings, covering only
     * the given modes that are enabled on at least one face. Preparation happens on the calling
     * thread. ImmutableList.copyOf in the task group constructor walks the lazy
     * Collections2.transform view, so every toTask call runs before this method returns.
     */
    public EffectTask buildConfigurations(Iterable<BeautyMode> beautyModes) {
        final LoadingCache<BeautyMode, EffectSettings> cache = CacheBuilder.newBuilder()
                .build(new CacheLoader<BeautyMode, EffectSettings>() {
                    @Override
                    public EffectSettings load(BeautyMode key) {
                        return createSettings(key, false);
                    }
                });

        // Settings here are never uniform, so each face prepares from its own values. A face where
        // the mode is disabled keeps an empty FaceSetting with null pattern and colors, and
        // configs that validate treat that face as failed.
        for (int faceIndex = 0; faceIndex < this.faceCount; faceIndex++) {
            BeautySettings map = BeautySettings.getInstance(faceIndex);
            for (BeautyMode beautyMode : beautyModes) {
                if (map.isEnabled(beautyMode)) {
                    EffectSettings config = cache.getUnchecked(beautyMode);
                    // Stored values feed setters with other names: lookVersion gets the stored
                    // intensity, hiddenIntensity the face mode, and sizeIntensity the strength.
                    config
                            .setPatternId(faceIndex, map.getName(beautyMode))
                            .setPaletteId(faceIndex, map.getLabel(beautyMode))
                            .setColors(faceIndex, map.getStyles(beautyMode))
                            .setLookVersion(faceIndex, map.getIntensity())
                            .setHiddenIntensity(faceIndex, map.getFaceMode())
                            .setSizeIntensity(faceIndex, map.getStrength());
                }
            }
        }

        return new TaskGroup(Collections2.transform(cache.asMap().values(), new Function<EffectSettings, EffectTask>() {
            @Override
            public EffectTask apply(EffectSettings settings) {
                return settings.toTask();
            }
        }));
    }

    /**
     * Task group for the accessory configs. After running them, it reads faces 0 to 2 from
     * BeautySettings and sets the per-face OBJECT3D switch to whether that face has any mode
     * enabled. Its task list is copied when it is constructed, which happens after the parallel
     * step has finished, so it holds every accessory task.
     */
    private static class FeatureUpdater extends TaskGroup {
        private final CLMakeupLiveFilter filter;

        FeatureUpdater(CLMakeupLiveFilter filter, Collection<EffectTask> tasks) {
            super(tasks);
            this.filter = filter;
        }

        @Override
        public void execute() {
            // Must run first: each accessory task's enable or disable changes BeautySettings,
            // which the loop below reads.
            super.execute();
            boolean anyEnabled = false;
            for (int faceIndex = 0; faceIndex < 3; faceIndex++) {
                boolean enabled = BeautySettings.getInstance(faceIndex).hasAnyEnabled();
                anyEnabled |= enabled;
                filter.setFeatureEnabledForFace(CLMakeupLiveFilter.MakeupLiveFeatures.OBJECT3D, faceIndex, enabled);
            }
            // The global switch is on if at least one of the three faces has something enabled.
            filter.setFeatureEnabled(CLMakeupLiveFilter.MakeupLiveFeatures.OBJECT3D, anyEnabled);
        }
    }

    /**
     * Unit of work made by this controller. The heavy preparation happens while a task is being
     * built; execute only pushes the prepared state.
     */
    public interface EffectTask {
        void execute();
    }

    private static class TaskGroup extends BaseTaskGroup {
        TaskGroup(Collection<EffectTask> tasks) {
            super(tasks);
        }
    }

    /**
     * Runs its tasks in the order given. The list is copied once at construction, which also
     * forces any lazy collection passed in.
     */
    private static abstract class BaseTaskGroup implements EffectTask {
        final List<EffectTask> tasks;

        BaseTaskGroup(Collection<EffectTask> tasks) {
            this.tasks = ImmutableList.copyOf(tasks);
        }

        @Override
        public void execute() {
            for (EffectTask task : tasks) {
                task.execute();
            }
        }
    }

    /**
     * Apply all known effect settings.
     */
    private final class EffectGroup extends BaseTaskGroup {
        /**
         * Looks indexed by face. execute reads one per face up to faceCount, so the list needs at
         * least that many entries.
         */
        private final List<Look> looks;
        private final int lookIndex;//RenderFaceIndex

        /**
         * Building the group calls generateConfigurations, so all preparation, including its
         * blocking wait on the pool, happens here and not in execute.
         */
        EffectGroup(EffectSettings settings) {
            super(generateConfigurations(settings));
            looks = settings.effects;
            lookIndex = settings.lookIndex;
        }

        @Override
        public void execute() {
            // Runs first because each config's enable or disable resets every face's selection,
            // including the current face, which enable sets to 0. The lines below then record the
            // real looks and the chosen face over those resets.
            super.execute();

            for (int i = 0; i < faceCount; i++) {
                BeautySettings.getInstance(i).setIntensity(looks.get(i).getVersion());
                BeautySettings.getInstance(i).setSelectedEffect(looks.get(i));
            }

            BeautySettings.setCurrentFaceIndex(lookIndex);
        }
    }

    /**
     * 450 by 300 matches the model width and height passed to the eyelash, eyeliner and eye shadow
     * kernels.
     */
    private static final class ModelBuffers {
        final int[] intBuffer = new int[450 * 300];
        final byte[] byteBuffer = new byte[450 * 300];
    }

    /**
     * One face's values for one mode. lookVersion and hiddenIntensity start at -1 and
     * sizeIntensity at 0 until a setter writes them. The strings and colors start null, which
     * EffectSettings.validate rejects.
     */
    private static final class FaceSetting {
        private String patternId;
        private String paletteId;
        private List<TintColor> colors;
        private float lookVersion = -1;
        private int hiddenIntensity = -1;
        private int sizeIntensity = 0;

        @Override
        public String toString() {
            return "Setting [patternId='" + patternId + '\'' + ", paletteId='" + paletteId + '\'' + ", colors=" + colors + ", lookVersion=" + lookVersion + ", hiddenIntensity=" + hiddenIntensity + ", " +
                    "sizeIntensity=" + sizeIntensity + ']';
        }
    }

    /**
     * Parameters to apply effects.
     */
    public final class EffectSettings {
        /**
         * Creates one FaceSetting per face index the first time that index is requested.
         * checkPositionIndex accepts 0 through faceCount inclusive and throws for anything else;
         * getUnchecked rethrows that wrapped in an UncheckedExecutionException.
         */
        private final LoadingCache<Integer, FaceSetting> faceSettings = CacheBuilder.newBuilder().build(new CacheLoader<Integer, FaceSetting>() {
            @Override
            public FaceSetting load(Integer key) {
                Preconditions.checkPositionIndex(key, faceCount);
                return new FaceSetting();
            }
        });
        /**
         * Looks by face for look-based settings, and null for mode-based ones; toTask uses this to
         * tell the two kinds apart.
         */
        private final List<Look> effects;
        /**
         * The beauty mode to set.
         */
        private final BeautyMode mode;
        /**
         * True if all faces use the settings of face 0.
         */
        private final boolean uniform;
        /**
         * Face made current once the EffectGroup has run; always 0 for mode-based settings.
         */
        private final int lookIndex;//RenderFaceIndex

        /**
         * Look-based settings. mode stays null, and uniform is true when all looks share one guid;
         * in that case only the first look is read.
         */
        public EffectSettings(List<Look> looks, int lookIndex) {
            ObjectHelper.checkNotNull(looks);
            effects = looks;
            mode = null;
            uniform = hasSingleName(looks);
            this.lookIndex = lookIndex;
        }

        /**
         * Mode-only settings default to uniform. buildConfiguration uses this form to get a config
         * that is never prepared.
         */
        public EffectSettings(BeautyMode mode) {
            this(mode, true);
        }

        /**
         * effects stays null, which routes toTask to createConfiguration.
         */
        public EffectSettings(BeautyMode mode, boolean uniform) {
            effects = null;
            ObjectHelper.checkNotNull(mode);
            this.mode = mode;
            this.uniform = uniform;
            this.lookIndex = 0;
        }

        /**
         * Builds the config for this mode and prepares it immediately, loading masks and running
         * kernel preprocessing on whichever thread calls toTask. In generateConfigurations that
         * thread belongs to the worker pool.
         */
        private EffectTask createConfiguration() {
            if (!supportedModes.contains(mode)) {
                throw new IllegalArgumentException("UnsupportedEffect=" + mode);
            }
            final FeatureConfiguration task = buildConfig();
            task.prepare(this);
            return task;
        }

        /**
         * Maps each of the 13 supported modes to its config class. A null or unlisted mode ends in
         * the default branch's IllegalArgumentException.
         */
        private FeatureConfiguration configFor(BeautyMode beautyMode) {
            switch (beautyMode != null ? beautyMode : BeautyMode.UNDEFINED) {
                case LIP_STICK:
                    return new LipStickConfig(this);
                case EYE_SHADOW:
                    return new EyeShadowConfig(this);
                case EYE_LINES:
                    return new EyeLinesConfig(this);
                case EYE_LASHES:
                    return new EyeLashesConfig(this);
                case BLUSH:
                    return new BlushConfig(this);
                case EYE_CONTACT:
                    return new EyeContactConfig(this);
                case SKIN_TONER:
                    return new SkinTonerConfig(this);
                case FACE_ART:
                    return new FaceArtConfig(this);

                case EYE_WEAR:
                    return new EyeWearConfig(this);
                case HAIR_BAND:
                    return new HairBandConfig(this);
                case NECKLACE:
                    return new NecklaceConfig(this);
                case EARRINGS:
                    return new EarringsConfig(this);
                case HAT:
                    return new HatConfig(this);

                default:
                    throw new IllegalArgumentException("UnsupportedEffect=" + beautyMode);
            }
        }

        public EffectTask toTask() {
            return effects != null ? new EffectGroup(this) : createConfiguration();
        }

        /**
         * Returns the config without preparing it; executing it as-is disables the mode.
         */
        FeatureConfiguration buildConfig() {
            return configFor(mode != null ? mode : BeautyMode.UNDEFINED);
        }

        /**
         * Stores an immutable copy, so later changes to the caller's collection do not reach the
         * config. A null stays null and then fails validate.
         */
        public EffectSettings setColors(int faceIndex, Collection<TintColor> colors) {
            settingAt(faceIndex).colors = colors == null ? null : ImmutableList.copyOf(colors);
            return this;
        }

        /**
         * Creates the face's entry on first access, subject to the index bounds of faceSettings.
         */
        public FaceSetting settingAt(int faceIndex) {
            return faceSettings.getUnchecked(faceIndex);
        }

        public EffectSettings setHiddenIntensity(int faceIndex, int hiddenIntensity) {
            settingAt(faceIndex).hiddenIntensity = hiddenIntensity;
            return this;
        }

        public EffectSettings setLookVersion(int faceIndex, float lookVersion) {
            settingAt(faceIndex).lookVersion = lookVersion;
            return this;
        }

        public EffectSettings setPaletteId(int faceIndex, String paletteId) {
            settingAt(faceIndex).paletteId = paletteId;
            return this;
        }

        public EffectSettings setPatternId(int faceIndex, String patternId) {
            settingAt(faceIndex).patternId = patternId;
            return this;
        }

        public EffectSettings setSizeIntensity(int faceIndex, int sizeIntensity) {
            settingAt(faceIndex).sizeIntensity = sizeIntensity;
            return this;
        }

        /**
         * Checks only that values are present: mode, pattern id, palette id and colors must be
         * non-null. Empty strings and an empty color list pass.
         */
        void validate(int faceIndex) {
            ObjectHelper.checkNotNullWithMessage(mode, "beautyMode == null");
            ObjectHelper.checkNotNullWithMessage(settingAt(faceIndex).patternId, "patternId == null");
            ObjectHelper.checkNotNullWithMessage(settingAt(faceIndex).paletteId, "paletteId == null");
            ObjectHelper.checkNotNullWithMessage(settingAt(faceIndex).colors, "colors == null");
        }
    }

    /**
     * Two-phase config for one beauty mode. prepare, run once, does the per-face heavy work and
     * records which faces succeeded; execute applies the result on the thread that calls it.
     * Subclasses fill per-face arrays in prepareFace, may run kernel work in preprocessFace, and
     * free inputs in clearCaches. They queue BeautySettings updates with defer, so those updates
     * land only when the config is applied.
     */
    private static abstract class FeatureConfiguration implements EffectTask {
        private final CLMakeupLiveFilter filter;
        final BeautyMode mode;
        /**
         * Copied from the settings' uniform flag; when true, only face 0 is prepared and its data
         * serves every face.
         */
        final boolean singleLook;

        Stopwatch.Lap configTimer;
        Stopwatch.Lap prepareTimer;

        /**
         * Runnables queued during prepareFace. They run right after applyConfig, and only when the
         * config is ready.
         */
        private final Collection<Runnable> deferredTasks = new ArrayList<>();
        /**
         * Prepare outcome per face index. Every face tried ends up in exactly one of the two
         * lists, and enable uses both.
         */
        private final List<Integer> readyIndices = new ArrayList<>();
        private final List<Integer> failedIndices = new ArrayList<>();
        private final List<CLMakeupLiveFilter.MakeupLiveFeatures> features;

        /**
         * prepared guards against a second prepare. hasPrepared records whether at least one face
         * succeeded and alone decides isReady.
         */
        private boolean prepared;
        private boolean hasPrepared;

        FeatureConfiguration(ApplyEffectCtrl impl, BeautyMode mode, EffectSettings settings, CLMakeupLiveFilter.MakeupLiveFeatures... features) {
            this.filter = impl.makeupFilter;
            this.mode = mode;
            this.singleLook = settings.uniform;
            this.features = ImmutableList.copyOf(features);
        }

        /**
         * Turns any validation failure into an IllegalArgumentException whose message carries the
         * mode and the face's current values.
         */
        static void validate(EffectSettings settings, int faceIndex) {
            try {
                settings.validate(faceIndex);
            } catch (Throwable e) {
                rethrowInvalid(e, settings, faceIndex);
            }
        }

        private static void checkMode(BeautyMode expected, BeautyMode actual) {
            if (expected != actual) {
                throw new UnsupportedBeautyModeException(expected, actual);
            }
        }

        /**
         * Path taken when no face was prepared. It removes the mode from every face's settings,
         * switches each feature off globally and again with face index -1, and resets the
         * selections.
         */
        private void disable() {
            BeautySettings.removeModeGlobally(mode);
            for (CLMakeupLiveFilter.MakeupLiveFeatures feature : features) {
                filter.setFeatureEnabled(feature, false);
                filter.setFeatureEnabledForFace(feature, -1, false);
            }
            BeautySettings.resetSelections();
        }

        /**
         * Marks the mode on for ready faces and off for failed faces. Each feature is switched on
         * globally, but per face only for ready ones. Then every face's selected effect resets to
         * Look.EMPTY and the current face to 0; EffectGroup.execute overrides that afterwards.
         */
        private void enable() {
            for (Integer faceIndex : readyIndices) {
                BeautySettings.getInstance(faceIndex).enableMode(mode);
            }
            for (Integer faceIndex : failedIndices) {
                BeautySettings.getInstance(faceIndex).disableMode(mode);
            }
            for (CLMakeupLiveFilter.MakeupLiveFeatures feature : features) {
                filter.setFeatureEnabled(feature, true);
                for (Integer faceIndex : readyIndices) {
                    filter.setFeatureEnabledForFace(feature, faceIndex, true);
                }
                for (Integer faceIndex : failedIndices) {
                    filter.setFeatureEnabledForFace(feature, faceIndex, false);
                }
            }
            for (int faceIndex = 0; faceIndex < 3; faceIndex++) {
                BeautySettings.getInstance(faceIndex).setSelectedEffect(Look.EMPTY);
            }
            BeautySettings.setCurrentFaceIndex(0);
        }

        /**
         * A face counts as ready only when both prepareFace and preprocessFace finish. Any
         * throwable, validation errors included, is logged and puts the face in failedIndices
         * instead.
         */
        private boolean tryPrepareFace(EffectSettings settings, int faceIndex) {
            boolean success = false;
            try {
                prepareFace(settings, faceIndex);
                preprocessFace(faceIndex);
                readyIndices.add(faceIndex);
                success = true;
            } catch (Throwable e) {
                Log.e("FeatureConfiguration", "prepare faceIndex=" + faceIndex, e);
                failedIndices.add(faceIndex);
            }
            return success;
        }

        /**
         * Heavy computation goes here.
         */
        private void prepareFaces(EffectSettings settings) {
            // With a shared look, face 0 is prepared once and faces 1 and 2 are appended to
            // whichever list it landed in, so they share its success or failure. Otherwise faces 0
            // to 2 are each tried on their own.
            if (singleLook) {
                int startingFaceIndex = 0;
                List<Integer> indices = tryPrepareFace(settings, startingFaceIndex) ? readyIndices : failedIndices;
                for (int i = startingFaceIndex + 1; i < 3; i++) {
                    indices.add(i);
                }
            } else {
                for (int startingFaceIndex = 0; startingFaceIndex < 3; startingFaceIndex++) {
                    tryPrepareFace(settings, startingFaceIndex);
                }
            }
            // Runs only after every face, so preprocessing has already consumed the inputs that
            // subclasses drop here.
            clearCaches();
        }

        private void applyBaseState(EffectSettings settings, int faceIndex) {
            // Selection.
            BeautySettings.getInstance(faceIndex).setModeLabels(mode, settings.settingAt(faceIndex).paletteId);
            BeautySettings.getInstance(faceIndex).setModeNames(mode, settings.settingAt(faceIndex).patternId);
        }

        private void runDeferredTasks() {
            for (Runnable runnable : deferredTasks) {
                runnable.run();
            }
        }

        /**
         * Runs on the preparing thread; throwing here marks only this face as failed.
         */
        abstract void prepareFace(EffectSettings settings, int faceIndex);

        void clearCaches() {
        }

        void preprocessFace(int faceIndex) {
        }

        /**
         * Receives read-only views of the prepare outcome; only called when at least one face is
         * ready.
         */
        abstract void applyConfig(List<Integer> readyIndices, List<Integer> failedIndices);

        /**
         * Order matters: kernel and filter data first, then the deferred BeautySettings updates,
         * then the feature switches in enable.
         */
        @Override
        public final void execute() {
            if (isReady()) {
                applyConfig(Collections.unmodifiableList(readyIndices), Collections.unmodifiableList(failedIndices));
                runDeferredTasks();
                enable();
            } else {
                disable();
            }
        }

        /**
         * Queues a runnable for execute; callable only before execute runs.
         */
        final void defer(Runnable runnable) {
            deferredTasks.add(runnable);
        }

        /**
         * Records the face's palette and pattern ids and its full stored color list for this mode.
         */
        final void applyFaceState(EffectSettings settings, int faceIndex) {
            applyBaseState(settings, faceIndex);
            // Color.
            BeautySettings.getInstance(faceIndex).setModeStyles(mode, settings.settingAt(faceIndex).colors);
        }

        /**
         * Same as applyFaceState, but stores one chosen style, which can be null when the face had
         * no colors.
         */
        final void applyFaceStyle(EffectSettings settings, int faceIndex, TintColor style) {
            applyBaseState(settings, faceIndex);
            // Color.
            BeautySettings.getInstance(faceIndex).setStyle(mode, style);
        }

        /**
         * Stores a color list that the subclass computed itself, instead of the one in the
         * settings.
         */
        final void applyFaceStyles(EffectSettings settings, int faceIndex, List<TintColor> styles) {
            applyBaseState(settings, faceIndex);
            // Color.
            BeautySettings.getInstance(faceIndex).setModeStyles(mode, styles);
        }

        private static final class UnsupportedBeautyModeException extends IllegalStateException {
            UnsupportedBeautyModeException(BeautyMode expected, BeautyMode actual) {
                super("Supported BeautyMode=" + expected + ", Given BeautyMode=" + actual);
            }
        }

        /**
         * Always throws; callers use it only inside validate's catch.
         */
        static void rethrowInvalid(Throwable cause, EffectSettings settings, int faceIndex) {
            final String msg = "Invalid ConfigurationBuilder. BeautyMode=" + settings.mode + ", " + settings.settingAt(faceIndex);
            throw new IllegalArgumentException(msg, cause);
        }

        /**
         * prepared is set before the work, so a failed attempt is never retried. A mode mismatch
         * is logged at verbose level, and any other failure at error level. Both leave the config
         * unprepared, so execute will disable the mode.
         */
        final void prepare(EffectSettings settings) {
            if (prepared) {
                return;
            }
            prepared = true;
            try {
                checkMode(mode, settings.mode);
                prepareFaces(settings);
                if (!readyIndices.isEmpty()) {
                    hasPrepared = true;
                }
            } catch (UnsupportedBeautyModeException e) {
                Log.v("FeatureConfiguration", "doPrepare UnsupportedBeautyModeException::" + e.getMessage());
            } catch (Throwable e) {
                Log.e("FeatureConfiguration", "doPrepare", e);
            }
        }

        public final boolean isReady() {
            return hasPrepared;
        }
    }

    private final class LipStickConfig extends FeatureConfiguration {
        private BlendMode blendMode;
        private int lipCount;
        private final LipStickProfile[][] profiles = new LipStickProfile[faceCount][];
        private final int[] intensities = new int[faceCount];
        /**
         * Per-face soft flag taken from the stored shade's style.
         */
        private boolean[] softness = new boolean[faceCount];

        LipStickConfig(EffectSettings settings) {
            super(ApplyEffectCtrl.this, BeautyMode.LIP_STICK, settings, CLMakeupLiveFilter.MakeupLiveFeatures.LIPSTICK);
        }

        @Override
        void prepareFace(final EffectSettings settings, final int faceIndex) {
            // Validates this instance.
            validate(settings, faceIndex);
            // Relies on applyLipstick having stored a LipstickShade for this face earlier;
            // anything else fails the face.
            final Object modeData = BeautySettings.getInstance(faceIndex).getModeData(BeautyMode.LIP_STICK);
            if (!(modeData instanceof LipstickShade)) {
                throw new IllegalArgumentException("LipStick's payload is not valid!");
            }
            configTimer = profiler("----- LIP_STICK prepare spend time:: ").start();
            final String patternId = settings.settingAt(faceIndex).patternId;
            final List<TintColor> styles = settings.settingAt(faceIndex).colors;

            // One profile per style color. Each holds the color's RGB, the tint's max and default
            // levels, and the shade's default color and trim intensities.
            final LipStickProfile[] lipStickProfiles = new LipStickProfile[lipCount = styles.size()];

            final LipstickShade myShade = (LipstickShade) modeData;
            softness[faceIndex] = myShade.getStyle().isSoft();

            final List<TintColor> colors = new ArrayList<>();
            for (int i = 0; i < lipCount; i++) {
                final TintColor c = styles.isEmpty() || styles.size() <= i ? new TintColor(0) : styles.get(i);
                lipStickProfiles[i] = new LipStickProfile(Color.red(c.getColor()), Color.green(c.getColor()), Color.blue(c.getColor()), c.getLevelMax(), c.getLevelDefault(), myShade.getDefaultColorIntensity(),
                        myShade.getDefaultTrimIntensity());
                colors.add(c);
            }

            defer(new Runnable() {
                @Override
                public void run() {
                    applyFaceStyles(settings, faceIndex, colors);
                }
            });

            // The blend mode is the pattern id's position among the mode's default guids, used as
            // an index into BlendMode. An id found third selects BlendMode.values()[2]; an id not
            // in the list gives index 0.
            List<String> patternIds = UIDataType.getInstance().getGuids(mode, UIDataType.SourceType.DEFAULT);
            int keyCode = 0;
            for (int i = 0; i < patternIds.size(); i++) {
                if (patternIds.get(i).equals(patternId)) {
                    keyCode = i;
                    break;
                }
            }
            blendMode = BlendMode.values()[keyCode];

            profiles[faceIndex] = lipStickProfiles;
            // Uses the first style's intensity; with no first style, the mode's default intensity
            // cast to int.
            intensities[faceIndex] = !styles.isEmpty() && styles.get(0) != null ? styles.get(0).getIntensity() : (int) BeautySettings.getDefaultIntensity(mode);
            configTimer.stop();
        }

        @Override
        void applyConfig(List<Integer> readyIndices, List<Integer> failedIndices) {
            configTimer = profiler("----- LIP_STICK configure spend time:: ").start();
            // Holds the engine lock across all faces, so these calls do not interleave with other
            // code that synchronizes on it.
            synchronized (venus) {
                for (Integer faceIndex : readyIndices) {
                    prepareTimer = profiler("applyEffect LIPSTICK kernel.SetLipstickProfile time:: ").start();
                    // With a shared look, every ready face receives face 0's profiles and
                    // intensity.
                    venus.setLipstickProfile(blendMode, lipCount, singleLook ? profiles[0] : profiles[faceIndex], softness[faceIndex], faceIndex, -1, new LipstickProfile(Color.parseColor("#000000"), -1,
                            -1, -1));
                    prepareTimer.stop();

                    prepareTimer = profiler("applyEffect LIPSTICK kernel.SetLipstickIntensity time:: ").start();
                    venus.setLipstickIntensity(singleLook ? intensities[0] : intensities[faceIndex], 50, faceIndex);
                    prepareTimer.stop();
                }
                // Failed faces are given intensity 0.
                for (Integer faceIndex : failedIndices) {
                    venus.setLipstickIntensity(0, 50, faceIndex);
                }
            }
            configTimer.stop();
        }
    }

    private final class EyeShadowConfig extends FeatureConfiguration {
        /**
         * Model width, model height and per-buffer byte count, all computed once in the
         * constructor from the preview size.
         */
        private int maxWidth;
        private int maxHeight;
        private int pixelCount;

        private final int[][] leftIntBuffers = new int[faceCount][];
        private final byte[][] leftByteBufferA = new byte[faceCount][];
        private final byte[][] leftByteBufferB = new byte[faceCount][];

        private final int[][] rightIntBuffers = new int[faceCount][];
        private final byte[][] rightByteBufferA = new byte[faceCount][];
        private final byte[][] rightByteBufferB = new byte[faceCount][];

        private byte[][][] leftMaskAlphas = new byte[faceCount][][];
        private int[][] leftColors = new int[faceCount][];
        private int[][] leftIntensities = new int[faceCount][];
        private int[] leftCounts = new int[faceCount];
        private int[][] leftShimmer = new int[faceCount][];

        private byte[][][] rightMaskAlphas = new byte[faceCount][][];
        private int[][] rightColors = new int[faceCount][];
        private int[][] rightIntensities = new int[faceCount][];
        private int[] rightCounts = new int[faceCount];
        private int[][] rightShimmer = new int[faceCount][];

        private boolean hasRightSide;
        /**
         * Holds a constructor failure, so the config can still be built and every prepareFace
         * fails with this cause.
         */
        private final Throwable initError;

        EyeShadowConfig(EffectSettings settings) {
            super(ApplyEffectCtrl.this, BeautyMode.EYE_SHADOW, settings, CLMakeupLiveFilter.MakeupLiveFeatures.EYESHADOW);
            Throwable initError = null;
            try {
                final Camera.Size size = host.getPreviewSize();
                ObjectHelper.checkNotNullWithMessage(size, "preview_size is null!!!");
                // The model width is half the shorter preview side and the height two thirds of
                // that. For a 1280x720 preview that is 360 by 240.
                maxWidth = Math.min(size.height, size.width) / 2;
                maxHeight = maxWidth * 2 / 3;
                int sum = 0;
                // Adds a full-size level and a half-size level, halving both sides by shifts. For
                // 360 by 240 that is 86400 plus 21600, so 108000 bytes per buffer. The same 2 is
                // passed to the kernel and the filter below.
                for (int i = 0; i < 2; i++) {
                    sum += (maxWidth >> i) * (maxHeight >> i);
                }
                pixelCount = sum;
            } catch (Throwable e) {
                initError = e;
            }
            this.initError = initError;
        }

        @Override
        void prepareFace(final EffectSettings settings, final int faceIndex) {
            if (initError != null) {
                throw new RuntimeException(initError);
            }
            validate(settings, faceIndex);
            configTimer = profiler("----- EYE_SHADOW prepare spend time:: ").start();
            final String patternId = settings.settingAt(faceIndex).patternId;
            final List<TintColor> styles = settings.settingAt(faceIndex).colors;

            final int colorCount = styles.size();

            defer(new Runnable() {
                @Override
                public void run() {
                    applyFaceState(settings, faceIndex);
                }
            });

            prepareTimer = profiler("applyEffect EYE_SHADOW getEyeShadowModel time:: ").start();
            final EyeShadowData data = buildEyeShadowData(patternId);
            prepareTimer.stop();

            final byte[][] patternMasksLeft = data.patternMasksLeft;
            final int patternMaskCountLeft = patternMasksLeft.length;
            // Fewer colors than masks is only logged; the missing slots stay 0 in the arrays
            // below.
            if (colorCount < patternMaskCountLeft) {
                Log.v("ApplyEffectCtrl", "[Eye Shadow left]" + " Color count is less than pattern count. " + "color=" + colorCount + ", pattern=" + patternMaskCountLeft);
            }

            //left model
            final int[] colorValuesLeft = new int[patternMaskCountLeft];
            final int[] intensityValuesLeft = new int[patternMaskCountLeft];
            // Colors beyond the mask count are ignored.
            for (int i = 0; i < Math.min(colorCount, patternMaskCountLeft); i++) {
                colorValuesLeft[i] = styles.get(i).getColor();
                intensityValuesLeft[i] = styles.get(i).getIntensity();
            }
            final int[] shimmerLeft = new int[patternMaskCountLeft];
            for (int i = 0; i < Math.min(colorCount, patternMaskCountLeft); i++) {
                shimmerLeft[i] = styles.get(i).getShimmerIntensity();
            }

            //right model
            hasRightSide = data.hasRightSide;
            final boolean contianRightMask = hasRightSide;

            // Each face gets its own output buffers, which preprocessFace fills.
            leftByteBufferA[faceIndex] = new byte[pixelCount];
            leftByteBufferB[faceIndex] = new byte[pixelCount];
            leftIntBuffers[faceIndex] = new int[450 * 300];
            // Inputs that preprocessFace reads; clearCaches drops them once every face is done.
            leftMaskAlphas[faceIndex] = patternMasksLeft;
            leftColors[faceIndex] = colorValuesLeft;
            leftIntensities[faceIndex] = intensityValuesLeft;
            leftCounts[faceIndex] = patternMaskCountLeft;
            leftShimmer[faceIndex] = shimmerLeft;

            //right
            if (contianRightMask) {
                final byte[][] patternMasksRight = data.patternMasksRight;
                final int patternMaskCountRight = patternMasksRight.length;
                if (colorCount < patternMaskCountRight) {
                    Log.v("ApplyEffectCtrl", "[Eye Shadow right]" + " Color count is less than pattern count. " + "color=" + colorCount + ", pattern=" + patternMaskCountRight);
                }
                rightByteBufferA[faceIndex] = new byte[pixelCount];
                rightByteBufferB[faceIndex] = new byte[pixelCount];
                rightIntBuffers[faceIndex] = new int[450 * 300];

                rightMaskAlphas[faceIndex] = patternMasksRight;
                rightColors[faceIndex] = colorValuesLeft;
                rightIntensities[faceIndex] = intensityValuesLeft;
                rightCounts[faceIndex] = patternMaskCountRight;
                rightShimmer[faceIndex] = shimmerLeft;
            }
            configTimer.stop();

        }

        @Override
        void preprocessFace(int faceIndex) {
            configTimer = profiler("----- EYE_SHADOW preprocess spend time:: ").start();
            //left
            prepareTimer = profiler("applyEffect EYE_SHADOW kernel.PreprocessEyeshadowModel time:: ").start();
            // Builds the left model into this face's int and byte buffers from the mask alphas,
            // colors, intensities and shimmer gathered in prepareFace.
            venus.preprocessEyeshadowModel(
                    leftIntBuffers[faceIndex],
                    leftMaskAlphas[faceIndex],
                    leftColors[faceIndex],
                    leftIntensities[faceIndex],
                    leftCounts[faceIndex],
                    450,
                    300,
                    maxWidth,
                    maxHeight,
                    leftShimmer[faceIndex],
                    2,
                    leftByteBufferA[faceIndex],
                    leftByteBufferB[faceIndex]
            );
            prepareTimer.stop();

            //right
            if (hasRightSide) {
                // Runs only when the pattern has RIGHT masks, which is when prepareFace allocated
                // the right buffers.
                venus.preprocessEyeshadowModel(
                        rightIntBuffers[faceIndex],
                        rightMaskAlphas[faceIndex],
                        rightColors[faceIndex],
                        rightIntensities[faceIndex],
                        rightCounts[faceIndex],
                        450,
                        300,
                        maxWidth,
                        maxHeight,
                        rightShimmer[faceIndex],
                        2,
                        rightByteBufferA[faceIndex],
                        rightByteBufferB[faceIndex]
                );
            }
            configTimer.stop();
        }

        @Override
        void applyConfig(List<Integer> readyIndices, List<Integer> failedIndices) {
            configTimer = profiler("----- EYE_SHADOW configure spend time:: ").start();
            //left
            prepareTimer = profiler("applyEffect EYE_SHADOW makeupLiveFilter.SetEyeshadowIntermediate(true) time:: ").start();
            // A shared look sends face 0's buffers once, with face index -1; otherwise each ready
            // face sends its own.
            if (singleLook) {
                makeupFilter.setEyeshadowIntermediate(
                        true,
                        leftIntBuffers[0],
                        leftByteBufferA[0],
                        leftByteBufferB[0],
                        maxWidth,
                        maxHeight,
                        2,
                        -1);
            } else {
                for (Integer faceIndex : readyIndices) {
                    makeupFilter.setEyeshadowIntermediate(
                            true,
                            leftIntBuffers[faceIndex],
                            leftByteBufferA[faceIndex],
                            leftByteBufferB[faceIndex],
                            maxWidth,
                            maxHeight,
                            2,
                            faceIndex);
                }
            }
            prepareTimer.stop();

            //right
            prepareTimer = profiler("applyEffect EYE_SHADOW makeupLiveFilter.SetEyeshadowIntermediate(false) time:: ").start();
            if (hasRightSide) {
                if (singleLook) {
                    makeupFilter.setEyeshadowIntermediate(false,
                            rightIntBuffers[0],
                            rightByteBufferA[0],
                            rightByteBufferB[0],
                            maxWidth,
                            maxHeight,
                            2,
                            -1);
                } else {
                    for (Integer faceIndex : readyIndices) {
                        makeupFilter.setEyeshadowIntermediate(false,
                                rightIntBuffers[faceIndex],
                                rightByteBufferA[faceIndex],
                                rightByteBufferB[faceIndex],
                                maxWidth,
                                maxHeight,
                                2,
                                faceIndex);
                    }
                }
            } else {
                // Without RIGHT masks, the left buffers are sent for the false call as well.
                if (singleLook) {
                    makeupFilter.setEyeshadowIntermediate(false,
                            leftIntBuffers[0],
                            leftByteBufferA[0],
                            leftByteBufferB[0],
                            maxWidth,
                            maxHeight,
                            2,
                            -1);
                } else {
                    for (Integer faceIndex : readyIndices) {
                        makeupFilter.setEyeshadowIntermediate(false,
                                leftIntBuffers[faceIndex],
                                leftByteBufferA[faceIndex],
                                leftByteBufferB[faceIndex],
                                maxWidth,
                                maxHeight,
                                2,
                                faceIndex);
                    }
                }
            }
            prepareTimer.stop();

            // Blanking is only needed when faces were prepared separately and some failed.
            if (singleLook || failedIndices.isEmpty()) {
                // No more work.
            } else {
                // readyIndices cannot be empty here, because applyConfig only runs when a face
                // succeeded. Its buffer lengths size the zero-filled blanks.
                final byte[] blankBufferA = new byte[leftByteBufferA[readyIndices.get(0)].length];
                final byte[] blankBufferB = new byte[leftByteBufferB[readyIndices.get(0)].length];
                for (Integer faceIndex : failedIndices) {
                    //left
                    makeupFilter.setEyeshadowIntermediate(true,
                            buffers.intBuffer,
                            blankBufferA,
                            blankBufferB,
                            maxWidth,
                            maxHeight,
                            2,
                            faceIndex);
                    //right
                    makeupFilter.setEyeshadowIntermediate(false,
                            buffers.intBuffer,
                            blankBufferA,
                            blankBufferB,
                            maxWidth,
                            maxHeight,
                            2,
                            faceIndex);
                }
            }
            configTimer.stop();
        }

        @Override
        void clearCaches() {
            // Only the output buffers, the sizes and hasRightSide are still needed by applyConfig.
            leftMaskAlphas = null;
            leftColors = null;
            leftIntensities = null;
            leftCounts = null;
            leftShimmer = null;
            rightMaskAlphas = null;
            rightColors = null;
            rightIntensities = null;
            rightCounts = null;
            rightShimmer = null;
        }
    }

    private final class SkinTonerConfig extends FeatureConfiguration {
        /**
         * Three color components per face, zero until that face is prepared.
         */
        final int[][] foundationColors;
        float[] foundationIntensities;

        SkinTonerConfig(EffectSettings settings) {
            super(ApplyEffectCtrl.this, BeautyMode.SKIN_TONER, settings, CLMakeupLiveFilter.MakeupLiveFeatures.FOUNDATION);
            foundationColors = new int[faceCount][3];
            foundationIntensities = new float[faceCount];
        }

        /**
         * Does not validate. An empty color list gives components 0 and intensity 0, and a null
         * list throws, which fails the face.
         */
        @Override
        public void prepareFace(final EffectSettings settings, final int faceIndex) {
            configTimer = profiler("----- FOUNDATION prepare spend time:: ").start();

            final int[] values = {0, 0, 0};
            final List<TintColor> styles = settings.settingAt(faceIndex).colors;
            float intensity = 0;

            final TintColor color = !styles.isEmpty() ? styles.get(0) : null;

            if (color != null) {
                values[0] = color.getRed();
                values[1] = color.getGreen();
                values[2] = color.getBlue();
                intensity = color.getIntensity();
            }
            foundationColors[faceIndex] = values;
            foundationIntensities[faceIndex] = intensity;
            defer(new Runnable() {
                @Override
                public void run() {
                    applyFaceStyle(settings, faceIndex, color);
                }
            });

            configTimer.stop();
        }

        @Override
        public void applyConfig(List<Integer> readyIndices, List<Integer> failedIndices) {
            configTimer = profiler("----- FOUNDATION configure spend time:: ").start();
            // Sends the arrays for all faces at once, failed faces included, with no single-look
            // branch.
            makeupFilter.setFoundationColors(foundationColors);
            makeupFilter.setFoundationIntensities(foundationIntensities);
            configTimer.stop();
        }
    }

    private final class EyeLashesConfig extends FeatureConfiguration {
        /**
         * Per-face model buffers, filled by preprocessFace and sent in applyConfig.
         */
        private final byte[][] lashBuffers = new byte[faceCount][];//MODEL_WIDTH * MODEL_HEIGHT
        private final int[] lashColors = new int[faceCount];
        private byte[][][] maskAlphas = new byte[faceCount][][];
        private int[] lashIntensities = new int[faceCount];
        private int[] lashCounts = new int[faceCount];

        EyeLashesConfig(EffectSettings settings) {
            super(ApplyEffectCtrl.this, BeautyMode.EYE_LASHES, settings, CLMakeupLiveFilter.MakeupLiveFeatures.EYELASH);
        }

        @Override
        public void prepareFace(final EffectSettings settings, final int faceIndex) {
            validate(settings, faceIndex);
            configTimer = profiler("----- EYE_LASHES prepare spend time:: ").start();
            final String patternId = settings.settingAt(faceIndex).patternId;
            final List<TintColor> styles = settings.settingAt(faceIndex).colors;

            prepareTimer = profiler("applyEffect EYE_LASHES getEyelashesModel time:: ").start();
            // EyeModel supplies the pattern's mask alphas.
            final EyeModel eyeModel = new EyeModel(patternId);
            prepareTimer.stop();
            final byte[][] maskBytes = eyeModel.maskImages;
            final int maskBytesSize = maskBytes.length;
            final int MODEL_BYTE_BUFFER_SIZE = 450 * 300;
            final byte[] lashBuffer = new byte[MODEL_BYTE_BUFFER_SIZE];//MODEL_WIDTH * MODEL_HEIGHT

            final int EYELASH_DEFAULT_COLOR = 0;
            final int EYELASH_DEFAULT_INTENSITY = 0;
            int lashColor = EYELASH_DEFAULT_COLOR;
            int lashIntensity = EYELASH_DEFAULT_INTENSITY;
            // With no style, the color and intensity stay 0.
            final TintColor color = styles.isEmpty() ? null : styles.get(0);

            if (color != null) {
                lashColor = styles.get(0).getColor();
                lashIntensity = styles.get(0).getIntensity();
            }

            lashBuffers[faceIndex] = lashBuffer;
            maskAlphas[faceIndex] = maskBytes;
            lashIntensities[faceIndex] = lashIntensity;
            lashCounts[faceIndex] = maskBytesSize;
            lashColors[faceIndex] = lashColor;

            defer(new Runnable() {
                @Override
                public void run() {
                    applyFaceStyle(settings, faceIndex, color);
                }
            });

            configTimer.stop();
        }

        @Override
        public void preprocessFace(int faceIndex) {
            configTimer = profiler("----- EYE_LASHES preprocess spend time:: ").start();
            prepareTimer = profiler("applyEffect EYE_LASHES kernel.PreprocessEyelashModel time:: ").start();
            // Fills the 450 by 300 buffer from the masks and intensity. The color is not used
            // here; applyConfig sends it alongside the buffer.
            venus.preprocessEyelashModel(
                    lashBuffers[faceIndex],
                    maskAlphas[faceIndex],
                    lashIntensities[faceIndex],
                    lashCounts[faceIndex],
                    450,
                    300);
            prepareTimer.stop();
            configTimer.stop();
        }

        @Override
        public void applyConfig(List<Integer> readyIndices, List<Integer> failedIndices) {
            configTimer = profiler("----- EYE_LASHES configure spend time:: ").start();
            prepareTimer = profiler("applyEffect EYE_LASHES makeupLiveFilter.SetEyelashModelIntermediateAndColor(true) time:: ").start();
            // The data is sent twice, once with true and once with false. A shared look uses face
            // 0's values with index -1. Failed faces get the shared blank buffer and color 0.
            if (singleLook) {
                makeupFilter.setEyelashModelIntermediateAndColor(true, lashBuffers[0], lashColors[0], -1);
            } else {
                for (Integer faceIndex : readyIndices) {
                    makeupFilter.setEyelashModelIntermediateAndColor(true, lashBuffers[faceIndex], lashColors[faceIndex], faceIndex);
                }
                for (Integer faceIndex : failedIndices) {
                    makeupFilter.setEyelashModelIntermediateAndColor(true, buffers.byteBuffer/*empty*/, 0, faceIndex);
                }
            }
            prepareTimer.stop();

            prepareTimer = profiler("applyEffect EYE_LASHES makeupLiveFilter.SetEyelashModelIntermediateAndColor(false) time:: ").start();
            if (singleLook) {
                makeupFilter.setEyelashModelIntermediateAndColor(false, lashBuffers[0], lashColors[0], -1);
            } else {
                for (Integer faceIndex : readyIndices) {
                    makeupFilter.setEyelashModelIntermediateAndColor(false, lashBuffers[faceIndex], lashColors[faceIndex], faceIndex);
                }
                for (Integer faceIndex : failedIndices) {
                    makeupFilter.setEyelashModelIntermediateAndColor(false, buffers.byteBuffer/*empty*/, 0, faceIndex);
                }
            }
            prepareTimer.stop();
            configTimer.stop();
        }

        @Override
        void clearCaches() {
            // lashBuffers and lashColors stay, because applyConfig still sends them.
            maskAlphas = null;
            lashIntensities = null;
            lashCounts = null;
        }
    }

    private final class EyeLinesConfig extends FeatureConfiguration {
        /**
         * Per-face liner buffers, written by preprocessFace.
         */
        private final byte[][] linerBuffers = new byte[faceCount][];//MODEL_WIDTH * MODEL_HEIGHT
        private final int[] linerColors = new int[faceCount];
        private byte[][][] maskAlphas = new byte[faceCount][][];
        private int[] linerIntensities = new int[faceCount];
        private int[] linerCounts = new int[faceCount];

        EyeLinesConfig(EffectSettings settings) {
            super(ApplyEffectCtrl.this, BeautyMode.EYE_LINES, settings, CLMakeupLiveFilter.MakeupLiveFeatures.EYELINER);
        }

        @Override
        public void prepareFace(final EffectSettings settings, final int faceIndex) {
            validate(settings, faceIndex);
            configTimer = profiler("----- EYE_LINES prepare spend time:: ").start();
            final String patternId = settings.settingAt(faceIndex).patternId;
            final List<TintColor> styles = settings.settingAt(faceIndex).colors;

            prepareTimer = profiler("applyEffect EYE_LINES getEyeLinerModel time:: ").start();
            // EyeModel supplies the pattern's mask alphas.
            final EyeModel eyeModel = new EyeModel(patternId);
            prepareTimer.stop();
            final byte[][] maskBytes = eyeModel.maskImages;

            final int maskCount = maskBytes.length;
            final int MODEL_BYTE_BUFFER_SIZE = 450 * 300;
            final byte[] lineBuffer = new byte[MODEL_BYTE_BUFFER_SIZE];

            final int EYELINER_DEFAULT_COLOR = 0;
            final int EYELINER_DEFAULT_INTENSITY = 0;

            int lineColor = EYELINER_DEFAULT_COLOR;
            int lineIntensity = EYELINER_DEFAULT_INTENSITY;
            // With no style, the color and intensity stay 0.
            final TintColor color = styles.isEmpty() ? null : styles.get(0);
            if (color != null) {
                lineColor = styles.get(0).getColor();
                lineIntensity = styles.get(0).getIntensity();
            }

            linerBuffers[faceIndex] = lineBuffer;
            maskAlphas[faceIndex] = maskBytes;
            linerIntensities[faceIndex] = lineIntensity;
            linerCounts[faceIndex] = maskCount;
            linerColors[faceIndex] = lineColor;

            defer(new Runnable() {
                @Override
                public void run() {
                    applyFaceStyle(settings, faceIndex, color);
                }
            });

            configTimer.stop();
        }

        @Override
        public void preprocessFace(int faceIndex) {
            configTimer = profiler("----- EYE_LINES preprocess spend time:: ").start();
            prepareTimer = profiler("applyEffect EYE_LINES kernel.PreprocessEyelinerModel time:: ").start();
            // Turns the masks and intensity into the face's buffer. The color goes to the filter
            // later, next to the buffer.
            venus.preprocessEyelinerModel(
                    linerBuffers[faceIndex],//MODEL_WIDTH * MODEL_HEIGHT
                    maskAlphas[faceIndex],
                    linerIntensities[faceIndex],
                    linerCounts[faceIndex],
                    450,
                    300);
            prepareTimer.stop();
            configTimer.stop();
        }

        @Override
        public void applyConfig(List<Integer> readyIndices, List<Integer> failedIndices) {
            configTimer = profiler("----- EYE_LINES configure spend time:: ").start();
            prepareTimer = profiler("applyEffect EYE_LINES makeupLiveFilter.SetEyelinerModelIntermediateAndColor(true) time:: ").start();
            // Same two-call pattern as the eyelashes: true then false, face 0 with index -1 for a
            // shared look, blank buffer and color 0 for failed faces.
            if (singleLook) {
                makeupFilter.setEyelinerModelIntermediateAndColor(true, linerBuffers[0], linerColors[0], -1);
            } else {
                for (Integer faceIndex : readyIndices) {
                    makeupFilter.setEyelinerModelIntermediateAndColor(true, linerBuffers[faceIndex], linerColors[faceIndex], faceIndex);
                }
                for (Integer faceIndex : failedIndices) {
                    makeupFilter.setEyelinerModelIntermediateAndColor(true, buffers.byteBuffer/*empty*/, 0, faceIndex);
                }
            }
            prepareTimer.stop();

            prepareTimer = profiler("applyEffect EYE_LINES makeupLiveFilter.SetEyelinerModelIntermediateAndColor(false) time:: ").start();
            if (singleLook) {
                makeupFilter.setEyelinerModelIntermediateAndColor(false, linerBuffers[0], linerColors[0], -1);
            } else {
                for (Integer faceIndex : readyIndices) {
                    makeupFilter.setEyelinerModelIntermediateAndColor(false, linerBuffers[faceIndex], linerColors[faceIndex], faceIndex);
                }
                for (Integer faceIndex : failedIndices) {
                    makeupFilter.setEyelinerModelIntermediateAndColor(false, buffers.byteBuffer/*empty*/, 0, faceIndex);
                }
            }
            prepareTimer.stop();
            configTimer.stop();
        }

        @Override
        void clearCaches() {
            // The buffers and colors are kept for applyConfig.
            maskAlphas = null;
            linerIntensities = null;
            linerCounts = null;
        }
    }

    private final class BlushConfig extends FeatureConfiguration {
        private final Bitmap[][] blushImages = new Bitmap[faceCount][];
        private final float[] blushIntensities = new float[faceCount];
        private final int[] blushSizes = new int[faceCount];
        /**
         * Engine sample model dimensions; they size the texture buffer that updateBlush3DTexture
         * fills.
         */
        private final int imageWidth = UIVenusJNI.SAMPLE_MODEL_IMAGE_WIDTH_get();
        private final int imageHeight = UIVenusJNI.SAMPLE_MODEL_IMAGE_HEIGHT_get();

        BlushConfig(EffectSettings settings) {
            super(ApplyEffectCtrl.this, BeautyMode.BLUSH, settings, CLMakeupLiveFilter.MakeupLiveFeatures.BLUSH);
        }

        @Override
        public void prepareFace(final EffectSettings settings, final int faceIndex) {
            validate(settings, faceIndex);
            configTimer = profiler("----- BLUSH prepare spend time:: ").start();
            final String patternId = settings.settingAt(faceIndex).patternId;
            final List<TintColor> styles = settings.settingAt(faceIndex).colors;

            prepareTimer = profiler("applyEffect BLUSH getBlushModelImages time:: ").start();
            final Bitmap[] images = loadBlushImages(patternId);
            prepareTimer.stop();

            // Both the left and the right image must exist, otherwise this face fails.
            for (Bitmap bitmap : images) {
                ObjectHelper.checkNotNullWithMessage(bitmap, "bitmap == null");
            }

            float intensity = 0;
            int size = 0;
            final TintColor color = !styles.isEmpty() ? styles.get(0) : null;
            if (color != null) {
                intensity = color.getIntensity();
                // The first style's color value is stored in blushSizes and later sent with
                // setBlushColor.
                size = color.getColor();
            }

            defer(new Runnable() {
                @Override
                public void run() {
                    applyFaceStyle(settings, faceIndex, color);
                }
            });

            blushImages[faceIndex] = images;
            blushIntensities[faceIndex] = intensity;
            blushSizes[faceIndex] = size;
            configTimer.stop();
        }

        @Override
        public void applyConfig(List<Integer> readyIndices, List<Integer> failedIndices) {
            configTimer = profiler("----- BLUSH configure spend time:: ").start();
            prepareTimer = profiler("applyEffect BLUSH makeupLiveFilter.SetBlushXXX time:: ").start();
            if (singleLook) {
                // A shared look builds the texture once from face 0's images and sends it with
                // face index -1.
                applyBlush(blushImages[0], -1);
                makeupFilter.setBlushIntensity(blushIntensities[0], -1);
                makeupFilter.setBlushColor(blushSizes[0], -1);
            } else {
                for (Integer faceIndex : readyIndices) {
                    this.applyBlush(blushImages[faceIndex], faceIndex);
                    makeupFilter.setBlushIntensity(blushIntensities[faceIndex], faceIndex);
                    makeupFilter.setBlushColor(blushSizes[faceIndex], faceIndex);
                }
                for (Integer faceIndex : failedIndices) {
                    // Failed faces only get intensity 0; their texture and color are not touched.
                    makeupFilter.setBlushIntensity(0, faceIndex);
                }
            }
            prepareTimer.stop();
            configTimer.stop();
        }

        /**
         * Converts each side's alpha to bytes and has the engine write a combined texture of
         * imageWidth times imageHeight bytes. The left image's width and height are the ones
         * passed. The texture then goes to the filter for the given face.
         */
        private void applyBlush(Bitmap[] blushImages, int faceIndex) {
            final byte[] bytesLeft = EyeModel.toAlphaBytes(blushImages[0].extractAlpha());
            final byte[] bytesRight = EyeModel.toAlphaBytes(blushImages[1].extractAlpha());
            final byte[] buffer = new byte[imageWidth * imageHeight];
            venus.updateBlush3DTexture(
                    blushImages[0].getWidth(),
                    blushImages[0].getHeight(),
                    bytesLeft,
                    bytesRight,
                    buffer);
            makeupFilter.setBlushTexture(buffer, faceIndex);
        }
    }

    private final class EyeContactConfig extends FeatureConfiguration {
        /**
         * Per-face output arrays, sized by the face level and filled by preprocessFace.
         */
        private final int[][] layers = new int[faceCount][];

        private byte[][] maskBytes = new byte[faceCount][];
        private byte[][][] maskAlphas = new byte[faceCount][][];
        private int[][] colorValues = new int[faceCount][];
        private int[] counts = new int[faceCount];
        private final int[] intensities = new int[faceCount];
        private int modelWidth;
        private int modelHeight;

        EyeContactConfig(EffectSettings settings) {
            super(ApplyEffectCtrl.this, BeautyMode.EYE_CONTACT, settings, CLMakeupLiveFilter.MakeupLiveFeatures.EYECONTACTS);
        }

        @Override
        public void prepareFace(final EffectSettings settings, final int faceIndex) {
            validate(settings, faceIndex);
            configTimer = profiler("----- EYE_CONTACT prepare spend time:: ").start();
            final String patternId = settings.settingAt(faceIndex).patternId;
            final List<TintColor> styles = settings.settingAt(faceIndex).colors;

            prepareTimer = profiler("applyEffect EYE_CONTACT get layer model(s) time:: ").start();
            final byte[] maskImage = loadMaskBytes(patternId);
            final byte[][] maskImageAlphas = loadMaskAlphas(patternId);
            prepareTimer.stop();
            // One color per mask, taken from the styles and padded with 0.
            final int[] colors = buildIntensities(patternId, styles);
            final int maskCount = countMasks(patternId);

            final TintColor color = !styles.isEmpty() ? styles.get(0) : null;

            defer(new Runnable() {
                @Override
                public void run() {
                    applyFaceStyle(settings, faceIndex, color);
                    // Writes every face's sizeIntensity as its strength, not just this face's,
                    // each time a prepared face's runnable runs.
                    for (int i = 0; i < faceCount; i++) {
                        BeautySettings.getInstance(i).setStrength(settings.settingAt(i).sizeIntensity);
                    }
                }
            });

            // Model size and layer count come from shared BeautySettings values, so they are the
            // same for every face.
            modelWidth = BeautySettings.getModelWidth().value;
            modelHeight = BeautySettings.getModelHeight().value;
            int faceLevel = BeautySettings.getFaceLevel().value;
            layers[faceIndex] = new int[faceLevel];
            maskBytes[faceIndex] = maskImage;
            maskAlphas[faceIndex] = maskImageAlphas;
            colorValues[faceIndex] = colors;
            counts[faceIndex] = maskCount;
            // Intensity is always the mode's default; it is not taken from the styles.
            intensities[faceIndex] = (int) BeautySettings.getDefaultIntensity(mode);
            configTimer.stop();
        }

        @Override
        public void preprocessFace(int faceIndex) {
            prepareTimer = profiler("applyEffect EYE_CONTACT kernel.PreprocessEyeContactModel time:: ").start();
            venus.preprocessEyeContactModel(
                    layers[faceIndex],
                    maskBytes[faceIndex],
                    maskAlphas[faceIndex],
                    colorValues[faceIndex],
                    counts[faceIndex],
                    intensities[faceIndex],
                    200,
                    200,
                    modelWidth,
                    modelHeight);
            prepareTimer.stop();
        }

        @Override
        public void applyConfig(List<Integer> readyIndices, List<Integer> failedIndices) {
            configTimer = profiler("----- EYE_CONTACT configure spend time:: ").start();
            prepareTimer = profiler("applyEffect EYE_CONTACT makeupLiveFilter.SetEyeContactIntermediate time:: ").start();
            // Failed faces get no call here; enable switches their feature off.
            if (singleLook) {
                makeupFilter.setEyeContactIntermediate(layers[0], modelWidth, modelHeight, intensities[0], -1);
            } else {
                for (Integer faceIndex : readyIndices) {
                    makeupFilter.setEyeContactIntermediate(layers[faceIndex], modelWidth, modelHeight, intensities[faceIndex], faceIndex);
                }
            }
            prepareTimer.stop();
            configTimer.stop();
        }

        @Override
        void clearCaches() {
            // layers, sizes and intensities are kept for applyConfig.
            maskBytes = null;
            maskAlphas = null;
            colorValues = null;
            counts = null;
        }
    }

    private final class EyeWearConfig extends Object3DConfig {
        EyeWearConfig(EffectSettings settings) {
            super(BeautyMode.EYE_WEAR, settings);
        }
    }

    private final class HairBandConfig extends Object3DConfig {
        HairBandConfig(EffectSettings settings) {
            super(BeautyMode.HAIR_BAND, settings);
        }
    }

    private final class NecklaceConfig extends Object3DConfig {
        NecklaceConfig(EffectSettings settings) {
            super(BeautyMode.NECKLACE, settings);
        }
    }

    private final class EarringsConfig extends Object3DConfig {
        EarringsConfig(EffectSettings settings) {
            super(BeautyMode.EARRINGS, settings);
        }
    }

    private final class HatConfig extends Object3DConfig {
        HatConfig(EffectSettings settings) {
            super(BeautyMode.HAT, settings);
        }
    }

    /**
     * Shared base for the five accessory configs, which differ only in mode. It loads the .obj
     * model named by the pattern's first mask, then that model's textures and an occluder, into
     * collections that applyConfig sends to the filter together.
     */
    private abstract class Object3DConfig extends FeatureConfiguration {
        /**
         * Filled by the engine's loadObject3DModel.
         */
        private final List<LiveObject3DModel> objects = new ArrayList<>();
        private final List<LiveObject3DModel> occluders = new ArrayList<>();
        /**
         * Decoded texture bitmaps keyed by the material's texture file name, so a file shared by
         * several materials is decoded once.
         */
        private final Map<String, Bitmap> textures = new HashMap<>();
        /**
         * Passed to the model load; applyConfig later hands its value to setObject3DModels.
         */
        private final Additional_Info loader = new Additional_Info();

        Object3DConfig(BeautyMode mode, EffectSettings settings) {
            super(ApplyEffectCtrl.this, mode, settings, CLMakeupLiveFilter.MakeupLiveFeatures.OBJECT3D);
        }

        /**
         * Loads the occluder named by the first mask, or the default occluder.
         *
         * @param masks mask list
         */
        private void loadOccluderMask(List<Mask> masks) {

            // No masks means no occluder is loaded. With masks, an empty or missing thumbnail path
            // falls back to the default occluder.
            if (CollectionUtils.isEmpty(masks)) {
                return;
            }

            String filePath = masks.get(0).getThumbnailPath();
            if (TextUtils.isEmpty(filePath)) {
                loadOccluder();
            } else {
                final File file = new File(filePath);
                if (file.exists()) {
                    //get obj_file without extension: "mean_face_occluder.obj" ==>"mean_face_occluder"
                    String obj_file = file.getName().split("\\.")[0];
                    loadObject3D(file.getParent(), obj_file, occluders, true, true, new Additional_Info());
                } else {
                    loadOccluder();
                }
            }
        }

        private void loadOccluder() {

            // Default occluder, loaded from the shared 3D asset directory.
            loadObject3D(Object3DAssets.getObject3DDir(), "mean_face_occluder", occluders, true, true, new Additional_Info());
        }

        /**
         * Wraps the engine load with a timer; the engine appends the loaded models to list.
         */
        private void loadObject3D(String obj_dir, String obj_file, List<LiveObject3DModel> list, boolean sharedFlag, boolean withTextureFlag, Additional_Info loader) {
            final Stopwatch.Lap kernel = profiler("----- OBJECT_3D kernel.LoadObject3DModel spend time:: ").start();
            venus.loadObject3DModel(obj_dir, obj_file, list, sharedFlag, withTextureFlag, loader);
            kernel.close();
        }

        /**
         * Loads the ambient, diffuse, specular and environment textures of every model, resolved
         * against the model's directory.
         */
        private void loadTextures(String objDir, List<LiveObject3DModel> objectList) {

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            opts.inJustDecodeBounds = false;

            for (int i = 0; i < objectList.size(); i++) {
                LiveObject3DModel model = objectList.get(i);
                loadTexture(objDir, model.ambient_data);
                loadTexture(objDir, model.diffuse_data);
                loadTexture(objDir, model.specular_data);
                loadTexture(objDir, model.environment_data);
            }
        }

        private void loadTexture(String objDir, LiveObject3DMaterialData materialData) {

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            opts.inJustDecodeBounds = false;

            // Empty names are skipped. A file that fails to decode has its name cleared in the
            // material, so the material then reads as having no texture.
            if (!materialData.texture_image.isEmpty()) {
                String fileName = objDir + "/" + materialData.texture_image;
                if (textures.get(materialData.texture_image) == null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(fileName, opts);
                    if (bitmap != null) {
                        textures.put(materialData.texture_image, bitmap);
                    } else {
                        materialData.texture_image = "";
                    }
                }
            }
        }

        @Override
        void prepareFace(final EffectSettings settings, final int faceIndex) {
            // Throws, failing the face, when the pattern is empty.
            if (TextUtils.isEmpty(settings.settingAt(faceIndex).patternId)) {
                throw new IllegalStateException("Object3dConfiguration pattern is empty");
            }

            List<Mask> masks = UIDataType.getInstance().getDefaultMasks(settings.settingAt(faceIndex).patternId);
            // The first mask's icon path is the model file, so it must exist; filterAccessories
            // applies the same rule before a config is built.
            if (CollectionUtils.isEmpty(masks) || TextUtils.isEmpty(masks.get(0).getIconPath())) {
                throw new IllegalStateException("Object3dConfiguration mask is empty");
            }

            configTimer = profiler("----- OBJECT_3D prepare spend time:: ").start();
            defer(new Runnable() {
                @Override
                public void run() {
                    applyFaceState(settings, faceIndex);
                }
            });

            File file = new File(masks.get(0).getIconPath());

            // A missing file, or a model file that yields no models, loads nothing but still
            // leaves this face ready.
            if (file.exists()) {
                //get obj_file without extension: "mean_face_occluder.obj" ==>"mean_face_occluder"
                String obj_file = file.getName().split("\\.")[0];
                loadObject3D(file.getParent(), obj_file, objects, false, true, loader);
                if (!objects.isEmpty()) {
                    prepareTimer = profiler("----- OBJECT_3D loadTextureBitmaps spend time:: ").start();
                    loadTextures(file.getParent(), objects);
                    prepareTimer.close();
                    prepareTimer = profiler("----- OBJECT_3D loadOccluder spend time:: ").start();
                    loadOccluderMask(masks);
                    prepareTimer.close();
                }
            }

            configTimer.stop();
        }

        @Override
        void applyConfig(List<Integer> readyIndices, List<Integer> failedIndices) {
            Log.d("alex", "object3D configure");
            configTimer = profiler("----- OBJECT_3D configure spend time:: ").start();
            // Sends everything gathered in prepare in one call, with no per-face distinction.
            makeupFilter.setObject3DModels(objects, textures, occluders, loader.value, 0);
            configTimer.stop();
        }
    }

    private final class FaceArtConfig extends FeatureConfiguration {
        /**
         * One template per config. Each prepared face replaces it, and applyConfig sends the last
         * one built.
         */
        private LiveFaceArtTemplate template;

        FaceArtConfig(EffectSettings settings) {
            super(ApplyEffectCtrl.this, BeautyMode.FACE_ART, settings, CLMakeupLiveFilter.MakeupLiveFeatures.FACEART);
        }

        /**
         * Builds one entry per default mask: the decoded bytes from bitmapToBytes, intensity 100,
         * and the mask's top-left anchor as the region origin. The stride is four bytes per pixel,
         * so a 256-pixel-wide mask gets 1024. Returns null when the pattern has no masks.
         */
        private FaceArtSettings[] buildFaceArtRois(String patternId) {
            final List<Mask> maskList = new ArrayList<>();
            maskList.addAll(UIDataType.getInstance().getDefaultMasks(patternId));
            if (maskList.isEmpty()) {
                return null;
            }

            final FaceArtSettings[] faceArtSettings = new FaceArtSettings[maskList.size()];
            for (int i = 0; i < maskList.size(); i++) {
                faceArtSettings[i] = new FaceArtSettings();
            }

            for (int i = 0; i < maskList.size(); i++) {
                Bitmap bitmap = BitmapUtils.decodeFile(maskList.get(i).getSrc());
                faceArtSettings[i].intensity = 100;
                faceArtSettings[i].width = bitmap.getWidth();
                faceArtSettings[i].height = bitmap.getHeight();
                faceArtSettings[i].stride = faceArtSettings[i].width * 4;
                faceArtSettings[i].data = LiveMakeupController.bitmapToBytes(bitmap);
                faceArtSettings[i].face_art_roi.x = maskList.get(i).getAnchorLeftTop().x;
                faceArtSettings[i].face_art_roi.y = maskList.get(i).getAnchorLeftTop().y;
            }
            return faceArtSettings;
        }

        /**
         * Returns an empty template for null or empty input. Otherwise the engine writes its
         * output into fArtResult, passed last, with eight empty settings in the other slots. The
         * result's data is then copied into an ARGB_8888 bitmap of the returned size. If the
         * output has no data, the template has no bitmap.
         */
        private LiveFaceArtTemplate buildTemplate(FaceArtSettings[] fArtSetting) {
            //FaceArt Template
            LiveFaceArtTemplate template = new LiveFaceArtTemplate();
            if (fArtSetting == null || fArtSetting.length == 0) {
                return template;
            }
            FaceArtSettings fArtResult = new FaceArtSettings();
            final Stopwatch.Lap kernel = profiler("applyEffect FACE_ART kernel.UpdateFaceArtAndTattooTexture time:: ").start();
            venus.updateFaceArtAndTattooTexture(fArtSetting, new FaceArtSettings(), new FaceArtSettings(), new FaceArtSettings(), new FaceArtSettings(),
                    new FaceArtSettings(), new FaceArtSettings(), new FaceArtSettings(), new FaceArtSettings(), fArtResult/*output buffer*/);
            kernel.close();

            final byte[] rawBytes = fArtResult.data;
            if (rawBytes != null) {
                ByteBuffer texture = ByteBuffer.wrap(rawBytes);
                Bitmap facePaint = Bitmap.createBitmap(fArtResult.width, fArtResult.height, Bitmap.Config.ARGB_8888);
                facePaint.copyPixelsFromBuffer(texture);
                template.faceart_template = facePaint;
                template.texture_width = fArtResult.width;
                template.texture_height = fArtResult.height;
            }
            return template;
        }

        @Override
        void prepareFace(final EffectSettings settings, final int faceIndex) {
            // Rejects empty patterns and 2D ones, matching the 3D check in filterFaceArt. An
            // unknown pattern fails the face through the null lookup.
            if (TextUtils.isEmpty(settings.settingAt(faceIndex).patternId)) {
                throw new IllegalStateException("FaceArtConfiguration pattern is empty");
            } else if (!UIDataType.getInstance().getPattern(settings.settingAt(faceIndex).patternId).getTextureSupportedMode().is3dSupported()) {
                throw new IllegalStateException("FaceArtConfiguration pattern is 2D. Skip it.");
            }

            configTimer = profiler("----- FACE_ART prepare spend time:: ").start();

            defer(new Runnable() {
                @Override
                public void run() {
                    applyFaceState(settings, faceIndex);
                }
            });

            prepareTimer = profiler("----- FACE_ART setupFaceArtTattooProfile spend time:: ").start();
            FaceArtSettings[] fArtSetting = buildFaceArtRois(settings.settingAt(faceIndex).patternId);
            prepareTimer.close();
            prepareTimer = profiler("----- FACE_ART setupLiveFaceArtTemplate spend time:: ").start();
            this.template = buildTemplate(fArtSetting);
            prepareTimer.close();
            configTimer.stop();
        }

        @Override
        void applyConfig(List<Integer> readyIndices, List<Integer> failedIndices) {
            configTimer = profiler("----- FACE_ART configure spend time:: ").start();
            // One template for the whole filter, whatever the ready faces are.
            makeupFilter.setFaceArtTemplate(template);
            configTimer.stop();
        }
    }

    /**
     * Output of buildEyeShadowData: per-eye mask alpha arrays, and whether any mask was marked
     * RIGHT.
     */
    public static final class EyeShadowData {
        public byte[][] patternMasksLeft;
        public byte[][] patternMasksRight;
        public boolean hasRightSide;
    }
}

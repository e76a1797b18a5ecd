/*
 * Renders a bokeh effect as a multi-pass GL pipeline. Chained blur stages downsample the input to
 * half, quarter or eighth size, a bokeh pass runs at the chosen level, and a composite pass scales
 * that result back to full size. A focus pass then combines the blurred full-size texture with the
 * sharp input and draws into the caller's framebuffer. Image size, quality level and process mode
 * decide the downsampling factor and the offscreen target sizes, and applySize recomputes both and
 * reallocates the targets. Two flags cache the downsample chain and the bokeh result across
 * frames, and setters that change their inputs clear them; size, strength and process mode setters
 * are queued with runOnDraw and take effect at the next onDraw.
 */
package com.torletro.clgpuimage;

import android.annotation.SuppressLint;
import android.opengl.GLES20;

import com.torletro.clgpuimage.util.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class CLBokehEffectFilter extends GlFilter {
    /**
     * DETECTION forces a blur scale of 4 and redraws every pass on each frame; INVALID makes
     * onDraw draw nothing.
     */
    public enum QualityLevel {
        LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4, DETECTION, INVALID
    }

    public enum BokehMode {
        HEART, CIRCLE, CROSS, STAR
    }

    /**
     * Only matters for LEVEL_2 to LEVEL_4 in their two middle size bands: in the first, PRODUCTION
     * picks scale 2 where PREVIEW picks 4; in the second, FAST_PREVIEW picks 8 where PREVIEW picks
     * 4.
     */
    public enum ProcessMode {
        PREVIEW, FAST_PREVIEW, PRODUCTION
    }

    private GlFilter passthroughFilter;
    private BlurStageFilter blurStage1;
    private BlurStageFilter blurStage2;
    private BlurStageFilter blurStage3;
    private GlFilter compositeFilter;
    private CLBokehFilter bokehFilter;
    private CLFocusEffectFilter focusFilter;

    private QualityLevel qualityLevel;

    /**
     * Together with strength > 0 this gates the whole blur path in onDraw; applySize sets it.
     */
    private boolean needsUpdate = true;
    private float strength = 50;
    /**
     * True once the bokeh and composite passes have filled fullTextures. Allocation and changes to
     * size, process mode, strength or bokeh mode clear it, so the next frame redraws those passes.
     */
    private boolean targetsReady = false;
    /**
     * True once the downsample chain has filled the level textures; strength and bokeh mode
     * changes leave it set, so for them only the bokeh and composite passes rerun.
     */
    private boolean blurChainReady = false;
    private boolean isDetectionLevel = false;
    private ProcessMode processMode = ProcessMode.PREVIEW;

    /**
     * onInit sizes the targets from these values, so the targets start at 640x640 until a queued
     * setImageSize runs.
     */
    private int inputWidth = 640;
    private int inputHeight = 640;

    private int fullWidth = inputWidth;
    private int fullHeight = inputHeight;
    private int halfWidth;
    private int halfHeight;
    private int quarterWidth;
    private int quarterHeight;
    private int eighthWidth;
    private int eighthHeight;
    private int selectedWidth;
    private int selectedHeight;

    /**
     * Downsampling factor for the bokeh pass: 2, 4 or 8 selects half, quarter or eighth size.
     */
    private int blurScale = 8;
    private CLBokehFilter.KernelMode kernelMode = CLBokehFilter.KernelMode.NORMAL;

    /**
     * Each target is a one-element framebuffer/texture pair. The selected pair has the size of the
     * level that blurScale chooses but is kept separate, because the bokeh pass reads the level
     * texture while writing into it.
     */
    private int[] fullFramebuffers;
    private int[] fullTextures;
    private int[] halfFramebuffers;
    private int[] halfTextures;
    private int[] quarterFramebuffers;
    private int[] quarterTextures;
    private int[] eighthFramebuffers;
    private int[] eighthTextures;
    private int[] selectedFramebuffers;
    private int[] selectedTextures;

    /**
     * Internal full-screen quad with unrotated coordinates, used by the offscreen passes so that
     * the caller's rotation is applied only in the final pass.
     */
    private final FloatBuffer vertexBuffer;
    private final FloatBuffer textureCoordBuffer;

    public CLBokehEffectFilter(QualityLevel qualityLevel) {
        passthroughFilter = new GlFilter();
        blurStage1 = new BlurStageFilter();
        blurStage2 = new BlurStageFilter();
        blurStage3 = new BlurStageFilter();
        compositeFilter = new GlFilter();
        bokehFilter = new CLBokehFilter(qualityLevel);
        focusFilter = new CLFocusEffectFilter();

        // Direct buffers in native byte order, as GLES20 attribute pointers need; each float takes
        // 4 bytes.
        vertexBuffer =
                ByteBuffer.allocateDirect(GPUImageRenderer.CUBE.length * 4)
                        .order(ByteOrder.nativeOrder())
                        .asFloatBuffer();
        vertexBuffer.put(GPUImageRenderer.CUBE).position(0);
        textureCoordBuffer =
                ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length
                        * 4)
                        .order(ByteOrder.nativeOrder())
                        .asFloatBuffer();
        textureCoordBuffer
                .put(TextureRotationUtil.TEXTURE_NO_ROTATION)
                .position(0);

        this.qualityLevel = qualityLevel;
        this.isDetectionLevel = (qualityLevel == QualityLevel.DETECTION);
    }

    /**
     * Rounds up so that odd sizes keep their last pixel, e.g. ceilDiv(641, 2) = (641 + 1) / 2 =
     * 321.
     */
    private int ceilDiv(int value, int divisor) {
        return (value + divisor - 1) / divisor;
    }

    /**
     * Any blurScale other than 2 or 4, including the default 8, selects eighth size.
     */
    private void selectOutputSize() {
        if (blurScale == 2) {
            selectedWidth = halfWidth;
            selectedHeight = halfHeight;
        } else if (blurScale == 4) {
            selectedWidth = quarterWidth;
            selectedHeight = quarterHeight;
        } else {
            selectedWidth = eighthWidth;
            selectedHeight = eighthHeight;
        }
    }

    /**
     * Each level halves the previous one, rounding up: 641x480 gives 321x240, then 161x120, then
     * 81x60.
     */
    private void updateSizes() {
        fullWidth = inputWidth;
        fullHeight = inputHeight;
        halfWidth = ceilDiv(fullWidth, 2);
        halfHeight = ceilDiv(fullHeight, 2);
        quarterWidth = ceilDiv(halfWidth, 2);
        quarterHeight = ceilDiv(halfHeight, 2);
        eighthWidth = ceilDiv(quarterWidth, 2);
        eighthHeight = ceilDiv(quarterHeight, 2);
        selectOutputSize();
    }

    /**
     * Stage 1 reads full size and writes half, stage 2 reads half and writes quarter, stage 3
     * reads quarter and writes eighth; all three are sized even when blurScale leaves some unused.
     */
    private void updateFilterSizes() {
        blurStage1.onOutputSizeChanged(halfWidth, halfHeight);
        blurStage1.setInputSize(fullWidth, fullHeight);
        blurStage2.onOutputSizeChanged(quarterWidth, quarterHeight);
        blurStage2.setInputSize(halfWidth, halfHeight);
        blurStage3.onOutputSizeChanged(eighthWidth, eighthHeight);
        blurStage3.setInputSize(quarterWidth, quarterHeight);
    }

    /**
     * Must run after updateSizes, which sets the sizes read here. Clearing both flags forces the
     * next onDraw to run every pass into the new, still empty textures.
     */
    private void allocateTargets() {
        fullFramebuffers = new int[1];
        fullTextures = new int[1];
        FramebufferFactory.createFramebuffers(
                fullFramebuffers,
                fullTextures,
                0,
                1,
                fullWidth,
                fullHeight);

        halfFramebuffers = new int[1];
        halfTextures = new int[1];
        FramebufferFactory.createFramebuffers(
                halfFramebuffers,
                halfTextures,
                0,
                1,
                halfWidth,
                halfHeight);

        quarterFramebuffers = new int[1];
        quarterTextures = new int[1];
        FramebufferFactory.createFramebuffers(
                quarterFramebuffers,
                quarterTextures,
                0,
                1,
                quarterWidth,
                quarterHeight);

        eighthFramebuffers = new int[1];
        eighthTextures = new int[1];
        FramebufferFactory.createFramebuffers(
                eighthFramebuffers,
                eighthTextures,
                0,
                1,
                eighthWidth,
                eighthHeight);

        selectedFramebuffers = new int[1];
        selectedTextures = new int[1];
        FramebufferFactory.createFramebuffers(
                selectedFramebuffers,
                selectedTextures,
                0,
                1,
                selectedWidth,
                selectedHeight);

        targetsReady = false;
        blurChainReady = false;
    }

    /**
     * Each array is nulled after its delete, so a second call deletes nothing, and onDraw returns
     * early while fullFramebuffers is null.
     */
    private void releaseTargets() {
        if (fullTextures != null) {
            GLES20.glDeleteTextures(fullTextures.length, fullTextures, 0);
            fullTextures = null;
        }
        if (fullFramebuffers != null) {
            GLES20.glDeleteFramebuffers(fullFramebuffers.length, fullFramebuffers, 0);
            fullFramebuffers = null;
        }
        if (halfTextures != null) {
            GLES20.glDeleteTextures(halfTextures.length, halfTextures, 0);
            halfTextures = null;
        }
        if (halfFramebuffers != null) {
            GLES20.glDeleteFramebuffers(halfFramebuffers.length, halfFramebuffers, 0);
            halfFramebuffers = null;
        }
        if (quarterTextures != null) {
            GLES20.glDeleteTextures(quarterTextures.length, quarterTextures, 0);
            quarterTextures = null;
        }
        if (quarterFramebuffers != null) {
            GLES20.glDeleteFramebuffers(quarterFramebuffers.length, quarterFramebuffers, 0);
            quarterFramebuffers = null;
        }
        if (eighthTextures != null) {
            GLES20.glDeleteTextures(eighthTextures.length, eighthTextures, 0);
            eighthTextures = null;
        }
        if (eighthFramebuffers != null) {
            GLES20.glDeleteFramebuffers(eighthFramebuffers.length, eighthFramebuffers, 0);
            eighthFramebuffers = null;
        }
        if (selectedTextures != null) {
            GLES20.glDeleteTextures(selectedTextures.length, selectedTextures, 0);
            selectedTextures = null;
        }
        if (selectedFramebuffers != null) {
            GLES20.glDeleteFramebuffers(selectedFramebuffers.length, selectedFramebuffers, 0);
            selectedFramebuffers = null;
        }
    }

    // Picks the downsampling factor for the bokeh pass from the input size, quality level and process mode.
    private void updateBlurScale() {
        // For 640x640: shortSide 640, longSide 1280, adjustedWidth 641 / 2 = 320, adjustedHeight
        // 321 / 2 = 160. That gives LEVEL_1 scale 4 (160 <= 200), LEVEL_2 and LEVEL_3 scale 4, or
        // 2 in PRODUCTION, and LEVEL_4 scale 2 (640 <= 800).
        int shortSide = Math.max(inputWidth, inputHeight);
        int longSide = shortSide * 2;
        int adjustedWidth = (shortSide + 1) / 2;
        int adjustedHeight = (adjustedWidth + 1) / 2;
        final boolean fastMode = (processMode == ProcessMode.FAST_PREVIEW);
        final boolean productionMode = (processMode == ProcessMode.PRODUCTION);
        if (qualityLevel == QualityLevel.LEVEL_1) {
            if (adjustedWidth <= 200) {
                blurScale = 2;
            } else if (adjustedHeight <= 200) {
                blurScale = 4;
            } else {
                blurScale = 8;
            }
        } else if (qualityLevel == QualityLevel.LEVEL_2) {
            if (shortSide <= 400) {
                blurScale = 2;
            } else if (adjustedWidth <= 400) {
                if (fastMode) {
                    blurScale = 4;
                } else if (productionMode) {
                    blurScale = 2;
                } else {
                    blurScale = 4;
                }
            } else if (adjustedHeight <= 400) {
                if (fastMode) {
                    blurScale = 8;
                } else if (productionMode) {
                    blurScale = 4;
                } else {
                    blurScale = 4;
                }
            } else {
                blurScale = 8;
            }
        } else if (qualityLevel == QualityLevel.LEVEL_3) {
            if (longSide <= 800) {
                blurScale = 2;
            } else if (shortSide <= 800) {
                if (fastMode) {
                    blurScale = 4;
                } else if (productionMode) {
                    blurScale = 2;
                } else {
                    blurScale = 4;
                }
            } else if (adjustedWidth <= 800) {
                if (fastMode) {
                    blurScale = 8;
                } else if (productionMode) {
                    blurScale = 4;
                } else {
                    blurScale = 4;
                }
            } else {
                blurScale = 8;
            }
        } else if (qualityLevel == QualityLevel.LEVEL_4) {
            if (shortSide <= 800) {
                blurScale = 2;
            } else if (adjustedWidth <= 800) {
                if (fastMode) {
                    blurScale = 4;
                } else if (productionMode) {
                    blurScale = 2;
                } else {
                    blurScale = 4;
                }
            } else if (adjustedHeight <= 800) {
                if (fastMode) {
                    blurScale = 8;
                } else if (productionMode) {
                    blurScale = 4;
                } else {
                    blurScale = 4;
                }
            } else {
                blurScale = 8;
            }
        } else if (qualityLevel == QualityLevel.DETECTION) {
            blurScale = 4;
        }
    }

    /**
     * The order matters: blurScale must be known before updateSizes picks the selected size, and
     * old targets are freed before new arrays replace them. The bokeh filter is sized to the
     * selected level it writes. Runs on the GL thread, from onInit or from a queued setImageSize.
     */
    private void applySize(int width, int height) {
        inputWidth = width;
        inputHeight = height;
        needsUpdate = true;
        targetsReady = false;
        blurChainReady = false;
        updateBlurScale();
        releaseTargets();
        updateSizes();
        bokehFilter.onOutputSizeChanged(selectedWidth, selectedHeight);
        updateFilterSizes();
        compositeFilter.onOutputSizeChanged(fullWidth, fullHeight);
        allocateTargets();
    }

    @SuppressLint("WrongCall")
    private void renderPass(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer,
                            GlFilter filter, IntBuffer rect, int targetFramebuffer,
                            boolean useInputRect) {
        // Clears the target to transparent black before drawing; rect holds x, y, width and
        // height. When useInputRect is false, the internal quad replaces the caller's buffers.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, targetFramebuffer);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glViewport(rect.get(0), rect.get(1), rect.get(2), rect.get(3));
        if (useInputRect) {
            filter.onDraw(textureId, cubeBuffer, textureBuffer);
        } else {
            filter.onDraw(textureId, vertexBuffer, textureCoordBuffer);
        }
    }

    /**
     * Runs at once rather than through runOnDraw. The cached result is invalidated only when the
     * mode really changes, because the comparison happens before the set.
     */
    public void SetBokehMode(BokehMode bokehMode) {
        if (bokehMode != bokehFilter.GetBokehMode()) {
            targetsReady = false;
        }
        bokehFilter.SetBokehMode(bokehMode);
    }

    public void SetStrength(final float strength) {
        runOnDraw(new Runnable() {
            @Override
                public void run() {
                // Clamped to 0..100 on the GL thread, e.g. 150 becomes 100 and -5 becomes 0; a
                // strength of 0 sends onDraw down the passthrough path.
                float clampedValue = Math.min(Math.max(strength, 0), 100);
                if (CLBokehEffectFilter.this.strength != clampedValue) {
                    targetsReady = false;
                }
                CLBokehEffectFilter.this.strength = clampedValue;
            }
        });
    }

    public void setImageSize(final int width, final int height) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Target reallocation waits for the GL thread, while the focus filter gets the
                // size at once.
                applySize(width, height);
            }
        });
        focusFilter.setImageSize(width, height);
    }

    public void setFocusRegion(CLFocusEffectFilter.FocusRegion focusRegion) {
        focusFilter.setFocusRegion(focusRegion);
    }

    public void setFocusShape(CLFocusEffectFilter.FocusShape focusShape) {
        focusFilter.setFocusShape(focusShape);
    }

    public void setFocusMode(CLFocusEffectFilter.FocusMode focusMode) {
        focusFilter.setFocusMode(focusMode);
    }

    @Override
    public void onDestroy() {
        // Frees its own targets before destroying the sub-filters and then the base filter.
        releaseTargets();
        passthroughFilter.destroy();
        blurStage1.destroy();
        blurStage2.destroy();
        blurStage3.destroy();
        compositeFilter.destroy();
        bokehFilter.destroy();
        focusFilter.destroy();
        super.onDestroy();
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Queued setters run first, so this frame uses their sizes and values. Each early return
        // below draws nothing, not even the passthrough.
        runPendingOnDrawTasks();
        if (!isInitialized()) {
            return;
        }
        if (fullFramebuffers == null || fullTextures == null) {
            return;
        }
        if (kernelMode == CLBokehFilter.KernelMode.INVALID) {
            return;
        }
        if (qualityLevel == QualityLevel.INVALID) {
            return;
        }

        // Captures the caller's viewport and framebuffer so that the final pass draws there after
        // the offscreen passes have rebound.
        IntBuffer viewportBuffer = IntBuffer.allocate(4);
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewportBuffer);
        final int[] previousBinding = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previousBinding, 0);

        float bokehStrength = bokehFilter.GetStrength();
        // A strength of zero is never passed on; zero skips the blur path instead.
        if (strength > 0 && strength != bokehStrength) {
            bokehFilter.SetStrength(strength);
        }

        final int[] fullRect = new int[]{0, 0, fullWidth, fullHeight};
        final int[] halfRect = new int[]{0, 0, halfWidth, halfHeight};
        final int[] quarterRect = new int[]{0, 0, quarterWidth, quarterHeight};
        final int[] eighthRect = new int[]{0, 0, eighthWidth, eighthHeight};
        final IntBuffer fullBuffer = IntBuffer.wrap(fullRect);
        final IntBuffer halfBuffer = IntBuffer.wrap(halfRect);
        final IntBuffer quarterBuffer = IntBuffer.wrap(quarterRect);
        final IntBuffer eighthBuffer = IntBuffer.wrap(eighthRect);

        // With strength 0, or with needsUpdate unset, the input is copied straight to the caller's
        // target.
        final boolean needBlur = needsUpdate && strength > 0;
        if (needBlur) {
            // DETECTION bypasses both caches and redraws every pass on each frame.
            if (!targetsReady || isDetectionLevel) {
                // The bokeh pass reads the smallest level produced: half for scale 2, quarter for
                // 4, eighth for 8. For example, scale 4 on a 640x640 input reads the 160x160
                // texture.
                int blurSourceTexture = halfTextures[0];
                IntBuffer blurSourceBuffer = halfBuffer;
                if (blurScale == 4) {
                    blurSourceTexture = quarterTextures[0];
                    blurSourceBuffer = quarterBuffer;
                } else if (blurScale == 8) {
                    blurSourceTexture = eighthTextures[0];
                    blurSourceBuffer = eighthBuffer;
                }

                // The chain runs only as deep as blurScale needs: scale 2 runs stage 1 only, 4
                // adds stage 2, and 8 adds stage 3.
                if (!blurChainReady || isDetectionLevel) {
                    renderPass(textureId, cubeBuffer, textureBuffer, blurStage1, halfBuffer,
                            halfFramebuffers[0], false);
                    if (blurScale == 4 || blurScale == 8) {
                        renderPass(halfTextures[0], cubeBuffer, textureBuffer, blurStage2,
                                quarterBuffer, quarterFramebuffers[0], false);
                    }
                    if (blurScale == 8) {
                        renderPass(quarterTextures[0], cubeBuffer, textureBuffer, blurStage3,
                                eighthBuffer, eighthFramebuffers[0], false);
                    }
                    blurChainReady = true;
                }

                // The bokeh pass writes into the separate selected target at the level's size, and
                // the composite pass then scales that up into the full-size target.
                renderPass(blurSourceTexture, cubeBuffer, textureBuffer, bokehFilter,
                        blurSourceBuffer, selectedFramebuffers[0], false);
                renderPass(selectedTextures[0], cubeBuffer, textureBuffer, compositeFilter,
                        fullBuffer, fullFramebuffers[0], false);
                targetsReady = true;
            }

            // The focus pass gets the sharp input as its source texture and the full-size blurred
            // result as the texture it draws, using the caller's buffers and viewport.
            focusFilter.setSourceTexture(textureId);
            renderPass(fullTextures[0], cubeBuffer, textureBuffer, focusFilter,
                    viewportBuffer, previousBinding[0], true);
        } else {
            renderPass(textureId, cubeBuffer, textureBuffer, passthroughFilter, viewportBuffer,
                    previousBinding[0], true);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        passthroughFilter.init();
        blurStage1.init();
        blurStage2.init();
        blurStage3.init();
        compositeFilter.init();
        bokehFilter.init();
        focusFilter.init();
        // Sub-filters must be initialized before applySize sizes them. kernelMode is read only
        // here, and an INVALID value disables drawing.
        kernelMode = bokehFilter.GetMaxKernelMode();
        applySize(inputWidth, inputHeight);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // Only the passthrough and focus filters draw to the caller's target, so only they follow
        // the output size; applySize sizes the rest from the image size.
        super.onOutputSizeChanged(width, height);
        passthroughFilter.onOutputSizeChanged(width, height);
        focusFilter.onOutputSizeChanged(width, height);
    }

    public void setFocusOverride(CLFocusEffectFilter.FocusOverride focusOverride) {
        focusFilter.setFocusOverride(focusOverride);
    }

    public void setProcessMode(final ProcessMode processMode) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Queued for the GL thread. Only the selected target depends on blurScale, so a
                // changed scale reallocates just that pair, resizes the bokeh filter and clears
                // both flags, while the level textures are kept. Before targets exist,
                // fullFramebuffers is null and only blurScale changes; applySize allocates later.
                CLBokehEffectFilter.this.processMode = processMode;
                int prevScale = blurScale;
                updateBlurScale();
                if (fullFramebuffers != null && blurScale != prevScale) {
                    selectOutputSize();
                    if (selectedTextures != null) {
                        GLES20.glDeleteTextures(selectedTextures.length, selectedTextures, 0);
                        selectedTextures = null;
                    }
                    if (selectedFramebuffers != null) {
                        GLES20.glDeleteFramebuffers(selectedFramebuffers.length,
                                selectedFramebuffers, 0);
                        selectedFramebuffers = null;
                    }
                    selectedFramebuffers = new int[1];
                    selectedTextures = new int[1];
                    FramebufferFactory.createFramebuffers(
                            selectedFramebuffers,
                            selectedTextures,
                            0,
                            1,
                            selectedWidth,
                            selectedHeight);
                    bokehFilter.onOutputSizeChanged(selectedWidth, selectedHeight);
                    targetsReady = false;
                    blurChainReady = false;
                }
            }
        });
    }
}

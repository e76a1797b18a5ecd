/*
 * Chains filters so each one's output becomes the next one's input. Nested groups are flattened
 * into mergedFilters, and that flat list is what gets drawn. onOutputSizeChanged resizes every
 * direct filter and allocates one framebuffer and texture per flattened filter except the last.
 * onDraw renders filter i into framebuffer i and feeds that texture to filter i+1, while the last
 * filter draws to whatever framebuffer was bound before. Drawing does nothing until
 * onOutputSizeChanged has created the framebuffers.
 */
package com.torletro.clgpuimage;

import android.annotation.SuppressLint;
import android.opengl.GLES20;

import com.torletro.clgpuimage.util.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs several filters one after another: each but the last draws into a framebuffer whose
 * texture is the next one's input.
 */
public class FilterGroup extends GPUImageFilter {
    /**
     * The direct children, as given. Init, destroy and resize go to these; drawing uses
     * mergedFilters.
     */
    protected final List<GlFilter> filters;
    protected List<GlFilter> mergedFilters;
    /**
     * One entry per flattened filter except the last, which needs no framebuffer of its own.
     */
    private int[] frameBuffers;
    private int[] frameBufferTextures;

    private final FloatBuffer glCubeBuffer;
    private final FloatBuffer glTextureBuffer;
    private final FloatBuffer glTextureFlipBuffer;

    public FilterGroup() {
        this(null);
    }

    public FilterGroup(List<? extends GlFilter> filters) {
        this.filters = new ArrayList<>();
        if (filters != null) {
            this.filters.addAll(filters);
        }
        updateMergedFilters();

        glCubeBuffer = ByteBuffer.allocateDirect(GPUImageRenderer.CUBE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        glCubeBuffer.put(GPUImageRenderer.CUBE).position(0);

        glTextureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        glTextureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION).position(0);

        // The same quad coordinates flipped vertically, used only by the last filter when the
        // flattened count is even.
        float[] flipTexture = TextureRotationUtil.getRotation(Rotation.NORMAL, false, true);
        glTextureFlipBuffer = ByteBuffer.allocateDirect(flipTexture.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        glTextureFlipBuffer.put(flipTexture).position(0);
    }

    /**
     * A null filter is ignored. The framebuffer count only changes on the next
     * onOutputSizeChanged.
     */
    public void addFilter(GlFilter aFilter) {
        if (aFilter == null) {
            return;
        }
        filters.add(aFilter);
        updateMergedFilters();
    }

    @Override
    public void onInit() {
        super.onInit();
        for (GlFilter filter : filters) {
            filter.init();
        }
    }

    @Override
    public void onDestroy() {
        destroyFramebuffers();
        for (GlFilter filter : filters) {
            filter.destroy();
        }
        super.onDestroy();
    }

    private void destroyFramebuffers() {
        if (frameBufferTextures != null) {
            GLES20.glDeleteTextures(frameBufferTextures.length, frameBufferTextures, 0);
            frameBufferTextures = null;
        }
        if (frameBuffers != null) {
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            frameBuffers = null;
        }
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        // Old framebuffers are released before new ones of the new size are made.
        if (frameBuffers != null) {
            destroyFramebuffers();
        }
        for (GlFilter filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
        // Example: three flattened filters give two framebuffers. A single filter gives empty
        // arrays and a count of 0.
        if (mergedFilters != null && mergedFilters.size() > 0) {
            int size = mergedFilters.size();
            frameBuffers = new int[size - 1];
            frameBufferTextures = new int[size - 1];
            FramebufferFactory.createFramebuffers(frameBuffers, frameBufferTextures, 0, size - 1, width, height);
        }
    }

    @SuppressLint("WrongCall")
    @Override
    public void onDraw(final int textureId, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer) {
        runPendingOnDrawTasks();
        // Skips drawing until framebuffers exist, i.e. until onOutputSizeChanged has run after
        // init.
        if (!isInitialized() || frameBuffers == null || frameBufferTextures == null) {
            return;
        }
        if (mergedFilters != null) {
            int size = mergedFilters.size();
            int previousTexture = textureId;
            for (int i = 0; i < size; i++) {
                GlFilter filter = mergedFilters.get(i);
                boolean isNotLast = i < size - 1;
                if (isNotLast) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
                    GLES20.glClearColor(0, 0, 0, 0);
                }

                // Only the first filter uses the caller's vertex and texture coordinates, which
                // carry any rotation or scaling. Later filters read a framebuffer texture drawn
                // with the group's own full-quad coordinates.
                if (i == 0) {
                    filter.onDraw(previousTexture, cubeBuffer, textureBuffer);
                } else if (i == size - 1) {
                    // Example: with 2 flattened filters the last one gets the flipped coordinates;
                    // with 3 it gets the plain ones.
                    filter.onDraw(previousTexture, glCubeBuffer, (size % 2 == 0) ? glTextureFlipBuffer : glTextureBuffer);
                } else {
                    filter.onDraw(previousTexture, glCubeBuffer, glTextureBuffer);
                }

                if (isNotLast) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    // The texture just rendered becomes the next filter's input.
                    previousTexture = frameBufferTextures[i];
                }
            }
        }
    }

    public List<GlFilter> getFilters() {
        return filters;
    }

    /** The filters in draw order, with nested groups flattened. */
    public List<GlFilter> getMergedFilters() {
        return mergedFilters;
    }

    /**
     * Rebuilds the flat draw list in place, so a list obtained earlier from getMergedFilters sees
     * the new contents. Nested groups are refreshed first, and a nested group with nothing to draw
     * is skipped.
     */
    public void updateMergedFilters() {
        if (filters == null) {
            return;
        }
        if (mergedFilters == null) {
            mergedFilters = new ArrayList<>();
        } else {
            mergedFilters.clear();
        }
        for (GlFilter filter : filters) {
            if (filter instanceof FilterGroup) {
                ((FilterGroup) filter).updateMergedFilters();
                List<GlFilter> nested = ((FilterGroup) filter).getMergedFilters();
                if (nested == null || nested.isEmpty()) {
                    continue;
                }
                mergedFilters.addAll(nested);
                continue;
            }
            mergedFilters.add(filter);
        }
    }
}

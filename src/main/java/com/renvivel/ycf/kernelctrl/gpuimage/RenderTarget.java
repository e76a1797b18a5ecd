package com.renvivel.ycf.kernelctrl.gpuimage;

import com.torletro.clgpuimage.FramebufferFactory;

/**
 * An offscreen framebuffer with its color texture, of a fixed size, on the current GL context.
 * Made and released on the GL thread.
 */
final class RenderTarget {
    private final int[] framebuffer = new int[1];
    private final int[] texture = new int[1];
    private final int width;
    private final int height;

    RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
        FramebufferFactory.createFramebuffers(framebuffer, texture, 0, 1, width, height);
    }

    int getFramebuffer() {
        return framebuffer[0];
    }

    int getTexture() {
        return texture[0];
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    /** Deletes the framebuffer and its texture; the target is unusable afterwards. */
    void release() {
        FramebufferFactory.deleteFramebuffers(framebuffer, texture);
        framebuffer[0] = 0;
        texture[0] = 0;
    }
}

package com.torletro.clgpuimage;

/**
 * Live sticker layer of the makeup filter: the engine tells, per face slot, which sticker
 * animations are shown and which must restart.
 */
public class CLStickerLiveFilter {
    public static final int MAX_STICKERS = 16;

    /** Per slot, indexed by the sticker's position within the slot. */
    public static class StickerData {
        public boolean[] reset_decoder = new boolean[MAX_STICKERS];
        public boolean[] is_face_sticker_displayed = new boolean[MAX_STICKERS];
        public boolean[] reset_scene_decoder = new boolean[MAX_STICKERS];
        public boolean[] is_scene_displayed = new boolean[MAX_STICKERS];
    }
}

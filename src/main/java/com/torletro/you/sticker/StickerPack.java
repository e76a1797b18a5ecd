package com.torletro.you.sticker;

import org.json.JSONObject;

import java.util.Comparator;

/**
 * One entry of the user's sticker pack list as the server sends it: the pack id, whether the
 * user has downloaded it, and its place in the list.
 */
public class StickerPack {
    private long packId;
    private boolean downloaded;
    private long lastModified;

    public long getPackId() {
        return packId;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    /** Reads one list entry; absent keys leave the defaults. */
    public static StickerPack fromJson(JSONObject json) {
        StickerPack pack = new StickerPack();
        pack.packId = json.optLong("packId");
        pack.downloaded = json.optBoolean("isDownloaded", json.optBoolean("downloaded"));
        pack.lastModified = json.optLong("lastModified");
        return pack;
    }

    /** List order: the latest changed pack first, then by id. */
    public static class StickerPackComparator implements Comparator<StickerPack> {
        @Override
        public int compare(StickerPack a, StickerPack b) {
            int byTime = Long.compare(b.lastModified, a.lastModified);
            return byTime != 0 ? byTime : Long.compare(a.packId, b.packId);
        }
    }
}

/*
 * Carries the options for opening the sticker camera: a sticker guid and version, whether to start
 * in video mode, lists of user-downloaded and user-deleted stickers, and a look index.
 * StickerShareParamsBuilder reads them from an Intent's extras, from a Uri's query parameters or
 * from a FunStickerTemplate, and build or buildIntent produce the value object or an Intent with
 * the same extra keys. Retired guids are translated through a fixed rename table whenever the guid
 * is read, so an Intent written by toIntent already carries the current name. markUsed turns the
 * video-start flag off for all later reads.
 */
package com.renvivel.ycf.funcam;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public final class StickerShareParams {
    /**
     * Kept as received, possibly a retired name or null; readers go through getMappedGuid.
     */
    private final String stickerGuid;
    private final int stickerVersion;
    private final boolean startAsVideo;
    /**
     * These are the same list instances the builder filled, not copies, and the getters return
     * them directly, so changes made by a caller show up in this object.
     */
    private final ArrayList<String> downloadedStickers;
    private final ArrayList<String> deletedStickers;
    /**
     * The only field that changes after construction; once set, shouldStartAsVideo returns false.
     */
    private boolean markUsed;
    private final int shiftLookIndex;

    /**
     * Maps a retired guid to its replacement. A lookup is one step, so a replacement is never
     * looked up again as a key; the map is filled once in the static block and is immutable
     * afterwards.
     */
    private static final Map<String, String> STICKER_RENAME_MAP;

    static {
        final ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
        builder.put("160614_fun_sticker_butterfly_01", "160921_fun_sticker_butterfly_01");
        builder.put("160622_fun_sticker_cat_01", "160906_fun_sticker_cat_01");
        builder.put("160622_fun_sticker_birthday_01", "160921_fun_sticker_birthday_01");
        builder.put("160622_fun_sticker_cleansing_01", "160921_fun_sticker_cleansing_01");
        builder.put("160614_fun_sticker_mask_01", "160921_fun_sticker_mask_01");
        builder.put("160622_fun_sticker_speechless_01", "160921_fun_sticker_speechless_01");
        builder.put("160622_fun_sticker_red_01", "160921_fun_sticker_red_01");
        builder.put("160809_fun_sticker_perfectmon_01", "160906_fun_sticker_perfectmon_01");
        builder.put("160614_fun_sticker_swan_01", "160906_fun_sticker_swan_01");
        builder.put("160622_fun_sticker_Cinderella_01", "160921_fun_sticker_Cinderella_01");
        builder.put("160614_fun_sticker_marie_01", "160906_fun_sticker_marie_01");
        builder.put("160614_fun_sticker_cupid_01", "160921_fun_sticker_cupid_01");
        builder.put("160614_fun_sticker_glasses_01", "160921_fun_sticker_glasses_01");
        builder.put("160614_fun_sticker_hat_01", "160921_fun_sticker_hat_01");
        builder.put("160614_fun_sticker_mermaid_01", "160921_fun_sticker_mermaid_01");
        builder.put("160614_fun_sticker_pig_01", "160921_fun_sticker_pig_01");
        builder.put("160614_fun_sticker_pirate_01", "160921_fun_sticker_pirate_01");
        builder.put("160614_fun_sticker_propose_01", "160906_fun_sticker_propose_01");
        builder.put("160614_fun_sticker_sadness_01", "160906_fun_sticker_sadness_01");
        builder.put("160614_fun_sticker_shy_01", "160921_fun_sticker_shy_01");
        builder.put("160614_fun_sticker_sloppy_01", "160906_fun_sticker_sloppy_01");
        builder.put("160622_fun_sticker_angry_01", "160906_fun_sticker_angry_01");
        builder.put("160622_fun_sticker_bondgirl_01", "160906_fun_sticker_bondgirl_01");
        builder.put("160622_fun_sticker_braid_01", "160906_fun_sticker_braid_01");
        builder.put("160622_fun_sticker_crush_01", "160906_fun_sticker_crush_01");
        builder.put("160622_fun_sticker_cry_01", "160921_fun_sticker_cry_01");
        builder.put("160622_fun_sticker_deer_01", "160921_fun_sticker_deer_01");
        builder.put("160622_fun_sticker_drunk_01", "160921_fun_sticker_drunk_01");
        builder.put("160622_fun_sticker_girl_01", "160921_fun_sticker_girl_01");
        builder.put("160622_fun_sticker_hippie_01", "160906_fun_sticker_hippie_01");
        builder.put("160622_fun_sticker_sick_01", "160921_fun_sticker_sick_01");
        builder.put("160622_fun_sticker_summer_01", "160921_fun_sticker_summer_01");
        builder.put("160929_fun_W_01", "160929_fun_W_01_43");
        builder.put("160929_fun_W_02", "160929_fun_W_02_169");
        builder.put("160825_fun_sticker_magazine_01", "160907_fun_sticker_magazine_01");
        builder.put("160825_fun_sticker_newyork_01", "160921_fun_newyork_01");
        builder.put("160825_fun_sticker_superstar_01", "160921_fun_superstar_01");
        builder.put("160831_fun_fw_mag", "160921_fun_fw_mag");
        builder.put("160831_fun_fw_paris", "160921_fun_fw_paris");
        builder.put("160909_fun_sticker_trump", "161005_fun_sticker_trump");
        builder.put("160920_fun_Hillary_01", "161005_fun_Hillary_01");
        builder.put("160826_fun_sticker_moonfestival_01", "160907_fun_sticker_moonfestival_01");
        builder.put("160905_fun_pamelo", "160921_fun_pomelo");
        builder.put("160905_fun_sticker_MoonCake_01", "160921_fun_MoonCake_01");
        builder.put("161005_ haloween_1to1", "161005_ haloween");
        builder.put("160901_fun_halloween_snow_evil_1to1", "160901_fun_halloween_snow_evil");
        builder.put("160901_fun_halloween_trickortreat_1to1", "160901_fun_halloween_trickortreat");
        builder.put("161005_fun_sticker_eyeball_01", "160905_fun_sticker_eyeball_01");
        builder.put("161005_fun_sticker_pumpkin", "160909_fun_sticker_pumpkin");
        builder.put("161005_fun_vampire_01_1to1", "161005_fun_vampire_01");
        builder.put("161001_china_11_1to1", "161001_fun_sticker_china_11");
        builder.put("161011_fun_sticker_india_beauty", "161011_fun_sticker_india_beauty_43");
        STICKER_RENAME_MAP = builder.build();
    }

    void markUsed() {
        markUsed = true;
    }

    public int getShiftLookIndex() {
        return shiftLookIndex;
    }

    public static final class StickerShareParamsBuilder {
        private final String stickerGuid;
        private final int stickerVersion;
        private boolean startAsVideo;
        private final ArrayList<String> downloadedStickers = new ArrayList<>();
        private final ArrayList<String> deletedStickers = new ArrayList<>();
        /**
         * Stays -1 for the Uri and template constructors, which never set it.
         */
        private int shiftLookIndex = -1;

        /**
         * Missing extras fall back to a null guid, version 4, no video start, empty lists and
         * index -1. The list extras are copied into this builder's own lists, so the Intent's
         * lists are not shared.
         */
        public StickerShareParamsBuilder(Intent intent) {
            this.stickerGuid = intent.getStringExtra("FUN_CAM_STICKER_GUID");
            this.stickerVersion = intent.getIntExtra("FUN_CAM_STICKER_VERSION", 4);
            this.startAsVideo = intent.getBooleanExtra("FUN_CAM_START_AS_VIDEO", false);
            final ArrayList<String> downloadedStickers = intent.getStringArrayListExtra(("FUN_CAM_USER_DOWNLOAD_STICKERS"));
            if (downloadedStickers != null) {
                this.downloadedStickers.addAll(downloadedStickers);
            }
            final ArrayList<String> deletedStickers = intent.getStringArrayListExtra("FUN_CAM_USER_DELETED_STICKERS");
            if (deletedStickers != null) {
                this.deletedStickers.addAll(deletedStickers);
            }

            this.shiftLookIndex = intent.getIntExtra("FUN_CAM_SHIFT_LOOK_INDEX", -1);
        }

        /**
         * Any parse failure returns the fallback, including a null input from an absent query
         * parameter, since Integer.parseInt throws NumberFormatException for null. Example: "7"
         * gives 7, while "v7" or null gives defaultVal.
         */
        private static int parseIntOr(String str, int defaultVal) {
            try {
                return Integer.parseInt(str);
            } catch (Exception ignore) {
                return defaultVal;
            }
        }

        /**
         * Reads only the sticker and version query parameters; version falls back to 4 when absent
         * or not an integer, and every other option keeps its builder default.
         */
        public StickerShareParamsBuilder(Uri uri) {
            this.stickerGuid = uri.getQueryParameter("sticker");
            this.stickerVersion = parseIntOr(uri.getQueryParameter("version"), 4);
        }

        /**
         * Takes guid and version from the template; the other options keep their defaults until
         * the setters below are called.
         */
        public StickerShareParamsBuilder(FunStickerTemplate stickerTemplate) {
            this.stickerGuid = stickerTemplate.getGuid();
            this.stickerVersion = stickerTemplate.getVersion();
        }

        /**
         * Each build hands the builder's own lists to the new object without copying, so later add
         * calls on this builder also change objects already built.
         */
        public StickerShareParams build() {
            return new StickerShareParams(this);
        }

        /**
         * Writes the same extra keys the Intent constructor reads, but with the mapped guid and
         * with the video flag as shouldStartAsVideo reports it.
         */
        public Intent buildIntent() {
            return build().toIntent();
        }

        /**
         * Appends without removing duplicates; a null collection makes ArrayList.addAll throw
         * NullPointerException.
         */
        public StickerShareParamsBuilder addDeletedStickers(Collection<String> deletedStickers) {
            this.deletedStickers.addAll(deletedStickers);
            return this;
        }

        public StickerShareParamsBuilder addDownloadedStickers(Collection<String> downloadedStickers) {
            this.downloadedStickers.addAll(downloadedStickers);
            return this;
        }

        public StickerShareParamsBuilder setShiftLookIndex(int shiftLookIndex) {
            this.shiftLookIndex = shiftLookIndex;
            return this;
        }

        public StickerShareParamsBuilder enableStartAsVideo() {
            this.startAsVideo = true;
            return this;
        }
    }

    private StickerShareParams(final StickerShareParamsBuilder builder) {
        this.stickerGuid = builder.stickerGuid;
        this.stickerVersion = builder.stickerVersion;
        this.startAsVideo = builder.startAsVideo;
        this.downloadedStickers = builder.downloadedStickers;
        this.deletedStickers = builder.deletedStickers;
        this.shiftLookIndex = builder.shiftLookIndex;
    }

    /**
     * A guid absent from the table, or null, is returned unchanged; a retired key returns its
     * single listed replacement.
     */
    String getMappedGuid() {
        // map a renamed guid to its current one if necessary
        return (STICKER_RENAME_MAP.containsKey(stickerGuid)) ?
                STICKER_RENAME_MAP.get(stickerGuid) :
                stickerGuid;
    }

    int getStickerVersion() {
        return stickerVersion;
    }

    ArrayList<String> getDeletedStickers() {
        return deletedStickers;
    }

    ArrayList<String> getDownloadedStickers() {
        return downloadedStickers;
    }

    /**
     * False when the mapped guid is null or empty, for example from a Uri without a sticker
     * parameter or an Intent without the guid extra.
     */
    boolean hasSticker() {
        return !TextUtils.isEmpty(getMappedGuid());
    }

    /**
     * Writes every field, so an Intent built here and read back by the Intent constructor yields
     * the same options, with the guid already mapped and the video flag false if markUsed was
     * called.
     */
    private Intent toIntent() {
        return new Intent()
                .putExtra("FUN_CAM_STICKER_GUID", getMappedGuid())
                .putExtra("FUN_CAM_STICKER_VERSION", getStickerVersion())
                .putExtra("FUN_CAM_START_AS_VIDEO", shouldStartAsVideo())
                .putStringArrayListExtra("FUN_CAM_USER_DOWNLOAD_STICKERS", getDownloadedStickers())
                .putStringArrayListExtra("FUN_CAM_USER_DELETED_STICKERS", getDeletedStickers())
                .putExtra("FUN_CAM_SHIFT_LOOK_INDEX", getShiftLookIndex());
    }

    /**
     * Example: with startAsVideo true this returns true until markUsed runs, then false; with
     * startAsVideo false it returns false either way.
     */
    public boolean shouldStartAsVideo() {
        return !markUsed && startAsVideo;
    }
}

package com.renvivel.ycf.utility.model;

import com.torletro.clgpuimage.IAdvanceEffect;
import com.renvivel.model.Model;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.dataeditcenter.params.CopyableParam;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;

import java.io.File;
import java.util.ArrayList;

@SuppressWarnings("unused")
public class AdvanceEffectSetting extends Model implements CopyableParam {
    /**
     * Resolved once, when the class is first loaded, so a later change to the secondary download
     * folder is not picked up here.
     */
    public static final String DOWNLOAD_DEST = NetworkManager.getSecondaryDownloadFolder() + File.separator + "download" + File.separator + "template";

    /**
     * Entries are string resource ids, not strings.
     */
    public static final int[] EFFECTS_BUILT_IN = new int[]{
            R.string.advance_effect_far_out,
            R.string.advance_effect_galaxy,
    };

    public static final int[] EFFECTS_IN_PLACE_DOWNLOAD = new int[]{
            R.string.advance_effect_showtime,
            R.string.advance_effect_starlight,
            R.string.advance_effect_romance,
            R.string.advance_effect_floral,
    };

    public static final String ASSET_SCHEME = "assets://";

    public static final String ASSETS_ROOT_BUILT_IN = "advance_effects/built_in";
    public static final String ASSETS_ROOT_IN_PLACE_DOWNLOAD = "advance_effects/in_place_download";
    public Name name;
    public String id;
    public String thumbnail;
    /**
     * Boxed so that null can mean unset; unboxing a null value throws.
     */
    public String colorTable;
    public Float outOfFaceBlur;
    public ArrayList<OutOfFaceBlend> preOutOfFaceBlend;
    public ArrayList<OutOfFaceBlend> postOutOfFaceBlend;
    public ArrayList<OutOfFaceBlend> outOfFaceBlend;
    public Frame frame;
    /**
     * Defaults used by every new instance; copy() carries over the source's values.
     */
    public IAdvanceEffect.AdvanceEffectType effectType = IAdvanceEffect.AdvanceEffectType.ADVANCE_LIVE;
    public IAdvanceEffect.AdvanceEffectSmoothType smoothType = IAdvanceEffect.AdvanceEffectSmoothType.ADVANCE_LIVE_SMOOTH;
    private String originalId;

    /**
     * Shallow copy: name, frame and the three blend lists stay shared with the source, so changing
     * a list through the copy also changes it here. effectType and smoothType are copied as well.
     */
    @Override
    public CopyableParam copy() {
        AdvanceEffectSetting advanceEffectSetting = new AdvanceEffectSetting();
        advanceEffectSetting.name = name;
        advanceEffectSetting.id = id;
        advanceEffectSetting.name = name;
        advanceEffectSetting.thumbnail = thumbnail;
        advanceEffectSetting.colorTable = colorTable;
        advanceEffectSetting.outOfFaceBlur = outOfFaceBlur;
        advanceEffectSetting.preOutOfFaceBlend = preOutOfFaceBlend;
        advanceEffectSetting.postOutOfFaceBlend = postOutOfFaceBlend;
        advanceEffectSetting.outOfFaceBlend = outOfFaceBlend;
        advanceEffectSetting.frame = frame;
        advanceEffectSetting.originalId = originalId;
        advanceEffectSetting.effectType = effectType;
        advanceEffectSetting.smoothType = smoothType;
        return advanceEffectSetting;
    }

    /** True when the effect blurs what lies outside the face. */
    public boolean hasBlur() {
        return outOfFaceBlur != null;
    }

    /**
     * The setting of an effect as a JSON file (a download under DOWNLOAD_DEST); null when the
     * file cannot be read or parsed.
     */
    public static AdvanceEffectSetting loadFromFile(String path, int effectId) {
        try {
            return parseSetting(readText(new java.io.FileInputStream(path)));
        } catch (Exception e) {
            com.pf.common.utility.Log.i("AdvanceEffectSetting", "cannot load " + path + ": " + e);
            return null;
        }
    }

    /**
     * The setting the app ships for an effect: the asset named by the effect's string under the
     * built-in or the in-place-download root; null when it cannot be read or parsed.
     */
    public static AdvanceEffectSetting loadDefault(int effectId, android.content.Context context) {
        boolean inPlace = false;
        for (int id : EFFECTS_IN_PLACE_DOWNLOAD) {
            inPlace |= id == effectId;
        }
        final String path = (inPlace ? ASSETS_ROOT_IN_PLACE_DOWNLOAD : ASSETS_ROOT_BUILT_IN) + "/" + context.getString(effectId);
        try {
            return parseSetting(readText(context.getAssets().open(path)));
        } catch (Exception e) {
            com.pf.common.utility.Log.i("AdvanceEffectSetting", "cannot load asset " + path + ": " + e);
            return null;
        }
    }

    private static AdvanceEffectSetting parseSetting(String json) {
        return Model.fromJson(AdvanceEffectSetting.class, json);
    }

    private static String readText(java.io.InputStream in) throws java.io.IOException {
        try {
            return new String(com.google.common.io.ByteStreams.toByteArray(in), java.nio.charset.StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /** The user's changes to an applied advance effect, kept beside it in the develop setting. */
    public static class EditParam implements CopyableParam {
        public boolean blurEnabled;

        public EditParam(boolean blurEnabled) {
            this.blurEnabled = blurEnabled;
        }

        @Override
        public CopyableParam copy() {
            return new EditParam(blurEnabled);
        }
    }

    public static class Name extends Model {
        public String cht;
        public String chs;
        public String ita;
        public String ptg;
        public String enu;
        public String plk;
        public String esp;
        public String fra;
        public String deu;
        public String rus;
        public String msl;
        public String kor;
        public String nld;
        public String tha;
        public String ptb;
        public String def;
        public String trk;
        public String ind;
        public String jpn;
    }

    public static class OutOfFaceBlend extends Model {
        public String image;
        public String mode;
    }

    public static class Frame extends Model {
        public String image;
        public Stretch stretch;

        public static class Stretch extends Model {
            public float top;
            public float bottom;
            public float left;
            public float right;
        }
    }
}

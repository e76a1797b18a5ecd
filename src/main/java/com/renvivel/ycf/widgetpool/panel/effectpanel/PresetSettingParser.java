package com.renvivel.ycf.widgetpool.panel.effectpanel;

import com.google.common.io.ByteStreams;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pf.common.AppContext;
import com.pf.common.utility.Log;
import com.renvivel.model.ModelX;
import com.renvivel.ycf.kernelctrl.dataeditcenter.CmdSetting;
import com.renvivel.ycf.kernelctrl.dataeditcenter.DevelopSetting;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Parses effect presets (".pdadj" files, stored as JSON of the preset's XML shape) into what the
 * effect panels need: the preset's description ({@link EffectSetting}) and the develop setting
 * that applies it. A preset's command groups ("global", "local") are the objects of the same names
 * in the file; the smart focus mode of the preset decides the part of the image it applies to.
 */
public final class PresetSettingParser {

    private static final String TAG = "PresetSettingParser";
    private static final String ASSET_SCHEME = "assets://";
    private static final String[] COMMAND_GROUPS = {"global", "local"};

    /** A parsed preset. */
    public static final class PresetCache {
        public final String path;
        /** The folder of a downloaded preset (its other files lie there), null for samples. */
        public final String directory;
        public final EffectSetting setting;
        public final DevelopSetting developSetting;

        PresetCache(String path, String directory, EffectSetting setting, DevelopSetting developSetting) {
            this.path = path;
            this.directory = directory;
            this.setting = setting;
            this.developSetting = developSetting;
        }
    }

    private PresetSettingParser() {
    }

    public static PresetSettingParser getInstance() {
        return Holder.INSTANCE;
    }

    /** Parses a preset ("assets://..." or a file path); null when it cannot be read or parsed. */
    public PresetCache parse(String path) {
        return parseInDirectory(path, null);
    }

    public PresetCache parseInDirectory(String path, String directory) {
        try {
            final String text = read(path);
            final EffectSetting setting = ModelX.parse(EffectSetting.class, text);
            if (setting == null) {
                Log.w(TAG, "not a preset: " + path);
                return null;
            }
            return new PresetCache(path, directory, setting, toDevelopSetting(setting, JsonParser.parseString(text)));
        } catch (Throwable t) {
            Log.e(TAG, "parse " + path, t);
            return null;
        }
    }

    private static DevelopSetting toDevelopSetting(EffectSetting setting, JsonElement tree) {
        final DevelopSetting develop = new DevelopSetting();
        develop.setVersion(setting.version);
        if (setting.smart_focus_mode != null && !setting.smart_focus_mode.all) {
            develop.mEffectMode = setting.smart_focus_mode.foreground
                    ? DevelopSetting.EffectMode.FOREGROUND : DevelopSetting.EffectMode.BACKGROUND;
        }
        JsonObject root = tree.isJsonObject() ? tree.getAsJsonObject() : new JsonObject();
        // A preset may come wrapped in an object whose only key is its tag name.
        if (root.size() == 1 && root.has("preset") && root.get("preset").isJsonObject()) {
            root = root.getAsJsonObject("preset");
        }
        for (String group : COMMAND_GROUPS) {
            final JsonElement commands = root.get(group);
            if (commands != null && commands.isJsonObject()) {
                final CmdSetting cmd = new CmdSetting();
                for (Map.Entry<String, JsonElement> e : commands.getAsJsonObject().entrySet()) {
                    cmd.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
                develop.put(group, cmd);
            }
        }
        return develop;
    }

    private static String read(String path) throws Exception {
        final InputStream in = path.startsWith(ASSET_SCHEME)
                ? AppContext.get().getAssets().open(path.substring(ASSET_SCHEME.length()))
                : new FileInputStream(new File(path));
        try {
            return new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static final class Holder {
        static final PresetSettingParser INSTANCE = new PresetSettingParser();
    }
}

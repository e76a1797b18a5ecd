package com.torletro.mumph2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Typeface;

import app.layer.IcLayer;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Loads what a template names: its images (a file in the template folder, or else a drawable of
 * the app package named after the image), its fonts, and its points.
 */
public class MumphUtility {

    private static final String[] FONT_EXTENSIONS = {".ttf", ".otf"};
    private static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

    /**
     * Expects "x y" split by one space, e.g. "12.5 40" gives (12.5, 40). Null gives null.
     */
    public static PointF parsePoint(String s) {
        if (s == null) {
            return null;
        }
        String[] parts = s.split(" ", -1);
        return new PointF(Float.parseFloat(parts[0]), Float.parseFloat(parts[1]));
    }

    /**
     * Decodes the named image at its own size: basePath/imageName when that file exists, else the
     * drawable of packageName whose name is the image name without extension (lower case, spaces
     * and hyphens as '_'). Null when neither exists.
     */
    public static Bitmap getDrawableRes(Context context, String imageName, String basePath, String packageName) {
        if (imageName == null || imageName.length() == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        if (basePath != null) {
            File file = new File(basePath, imageName);
            if (file.isFile()) {
                return BitmapFactory.decodeFile(file.getPath(), options);
            }
        }
        String name = imageName;
        int slash = name.lastIndexOf('/');
        if (slash >= 0) {
            name = name.substring(slash + 1);
        }
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        name = name.toLowerCase(Locale.US).replace(' ', '_').replace('-', '_');
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "drawable", packageName != null ? packageName : context.getPackageName());
        return id == 0 ? null : BitmapFactory.decodeResource(res, id, options);
    }

    /**
     * The template's font: fontName.ttf / .otf in the template folder, then in the external font
     * folder, then the app's font assets or the system font of that name. Loaded fonts are kept.
     * No name gives the default typeface.
     */
    public static Typeface getTypeface(Context context, String fontName, String basePath, String externalFontPath) {
        if (fontName == null || fontName.length() == 0) {
            return Typeface.DEFAULT;
        }
        String key = fontName + '\n' + basePath + '\n' + externalFontPath;
        synchronized (typefaces) {
            Typeface cached = typefaces.get(key);
            if (cached != null) {
                return cached;
            }
        }
        Typeface typeface = loadFontFile(basePath, fontName);
        if (typeface == null) {
            typeface = loadFontFile(externalFontPath, fontName);
        }
        if (typeface == null) {
            typeface = IcLayer.getTypeface2(context.getResources(), fontName, null);
        }
        if (typeface == null) {
            typeface = Typeface.DEFAULT;
        }
        synchronized (typefaces) {
            typefaces.put(key, typeface);
        }
        return typeface;
    }

    private static Typeface loadFontFile(String dir, String fontName) {
        if (dir == null) {
            return null;
        }
        for (String extension : FONT_EXTENSIONS) {
            File file = new File(dir, fontName + extension);
            if (file.isFile()) {
                try {
                    return Typeface.createFromFile(file);
                } catch (RuntimeException e) {
                    // unreadable font file: try the next place
                }
            }
        }
        return null;
    }
}

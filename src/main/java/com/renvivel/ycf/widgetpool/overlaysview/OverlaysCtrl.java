/*
 * Holds the overlay catalogue for the light leak, grunge, scratch and lens flare panels and loads
 * their bitmaps. setPanel picks one set of parallel thumbnail, template and blend-mode arrays plus
 * a base directory and stores them in static fields. It then rebuilds the ids, which number the
 * entries from 1 in array order. Callers take ids from getIds and pass an id to loadBitmap or
 * getBlendMode, which map it back to an array index. A single instance is built lazily through
 * getInstance, and until setPanel is called the arrays are empty, so no ids exist.
 */
package com.renvivel.ycf.widgetpool.overlaysview;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torletro.clgpuimage.CLBlendModesFilter;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.R;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.status.StatusManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OverlaysCtrl {
    /**
     * Read once when the singleton is built, so Globals must be available by the first getInstance
     * call.
     */
    private final AssetManager assetManager = Globals.getInstance().getAssets();

    /**
     * Returns the current value and then increments the field, so after initIds resets it to 1,
     * successive calls yield 1, 2, 3.
     */
    private Integer nextId() {
        return nextId++;
    }

    public static OverlaysCtrl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The holder class is initialized, and the instance built, only when getInstance first touches
     * it.
     */
    private static class InstanceHolder {
        private static final OverlaysCtrl INSTANCE = new OverlaysCtrl();
    }

    private static final String ASSETS_PREFIX = "assets:" + File.separator + File.separator;
    private static final String LIGHT_LEAK_DIR = ASSETS_PREFIX + "overlays" + File.separator + "lightleak" + File.separator;
    private static final String GRUNGE_DIR = ASSETS_PREFIX + "overlays" + File.separator + "grunge" + File.separator;
    private static final String SCRATCH_DIR = ASSETS_PREFIX + "overlays" + File.separator + "scratch" + File.separator;
    private static final String LENS_FLARE_DIR = ASSETS_PREFIX + "overlays" + File.separator + "lensflare" + File.separator;
    private static final String THUMB_DIR = "thumb" + File.separator;
    private static final String TEMPLATE_DIR = "template" + File.separator;

    /**
     * Static state for the current panel, replaced as a set by setPanel; the three arrays are
     * parallel and indexed by the same entry position.
     */
    private static String baseDir = "";
    private static String[] thumbNames = new String[0];
    private static String[] templateNames = new String[0];
    private static CLBlendModesFilter.BlendMode[] blendModes = new CLBlendModesFilter.BlendMode[0];

    /**
     * Used for any panel other than the four overlay panels, giving zero entries and no ids.
     */
    private static final String[] emptyThumbNames = new String[0];
    private static final String[] emptyTemplateNames = new String[0];
    private static final CLBlendModesFilter.BlendMode[] emptyBlendModes = new CLBlendModesFilter.BlendMode[0];

    private static final String[] lightLeakThumbNames = new String[]{
            "01_lightleak_screen.jpg",
            "02_lightleak_screen.jpg",
            "03_lightleak_screen.jpg",
            "04_lightleak_screen.jpg",
            "05_lightleak_screen.jpg",
            "06_lightleak_screen.jpg",
            "07_lightleak_screen.jpg",
            "08_lightleak_screen.jpg",
            "09_lightleak_screen.jpg",
            "10_lightleak_screen.jpg",
    };

    private static final String[] lightLeakTemplateNames = new String[]{
            "01_lightleak_screen.jpg",
            "02_lightleak_screen.jpg",
            "03_lightleak_screen.jpg",
            "04_lightleak_screen.jpg",
            "05_lightleak_screen.jpg",
            "06_lightleak_screen.jpg",
            "07_lightleak_screen.jpg",
            "08_lightleak_screen.jpg",
            "09_lightleak_screen.jpg",
            "10_lightleak_screen.jpg"
    };

    /**
     * initIds reads one blend mode per thumbnail position, so only entries up to the thumbnail
     * count are used.
     */
    private static final CLBlendModesFilter.BlendMode[] lightLeakBlendModes = new CLBlendModesFilter.BlendMode[]{
            CLBlendModesFilter.BlendMode.SCREEN,    //01
            CLBlendModesFilter.BlendMode.SCREEN,    //02
            CLBlendModesFilter.BlendMode.SCREEN,    //03
            CLBlendModesFilter.BlendMode.SCREEN,    //04
            CLBlendModesFilter.BlendMode.SCREEN,    //05
            CLBlendModesFilter.BlendMode.SCREEN,    //06
            CLBlendModesFilter.BlendMode.SCREEN,    //07
            CLBlendModesFilter.BlendMode.SCREEN,    //08
            CLBlendModesFilter.BlendMode.SCREEN,    //09
            CLBlendModesFilter.BlendMode.SCREEN,    //10
            CLBlendModesFilter.BlendMode.SCREEN,    //11
    };

    /**
     * Array order, not the number in the file name, decides the id: index 0 here is 08_grunge.jpg,
     * so id 1 loads the template 08_grunge_overlay.jpg and blends with OVERLAY.
     */
    private static final String[] grungeThumbNames = new String[]{
            "08_grunge.jpg",
            "01_grunge.jpg",
            "04_grunge.jpg",
            "05_grunge.jpg",
            "06_grunge.jpg",
            "07_grunge.jpg",
            "10_grunge.jpg",
            "11_grunge.jpg",
            "12_grunge.jpg",
            "13_grunge.jpg",
    };

    /**
     * Each template name carries the blend mode that grungeBlendModes holds at the same position.
     */
    private static final String[] grungeTemplateNames = new String[]{
            "08_grunge_overlay.jpg",
            "01_grunge_multiply.jpg",
            "04_grunge_multiply.jpg",
            "05_grunge_overlay.jpg",
            "06_grunge_overlay.jpg",
            "07_grunge_overlay.jpg",
            "10_grunge_multiply.jpg",
            "11_grunge_hardlight.jpg",
            "12_grunge_multiply.jpg",
            "13_grunge_multiply.jpg",
    };

    private static final CLBlendModesFilter.BlendMode[] grungeBlendModes = new CLBlendModesFilter.BlendMode[]{
            CLBlendModesFilter.BlendMode.OVERLAY,   //08
            CLBlendModesFilter.BlendMode.MULTIPLY,  //01
            CLBlendModesFilter.BlendMode.MULTIPLY,  //04
            CLBlendModesFilter.BlendMode.OVERLAY,   //05
            CLBlendModesFilter.BlendMode.OVERLAY,   //06
            CLBlendModesFilter.BlendMode.OVERLAY,   //07
            CLBlendModesFilter.BlendMode.MULTIPLY,  //10
            CLBlendModesFilter.BlendMode.HARDLIGHT, //11
            CLBlendModesFilter.BlendMode.MULTIPLY,  //12
            CLBlendModesFilter.BlendMode.MULTIPLY,  //13
    };

    private static final String[] scratchThumbNames = new String[]{
            "01_scratch_screen.jpg",
            "02_scratch_screen.jpg",
            "03_scratch_screen.jpg",
            "04_scratch_screen.jpg",
            "05_scratch_screen.jpg",
            "06_scratch_screen.jpg",
            "07_scratch_screen.jpg",
            "08_scratch_screen.jpg",
            "09_scratch_screen.jpg",
            "10_scratch_screen.jpg",
    };

    private static final String[] scratchTemplateNames = new String[]{
            "01_scratch_screen.jpg",
            "02_scratch_screen.jpg",
            "03_scratch_screen.jpg",
            "04_scratch_screen.jpg",
            "05_scratch_screen.jpg",
            "06_scratch_screen.jpg",
            "07_scratch_screen.jpg",
            "08_scratch_screen.jpg",
            "09_scratch_screen.jpg",
            "10_scratch_screen.jpg",
    };

    private static final CLBlendModesFilter.BlendMode[] scratchBlendModes = new CLBlendModesFilter.BlendMode[]{
            CLBlendModesFilter.BlendMode.SCREEN, //01
            CLBlendModesFilter.BlendMode.SCREEN, //02
            CLBlendModesFilter.BlendMode.SCREEN, //03
            CLBlendModesFilter.BlendMode.SCREEN, //04
            CLBlendModesFilter.BlendMode.SCREEN, //05
            CLBlendModesFilter.BlendMode.SCREEN, //06
            CLBlendModesFilter.BlendMode.SCREEN, //07
            CLBlendModesFilter.BlendMode.SCREEN, //08
            CLBlendModesFilter.BlendMode.SCREEN, //09
            CLBlendModesFilter.BlendMode.SCREEN, //10
    };

    private static final String[] lensFlareThumbNames = new String[]{
            "01_lensflare_screen.jpg",
            "02_lensflare_screen.jpg",
            "03_lensflare_screen.jpg",
            "04_lensflare_screen.jpg",
            "05_lensflare_screen.jpg",
            "06_lensflare_screen.jpg",
            "07_lensflare_screen.jpg",
            "08_lensflare_screen.jpg",
            "09_lensflare_screen.jpg",
            "10_lensflare_screen.jpg",
            "11_lensflare_screen.jpg",
            "12_lensflare_screen.jpg",
    };

    private static final String[] lensFlareTemplateNames = new String[]{
            "01_lensflare_screen.jpg",
            "02_lensflare_screen.jpg",
            "03_lensflare_screen.jpg",
            "04_lensflare_screen.jpg",
            "05_lensflare_screen.jpg",
            "06_lensflare_screen.jpg",
            "07_lensflare_screen.jpg",
            "08_lensflare_screen.jpg",
            "09_lensflare_screen.jpg",
            "10_lensflare_screen.jpg",
            "11_lensflare_screen.jpg",
            "12_lensflare_screen.jpg",
    };

    private static final CLBlendModesFilter.BlendMode[] lensFlareBlendModes = new CLBlendModesFilter.BlendMode[]{
            CLBlendModesFilter.BlendMode.SCREEN, //01
            CLBlendModesFilter.BlendMode.SCREEN, //02
            CLBlendModesFilter.BlendMode.SCREEN, //03
            CLBlendModesFilter.BlendMode.SCREEN, //04
            CLBlendModesFilter.BlendMode.SCREEN, //05
            CLBlendModesFilter.BlendMode.SCREEN, //06
            CLBlendModesFilter.BlendMode.SCREEN, //07
            CLBlendModesFilter.BlendMode.SCREEN, //08
            CLBlendModesFilter.BlendMode.SCREEN, //09
            CLBlendModesFilter.BlendMode.SCREEN, //10
            CLBlendModesFilter.BlendMode.SCREEN, //11
            CLBlendModesFilter.BlendMode.SCREEN, //12
    };

    /**
     * Selects which file loadBitmap reads: the full-size template or the thumbnail.
     */
    public enum OverlaysSourceType {
        template,
        thumb;
    }

    /**
     * The next id to hand out; each initIds run resets it to 1.
     */
    private Integer nextId;
    /**
     * Ids in entry order; initIds replaces the list, so a list obtained before setPanel keeps the
     * previous panel's ids.
     */
    private List<Integer> ids;
    private Map<Integer, Integer> idToIndex;
    private Map<Integer, CLBlendModesFilter.BlendMode> idToBlendMode;
    private StatusManager.Panel panel;

    /**
     * Entry count of the current panel, taken from the thumbnail array.
     */
    private static int count = 0;

    /**
     * Runs before any setPanel call, while the static arrays are still empty, so it creates empty
     * mappings.
     */
    private OverlaysCtrl() {
        initIds();
    }

    /**
     * Rebuilds all three mappings from scratch. The local nextId shadows the field of the same
     * name, while nextId() still advances the field. For a panel with 10 thumbnails it creates ids
     * 1 to 10, mapped to indexes 0 to 9.
     */
    private void initIds() {
        count = thumbNames.length;
        nextId = 1;
        ids = new ArrayList<Integer>(count + 1);
        idToIndex = new HashMap<Integer, Integer>(count);
        idToBlendMode = new HashMap<Integer, CLBlendModesFilter.BlendMode>(count);
        for (int i = 0; i < count; ++i) {
            Integer nextId = nextId();
            ids.add(nextId);
            idToIndex.put(nextId, i);
            idToBlendMode.put(nextId, blendModes[i]);
        }
    }

    /**
     * Returns null for an id not issued for the current panel. Otherwise it builds a path from the
     * id's index and decodes it; an asset read failure is printed and yields null, and the stream
     * is closed on every path.
     */
    public Bitmap loadBitmap(Integer id, OverlaysSourceType sourceType) {
        if (!idToIndex.containsKey(id))
            return null;

        Integer index = idToIndex.get(id);
        String fileName = null;
        if (sourceType == OverlaysSourceType.template) {
            // Indexes 0 and 1 load templates from the panel's asset template folder; higher
            // indexes load from the external overlays folder.
            if (index < 2) {
                fileName = getTemplateDir() + templateNames[index];
            } else {
                fileName = getExternalOverlaysDir() + templateNames[index];
            }
        } else if (sourceType == OverlaysSourceType.thumb) {
            // Thumbnails always come from the thumb folder under the panel's base directory.
            fileName = baseDir + THUMB_DIR + thumbNames[index];
        }
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            // An index of 0 means the path begins with the asset prefix.
            if (fileName.indexOf(ASSETS_PREFIX) == 0) {
                is = assetManager.open(fileName.substring(ASSETS_PREFIX.length()));
                bitmap = BitmapFactory.decodeStream(is);
            } else {
                // BitmapFactory.decodeFile returns null when the file is missing or cannot be
                // decoded, and loadBitmap then returns that null.
                bitmap = BitmapFactory.decodeFile(fileName);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return bitmap;
    }

    /**
     * Returns 0 when no panel is set or when the panel is not one of the four overlay panels.
     */
    public int getTitleResId() {
        if (panel == null) {
            return 0;
        }
        switch (panel) {
            case PANEL_LIGHT_LEAK:
                return R.string.common_LightLeak;
            case PANEL_GRUNGE:
                return R.string.common_Grunge;
            case PANEL_SCRATCH:
                return R.string.common_scratch;
            case PANEL_LENS_FLARE:
                return R.string.common_LensFlare;
            default:
                return 0;
        }
    }

    public String[] getTemplateNames() {
        return templateNames;
    }

    public String getTemplateDir() {
        return baseDir + TEMPLATE_DIR;
    }

    /**
     * Builds the folder under the app's external files directory; if that directory does not
     * exist, it uses the download subfolder of the secondary download folder instead, then appends
     * an overlays folder and a trailing separator. When getExternalFilesDir returns null it
     * returns an empty string, so loadBitmap reads the bare template file name.
     */
    public String getExternalOverlaysDir() {
        StringBuilder overlaysDir = new StringBuilder();
        if (Globals.getInstance().getExternalFilesDir(null) == null) {
            return overlaysDir.toString();
        }

        overlaysDir.append(Globals.getInstance().getExternalFilesDir(null).getAbsolutePath());
        File dir = new File(overlaysDir.toString());
        if (!dir.exists()) {
            // Clears the builder before writing the fallback path.
            overlaysDir.delete(0, overlaysDir.length());
            overlaysDir.append(NetworkManager.getSecondaryDownloadFolder()).append(Globals.fileSeparator)
                    .append("download");
        }

        return overlaysDir.append(Globals.fileSeparator).append("overlays")
                .append(Globals.fileSeparator).toString();
    }

    /**
     * Returns null for an id not issued for the current panel.
     */
    public CLBlendModesFilter.BlendMode getBlendMode(Integer id) {
        return idToBlendMode.get(id);
    }

    public StatusManager.Panel getPanel() {
        return panel;
    }

    /**
     * A read-only view of the current list; it does not follow later setPanel calls.
     */
    public List<Integer> getIds() {
        return Collections.unmodifiableList(ids);
    }

    /**
     * Swaps the shared arrays and base directory for the given panel, then reissues ids from 1, so
     * an id from the previous panel now maps to the new panel's entry at the same position. A null
     * panel throws NullPointerException at the switch.
     */
    public void setPanel(StatusManager.Panel panel) {
        this.panel = panel;
        switch (panel) {
            case PANEL_LIGHT_LEAK:
                thumbNames = lightLeakThumbNames;
                templateNames = lightLeakTemplateNames;
                blendModes = lightLeakBlendModes;
                baseDir = LIGHT_LEAK_DIR;
                break;
            case PANEL_GRUNGE:
                thumbNames = grungeThumbNames;
                templateNames = grungeTemplateNames;
                blendModes = grungeBlendModes;
                baseDir = GRUNGE_DIR;
                break;
            case PANEL_SCRATCH:
                thumbNames = scratchThumbNames;
                templateNames = scratchTemplateNames;
                blendModes = scratchBlendModes;
                baseDir = SCRATCH_DIR;
                break;
            case PANEL_LENS_FLARE:
                thumbNames = lensFlareThumbNames;
                templateNames = lensFlareTemplateNames;
                blendModes = lensFlareBlendModes;
                baseDir = LENS_FLARE_DIR;
                break;
            default:
                thumbNames = emptyThumbNames;
                templateNames = emptyTemplateNames;
                blendModes = emptyBlendModes;
                baseDir = "";
                break;
        }
        initIds();
    }

    /**
     * Default effect intensity per panel: 70 for light leak, 30 for grunge and scratch, 85 for
     * lens flare, and 0 for any other panel or when no panel is set.
     */
    public int getDefaultIntensity() {
        if (panel == null) {
            return 0;
        }
        switch (panel) {
            case PANEL_LIGHT_LEAK:
                return 70;
            case PANEL_GRUNGE:
            case PANEL_SCRATCH:
                return 30;
            case PANEL_LENS_FLARE:
                return 85;
            default:
                return 0;
        }
    }
}

package com.renvivel.ycf.kernelctrl.dataeditcenter;

import com.renvivel.ycf.kernelctrl.panzoomviewer.ImageViewer;
import com.renvivel.ycf.kernelctrl.registry.RegisteredObject;
import com.renvivel.ycf.kernelctrl.registry.RegistryHolder;
import com.renvivel.ycf.kernelctrl.status.StatusManager;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the develop setting (the GPU effects and commands being applied) of each image being
 * edited, by image id, and whether its latest changes are saved.
 */
public final class DataEditCenter {
    private static final DataEditCenter INSTANCE = new DataEditCenter();

    private final Map<Long, DevelopSetting> settings = new ConcurrentHashMap<>();
    private final Set<Long> unsaved = ConcurrentHashMap.newKeySet();

    private DataEditCenter() {
    }

    public static DataEditCenter getInstance() {
        return INSTANCE;
    }

    /**
     * The image's setting; an empty one is made when it has none (the callers read it with either
     * flag, e.g. the frame composer with false, and use it at once).
     */
    public DevelopSetting getDevelopSetting(long imageId, Boolean create) {
        DevelopSetting setting = settings.get(imageId);
        if (setting == null) {
            setting = new DevelopSetting();
            DevelopSetting previous = settings.putIfAbsent(imageId, setting);
            if (previous != null) {
                setting = previous;
            }
        }
        return setting;
    }

    /**
     * The image's setting (an empty one when nothing edited it yet). Its caller (CurrentStatusUpdater.refresh, after
     * an applied edit) calls it for its effect: the viewers shown now that show the image load it again from the view
     * engine, which holds the new state.
     */
    public DevelopSetting getImageData(long imageId) {
        final Collection<WeakReference<RegisteredObject>> viewers = RegistryHolder.getInstance().getRegistry().getObjects();
        if (viewers != null) {
            for (WeakReference<RegisteredObject> viewer : viewers) {
                final RegisteredObject object = viewer.get();
                if (object instanceof ImageViewer && ((ImageViewer) object).imageInfo.imageId == imageId) {
                    ((ImageViewer) object).restoreImage(imageId);
                }
            }
        }
        return getDevelopSetting(imageId, false);
    }

    /** Starts editing the image with an empty setting. */
    public void initImage(long imageId) {
        settings.put(imageId, new DevelopSetting());
        unsaved.remove(imageId);
    }

    /** The image's setting is now shown by the viewer. */
    public void finishEdit(long imageId) {
        DevelopSetting setting = settings.get(imageId);
        if (setting != null) {
            setting.onApplied();
        }
    }

    /** The image changed: its changes are unsaved until markSaved; listeners are told. */
    public void notifyDataChanged(long imageId) {
        unsaved.add(imageId);
        StatusManager.getInstance().dispatchNotify();
    }

    public void markSaved(long imageId) {
        unsaved.remove(imageId);
    }

    /** The image was replaced by a new state: its setting starts empty again. */
    public void invalidate(long imageId) {
        DevelopSetting setting = settings.get(imageId);
        if (setting != null) {
            setting.reset();
        }
    }

    /** The image is no longer edited. */
    public void removeEditState(long imageId) {
        settings.remove(imageId);
        unsaved.remove(imageId);
    }
}

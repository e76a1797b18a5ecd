package com.renvivel.ycf.kernelctrl.registry;

import com.renvivel.ycf.kernelctrl.ImageEventType;
import com.renvivel.ycf.kernelctrl.panzoomviewer.PanZoomViewer;

import java.lang.ref.WeakReference;
import java.util.Collection;

/**
 * Holds the object registry of the edit view (viewers register themselves while they are
 * attached) and tells the registered viewers which kind of image events their touches are.
 */
public class RegistryHolder {
    private static final RegistryHolder INSTANCE = new RegistryHolder();

    private final ObjectRegistry registry = new ObjectRegistry();
    private final WeakReference<ObjectRegistry> registryReference = new WeakReference<>(registry);
    private ImageEventType eventType = ImageEventType.DEFAULT;

    public static RegistryHolder getInstance() {
        return INSTANCE;
    }

    public ObjectRegistry getRegistry() {
        return registry;
    }

    public WeakReference<ObjectRegistry> getRegistryReference() {
        return registryReference;
    }

    public ImageEventType getEventType() {
        return eventType;
    }

    /** Every registered pan-zoom viewer handles its touches as this kind of event from now on. */
    public void dispatch(ImageEventType type) {
        eventType = type != null ? type : ImageEventType.DEFAULT;
        final Collection<WeakReference<RegisteredObject>> objects = registry.getObjects();
        if (objects == null) {
            return;
        }
        for (WeakReference<RegisteredObject> r : objects) {
            final RegisteredObject o = r.get();
            if (o instanceof PanZoomViewer) {
                ((PanZoomViewer) o).setEventHandler(eventType);
            }
        }
    }
}

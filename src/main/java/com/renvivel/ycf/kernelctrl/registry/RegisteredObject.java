package com.renvivel.ycf.kernelctrl.registry;

import java.util.UUID;

/** An object (a viewer of the edit view) that the object registry knows while it is shown. */
public interface RegisteredObject {
    UUID getViewID();
}

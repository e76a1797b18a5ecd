package com.renvivel.ycf.kernelctrl.behavior;

import java.util.UUID;

/**
 * A viewer that the edit pages know by its id, and whose touches one behavior (a tool's way of
 * handling them, by its id) handles at a time.
 */
public interface RegisteredObject extends com.renvivel.ycf.kernelctrl.registry.RegisteredObject {
    @Override
    UUID getViewID();

    /** Back to the default behavior and placement. */
    void reset();

    /** Lets the behavior with this id handle the touches from now on (null: the default). */
    void setBehavior(UUID behaviorId);

    /** The behavior handling the touches now; null for the default. */
    UUID getCurrentBehavior();
}

package com.renvivel.ycf;

import com.pf.common.utility.TaskManager;

/**
 * A busy indicator source that also exposes a TaskManager and destroyed state.
 */
public interface BusyActivity extends BusyIndicatorSource, TaskManager.Provider {

    /**
     * Returns true if the activity is destroyed.
     */
    @Deprecated
    boolean isActivityDestroyed();
}

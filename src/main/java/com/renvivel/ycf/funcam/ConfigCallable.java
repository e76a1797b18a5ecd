/*
 * Prepares one beauty mode's settings on the worker pool by calling toTask, then files the task as
 * an accessory or a regular task and removes the mode from the remaining queue. A throwing toTask
 * is logged and leaves the mode in remaining, so generateConfigurations disables it later.
 */
package com.renvivel.ycf.funcam;

import com.renvivel.ycf.funcamdatabase.BeautyMode;
import com.pf.common.utility.Log;

import java.util.Map;
import java.util.concurrent.Callable;

class ConfigCallable implements Callable<Map.Entry<BeautyMode, ApplyEffectCtrl.EffectSettings>> {
    final ConfigGenerator owner;
    final Map.Entry entry;

    ConfigCallable(ConfigGenerator generator, Map.Entry entry) {
        owner = generator;
        this.entry = entry;
    }

    @Override
    public Map.Entry<BeautyMode, ApplyEffectCtrl.EffectSettings> call() {
        try {
            if (ApplyEffectCtrl.accessoryModes.contains(entry.getKey())) {
                owner.generated.add(((ApplyEffectCtrl.EffectSettings) entry.getValue()).toTask());
            } else {
                owner.tasks.add(((ApplyEffectCtrl.EffectSettings) entry.getValue()).toTask());
            }
            owner.remaining.remove(entry.getKey());
        } catch (Throwable e) {
            Log.w("ApplyEffectCtrl", "generateConfigurations", e);
        }
        return entry;
    }
}

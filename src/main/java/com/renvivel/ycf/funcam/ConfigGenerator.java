package com.renvivel.ycf.funcam;

import com.renvivel.ycf.funcamdatabase.BeautyMode;

import java.util.Collection;
import java.util.Map;

/**
 * Wraps each mode-to-settings entry in a ConfigCallable and hands it prepareScheduler, which is
 * built from the preparation thread pool.
 */
class ConfigGenerator implements h.a.v.e_2<Map.Entry<BeautyMode, ApplyEffectCtrl.EffectSettings>, h.a.l_2<Map.Entry<BeautyMode, ApplyEffectCtrl.EffectSettings>>> {
    final Collection generated;
    final Collection tasks;
    final Collection remaining;

    ConfigGenerator(ApplyEffectCtrl impl, Collection generated, Collection tasks, Collection remaining) {
        this.generated = generated;
        this.tasks = tasks;
        this.remaining = remaining;
    }

    @Override
    public h.a.l_2<Map.Entry<BeautyMode, ApplyEffectCtrl.EffectSettings>> apply(Map.Entry<BeautyMode, ApplyEffectCtrl.EffectSettings> entry) {
        return h.a.i_2.w(new ConfigCallable(this, entry)).I(ApplyEffectCtrl.prepareScheduler);
    }
}

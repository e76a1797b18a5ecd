/*
 * The flatMap step of generateConfigurations. It wraps each settings entry in a ConfigCallable and
 * subscribes it on prepareScheduler, so the entries prepare in parallel on the pool. The three
 * collections it holds are the concurrent queues that the callables write into.
 */
package com.renvivel.ycf.funcam;

import com.renvivel.ycf.funcamdatabase.BeautyMode;

import java.util.Collection;
import java.util.Map;

class ConfigGenerator implements io.reactivex.functions.Function<Map.Entry<BeautyMode, ApplyEffectCtrl.EffectSettings>, io.reactivex.ObservableSource<Map.Entry<BeautyMode, ApplyEffectCtrl.EffectSettings>>> {
    final Collection generated;
    final Collection tasks;
    final Collection remaining;

    ConfigGenerator(ApplyEffectCtrl impl, Collection generated, Collection tasks, Collection remaining) {
        this.generated = generated;
        this.tasks = tasks;
        this.remaining = remaining;
    }

    @Override
    public io.reactivex.ObservableSource<Map.Entry<BeautyMode, ApplyEffectCtrl.EffectSettings>> apply(Map.Entry<BeautyMode, ApplyEffectCtrl.EffectSettings> entry) {
        return io.reactivex.Observable.fromCallable(new ConfigCallable(this, entry)).subscribeOn(ApplyEffectCtrl.prepareScheduler);
    }
}

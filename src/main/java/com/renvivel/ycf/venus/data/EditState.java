/*
 * Builds both parts fresh in the no-argument constructor. The copying constructor passes the
 * source's engine settings and history to their own copy constructors instead of reusing the same
 * objects.
 */
package com.renvivel.ycf.venus.data;

import com.torletro.youcammakeup.jniproxy.UIVenusPipelineSettings;

/** Pairs the engine settings with an EditHistory. */
public final class EditState {

    public final UIVenusPipelineSettings engine;

    public final EditHistory state;

    public EditState() {
        this.engine = new UIVenusPipelineSettings();
        this.state = new EditHistory();
    }

    public EditState(EditState in) {
        this.engine = new UIVenusPipelineSettings(in.engine);
        this.state = new EditHistory(in.state);
    }
}

/*
 * createLoadControl returns an ExoPlayer load control with fixed buffer durations.
 */
package app.dimens;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.LoadControl;

public class PlayerLoadControl extends DefaultLoadControl {

    protected PlayerLoadControl() {
        super(null, 0, 0, 0, 0, 0, false, 0, false);
    }

    public static LoadControl createLoadControl() {
        DefaultLoadControl.Builder b = new DefaultLoadControl.Builder();
        // Buffers 15 to 30 seconds, and starts playback after 2.5 seconds, or 5 seconds after
        // rebuffering.
        b.setBufferDurationsMs(15000, 30000, 2500, 5000);
        return b.createDefaultLoadControl();
    }
}

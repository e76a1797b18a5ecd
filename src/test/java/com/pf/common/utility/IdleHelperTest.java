/*
 * Checks IdleHelper's idle timer on Robolectric's paused main looper. A task registered for 15
 * seconds must fire only after 15 seconds pass with no user interaction on the focused activity.
 * Looper time is advanced by hand, and a second interaction at 14 seconds is expected to restart
 * the count.
 */
package com.pf.common.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.pf.common.PfCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A registered idle task runs once the focused user has not touched the screen for its delay. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IdleHelperTest {
    @Test
    public void aRegisteredTaskRunsAfterItsDelayWithoutInteraction() {
        PfCommon.init(RuntimeEnvironment.getApplication(), Collections.<String>emptyList());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Activity> idled = new ArrayList<>();
        IdleHelper.addTask(15, new IdleHelper.IdleCallback() {
            @Override
            public void onIdle(Activity a) {
                idled.add(a);
            }
        });

        IdleHelper.onFocusChanged(activity, true);
        IdleHelper.onUserInteraction(activity);
        // Timeline: 14 s pass, then a touch restarts the count. 14 more s (28 in all) must not
        // fire. One more second makes 15 since the last touch, and the task must then fire once,
        // with this activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        IdleHelper.onUserInteraction(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertTrue(idled.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Collections.singletonList(activity), idled);
    }
}

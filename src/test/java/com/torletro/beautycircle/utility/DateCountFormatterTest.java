/*
 * Checks DateCountFormatter's two outputs against the app's own string and plural resources.
 * formatRelativeTime picks one unit for a post's age. setCountText writes the positive counts into
 * a view and hides the view when there are none. Each test initialises PfCommon before using the
 * formatter.
 */
package com.torletro.beautycircle.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.pf.common.PfCommon;
import com.renvivel.ycf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Date;

/** Beauty Circle posts show their age in the largest whole unit and a line of their non-zero counts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateCountFormatterTest {
    /**
     * Durations are in milliseconds, so DAY is 86,400,000.
     */
    private static final long MINUTE = 60_000L;
    private static final long DAY = 24 * 60 * MINUTE;

    @Test
    public void postAgeUsesTheLargestUnitAndAtLeastOneMinute() {
        Application app = RuntimeEnvironment.getApplication();
        PfCommon.init(app, Collections.<String>emptyList());
        long now = System.currentTimeMillis();
        // 15 days is 2 whole weeks, 6 days and an hour stays 6 days, and 90 minutes is 1 hour.
        assertEquals(app.getString(R.string.bc_short_time_week, 2), DateCountFormatter.formatRelativeTime(new Date(now - 15 * DAY)));
        assertEquals(app.getString(R.string.bc_short_time_day, 6), DateCountFormatter.formatRelativeTime(new Date(now - 6 * DAY - 60 * MINUTE)));
        assertEquals(app.getString(R.string.bc_short_time_hour, 1), DateCountFormatter.formatRelativeTime(new Date(now - 90 * MINUTE)));
        // A date 5 minutes in the future still shows 1 minute, the least the formatter gives.
        assertEquals(app.getString(R.string.bc_short_time_min, 1), DateCountFormatter.formatRelativeTime(new Date(now + 5 * MINUTE)));
        // A null date gives an empty string.
        assertEquals("", DateCountFormatter.formatRelativeTime(null));
    }

    @Test
    public void countLineJoinsPositiveCountsOrHidesTheView() {
        Application app = RuntimeEnvironment.getApplication();
        PfCommon.init(app, Collections.<String>emptyList());
        Resources res = app.getResources();
        TextView view = new TextView(app);
        // Only the arguments 1, 3 and 2L are positive, so the zeros and the null are left out. The
        // return value true means the view shows text.
        assertTrue(DateCountFormatter.setCountText(view, 1, 3, 0, 0, null, 2L, 0));
        // The parts are the like, comment and vote counts in that order, joined by three spaces,
        // each in the plural form for its count.
        assertEquals(res.getQuantityString(R.plurals.bc_countpattern_like_count_capital, 1, 1L) + "   "
                + res.getQuantityString(R.plurals.bc_countpattern_comment_count_capital, 3, 3L) + "   "
                + res.getQuantityString(R.plurals.bc_countpattern_vote_count_capital, 2, 2L), view.getText().toString());
        assertEquals(View.VISIBLE, view.getVisibility());

        // With every count zero, nothing is written, false is returned and the view becomes GONE.
        assertFalse(DateCountFormatter.setCountText(view, 0, 0, 0, 0, 0, 0L, 0));
        assertEquals(View.GONE, view.getVisibility());
    }
}

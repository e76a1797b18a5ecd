/*
 * Checks that numbers kept as constants in DrawableResources and ViewIds resolve, through the
 * application's Resources, to a resource of the expected type and entry name, and that the
 * drawable one also loads.
 */
package com.torletro.beautycircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Numbers written in the id-holder classes find the resources they stand for. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceIdsTest {
    /**
     * The test application's Resources, which every number below is resolved against.
     */
    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void pinnedDrawableNumberFindsItsDrawable() {
        assertEquals("drawable", res.getResourceTypeName(DrawableResources.bc_avatar_mugshot));
        assertEquals("bc_avatar_mugshot", res.getResourceEntryName(DrawableResources.bc_avatar_mugshot));
        // The drawable must also load with a null theme, not only resolve to the right name.
        assertNotNull(res.getDrawable(DrawableResources.bc_avatar_mugshot, null));
    }

    @Test
    public void pinnedViewIdNumberFindsItsId() {
        assertEquals("GlideTagId", res.getResourceEntryName(com.pf.common.ids.ViewIds.GlideTagId));
    }
}

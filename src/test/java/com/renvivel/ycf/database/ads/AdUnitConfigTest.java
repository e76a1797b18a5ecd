/*
 * Checks how AdUnitConfig reads a server ad-config JSON object. The adUnit object gives the unit
 * id, and non-object entries in adUnitItems are skipped. hasDfpAdUnit looks only at the first
 * parsed item's DFPAdUnitID.
 */
package com.renvivel.ycf.database.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The recommendation page shows a DFP ad unit only when the server's ad config names one in its first item. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdUnitConfigTest {
    /**
     * Wraps the item text in a fixed adUnit whose id is u1, so an empty string gives an empty
     * items array.
     */
    private static AdUnitConfig config(String items) throws JSONException {
        return new AdUnitConfig(new JSONObject("{\"adUnit\":{\"adUnitID\":\"u1\"},\"adUnitItems\":[" + items + "]}"));
    }

    @Test
    public void dfpUnitComesFromTheFirstItemAndBadItemsAreSkipped() throws JSONException {
        AdUnitConfig config = config("7, {\"DFPAdUnitID\":\"/123/home\",\"endDate\":\"1700000000000\"}, {\"DFPAdUnitID\":\"\"}");
        assertEquals("u1", config.getAdUnit().getAdUnitId());
        // Three entries give two items: the bare number 7 is skipped, while the item with an empty
        // DFPAdUnitID is kept.
        assertEquals(2, config.getAdUnitItems().size());
        // endDate is a JSON string but comes back as a long.
        assertEquals(1700000000000L, config.getAdUnitItems().get(0).getEndDate());
        assertTrue(config.hasDfpAdUnit());

        // The first item has no DFPAdUnitID, so a unit in the second item does not count.
        assertFalse(config("{\"title\":\"no unit\"}, {\"DFPAdUnitID\":\"/123/other\"}").hasDfpAdUnit());
        assertFalse(config("").hasDfpAdUnit());
        try {
            // adUnit is required: the constructor throws JSONException without it, even if the
            // items array is valid.
            new AdUnitConfig(new JSONObject("{\"adUnitItems\":[]}"));
            fail("a config without adUnit is rejected");
        } catch (JSONException expected) {
        }
    }
}

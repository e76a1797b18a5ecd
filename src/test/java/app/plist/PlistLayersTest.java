/*
 * Checks that PlistLayers, given an XmlPullParser over a plist string, turns the root dict into a
 * map through getValues and builds an ImageAttributes text entity for a layer name from the nested
 * layers dict. The first test reads both the map and two entities. The second checks that a dict
 * following a nested array is still read. The third checks that bad input gives a null map instead
 * of a partial one.
 */
package app.plist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Color;
import android.util.Xml;

import com.torletro.roma.entity.ImageAttributes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;

/** A text template's plist becomes the text layer's matrix, font, rects and style colours. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlistLayersTest {
    /**
     * Layer keys have the form name|attribute, so one layers dict holds the attributes of both
     * Sticky Note and Color Border; only Sticky Note has a version, and only Color Border has font
     * and fill colours.
     */
    private static final String PLIST = "<plist version=\"1.0\"><dict>"
            + "<key>name</key><string>Notes</string><key>count</key><integer>2</integer>"
            + "<key>layers</key><dict>"
            + "<key>Sticky Note|textmatrix</key><string>1, 0, 0, 1, 5, 7</string>"
            + "<key>Sticky Note|fontsize</key><string>24.5</string>"
            + "<key>Sticky Note|font</key><string>MarkerFelt-Thin</string>"
            + "<key>Sticky Note|fontrect</key><string>10, 20, 30, 40</string>"
            + "<key>Sticky Note|userphotomatrix</key><string>1 0 0</string>"
            + "<key>Sticky Note|shadowtype</key><string>x</string>"
            + "<key>Sticky Note|version</key><string>2.0</string>"
            + "<key>Color Border|fontcolor</key><string>FF0000</string>"
            + "<key>Color Border|fillcolor</key><string>000000</string>"
            + "</dict>"
            + "<key>pads</key><array><string>Sticky Note</string><string>Color Border</string></array>"
            + "</dict></plist>";

    @Test
    @SuppressWarnings("unchecked")
    public void templatePlistBuildsTextLayerAttributes() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(PLIST));
        PlistLayers plist = new PlistLayers(parser);
        // The integer element comes back as Integer 2, the array as a list equal to Arrays.asList,
        // and a key absent from the plist gives null.
        HashMap<String, Object> values = plist.getValues();
        assertEquals("Notes", values.get("name"));
        assertEquals(2, values.get("count"));
        assertEquals(Arrays.asList("Sticky Note", "Color Border"), values.get("pads"));
        assertNull(values.get("groups"));

        HashMap<String, Object> layers = (HashMap<String, Object>) values.get("layers");
        // buildTextEntity picks out the layers entries whose keys start with the given name and a
        // bar.
        ImageAttributes note = plist.buildTextEntity(layers, "Sticky Note");
        assertArrayEquals(new float[]{1, 0, 0, 1, 5, 7}, note.getTextMatrix(), 0f);
        assertEquals(24.5f, note.getFontSize(), 0f);
        // The plist font MarkerFelt-Thin is expected back as Montmartre, not as written.
        assertEquals("Montmartre", note.getFont());
        assertArrayEquals(new int[]{10, 20, 30, 40}, note.getFontRect());
        // No text rect key exists in the plist, yet Sticky Note is expected to have this rect,
        // while Color Border below has none.
        assertArrayEquals(new int[]{20, 300, 360, 80}, note.getTextRect());
        // userphotomatrix holds three space-separated numbers where textmatrix holds six
        // comma-separated ones, and shadowtype holds x; both are expected to come back null.
        assertNull(note.getUserPhotoMatrix());
        assertNull(note.getShadowType());
        // Version 2.0 becomes a scale of 2.0; Color Border, with no version key, gets 1.0.
        assertEquals(2.0, note.getScale(), 0);
        assertEquals(Color.parseColor("#9fd9fe"), note.getBgColor());
        assertEquals(Color.parseColor("#15226E"), note.getTextColor());

        ImageAttributes border = plist.buildTextEntity(layers, "Color Border");
        assertEquals(1.0, border.getScale(), 0);
        assertNull(border.getTextRect());
        // Color Border's fillcolor 000000 does not show in its background colour, which equals
        // Sticky Note's, while its fontcolor FF0000 parses to Color.RED.
        assertEquals(Color.parseColor("#9fd9fe"), border.getBgColor());
        assertEquals(Color.RED, border.getTextColor());
    }

    /**
     * The inner layers dict holds an array; the styles dict after it must still be read as its own
     * entry of the root dict.
     */
    @Test
    public void dictAfterANestedArrayIsStillParsed() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<plist version=\"1.0\"><dict>"
                + "<key>layers</key><dict><key>pads</key><array><string>Sticky Note</string></array></dict>"
                + "<key>styles</key><dict><key>font</key><string>MarkerFelt-Thin</string></dict>"
                + "</dict></plist>"));
        HashMap<String, Object> values = new PlistLayers(parser).getValues();
        assertEquals("MarkerFelt-Thin", ((HashMap<?, ?>) values.get("styles")).get("font"));
    }

    @Test
    public void aMalformedIntegerOrBrokenStructureFailsTheParse() throws Exception {
        // The first plist has a non-numeric integer, and the second has a layers dict that is
        // never closed.
        for (String plist : new String[]{
                "<plist version=\"1.0\"><dict><key>name</key><string>Notes</string><key>count</key><integer>two</integer>"
                        + "<key>layers</key><dict></dict></dict></plist>",
                "<plist version=\"1.0\"><dict><key>name</key><string>Notes</string><key>layers</key><dict></plist>"}) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(plist));
            // The plist text is the assertion message, so a failure names the input that parsed.
            assertNull(plist, new PlistLayers(parser).getValues());
        }
    }
}

/*
 * Feeds plist XML strings through Android's pull parser into the template parser, then checks the
 * nested maps and lists it builds and the inputs it rejects; one test hands a parsed dictionary to
 * the gradient reader to check its colours.
 */
package com.torletro.mumph2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Xml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/** An animated (Mumph) template's plist becomes nested maps and lists; a malformed one is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MumphTemplateParserTest {
    /**
     * Asserts the parse result before returning the parser, so callers can still read getDict
     * after a refused parse.
     */
    private static MumphTemplateParser parse(String xml, boolean expected) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        MumphTemplateParser template = new MumphTemplateParser();
        assertEquals(expected, template.parse(parser));
        return template;
    }

    @Test
    public void templatePlistBecomesNestedMapsAndBadTemplatesAreRefused() throws Exception {
        Map<String, Object> dict = parse("<plist version=\"1.0\"><dict>"
                + "<key>name</key><string>Party</string><key>width</key><integer>720</integer>"
                + "<key>layers</key><array><dict><key>type</key><string>image</string></dict>"
                + "<string>x</string><array><string>y</string></array></array>"
                + "<key>info</key><dict><key>a</key><string>1</string></dict>"
                + "<key>empty</key><string></string>"
                + "</dict></plist>", true).getDict();
        assertEquals("Party", dict.get("name"));
        // Integer values are kept as the text of the element, so width is the string "720", not a
        // number.
        assertEquals("720", dict.get("width"));
        // An array keeps its items in document order, whatever their kind: here a dictionary, a
        // string and a nested array.
        assertEquals(Arrays.asList(Collections.singletonMap("type", "image"), "x", Collections.singletonList("y")), dict.get("layers"));
        assertEquals(Collections.singletonMap("a", "1"), dict.get("info"));
        assertTrue(dict.containsKey("empty"));
        // An empty string element still adds its key, but maps it to null rather than to an empty
        // string.
        assertNull(dict.get("empty"));

        // A value with no key before it fails the parse, as does a date element.
        parse("<plist><dict><string>no key</string></dict></plist>", false);
        parse("<plist><dict><key>k</key><date>2020</date></dict></plist>", false);
        // A root other than plist is refused and leaves no dictionary.
        assertNull(parse("<template><dict/></template>", false).getDict());
    }

    @Test
    public void layerGradientWithAnOpaqueEightDigitColourIsRead() throws Exception {
        Map<String, Object> gradient = parse("<plist><dict>"
                + "<key>colors</key><array><string>FF336699</string><string>00FF00</string></array>"
                + "<key>locations</key><array><string>0</string><string>1</string></array>"
                + "<key>sx</key><string>0</string><key>sy</key><string>0</string>"
                + "<key>ex</key><string>1</string><key>ey</key><string>1</string>"
                + "</dict></plist>", true).getDict();
        // Eight hex digits keep their leading alpha byte, giving 0xFF336699, and six give 0x00FF00
        // with nothing added to them.
        assertEquals(Arrays.asList(0xFF336699, 0x00FF00), new MumphGradient(gradient, null).m_colorList);
    }
}

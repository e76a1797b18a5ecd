/*
 * Builds a shared-post XML fragment with buildPostSource, wraps it in a postReply element and
 * parses it back with ReplyPostExtensionProvider, checking the JSON text it yields. Values holding
 * &, < and > check that escaping on write and unescaping on read cancel out.
 */
package com.torletro.you.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.util.Xml;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/** A post shared into a chat goes out as XML and comes back as the same post. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExtensionProviderUtilsTest {
    @Test
    public void sharedPostSurvivesTheRoundTrip() throws Exception {
        String source = ExtensionProviderUtils.buildPostSource(42L, "thumb.jpg", null, "A & B", "photo",
                "me.jpg", 7L, "Amy", "look", 640, 480, 3, 1, 0, 1000L, "see <this>");
        // With one argument null, no postSourceUrl appears in the output at all.
        assertFalse(source.contains("postSourceUrl"));

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<postReply sourceId=\"s1\" sourceSender=\"bob\">" + source + "</postReply>"));
        // next moves the parser onto the postReply start tag, where parseExtension begins.
        parser.next();
        XmlElement element = (XmlElement) new ExtensionProviderUtils.ReplyPostExtensionProvider().parseExtension(parser);

        JSONObject post = new JSONObject(element.getText());
        assertEquals("42", post.getString("postId"));
        assertEquals("A & B", post.getString("postTitle"));
        // Numbers come back as JSON strings, so 640 is read as "640".
        assertEquals("640", post.getString("width"));
        assertEquals("see <this>", post.getString("body"));
        assertEquals("bob", element.getAttribute("sourceSender"));
    }
}

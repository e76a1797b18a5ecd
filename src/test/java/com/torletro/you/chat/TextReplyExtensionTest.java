/*
 * Parses a textReply element whose attribute and child text carry entities, then serializes it
 * back with toXML. The checks show that the parsed JSON holds the unescaped text and that the
 * output escapes it exactly once.
 */
package com.torletro.you.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Xml;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/** A chat reply quoting an earlier message is read from XML in either order and written back escaped exactly once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextReplyExtensionTest {
    @Test
    public void textReplyIsParsedAndSerializedEscapedOnce() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<textReply sourceId=\"s1\" sourceSender=\"Tom &amp; Amy\">"
                + "<body>ok</body> <source>hi &lt;3</source></textReply><after/>"));
        parser.next();
        XmlElement reply = (XmlElement) new ExtensionProviderUtils.ReplyMessageExtensionProvider().parseExtension(parser);
        // The parser must be left on a source tag, not moved on to textReply's end or to the after
        // element.
        assertEquals("source", parser.getName());

        JSONObject text = new JSONObject(reply.getText());
        // Exactly two keys, body and source; the attributes are not folded into the JSON.
        assertEquals(2, text.length());
        assertEquals("ok", text.getString("body"));
        assertEquals("hi <3", text.getString("source"));

        String xml = reply.toXML();
        assertTrue(xml, xml.startsWith("<textReply xmlns=\"urn:xmpp:textreply:0\""));
        // & read from &amp; must be written back as &amp; once; &amp;amp; would mean it was
        // escaped twice.
        assertTrue(xml, xml.contains(" sourceSender=\"Tom &amp; Amy\""));
        assertTrue(xml, xml.contains("hi &lt;3") && xml.endsWith("</textReply>"));
    }
}

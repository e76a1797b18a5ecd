/*
 * Builds the XML strings sent for shared posts, and supplies Smack packet extension providers that
 * turn incoming custom elements into XmlElement objects. Each provider starts on the extension's
 * start tag. The simpler providers copy fixed attributes without moving the parser. The text
 * reply, post reply and announcement providers walk forward through child events, collect chosen
 * text and attributes into a JSONObject, and store its string form as the element text.
 * buildPostSource writes the same post attributes that BCPostExtensionProvider reads back.
 */
package com.torletro.you.chat;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import com.torletro.you.utility.AppUtils;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ExtensionProviderUtils {
    /**
     * Writes one element as <tag k="v" ...>body</tag> into xml and returns that same builder for
     * chaining. A pair is skipped when the pair, its key or its value is null, or when the key is
     * empty. Values and body are escaped with StringUtils.escapeForXML, but the tag name and keys
     * are written as given. A closing tag is always written, so tag body with null kvs and a null
     * body gives "<body></body>".
     */
    public static StringBuilder appendElement(StringBuilder xml, String tagName, List<Pair<String, String>> kvs, String body)
    {
        xml.append("<").append(tagName).append("");
        if (kvs != null) {
            for (Pair<String, String> kv: kvs) {
                if (kv != null && kv.first != null && !kv.first.isEmpty() && kv.second != null) {
                    xml.append(" ").append(kv.first).append("=\"").append(StringUtils.escapeForXML(kv.second)).append("" +
                            "\"");
                }
            }
        }
        xml.append(">");
        if (body != null) {
            xml.append(StringUtils.escapeForXML(body));
        }
        xml.append("</").append(tagName).append(">");
        return xml;
    }

    /**
     *
     * @return xml string of a <source> element holding the post, followed by a <body> element.
     */
    public static String buildPostSource(
            long postId,
            String postThumbnail,
            String postSourceUrl,
            String postTitle,
            String postType,
            String authorThumbnail,
            long authorUserId,
            String authorName,
            String category,
            int width,
            int height,
            int likeCount,
            int replyCount,
            int circleInCount,
            long postCreateTime,
            String body)
    {
        // The post element sits inside <source>, and the body element follows as a sibling outside
        // it. For example, a result looks like <source><post postId="7"
        // ...></post></source><body>hi</body>.
        StringBuilder xml = new StringBuilder();
        xml.append("<").append("source").append(">");

        // Attributes appear in the output in this list order. Numeric fields always appear, since
        // String.valueOf of a number is never null. Any String argument that is null drops its
        // attribute through appendElement's null check.
        List<Pair<String, String>> postSource = new ArrayList<>();
        postSource.add(Pair.create("postId", String.valueOf(postId)));
        postSource.add(Pair.create("postThumbnail", postThumbnail));
        postSource.add(Pair.create("postSourceUrl", postSourceUrl));
        postSource.add(Pair.create("postTitle", postTitle));
        postSource.add(Pair.create("postType", postType));
        postSource.add(Pair.create("authorThumbnail", authorThumbnail));
        postSource.add(Pair.create("authorUserId", String.valueOf(authorUserId)));
        postSource.add(Pair.create("authorName", authorName));
        postSource.add(Pair.create("category", category));
        postSource.add(Pair.create("width", String.valueOf(width)));
        postSource.add(Pair.create("height", String.valueOf(height)));
        postSource.add(Pair.create("likeCount", String.valueOf(likeCount)));
        postSource.add(Pair.create("replyCount", String.valueOf(replyCount)));
        postSource.add(Pair.create("circleInCount", String.valueOf(circleInCount)));
        postSource.add(Pair.create("postCreateTime", String.valueOf(postCreateTime)));

        appendElement(xml, "post", postSource, null);

        xml.append("</").append("source").append(">");
        // A null body still yields "<body></body>", because appendElement always writes the
        // closing tag.
        appendElement(xml, "body", null, body);

        return xml.toString();
    }

    /**
     * Produces flat <key>value</key> runs with no wrapping element; an empty list gives "". Only
     * values go through StringUtils.escapeForXML; keys are written as given.
     */
    public static String buildXmlFromPairs(List<Pair<String, String>> xmlPairs) {
        String result = "";
        for (Pair<String, String> kv : xmlPairs) {
            result += ("<" + kv.first + ">");
            result += StringUtils.escapeForXML(kv.second);
            result += ("</" + kv.first + ">");
        }
        return result;
    }

    /**
     * Parses a textReply element. sourceId and sourceSender come from the current start tag. Child
     * events are then read until both a </source> and a </body> end tag have been seen, in either
     * order. Each text event is stored in the JSON under the name of the element it sits in, and a
     * later text for the same name replaces the earlier one. The JSON string becomes the element
     * text.
     */
    public static class ReplyMessageExtensionProvider implements PacketExtensionProvider {
        @Override
        public PacketExtension parseExtension(XmlPullParser parser) {
            XmlElement message = new XmlElement("textReply", "urn:xmpp:textreply:0");
            message.setAttribute("sourceId", parser.getAttributeValue(null, "sourceId"));
            message.setAttribute("sourceSender", parser.getAttributeValue(null, "sourceSender"));
            try {
                boolean done = false;
                boolean source_get = false;
                JSONObject reply = new JSONObject();
                String currentTag = null;

                int eventType;

                // The loop goes on while either flag is still false, so it stops only after both
                // end tags have been met.
                while (!done || !source_get) {
                    eventType = parser.next();
                    if (eventType == XmlPullParser.START_TAG) {
                        currentTag = parser.getName();
                    } else if (eventType == XmlPullParser.TEXT) {
                        String v = parser.getText();
                        // currentTag is cleared at every end tag, so text between a closing tag
                        // and the next opening tag is not stored. Text that follows an opening tag
                        // whose element also has children is stored under that tag's name.
                        if (currentTag != null) {
                            reply.put(currentTag, v);
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        if (parser.getName().equals("source")) {
                            source_get = true;
                        } else if (parser.getName().equals("body")) {
                            done = true;
                        }
                        currentTag = null;
                    }
                }
                message.setText(reply.toString());
                return message;
            } catch (Exception anException) {
                anException.printStackTrace();
            }
            return message;
        }
    }

    /**
     * Parses a postReply element up to its own end tag. Every attribute of each <post> start tag
     * is copied into the JSON, and a later post overwrites matching keys from an earlier one. Only
     * text inside <body> is kept. For <postReply sourceId="a"><post
     * postId="7"></post><body>hi</body></postReply>, the text becomes a JSON object holding postId
     * "7" and body "hi".
     */
    public static class ReplyPostExtensionProvider implements PacketExtensionProvider {
        @Override
        public PacketExtension parseExtension(XmlPullParser parser) {
            XmlElement message = new XmlElement("postReply", "urn:xmpp:postreply:0");
            message.setAttribute("sourceId", parser.getAttributeValue(null, "sourceId"));
            message.setAttribute("sourceSender", parser.getAttributeValue(null, "sourceSender"));
            try {
                String currentTag = null;
                int eventType;

                JSONObject reply = new JSONObject();
                while (true) {
                    eventType = parser.next();
                    if (eventType == XmlPullParser.START_TAG) {
                        currentTag = parser.getName();
                        if (currentTag != null && currentTag.equals("post")) {
                            for (int i = 0; i < parser.getAttributeCount(); ++i) {
                                reply.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                            }
                        }
                    } else if (eventType == XmlPullParser.TEXT) {
                        String v = parser.getText();
                        if (currentTag != null && currentTag.equals("body")) {
                            reply.put(currentTag, v);
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        // Only the closing postReply tag ends the loop, which leaves the parser on
                        // that end tag. End tags of children only clear currentTag, so text after
                        // them is not recorded as body.
                        if (parser.getName().equals("postReply")) {
                            break;
                        }
                        currentTag = null;
                    }
                }
                message.setText(reply.toString());
                return message;
            } catch (Exception anException) {
                anException.printStackTrace();
            }
            return message;
        }
    }

    /**
     * Does not advance the parser and looks only at the current event. On a start tag, every
     * attribute is copied under its own name. On an end tag, or on any other event type, the
     * element comes back with no attributes.
     */
    public static class EventExtensionProvider implements PacketExtensionProvider {
        @Override
        public PacketExtension parseExtension(XmlPullParser parser) throws XmlPullParserException {
            XmlElement message = new XmlElement("event", "urn:xmpp:custom:event");
            int eventType;
            // getEventType can throw XmlPullParserException, which this method passes to its
            // caller instead of catching it as the walking providers do.
            eventType = parser.getEventType();
            if (eventType == XmlPullParser.END_TAG) {
                // no need to populate message content ..
            } else if (eventType == XmlPullParser.START_TAG) {
                for (int i = 0; i < parser.getAttributeCount(); ++i) {
                    message.setAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
                }
            }
            return message;
        }
    }

    /**
     * Reads a fixed set of attributes from the current start tag without advancing the parser.
     * getAttributeValue returns null for an absent attribute, so a missing one passes null to
     * setAttribute.
     */
    public static class MediaExtensionProvider implements PacketExtensionProvider {
        @Override
        public PacketExtension parseExtension(XmlPullParser parser) {
            XmlElement message = new XmlElement("media", "U");
            message.setAttribute("mediaId", parser.getAttributeValue(null, "mediaId"));
            message.setAttribute("mediaType", parser.getAttributeValue(null, "mediaType"));
            message.setAttribute("albumId", parser.getAttributeValue(null, "albumId"));
            message.setAttribute("thumbnail", parser.getAttributeValue(null, "thumbnail"));
            message.setAttribute("original", parser.getAttributeValue(null, "original"));
            message.setAttribute("width", parser.getAttributeValue(null, "width"));
            message.setAttribute("height", parser.getAttributeValue(null, "height"));

            // Only description goes through AppUtils.convertDescription before it is stored. Every
            // other attribute here is copied unchanged.
            String description = parser.getAttributeValue(null, "description");
            message.setAttribute("description", AppUtils.convertDescription(description));

            message.setAttribute("noteMediaType", parser.getAttributeValue(null, "noteMediaType"));
            message.setAttribute("noteMediaDescription", parser.getAttributeValue(null, "noteMediaDescription"));
            message.setAttribute("commentCount", parser.getAttributeValue(null, "commentCount"));
            return message;
        }
    }

    /**
     * Works like the media provider, with duration in place of the description and note fields,
     * and with no conversion step.
     */
    public static class VideoExtensionProvider implements PacketExtensionProvider {
        @Override
        public PacketExtension parseExtension(XmlPullParser parser) {
            XmlElement message = new XmlElement("video", "urn:xmpp:video:0");
            message.setAttribute("mediaId", parser.getAttributeValue(null, "mediaId"));
            message.setAttribute("mediaType", parser.getAttributeValue(null, "mediaType"));
            message.setAttribute("albumId", parser.getAttributeValue(null, "albumId"));
            message.setAttribute("thumbnail", parser.getAttributeValue(null, "thumbnail"));
            message.setAttribute("original", parser.getAttributeValue(null, "original"));
            message.setAttribute("duration", parser.getAttributeValue(null, "duration"));
            message.setAttribute("width", parser.getAttributeValue(null, "width"));
            message.setAttribute("height", parser.getAttributeValue(null, "height"));
            return message;
        }
    }

    /**
     * Copies the sticker id, pack id and size attributes from the current start tag and leaves the
     * parser where it was.
     */
    public static class StickerExtensionProvider implements PacketExtensionProvider {
        @Override
        public PacketExtension parseExtension(XmlPullParser parser) {
            XmlElement message = new XmlElement("sticker", "U");
            message.setAttribute("stickerId", parser.getAttributeValue(null, "stickerId"));
            message.setAttribute("packId", parser.getAttributeValue(null, "packId"));
            message.setAttribute("width", parser.getAttributeValue(null, "width"));
            message.setAttribute("height", parser.getAttributeValue(null, "height"));
            return message;
        }
    }

    /**
     * Copies six top-level attributes, then reads child events until </announcement>. From an
     * <image> start tag, src, width and height go into the JSON when present, and text inside
     * <description> is stored under description. The image width and height therefore end up in
     * the JSON text, apart from the element's own attributes.
     */
    public static class AnnouncementExtensionProvider implements PacketExtensionProvider {
        @Override
        public PacketExtension parseExtension(XmlPullParser parser) {
            XmlElement message = new XmlElement("announcement", "urn:xmpp:announcement:0");
            message.setAttribute("id", parser.getAttributeValue(null, "id"));
            message.setAttribute("type", parser.getAttributeValue(null, "type"));
            message.setAttribute("template", parser.getAttributeValue(null, "template"));
            message.setAttribute("title", parser.getAttributeValue(null, "title"));
            message.setAttribute("url", parser.getAttributeValue(null, "url"));
            message.setAttribute("titleOfUrl", parser.getAttributeValue(null, "titleOfUrl"));
            try {
                String currentTag = null;
                int eventType;

                JSONObject reply = new JSONObject();
                while (true) {
                    eventType = parser.next();
                    if (eventType == XmlPullParser.START_TAG) {
                        currentTag = parser.getName();
                        if (parser.getName() != null) {
                            if (parser.getName().equals("image")) {
                                String src = parser.getAttributeValue(null, "src");
                                if (src != null) {
                                    reply.put("src", src);
                                }
                                String width = parser.getAttributeValue(null, "width");
                                if (width != null) {
                                    reply.put("width", width);
                                }
                                String height = parser.getAttributeValue(null, "height");
                                if (height != null) {
                                    reply.put("height", height);
                                }
                            }
                        }
                    } else if (eventType == XmlPullParser.TEXT) {
                        String v = parser.getText();
                        if (currentTag != null && currentTag.equals("description")) {
                            reply.put(currentTag, v);
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        // Only the announcement end tag stops the loop. End tags of children reset
                        // currentTag, so later text is not stored under description by mistake.
                        if (parser.getName().equals("announcement")) {
                            break;
                        }
                        currentTag = null;
                    }
                }
                message.setText(reply.toString());
                return message;
            } catch (Exception anException) {
                anException.printStackTrace();
            }
            return message;
        }
    }

    /**
     * Keeps only the id attribute of the current start tag and does not move the parser.
     */
    public static class resultExtensionProvider implements PacketExtensionProvider {
        @Override
        public PacketExtension parseExtension(XmlPullParser parser) {
            XmlElement message = new XmlElement("result", "urn:xmpp:mam:tmp");
            message.setAttribute("id", parser.getAttributeValue(null, "id"));
            return message;
        }
    }

    /**
     * Copies id, type, from and to from the current start tag into an element named message.
     * Nothing inside the element is read.
     */
    public static class archiveMsgExtensionProvider implements PacketExtensionProvider {
        @Override
        public PacketExtension parseExtension(XmlPullParser parser) {
            XmlElement message = new XmlElement("message", "urn:xmpp:forward:0");
            message.setAttribute("id", parser.getAttributeValue(null, "id"));
            message.setAttribute("type", parser.getAttributeValue(null, "type"));
            message.setAttribute("from", parser.getAttributeValue(null, "from"));
            message.setAttribute("to", parser.getAttributeValue(null, "to"));
            return message;
        }
    }

    /**
     * Reads back the same fifteen attribute names that buildPostSource writes on its post element,
     * all as strings. Numeric fields such as likeCount stay text until a caller parses them. The
     * parser is not advanced.
     */
    public static class BCPostExtensionProvider implements PacketExtensionProvider {
        @Override
        public PacketExtension parseExtension(XmlPullParser parser) {
            XmlElement message = new XmlElement("post", "urn:xmpp:post:0");
            message.setAttribute("postId", parser.getAttributeValue(null, "postId"));
            message.setAttribute("postThumbnail", parser.getAttributeValue(null, "postThumbnail"));
            message.setAttribute("postSourceUrl", parser.getAttributeValue(null, "postSourceUrl"));
            message.setAttribute("postTitle", parser.getAttributeValue(null, "postTitle"));
            message.setAttribute("postType", parser.getAttributeValue(null, "postType"));
            message.setAttribute("authorThumbnail", parser.getAttributeValue(null, "authorThumbnail"));
            message.setAttribute("authorUserId", parser.getAttributeValue(null, "authorUserId"));
            message.setAttribute("authorName", parser.getAttributeValue(null, "authorName"));
            message.setAttribute("category", parser.getAttributeValue(null, "category"));
            message.setAttribute("width", parser.getAttributeValue(null, "width"));
            message.setAttribute("height", parser.getAttributeValue(null, "height"));
            message.setAttribute("likeCount", parser.getAttributeValue(null, "likeCount"));
            message.setAttribute("replyCount", parser.getAttributeValue(null, "replyCount"));
            message.setAttribute("circleInCount", parser.getAttributeValue(null, "circleInCount"));
            message.setAttribute("postCreateTime", parser.getAttributeValue(null, "postCreateTime"));
            return message;
        }
    }
}

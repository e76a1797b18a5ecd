/*
 * Represents one XML element with a name, a namespace, optional attributes and optional text, so
 * that Smack can send it as a packet extension. Attribute values are escaped when they are set,
 * and text is escaped only when toXML renders it. The attribute map is created on the first
 * setAttribute call, so until then the getters return null or an empty iterator.
 */
package com.torletro.you.chat;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jivesoftware.smack.packet.PacketExtension;

public class XmlElement implements PacketExtension {

    private String name;
    private String namespace;
    private Map<String, String> attributes;
    private String text = null;

    public XmlElement(String name, String namespace) {
        this.name = name;
        this.namespace = namespace;
    }

    @Override
    public String getElementName() {
        return this.name;
    }

    @Override
    public String getNamespace() {
        return this.namespace;
    }

    public synchronized Iterator<String> getAttributeNames() {
        if (this.attributes == null) {
            //empty list
            return Collections.<String>emptyList().iterator();
        }
        // Iterates over a copy, so a setAttribute call during rendering does not disturb the loop;
        // the order follows the HashMap, not insertion order.
        return Collections.unmodifiableMap(new HashMap<String,String>(attributes)).keySet().iterator();
    }

    public synchronized String getAttribute(String key) {
        if (attributes == null)
            return null;
        return this.attributes.get(key);
    }

    /**
     * Returns the stored map itself, or null before any attribute is set.
     */
    public synchronized Map<String,String> getAttributes() {
        if (attributes == null) {
            return null;
        }
        return this.attributes;
    }

    public String getText() {
        return this.text;
    }

    // Attribute values are stored XML-escaped
    public synchronized void setAttribute (String key, String value) {
        if (this.attributes == null) {
            this.attributes = new HashMap<String,String>();
        }
        // Because values are stored already escaped, "a&b" comes back from getAttribute as
        // "a&amp;b", and toXML appends it as it is.
        this.attributes.put(key, StringEscapeUtils.escapeXml(value));
    }

    public synchronized void setText(String text) {
        this.text = text;
    }

    @Override
    public String toXML() {
        StringBuffer buf;
        buf = new StringBuffer();
        buf.append("<").append(this.name);
        buf.append(" xmlns=\"").append(this.namespace).append("\"");
        String key;
        String val;
        for (Iterator<String> it = this.getAttributeNames(); it.hasNext();) {
            key = it.next();
            val = this.getAttribute(key);
            buf.append(" ").append(key).append("=" + "\"").append(val).append("\"");
        }
        buf.append(">");
        // Null or empty text yields an empty body such as <x xmlns="n"></x>, never a self-closing
        // tag.
        if (this.text != null && !this.text.isEmpty()) {
            buf.append(StringEscapeUtils.escapeXml(this.text));
        }
        buf.append("</").append(this.name).append(">");
        return buf.toString();
    }

}

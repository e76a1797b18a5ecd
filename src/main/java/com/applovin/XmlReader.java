/*
 * Wraps an XmlPullParser. setInput, next, nextText and getEventType print any exception and return
 * a fallback value instead of throwing.
 */
package com.applovin;

import android.util.Log;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlReader {
	private XmlPullParser parser;
	public XmlReader() {
		parser = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();
        } catch (Exception e) {
        	e.printStackTrace();
        	Log.e("XmlReader", "create xml reader failed");
        }
	}
	
	public void setInput(String xml) {
		try {
			parser.setInput(new StringReader(xml));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int next() {
		// On failure, next and getEventType return -1 and nextText returns null; no real event
		// type is negative.
		int type = -1;
		try {
			type = parser.next();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return type;
	}
	
	public String nextText() {
		String text = null;
		try {
			text = parser.nextText();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return text;
	}
	
	public int getEventType() {
		int type = -1;
		try {
			type = parser.getEventType();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return type;
	}
	
	/**
	 * getName and getAttributeValue call the parser without a guard, so their exceptions reach the
	 * caller, where AdXmlParser's catch absorbs them.
	 */
	public String getName() {
		return parser.getName();
	}
	
	public String getAttributeValue(String name) {
		return parser.getAttributeValue(null, name);
	}
	
}

/*
 * Reads property-list XML (plist, dict, key, string, integer, array) into nested HashMaps and
 * ArrayLists whose leaves are the element texts as strings, so integers stay text. parse walks the
 * top-level events and hands the first dict to parseDict. parseDict and parseArray recurse on
 * nested containers, each pulling events until its own closing tag, and parseKey reads a leaf's
 * text. Call parse first, then getDict for the result.
 */
package com.torletro.mumph2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MumphTemplateParser {
	/**
	 * Root dictionary; null until parse meets a dict.
	 */
	private Map<String, Object> m_dict;
	
	/**
	 * Appends each child in document order: the text of a string, or a recursively parsed array or
	 * dict. Children consume their own closing tags, so the first END_TAG seen here closes this
	 * array.
	 */
	private boolean parseArray(XmlPullParser parser, ArrayList<Object> array) throws IOException, XmlPullParserException
	{
		int eventType = parser.next();
	    int nextEventType = eventType;
	    String currentTag = null;
	    
	    while (nextEventType != XmlPullParser.END_DOCUMENT) {
	        switch (nextEventType) {
	            case XmlPullParser.START_TAG:
	                currentTag = parser.getName();
	                if (currentTag.equals("string"))
	                {
	                	String value = parseKey(parser);
	                	array.add(value);
	                } 
	                else if (currentTag.equals("array"))
	                {
	                	ArrayList<Object> newArray = new ArrayList<Object>();
	                	if (parseArray(parser, newArray)) {
	                		array.add(newArray);
	                	} else {
	                		return true;
	                	}
	                }
	                else if (currentTag.equals("dict"))
	                {
	                	Map<String, Object> newDict = new HashMap<String, Object>();
	                	if (parseDict(parser, newDict)) {
	                		array.add(newDict);
	                	} else {
	                		return true;
	                	}
	                }
	                else {
	                	return true;
	                }
	                break;
	                
	            case XmlPullParser.END_TAG:
	            	return true;
	        }
	        nextEventType = parser.next();
	    }
		
		return true;
	}

	
	/**
	 * Remembers the latest key and stores the next string, integer, array or dict value under it.
	 * A value with no preceding key, or an unknown tag, returns false. Returns true only if at
	 * least one value was stored; e.g. <dict><key>a</key><string>b</string></dict> gives {a=b} and
	 * true.
	 */
	private boolean parseDict(XmlPullParser parser, Map<String, Object> dict) throws IOException, XmlPullParserException
	{
		int eventType = parser.next();
        int nextEventType = eventType;
        String currentTag = null;
        String key = null;
        boolean success = false;
        
        while (nextEventType != XmlPullParser.END_DOCUMENT) {
            switch (nextEventType) {
                case XmlPullParser.START_TAG:
                    currentTag = parser.getName();

                    if (currentTag.equals("key"))
                    {
                    	key = parseKey(parser);
                    }
                    else if (currentTag.equals("string") || currentTag.equals("integer"))
                    {
                    	String value = parseKey(parser);
                    	if (key == null) {
                    		return false;
                    	}
                		dict.put(key, value);
                		success = true;
                    }
                    else if (currentTag.equals("array"))
                    {
                    	ArrayList<Object> objs = new ArrayList<Object>();
                    	parseArray(parser, objs);
                    	if (key == null) {
                    		return false;
                    	}
                    	dict.put(key, objs);
                		success = true;
                    }
                    else if (currentTag.equals("dict"))
                    {
                    	Map<String, Object> subdict = new HashMap<String, Object>();
                    	parseDict(parser, subdict);
                    	if (key == null) {
                    		return false;
                    	}
                    	dict.put(key, subdict);
                		success = true;
                    }
                    else
                    {
                    	return false;
                    }
                    
                    break;
                    
                case XmlPullParser.END_TAG:
                	return success;
            }
            nextEventType = parser.next();
        }
		
		return success;
	}

	/**
	 * Advances past the start tag and returns the text up to the matching end tag; an empty
	 * element gives null, and with several text events the last one wins.
	 */
	private String parseKey(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		int eventType = parser.next();
        int nextEventType = eventType;
        String key = null;
        
        while (nextEventType != XmlPullParser.END_DOCUMENT) 
        {
            switch (nextEventType) {
                case XmlPullParser.TEXT:
                    key = parser.getText();
                    break;
                    
                case XmlPullParser.END_TAG:
                	return key;
            }
            nextEventType = parser.next();
        }
        
		return key;
	}
	
	public MumphTemplateParser()
	{
	}
	
	public Map<String, Object> getDict()
	{
		return m_dict;
	}
	
	/**
	 * Starts from the current event rather than the next one, so a parser still at START_DOCUMENT
	 * is handled. Returns false on any top-level tag other than plist or dict, otherwise the
	 * result of the dict parse.
	 */
	public boolean parse(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        int eventType = parser.getEventType();
        int nextEventType = eventType;
        String currentTag = null;
        Map<String, Object> theDict = null;
        boolean success = true;

        
        while (nextEventType != XmlPullParser.END_DOCUMENT) {
            switch (nextEventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                    
                case XmlPullParser.START_TAG:
                    currentTag = parser.getName();

                    if (currentTag.equals("plist"))
                    {
                    	// root element, nothing to store
                    }
                    else if (currentTag.equals("dict"))
                    {
                    	// Only the first dict becomes m_dict.
                    	if (m_dict == null) {
                    		theDict = new HashMap<String, Object>();
                        	m_dict = theDict;
                        }
                    	
                    	success = parseDict(parser, theDict);
                    }
                    else
                    {
                    	return false;
                    }
                    
                    break;
                    
                case XmlPullParser.END_TAG:
                    break;
            }
            nextEventType = parser.next();
        }
        
        return success;
    }
}

/*
 * Reads a plist-style XML stream into nested HashMaps and lists, and builds ImageAttributes from
 * flat key maps. parse walks the pull-parser events while keeping a current map, a stack of parent
 * maps and the open array. It handles dict, key, integer, string and array tags and skips any
 * other tag. The root dict fills the values field returned by getValues, and any exception sets
 * that field to null.
 */
package app.plist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;

import com.torletro.roma.entity.ImageAttributes;

public class PlistLayers {

	protected HashMap<String, Object> values = new HashMap<String, Object>();
	/**
	 * When an entry has no version, buildTextEntity falls back to this value; the default 1
	 * becomes "1.0" through String.valueOf.
	 */
	private double defaultVersion = 1;
	
	public PlistLayers(XmlPullParser xmlParser){
		if(null != xmlParser)
			parse(xmlParser);
	}
	
	public HashMap<String, Object> getValues() {
		return values;
	}
	
	/**
	 * Reads each field under padId, a pipe and the field name, so padId "title" reads
	 * "title|fontsize"; an absent key passes null to its setter.
	 */
	public ImageAttributes buildTextEntity(HashMap<String,?> items,String padId) {
		ImageAttributes entity = new ImageAttributes();
		entity.setStyleName(padId);
		entity.setTextMatrix((String)(items.get(padId+"|"+"textmatrix")));
		entity.setFontSize((String)items.get(padId+"|"+"fontsize"));
		entity.setFontName((String)items.get(padId+"|"+"font"));
		entity.setOldTextStyle((String)items.get(padId+"|"+"oldtextstyle"));
		entity.setCapital((String)items.get(padId+"|"+"capital"));
		entity.setShadowType((String)items.get(padId+"|"+"shadowtype"));
		entity.setFontColor((String)items.get(padId+"|"+"fontcolor"));
		entity.setBgWebColor((String)items.get(padId+"|"+"fillcolor"));
		entity.setFontRect((String)items.get(padId+"|"+"fontrect"));
		entity.setTextRect((String)items.get(padId+"|"+"androidfontrect"));
		entity.setOverlayPhoto((String)items.get(padId+"|"+"overlayphoto"));
		entity.setOverlayPhoto2((String)items.get(padId+"|"+"overlayphoto2"));
		entity.setBackgroundPhoto((String)items.get(padId+"|"+"backgroundphoto"));
		entity.setUserPhotoMatrix((String)items.get(padId+"|"+"userphotomatrix"));
		entity.setUserPhotoFilter((String)items.get(padId+"|"+"userphotofilter"));
		entity.setDefaultText((String)items.get(padId+"|"+"default"));
		entity.setFilteroverlay((String)items.get(padId+"|"+"filteroverlay"));
		entity.setFilteroverlay2((String)items.get(padId+"|"+"filteroverlay2"));
		entity.setOverlayPhotoMode((String)items.get(padId+"|"+"overlayphotomode"));
		entity.setPhotoYOffset((String)items.get(padId+"|"+"photoyoffset"));
		entity.setTextLayer((String)items.get(padId+"|"+"textlayer"));
		entity.setSpare((String)items.get(padId+"|"+"url"));
		if((String)items.get(padId+"|"+"version")!=null)
			entity.setScale((String)items.get(padId+"|"+"version"));
		else
			entity.setScale(String.valueOf(defaultVersion));
		entity.applyStyleColors();
		return entity;
	}
	
	public void parse(XmlPullParser xmlParser){
		try { 
            int eventType = xmlParser.getEventType();
            // Shadows the field and stays null until the first dict starts, so a value tag seen
            // before that throws and leaves values null.
            HashMap<String, Object>values = null;
            Stack<HashMap<String, Object>> parents = new Stack<HashMap<String, Object>>();
            boolean isParsingArray = false;
    		int arrayDepth = 0;
    		ArrayList groups = new ArrayList();
    		// strings of an array nested inside a dict; top-level arrays go to currentArray
    		ArrayList<String> strArray = null;
    		ArrayList currentArray = null;
    		String mKey = null;
    		boolean isEnd = false;
    		
            while (eventType != XmlPullParser.END_DOCUMENT && !isEnd){
                if (eventType == XmlPullParser.START_TAG) {
                	String tagName = xmlParser.getName();
                	if(tagName.equalsIgnoreCase("dict")){
                		// A dict seen before any key becomes the root. Every later dict is either
                		// appended to the open top-level array or stored under the last key, and
                		// the enclosing map is pushed so its end tag can restore it.
                		if(mKey == null){
                			this.values.clear();
                			values = this.values;
                		}
                		else{
                			HashMap<String, Object> newMap = null;
                			if(isParsingArray){
                				newMap = new HashMap<String, Object>();
                				currentArray.add(newMap);
                				parents.push(values);
                			}
                			else{
	                			newMap = new HashMap<String, Object>();
	                			values.put(mKey, newMap);
	                			parents.push(values);
                			}
                			values = newMap;
                		}
                	}
                	else if(tagName.equalsIgnoreCase("key")){
                		mKey = xmlParser.nextText();
                	}
                	else if(tagName.equalsIgnoreCase("integer")){
                		values.put(mKey, Integer.parseInt(xmlParser.nextText()));
                	}
                	else if(tagName.equalsIgnoreCase("string")){
                		// Depth arrayDepth + 1 means the string sits directly inside the open
                		// array (array at depth 3, string at 4); deeper strings belong to a dict
                		// and go under the current key.
                		if(isParsingArray && xmlParser.getDepth() == (arrayDepth + 1)){
                			if(strArray != null){
                				strArray.add(xmlParser.nextText());
                			}
                			else
                				currentArray.add(xmlParser.nextText());
                		}else{
                			values.put(mKey, xmlParser.nextText());
                		}
                	}
                	else if(tagName.equalsIgnoreCase("array")){
                		// An empty stack means the array sits in the root dict, so it may hold
                		// dicts; an array nested deeper collects its strings in strArray.
                		if(parents.empty()){
                			currentArray = new ArrayList();
                			values.put(mKey, currentArray);
                		}
                		else{
                			strArray = new ArrayList<String>();
                			values.put(mKey, strArray);
                		}
                    	isParsingArray = true;
                    	arrayDepth = xmlParser.getDepth();
                	}
                } else if(eventType == XmlPullParser.END_TAG) {
                	String tagName = xmlParser.getName();
                	
                	if(tagName.equalsIgnoreCase("dict")){
                		if(!parents.empty())
                			values = parents.pop();
                	}
                	else if(tagName.equalsIgnoreCase("array") && !parents.empty()){
                		strArray = null;
                		isParsingArray = currentArray != null;
                	}
                	else if(tagName.equalsIgnoreCase("array") && parents.empty()){
                		groups.add(currentArray);
                		isParsingArray = false;
                		currentArray = null;
                	}
                	else if(tagName.equalsIgnoreCase("plist")){
                    	isEnd = true;
                    }
                } 
                eventType = xmlParser.next();
            }
            // Stored only for two or more top-level arrays, e.g. arrays under a and b add groups =
            // [a's list, b's list].
            if((this.values != null)&&(groups.size()>1))
            	this.values.put("groups", groups);
        } catch (Exception e) {
        	// A malformed value or broken structure leaves no values rather than partial ones.
        	this.values = null;
        }
	}

	/**
	 * Affects only later buildTextEntity calls, because the constructor has already parsed.
	 */
	public void setDefaultVersion(double defaultVersion) {
		this.defaultVersion = defaultVersion;
	}
	
}

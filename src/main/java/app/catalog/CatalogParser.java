/*
 * Builds Template lists from a parsed catalog plist, whose values PlistLayers reads from the
 * XmlPullParser given at construction. Both build methods walk the "cataloginfo" list of
 * dictionaries, each mapping a category key to a list of template names. They look each name's
 * caption up in "templateinfo", create a Template with attributes from buildTextEntity, and sort
 * the result with TemplateComparator. buildTemplates reads premium values and loads drawable
 * thumbnails through a Context. parseTemplates loads thumbnail files from a directory and applies
 * an optional "version" scale.
 */
package app.catalog;

import android.content.Context;

import app.plist.PlistLayers;
import app.template.DeviceQuirks;
import app.core.support.util.IdGenerator;
import com.torletro.roma.util.TemplateComparator;

import com.torletro.roma.entity.ImageAttributes;
import com.torletro.roma.entity.Template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class CatalogParser extends PlistLayers {
	/**
	 * Holds the map returned by getValues() at construction; buildTemplates uses it only as a null
	 * check and reads the entries through values.
	 */
	private HashMap<String, Object> data = null;
	private String baseUrl = null;

	/**
	 * Passes the parser to PlistLayers, copies its values, sets the default version from scale and
	 * keeps baseUrl, which each Template built here receives.
	 */
	public CatalogParser(XmlPullParser plist, double scale, String baseUrl) {
		super(plist);

		this.data = super.getValues();
		this.setDefaultVersion(scale);
		this.baseUrl = baseUrl;
	}

	public ArrayList<Template> buildTemplates(Context context) {
		if (this.data == null) { return null; }
		
		ArrayList<Template> templates = null;

		// cataloginfo, templateinfo and premiumtemplates must all be present; a missing one ends
		// in a NullPointerException at its first use.
		ArrayList<Object> catalogInfo = (ArrayList<Object>)this.values.get("cataloginfo");
		HashMap<String, String> textInfo = (HashMap<String, String>)this.values.get("templateinfo");
		HashMap<String, String> premiumInfo = (HashMap<String, String>)this.values.get("premiumtemplates");
		
		templates = new ArrayList<Template>();

		for (Object obj : catalogInfo) {
			if (obj == null || !(obj instanceof HashMap<?, ?>)) { continue; }

			HashMap<String, Object> dict = (HashMap<String, Object>)obj;

			for (String catIdStr: dict.keySet()) {
				// Category key "1" is never turned into templates.
				if (catIdStr.contentEquals("1")) {// skipping "1"
					continue;
				}
				Object entry = dict.get(catIdStr);
				if (entry == null || !(entry instanceof ArrayList<?>)) { continue; }
				
				ArrayList<String> temps = (ArrayList<String>)entry;
				for (int tempNum = 0; tempNum < temps.size(); tempNum++) {
					String tmp = temps.get(tempNum);
					// The asset name comes from the template name: "Happy New-Year" becomes
					// "happy_new_year", and its caption is looked up under "Happy New-Year|text".
					String path = tmp.toLowerCase().replace(" ", "_").replace("-", "_");
					String textKey = tmp + "|text";
					String text = textInfo.get(textKey);
					String catId = catIdStr;
					
					// The key is parsed only as a check: a non-numeric key such as "featured"
					// gives category "0", and a numeric one is kept as written.
					try {
						Integer.parseInt(catIdStr);
					}
					catch (Exception e) {
						catId = "0";
					}
					
					String sPremiumInfo = premiumInfo.get(tmp);
					Integer premiumVersion = null;
					// A template listed in premiumtemplates gets its value as an Integer, and a
					// non-numeric value throws NumberFormatException out of this method; unlisted
					// templates keep null.
					if (sPremiumInfo != null) {
						premiumVersion = new Integer(sPremiumInfo);
					}
					
					if (DeviceQuirks.isPremiumSkipped && premiumVersion != null) {
						// premium templates are left out while the flag is set
						continue;
					}
					
					// A missing caption falls back to "%@"; the id adds the position in the
					// category list to IdGenerator.next().
					Template template = new Template(0, (text == null ? "%@" : text), catId, tmp, tempNum, premiumVersion, (IdGenerator.next() + tempNum), this.baseUrl);
					
					template.loadDrawableThumbnails(context, path);
					templates.add(template);

					ImageAttributes attributes = this.buildTextEntity(textInfo, tmp);

					// The last element is the template just added, so the attributes go onto it.
					templates.get(templates.size() - 1).setAttributes(attributes);
				}
				
			}
		}

		Collections.sort(templates, new TemplateComparator());
		
		return templates;
	}
	
	/**
	 * Works like buildTemplates for a plist in a directory: each template gets the caller's catId
	 * (or "0" if it isn't numeric) instead of the dictionary key, no premium value, thumbnails
	 * from files under path, and path as its image path. It always returns a list, which is empty
	 * when no category holds entries.
	 */
	public ArrayList<Template> parseTemplates(String catId, String path) {

		ArrayList<Template> templates = new ArrayList<Template>();

		// An optional "version" string, when present, becomes the scale of each template's
		// attributes.
		String version = (String)this.values.get("version");

		ArrayList<Object> catalogInfo = (ArrayList<Object>)this.values.get("cataloginfo");
		HashMap<String, String> textInfoDict = (HashMap<String, String>)this.values.get("templateinfo");

		for (Object obj : catalogInfo) {			
			if (obj == null || !(obj instanceof HashMap<?, ?>)) { continue; }

			HashMap<String, Object> dict = (HashMap<String, Object>)obj;

			for (String catIdStr: dict.keySet()) {
				if (catIdStr.contentEquals("1")) {// skipping "1"
					continue;
				}
				Object entry = dict.get(catIdStr);
				if (entry == null || !(entry instanceof ArrayList<?>)) { continue; }
				ArrayList<String> temps = (ArrayList<String>)entry;
				
				for (int idx = 0; idx < temps.size(); idx++) {
					String tmp = temps.get(idx);
					String path2 = tmp.toLowerCase().replace(" ", "_").replace("-", "_");
					String textkey = temps.get(idx) + "|text";
					String text = textInfoDict.get(textkey);

					String id = catId;
					try {
						Integer.parseInt(catId);
					}
					catch (Exception e) {
						id = "0";
					}
					
					Template template = new Template(0, (text == null ? "%@" : text), id, temps.get(idx), idx, null, (IdGenerator.next() + idx), this.baseUrl);

					template.loadThumbnailFiles(path, temps.get(idx));

					ImageAttributes attributes = this.buildTextEntity(textInfoDict, temps.get(idx));

					template.setAttributes(attributes);
					templates.add(template);

					if (version != null) {
						templates.get(templates.size() - 1).getAttributes().setScale(version);
					}

					template.setImagePath(path);
				}
			}
		}

		Collections.sort(templates, new TemplateComparator());
		
		return templates;
	}
}

/*
 * Loads templates into a process-wide list, from a catalog plist read through an XmlPullParser or
 * from a directory that may hold plist and mh3 files. Each load builds a new CatalogParser or
 * MumphTemplateParser and records its batch in lastTemplates. The templates are appended to
 * templates, so that list grows across calls and nothing here clears it. externalPath is read at
 * each load, so setExternalPath affects only later loads.
 */
package app.template;

import android.content.Context;

import app.catalog.CatalogParser;
import app.core.support.util.IdGenerator;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import com.torletro.mumph2.MumphTemplateParser;
import com.torletro.roma.entity.ImageAttributes;
import com.torletro.roma.entity.Template;
import com.torletro.roma.entity.Template3;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Template parsing manager. Loads templates with data from Plist or Mumph xml files.
 */

public class TemplateLoader {

	private static final String logTag = "b";
	
	/**
	 * Accumulates the templates loaded by every method here; getTemplates hands out this same
	 * list.
	 */
	private static ArrayList<Template> templates = new ArrayList<Template>();
	private static ArrayList<Template> lastTemplates;
	
	private static CatalogParser catalogParser = null;
	private static MumphTemplateParser mumphParser = null;
	/**
	 * Passed to each CatalogParser as its scale; nothing here changes it from 1.0.
	 */
	private static double scale = 1.0;
	private static String externalPath = null;
	
	public static double getMaxScale() { return 3.0; }
	
	public static ArrayList<Template> getTemplates() { return templates; }
	
	/**
	 * Returns the batch built from the catalog, after also appending it to templates, or null when
	 * the parser had no values.
	 */
	public static ArrayList<Template> loadFromXml(Context context, XmlPullParser xml) {
		boolean success = false;
		
		catalogParser = new CatalogParser(xml, scale, externalPath);
		if (catalogParser != null) {
			if ( (lastTemplates = catalogParser.buildTemplates(context)) != null) {
				templates.addAll(lastTemplates);
				success = true;
			}
		}
		
		return success ? lastTemplates : null;
	}
	
	/**
	 * Returns templates from each plist and mh3 file directly in path. If none of them yields a
	 * template, a single placeholder named after the directory is returned instead. Returns null
	 * only when path is null or can't be listed.
	 */
	public static ArrayList<Template> loadFromDirectory(Context context, String path, String catId) {
		boolean isFirst = true;
		String fullPath = path;
		
		if (fullPath != null) {
			File dir = new File(path);
			File[] children = dir.listFiles();
			
			if (children != null) {
				ArrayList<Template> loadedTemplates = null;
				
				for (File child : children) {
					if (child.isFile()) {
						// Splits at the last dot only: "cards.v2.plist" gives "cards.v2" and
						// "plist". Names with no dot, or ending in a dot, give one part and are
						// skipped.
						String parts[] = child.getName().split("\\.(?=[^\\.]+$)");
						if (parts.length < 2) {
							continue;
						}
						
						if (parts[1].equalsIgnoreCase("plist")) {
							Log.i(logTag, parts[0] + " has extension ." + parts[1]);
							String fname = parts[0] + "." + parts[1];
							
							try {
								// loadPlist joins path and fname with no separator between them,
								// so path needs a trailing one for the file to be found. loadPlist
								// also appends the batch to templates itself, and a failure only
								// prints its stack trace before the next file.
								ArrayList<Template> plistTemplates = loadPlist(path, fname, catId);
								if (plistTemplates != null) {
									if (loadedTemplates == null) {
										loadedTemplates = new ArrayList<Template>();
									}
									loadedTemplates.addAll(plistTemplates);
									isFirst = false;
								}
							}
							catch (Exception exception) {
								exception.printStackTrace();
							}
						}
						else if (parts[1].equalsIgnoreCase("mh3")) {
							// Creates a fresh parser for each mh3 file; errors while opening the
							// file are printed and parsing still runs with whatever xml holds.
							mumphParser = new MumphTemplateParser();
							XmlPullParser xml = null;
							FileInputStream in = null;
							 
							try {
								XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
								factory.setNamespaceAware(true);
								xml = factory.newPullParser();
								File file = new File(path + File.separator + child.getName());
								Log.i(logTag, path + File.separator + child.getName());
								Log.i(logTag, file.getAbsolutePath());
								in = new FileInputStream(file);
								xml.setInput(in, null);
							}
							catch (XmlPullParserException xmle) {
								xmle.printStackTrace();
							}
							catch (FileNotFoundException fnfe) {
								fnfe.printStackTrace();
							}
							
							try {
								boolean success = false;
								
								if (mumphParser != null) {
									success = mumphParser.parse(xml);
								}
								
								// A failed parse skips the file; the finally block still closes
								// the stream.
								if (!success) {
									continue;
								}
								
								// Use parts[0] name but cut off its first 11 characters
								String name = parts[0].substring(11);
								Template template = (Template)new Template3(context, path, "%@", catId, name, 0, null, mumphParser.getDict(), externalPath);
								
								template.loadThumbnailFiles(path, name);
								
								// Every field is set to null before applyStyleColors; the
								// placeholder below uses the same sequence.
								ImageAttributes attributes = new ImageAttributes();
								attributes.setStyleName(name);
								attributes.setTextMatrix(null);
								attributes.setFontSize(null);
								attributes.setFontName(null);
								attributes.setOldTextStyle(null);
								attributes.setCapital(null);
								attributes.setShadowType(null);
								attributes.setFontColor(null);
								attributes.setBgWebColor(null);
								attributes.setFontRect(null);
								attributes.setTextRect(null);
								attributes.setOverlayPhoto(null);
								attributes.setOverlayPhoto2(null);
								attributes.setBackgroundPhoto(null);
								attributes.setUserPhotoMatrix(null);
								attributes.setUserPhotoFilter(null);
								attributes.setDefaultText(null);
								attributes.setFilteroverlay(null);
								attributes.setFilteroverlay2(null);
								attributes.setOverlayPhotoMode(null);
								attributes.setOldTextStyle(null);
								attributes.setTextLayer(null);
								attributes.setSpare(null);
								attributes.applyStyleColors();
								
								template.setAttributes(attributes);
								
								if (loadedTemplates == null) {
									loadedTemplates = new ArrayList<Template>();
								}
								
								loadedTemplates.add(template);
								// Unlike plist batches, mh3 templates are appended to the shared
								// list right here.
								templates.add(template);
								isFirst = false;
							}
							catch (Exception exception) {
								exception.printStackTrace();
							}
							finally {
								IO.closeQuietly(in);
							}
						}
					}
				}
				
				// isFirst still true means no file produced a template. The name is the path
				// component before the last separator: "/data/cats/birthday/" and
				// "/data/cats/birthday/tpl" both give "birthday". A path with no separator throws
				// StringIndexOutOfBoundsException.
				if (isFirst) {
					int offset = fullPath.lastIndexOf(File.separator);
					String categoryPath = fullPath.substring(0, offset);
					offset = categoryPath.lastIndexOf(File.separator);
					String name = categoryPath.substring(offset + 1, categoryPath.length());
					Template template = new Template(0, "%@", catId, name, 0, null, (IdGenerator.next() + 0), externalPath);
					
					template.loadThumbnailFiles(fullPath, name);
					
					ImageAttributes attributes = new ImageAttributes();
					attributes.setStyleName(name);
					attributes.setTextMatrix(null);
					attributes.setFontSize(null);
					attributes.setFontName(null);
					attributes.setOldTextStyle(null);
					attributes.setCapital(null);
					attributes.setShadowType(null);
					attributes.setFontColor(null);
					attributes.setBgWebColor(null);
					attributes.setFontRect(null);
					attributes.setTextRect(null);
					attributes.setOverlayPhoto(null);
					attributes.setOverlayPhoto2(null);
					attributes.setBackgroundPhoto(null);
					attributes.setUserPhotoMatrix(null);
					attributes.setUserPhotoFilter(null);
					attributes.setDefaultText(null);
					attributes.setFilteroverlay(null);
					attributes.setFilteroverlay2(null);
					attributes.setOverlayPhotoMode(null);
					attributes.setOldTextStyle(null);
					attributes.setTextLayer(null);
					attributes.setSpare(null);
					attributes.applyStyleColors();
					
					template.setAttributes(attributes);
					
					if (loadedTemplates == null) {
						loadedTemplates = new ArrayList<Template>();
					}
					
					loadedTemplates.add(template);
					templates.add(template);
				}
				return loadedTemplates;
			}
		}
		
		return null;
	}
	
	/**
	 * Opens path + fname, parses it with a new CatalogParser and closes the stream once
	 * parseTemplates returns or throws. parseTemplates always returns a list, so success stays
	 * false only when it throws, and that exception reaches the caller after the close. Errors
	 * from opening the file or setting up the parser are thrown to the caller as
	 * FileNotFoundException or XmlPullParserException.
	 */
	public static ArrayList<Template> loadPlist(String path, String fname, String catId) throws FileNotFoundException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xml = factory.newPullParser();
		File file = new File(path + fname);
		FileInputStream in = new FileInputStream(file);
		xml.setInput(in, null);
		catalogParser = new CatalogParser(xml, scale, externalPath);
		
		boolean success = false;
		
		try {
			if (catalogParser != null && (lastTemplates = catalogParser.parseTemplates(catId, path)) != null) {
				success = true;
			}
		}
		finally {
			IO.closeQuietly(in);
		}
		
		if (success) {
			templates.addAll(lastTemplates);
		}
		
		return success ? lastTemplates : null;
	}
	
	/**
	 * Read at each later load; templates already built keep the string they were given.
	 */
	public static void setExternalPath(String path) {
		externalPath = path;
	}
}

/*
 * Describes one selectable template: its text with an optional "%@" slot, its naming, its optional
 * ImageAttributes and the thumbnails available for it. Thumbnails come from two sources that
 * getThumbnail compares by height: image files gathered by loadThumbnailFiles and drawable
 * resources gathered by loadDrawableThumbnails, which needs a Context. Colors, default text and
 * user photo presence are read through the attributes when they exist. Text and photo areas are
 * derived from boundary point arrays. setTemplateInfo, computeUserPhotoArea and
 * getTemplateAttributes do nothing or return null here; Template3 overrides them and takes its
 * data from a LayeredTemplate.
 */
package com.torletro.roma.entity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.frame.LayeredTemplate;

import app.core.support.layer.LayerData;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class Template implements Serializable {
	private ImageAttributes attributes;
	private int id = 0;
	private int resource = 0;
	private String text = "";
	private String category = "";
	private String name = "";
	private Integer premium;
	/**
	 * Transient, so it is not serialized and is null after deserialization until setContext or
	 * loadDrawableThumbnails sets it again; until then getThumbnail skips drawable resources.
	 */
	private transient Context context = null;
	protected String mExternalFontPath = null;
	public Integer bgColor;
	public String bgWebColor;
	public String textWebColor;
	public Integer textColor;
	private LayerData renderData = null;
	Drawable drawableThumbnail = null;
	private String imagePath;
	private int serialNumber = 0;
	/**
	 * Pre-incremented in the constructor from -1, so the first instance gets serial number 0 and
	 * the next gets 1; the counter is static and counts subclass instances too.
	 */
	static int instanceCounter = -1;
	private String mCustomText;
	private ArrayList<String> thumbnailList;
	/**
	 * Filled together with drawableSize, and getThumbnail reads the height at the same index as
	 * the resource name.
	 */
	private ArrayList<String> drawableThumbnails;
	private ArrayList<Integer> drawableSize;
	private int position;
	/**
	 * Eight floats, four x,y corner pairs, read by computeTextBounds and getUserPhotoArea; null
	 * means no area was set.
	 */
	private float[] textBoundaryPoints = null;
	private float[] photoBoundaryPoints = null;

	/**
	 * All three thumbnail lists start empty, so getThumbnail returns null until one of the load
	 * methods adds entries.
	 */
	public Template(int resource, String text, String category,String name, int position, Integer premium, int id, String extFontPath) {
		this.premium = premium;
		this.setResource(resource);
		this.setText(text);
		this.setCategory(category);
		this.setName(name);
		setPosition(position);
		serialNumber = ++instanceCounter;
		this.id = id;
		this.thumbnailList = new ArrayList<String>();
		this.drawableThumbnails = new ArrayList<String>();
		this.drawableSize = new ArrayList<Integer>();
		mExternalFontPath = extFontPath;
	}

	public void setCategory(String category) {
		this.category = category;
	}
	
	/**
	 * Use this context to get resource in Template
	 * */
	
	public void setContext(Context context) {
		this.context = context;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setAttributes(ImageAttributes attributes) {
		this.attributes = attributes;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setResource(int resource) {
		this.resource = resource;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTextBoundaryPoints(float[] textBoundaryPoints) {
		this.textBoundaryPoints = textBoundaryPoints;
	}

	public void setPhotoBoundaryPoints(float[] photoBoundaryPoints) {
		this.photoBoundaryPoints = photoBoundaryPoints;
	}
	
	/**
	 * True only when attributes exist and carry a parsed user photo matrix.
	 */
	public boolean hasUserPhoto() {
		return (attributes != null && attributes.getUserPhotoMatrix() != null);
	}
	
	/**
	 * Empty here; Template3 overrides it and calls it from its own constructor.
	 */
	public void setTemplateInfo(LayeredTemplate info) {
		
	}

	/**
	 * 有Context才能載入自定義資源
	 * */
	public void loadDrawableThumbnails(Context context,final String fileName) {
		// A null context skips everything. The resource name is the lowercased file name with
		// spaces and hyphens turned into underscores, so "Sticky Note-Big" becomes
		// "sticky_note_big", and the base name and its "_small" and "_tiny" variants are each
		// looked up.
		if (context != null) {
			this.context = context;
			String identifier= fileName.toLowerCase().replace(" ", "_").replace("-", "_");

			final int resId = context.getResources().getIdentifier(identifier,
					"drawable", context.getPackageName());
			if ( resId!= 0) {
				drawableThumbnails.add(identifier);
				Drawable d = context.getResources().getDrawable(resId);
				// Heights are stored in density-independent units: 300 pixels at density 2.0 gives
				// 150.
				if (d != null)
					drawableSize.add((int) (d.getIntrinsicHeight() / context
							.getResources().getDisplayMetrics().density));
			}
			final int smallResId = context.getResources().getIdentifier(identifier+"_small",
					"drawable", context.getPackageName());
			if ( smallResId!= 0) {
				drawableThumbnails.add(identifier+"_small");
				Drawable d = context.getResources().getDrawable(smallResId);
				if (d != null)
					drawableSize.add((int) (d.getIntrinsicHeight() / context
							.getResources().getDisplayMetrics().density));
			}
			final int tinyResId = context.getResources().getIdentifier(identifier+"_tiny",
					"drawable", context.getPackageName());
			if ( tinyResId!= 0) {
				drawableThumbnails.add(identifier+"_tiny");
				Drawable d = context.getResources().getDrawable(tinyResId);
				if (d != null)
					drawableSize.add((int) (d.getIntrinsicHeight() / context
							.getResources().getDisplayMetrics().density));
			}
		}

	}

	public int getBgColor() {
		if (attributes != null)
			return attributes.getBgColor();
		return 0;
	}

	public int getTextColor() {
		if (attributes != null)
			return attributes.getTextColor();
		return 0;
	}

	public String getCategory() {
		return category;
	}
	
	public Context getContext() {
		return context;
	}

	public String getDefaultText() {
		if (attributes != null)
			return attributes.getDefaultText();
		return null;
	}

	public Map<String, Object> getTemplateAttributes() {
		return null;
	}
	
	/**
	 * Requires dirPath to name a readable directory, since listFiles returns null otherwise and
	 * the loop would throw. The split happens at the last dot only, so "card.v2.jpg" gives
	 * "card.v2" and "jpg".
	 */
	public void loadThumbnailFiles(final String dirPath,final String fileName) {
		if ( dirPath != null) {
			final File file = new File(dirPath);
			for ( final File f : file.listFiles()) {
				if (f.isFile()){
					final String [] fileNames = f.getName().split("\\.(?=[^\\.]+$)");
					// Accepts a .jpg file (extension in any case) whose base name starts with
					// fileName, or any file whose base name is "thumb", whatever its extension.
					if ((fileNames[0].startsWith(fileName) && fileNames.length > 1 && fileNames[1].equalsIgnoreCase("jpg")) || fileNames[0].equalsIgnoreCase("thumb"))
						thumbnailList.add(f.getAbsolutePath());
				}
			}	
		}
	}
	
	/**
	 * Picks the image file and the drawable whose heights are nearest to height, keeping the first
	 * one on ties. With files 100 and 220 high and a height of 200, the differences are 100 and
	 * 20, so the second file wins. A found file is returned in preference to any drawable.
	 */
	public Drawable getThumbnail(int height) {
		String file = null;
		int rheight = -1;
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Bounds-only decoding fills o with each file's dimensions without loading its pixels.
		o.inJustDecodeBounds = true;

		for (int i = 0; i < thumbnailList.size(); ++i) {
			int size = -1;
			BitmapFactory.decodeFile(thumbnailList.get(i), o);
			size = Math.abs(o.outHeight - height);
			if (rheight < 0 || size < rheight) {
				rheight = size;
				file = thumbnailList.get(i);
			}
		}

		rheight = -1;
		Drawable drawable = null;
		for (int i = 0; i < drawableThumbnails.size(); ++i) {
			int size = -1;
			// Compares the density-independent heights stored by loadDrawableThumbnails with the
			// same height argument; a drawable is loaded only when it beats the best difference so
			// far.
			size = Math.abs(drawableSize.get(i) - height);
			if (rheight < 0 || size < rheight) {
				rheight = size;
				if (context != null) {
					int resources = context.getResources().getIdentifier(
							drawableThumbnails.get(i), "drawable",
							context.getPackageName());
					if (resources != 0) {
						drawable = context.getResources().getDrawable(
								resources);
					}
				}
			}
		}

		if (file != null)
			return BitmapDrawable.createFromPath(file);

		return drawable;
	}
	
	public String getExternalFontPath() {
		return mExternalFontPath;
	}

	
	/**
	 * Concatenates without adding a separator, so imagePath must end with one: "/t/" and "Love"
	 * give "/t/Love.png".
	 */
	public String getPngPath() {
		
		if ( imagePath != null && name != null)
			return imagePath+name+".png";
		else
			return null;
	}
	
	public String getImagePath() {
		return imagePath;
	}

	public ImageAttributes getAttributes() {
		return attributes;
	}

	public String getName() {
		return name;
	}
	
	/**
	 * 如果有字尾的話，回傳置換後的字串
	 * */
	public String getDisplayText() {
		// With custom text "Mom", "Happy %@ Day" becomes "Happy Mom Day". Without custom text the
		// placeholder is removed, giving "Happy  Day" with both spaces kept. If text is null, the
		// caught exception returns it unchanged as null.
		if (mCustomText != null) {
			try {
				// The custom text is inserted literally, so "$" and "\" carry no special meaning.
				return this.text.replace("%@", mCustomText);
			} catch (Exception e) {
				return this.text;
			}
		} else {
			try {
				// The pattern contains no regex metacharacters, so replaceAll removes every
				// literal "%@".
				return this.text.replaceAll("%@", "");
			} catch (Exception e) {
				return this.text;
			}
		}
	}
	
	/**
	 * Requires attributes to be set. The version here is the parsed scale, while Template3 returns
	 * its own fixed value.
	 */
	public double getVersion() {
		return attributes.getScale();
	}
	
	@Override
	public String toString() {
		return "Template [attributes=" + attributes + ", resource="
				+ resource + ", text=" + text + ", mCustomText=" + mCustomText
				+ ", category=" + category + ", name=" + name + ", dr="
				+ renderData + ", drawableThumbnail=" + drawableThumbnail
				+ ", imagePath=" + imagePath + 
				 ", nr=" + serialNumber + "]";
	}

	/**
	 * Takes the axis-aligned bounding box of the four corner points and returns {left, top, width,
	 * height}: corners (10,20), (50,20), (50,60) and (10,60) give {10, 20, 40, 40}. Returns null
	 * when no text boundary points were set.
	 */
	public int[] computeTextBounds(int[] canvasSize) {
		if (textBoundaryPoints != null) {
			float left = textBoundaryPoints[0], top = textBoundaryPoints[1], right = textBoundaryPoints[0], bottom = textBoundaryPoints[1];
			for (int i = 2; i < 8; i += 2) {
				left = Math.min(left, textBoundaryPoints[i]);
				top = Math.min(top, textBoundaryPoints[i + 1]);
				right = Math.max(right, textBoundaryPoints[i]);
				bottom = Math.max(bottom, textBoundaryPoints[i + 1]);
			}
			int[] bounds = new int[4];
			bounds[0] = Math.round(left);
			bounds[1] = Math.round(top);
			bounds[2] = Math.round((right - left));
			bounds[3] = Math.round((bottom - top));
			return bounds;
		}
		return null;
	}

	/**
	 * Copies the four corner pairs into new points in stored order; returns null when no photo
	 * boundary points were set.
	 */
	public ArrayList<PointF> getUserPhotoArea(int[] canvasSize) {
		ArrayList<PointF> userPhotoArea = null;
		if (photoBoundaryPoints != null) {
			userPhotoArea = new ArrayList<PointF>();
			PointF point = null;
			point = new PointF(photoBoundaryPoints[0], photoBoundaryPoints[1]);
			userPhotoArea.add(point);
			point = new PointF(photoBoundaryPoints[2], photoBoundaryPoints[3]);
			userPhotoArea.add(point);
			point = new PointF(photoBoundaryPoints[4], photoBoundaryPoints[5]);
			userPhotoArea.add(point);
			point = new PointF(photoBoundaryPoints[6], photoBoundaryPoints[7]);
			userPhotoArea.add(point);
		}
		return userPhotoArea;
	}

	/**
	 * Empty here; Template3 overrides it to store its photo area from a LayeredTemplate.
	 */
	public void computeUserPhotoArea(LayeredTemplate templateInfo, int[] canvasSize) {
	}
}

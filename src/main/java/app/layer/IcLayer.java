/*
 * Builds one drawable layer of a template from its ImageAttributes, with the layer type choosing
 * which attributes are read. A text layer gets font size, colour, text box, typeface and
 * transform; a user photo layer gets a transform and filter; overlay and background layers get a
 * file name. Typefaces come from getTypeface2, which tries asset fonts, then files under an
 * external font path, then a system font. The scaled constructor runs the base one first, then
 * replaces size, text box and, when a text matrix exists, the transform with values scaled for an
 * output size.
 */
package app.layer;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.torletro.roma.entity.ImageAttributes;
import com.telmelor.android.FrameRenderer;

import junit.framework.Assert;

public class IcLayer {
	float fontSize;
	int layerType;
	int filterType;
	int blendMode;
	String name = null;
	int fontColor;
	int capitalize;
	int textStyle;
	Matrix transform;
	RectF textBox;
	Typeface font;
	String fileName;
	int shadowType;
	String filters = null;
	/**
	 * Holds 1 or 2 for text layers, chosen by font name; it decides the sign check on the text box
	 * and which matrix builder applyTransform uses. Other layer types leave it at 0.
	 */
	int drawingType;
	IcLayer altLayer;

	public String toDebugString() {
		return "ICLayer [fontSize=" + fontSize + ", layerType=" + layerType
				+ ", filterType=" + filterType + ", fontColor=" + fontColor
				+ ", capitalize=" + capitalize + ", textStyle=" + textStyle
				+ ", blendMode=" + blendMode + ", transform=" + transform
				+ ", textBox=" + textBox + ", font=" + font + ", fname="
				+ fileName + ", shadowType=" + shadowType + ", filters="
				+ filters + ", altLayer=" + altLayer + "]";
	}

	@Override
	public String toString() {
		return "ICLayer [layerType=" + layerType + ", fname=" + fileName + "]";
	}

	/**
	 * Handles types 0 to 4; any other value only records layerType. Numeric attributes are copied
	 * only when non-null, so missing ones leave 0.
	 */
	public IcLayer(int laytype, ImageAttributes attributes, Resources res,
			String fontPath) {
		layerType = laytype;
		switch (laytype) {
		case 0:
			if (attributes.getCapital() != null) {
				capitalize = attributes.getCapital();
			}
			if (attributes.getFontSize() != null) {
				fontSize = attributes.getFontSize();
			}
			if (attributes.getFontColor() != null) {
				// The attribute is prefixed with '#', so "FF0000" parses to opaque red; a
				// malformed string makes Color.parseColor throw IllegalArgumentException.
				fontColor = Color.parseColor("#" + attributes.getFontColor());
			}
			// text drawing type 1 for the fonts listed below, 2 otherwise
			drawingType = 2;
			String fontName = attributes.getFontName();
			if (fontName != null
					&& (fontName.equalsIgnoreCase("Arial-BoldMT")
							|| fontName.equalsIgnoreCase("MarkerFelt-Thin")
							|| fontName.equalsIgnoreCase("Georgia-Bold")
							|| fontName.equalsIgnoreCase("Georgia")
							|| fontName.equalsIgnoreCase("Georgia-BoldItalic")
							|| fontName.equalsIgnoreCase("TimesNewRomanPSMT")
							|| fontName.equalsIgnoreCase("Arial-BoldItalicMT")
							|| fontName.equalsIgnoreCase("AmericanTypewriter-Bold") 
							|| fontName.equalsIgnoreCase("AmericanTypewriter")))
			{
				drawingType = 1;
			}
			int[] textboxarray = attributes.getFontRect();
			if (textboxarray != null) {
				// The four values go in order with index 1 as the top; junit's Assert throws
				// AssertionFailedError when the top has the wrong sign, e.g. a top of 10 with
				// drawing type 1.
				if (1 == drawingType) {
					Assert.assertTrue(
							"textDrawingType 1, the top should be a negative value",
							textboxarray[1] < 0);
					textBox = FrameRenderer.rectFromSize(textboxarray[0],
							textboxarray[1], textboxarray[2], textboxarray[3]);
				} else {
					Assert.assertTrue(
							"textDrawingType 2, the top should be a positive value",
							textboxarray[1] > 0);
					textBox = FrameRenderer.flippedRect(textboxarray[0],
							textboxarray[1], textboxarray[2], textboxarray[3]);
				}
			}
			if (attributes.getShadowType() != null) {
				shadowType = attributes.getShadowType();
			}
			// Any failure while loading the typeface is swallowed, leaving font null.
			try {
				if (attributes.getFont() != null
						&& !attributes.getFont().isEmpty()) {
					font = getTypeface2(res, attributes.getFont(), fontPath);
				}
			} catch (Throwable t) {
			}

			// Runs after drawingType is set, since applyTransform branches on it.
			applyTransform(attributes);
			break;
		case 1:
			applyAltTransform(attributes);
			filters = attributes.getUserPhotoFilter();
			break;
		case 2:
			fileName = attributes.getOverlayPhoto();
			filters = attributes.getFilteroverlay();
			break;
		case 3:
			fileName = attributes.getOverlayPhoto2();
			filters = attributes.getFilteroverlay2();
			break;
		case 4:
			fileName = attributes.getBackgroundPhoto();
			break;
		}
	}

	/**
	 * Only text layers change here. The factor is scale / 400: for scale 800 it is 2, so font size
	 * 12 becomes 24 and a text rect {10, 20, 100, 50} read as x, y, width, height becomes
	 * RectF(20, 40, 220, 140).
	 */
	public IcLayer(int scale, int laytype, ImageAttributes attributes,
			Resources res, String fontPath) {
		this(laytype, attributes, res, fontPath);
		if (laytype == 0) {
			
			if (attributes.getFontSize() != null) {
				fontSize = attributes.getFontSize()
						* ((float) scale / 400.0F);
			}
			if (attributes.getTextRect() != null) {
				int[] textbox = attributes.getTextRect();
				float scale_factor = (float) scale / 400.0F;
				textBox = new RectF(textbox[0] * scale_factor,
						textbox[1] * scale_factor, (textbox[0] + textbox[2])
								* scale_factor, (textbox[1] + textbox[3])
								* scale_factor);
			}
			// With no text matrix, applyMatrix leaves the transform from applyTransform in place.
			applyMatrix(attributes, scale);
		}
	}

	/**
	 * Splits at the first hyphen into family and style: "Georgia-BoldItalic" gives "Georgia" with
	 * BOLD_ITALIC, while an unknown suffix such as "Arial-BoldMT" still reduces to "Arial" but
	 * stays NORMAL. Returns null if Typeface.create throws.
	 */
	private static Typeface createTypeface(String fontName) {
		final int separate = fontName.indexOf('-');
		final boolean containingHyphen = -1 != separate;
		String newFontName = fontName;
		int fontStyle = Typeface.NORMAL;
		if (containingHyphen) {
			newFontName = fontName.substring(0, separate);
			final String fontNameStyle = fontName.substring(separate + 1);
			if (fontNameStyle.equalsIgnoreCase("Bold")) {
				fontStyle = Typeface.BOLD;
			} else if (fontNameStyle.equalsIgnoreCase("Italic")) {
				fontStyle = Typeface.ITALIC;
			} else if (fontNameStyle.equalsIgnoreCase("BoldItalic")) {
				fontStyle = Typeface.BOLD_ITALIC;
			}
		}
		Typeface tf = null;
		try {
			tf = Typeface.create(newFontName, fontStyle);
		} catch (Exception e) {
		}
		return tf;
	}
	
	/**
	 * Looks for the asset fonts/<name><extension>, e.g. "fonts/Georgia.ttf", and returns null when
	 * it can't be loaded.
	 */
	private static Typeface loadAssetTypeface(Resources res, String fontName, String extension) {
		String typepath = "fonts/" + fontName;
		String fontFname = typepath + extension;
		
		Typeface tempFont = null;
		try {
			tempFont = Typeface.createFromAsset(res.getAssets(), fontFname);
		}
		catch (Exception exception) {} 
		
		return tempFont;
	}
	
	private static Typeface loadFileTypeface(String fontName, String extension, String fontPath) {

		// Adds a '/' only when fontPath lacks one, so "/sdcard/fonts" and "/sdcard/fonts/" both
		// give "/sdcard/fonts/Georgia.ttf". An empty fontPath throws here from charAt, outside the
		// try.
		String directory = '/' == fontPath.charAt(fontPath.length() - 1) ? String.format("%s%s%s", fontPath, fontName, extension) : String.format("%s/%s%s", fontPath, fontName, extension);
		
		Typeface tempFont = null;
		
		try {
		    tempFont = Typeface.createFromFile(directory);
		}
		catch (Exception e) {}

		return tempFont;
	}
	
	/**
	 * Discards its arguments; callers still build their message strings.
	 */
	protected static void log(String format, Object ... args) {}
	
	/**
	 * Tries the name as given, then with spaces removed if that differs ("Marker Felt" becomes
	 * "MarkerFelt"), and last a system typeface from createTypeface, which can itself be null.
	 */
	public static Typeface getTypeface2(Resources res, String fontName, String fontPath) {
		Typeface tempFont = findTypeface(res, fontName, fontPath);
		
		if (tempFont != null) {
			return tempFont;
		}
		
		String trySpaceRemoved = fontName.replace(" ", "");
		
		if (!fontName.equals(trySpaceRemoved)) {
			tempFont = findTypeface(res, trySpaceRemoved, fontPath);
			
			if (tempFont != null) {
				return tempFont;
			}
		}
		
		// use system fonts.
		Typeface tf = createTypeface(fontName);
		log("getTypeface(" + fontName + "), using system typeface"); 
		
		return tf;
	}
	
	
	/**
	 * Search order is assets .ttf with the exact name, then lower-cased, then assets .otf exact
	 * and lower-cased, then the same four tries as files under fontPath. The first non-null
	 * typeface wins; null means every try failed.
	 */
	private static Typeface findTypeface(Resources res, String fontName, String fontPath) {
		log("getTypeface(" + fontName + "), with externalPath: " + fontPath);
		// This one name is looked up only as .otf.
		boolean canBeTTF = !fontName.equals("FeltTipRoman-Bold"); 
		String alternateFontName = fontName.toLowerCase();
		// The lower-cased name is tried only when it differs, so "georgia" is not loaded twice.
		boolean hasAlternate = !fontName.equals(alternateFontName);
		
		// Without Resources the asset tries are skipped.
		if (res != null) {
			if (canBeTTF) {
				Typeface tempFont = loadAssetTypeface(res, fontName, ".ttf");
				
				if (tempFont != null) {
					return tempFont;
				}
				
				if (hasAlternate) {
					tempFont = loadAssetTypeface(res, alternateFontName, ".ttf");
					
					if (tempFont != null) {
						return tempFont;
					}
				}
			}
			
			Typeface tempFont = loadAssetTypeface(res, fontName, ".otf");
			if (tempFont != null) {
				return tempFont;
			}
			
			if (hasAlternate) {
				tempFont = loadAssetTypeface(res, alternateFontName, ".otf");
				
				if (tempFont != null) {
					return tempFont;
				}
			}
			
		}
		
		// No file lookup happens without a path or when the path is "res/xml", compared ignoring
		// case.
		if (fontPath != null && !fontPath.equalsIgnoreCase("res/xml")) {

			if (canBeTTF) {
				Typeface tempFont = loadFileTypeface(fontName, ".ttf", fontPath);
				
				if (tempFont != null) {
					return tempFont;
				}
				
				if (hasAlternate) {
					tempFont = loadFileTypeface(alternateFontName, ".ttf", fontPath);
					
					if (tempFont != null) {
						return tempFont;
					}
				}
			}
			
			Typeface tempFont = loadFileTypeface(fontName, ".otf", fontPath);
			if (tempFont != null) {
				return tempFont;
			}
			
			if (hasAlternate) {
				tempFont = loadFileTypeface(alternateFontName, ".otf", fontPath);
				
				if (tempFont != null) {
					return tempFont;
				}
			}
			
		}
		
		return null;
	}
	

	/**
	 * Reads six text-matrix values in the order a, b, c, d, tx, ty, defaulting to identity when
	 * there is no matrix. Drawing type 1 passes fixed -1.0 and 20.0 in place of the y scale and y
	 * translation; type 2 passes all six.
	 */
	private void applyTransform(ImageAttributes attributes) {
		float scalex = 1;
		float conv = 0;
		float convy = 0;
		float scaley = 1;
		float transx = 0;
		float transy = 0;
		float[] transform = attributes.getTextMatrix();

		if (transform != null) {
			scalex = transform[0];
			conv = transform[1];
			convy = transform[2];
			scaley = transform[3];
			transx = transform[4];
			transy = transform[5];
		}

		if (1 == drawingType) {
			this.transform = FrameRenderer.buildFlippedMatrix(scalex, conv,
					convy, -1.0F, transx, 20.0F);
		} else {
			this.transform = FrameRenderer.buildDoubleFlippedMatrix(scalex,
					conv, convy, scaley, transx, transy);
		}
	}

	/**
	 * With F = [1 0 0; 0 -1 scale; 0 0 1], which flips y over a height of scale and is its own
	 * inverse, the result is F·T·F, where T lays the text matrix a, b, c, d, tx, ty out as [a c
	 * tx; b d ty; 0 0 1]. A point is flipped, transformed by T and flipped back; for scale 400, y
	 * 0 becomes 400 before T.
	 */
	private void applyMatrix(ImageAttributes attributes, float scale) {
		float[] transform = attributes.getTextMatrix();
		if (transform != null) {
			this.transform = new Matrix();
			Matrix matrix2 = new Matrix();

			matrix2.setValues(new float[] { 1, 0, 0, 0, -1, scale, 0, 0, 1 });
			this.transform.setValues(new float[] { transform[0], transform[2],
					transform[4], transform[1], transform[3], transform[5], 0,
					0, 1 });
			this.transform.setConcat(matrix2, this.transform);
			this.transform.setConcat(this.transform, matrix2);
		}
	}

	/**
	 * Reads the same six values as applyTransform, but from the user photo matrix, and always uses
	 * buildDoubleFlippedMatrix.
	 */
	private void applyAltTransform(ImageAttributes attributes) {
		float scalex = 1;
		float conv = 0;
		float convy = 0;
		float scaley = 1;
		float transx = 0;
		float transy = 0;

		float[] transform = attributes.getUserPhotoMatrix();
		if (transform != null) {
			scalex = transform[0];
			conv = transform[1];
			convy = transform[2];
			scaley = transform[3];
			transx = transform[4];
			transy = transform[5];
		}

		this.transform = FrameRenderer.buildDoubleFlippedMatrix(scalex, conv,
				convy, scaley, transx, transy);
	}
}

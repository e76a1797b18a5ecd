/*
 * Holds one pattern's values, fixed at construction, and turns them into Android ContentValues
 * keyed by column name.
 */
package com.renvivel.ycf.funcamdatabase.pattern2;

import android.content.ContentValues;

public class PatternRecord {

	/**
	 * All fields are final and set only by the constructor, so a record never changes after
	 * creation.
	 */
	private final String patternGuid;
	private final String paletteGuid;
	private final String source;
	private final int colorCount;
	private final String colorIntensities;
	/**
	 * Radius is kept as text like the intensities; only the color count is numeric.
	 */
	private final String radius;
	private final String hiddenIntensity;

	public PatternRecord(final String patternGuid, final String paletteGuid,
	                     final String source, final int colorCount, final String colorIntensities, final String radius, final String hiddenIntensity) {
		this.patternGuid = patternGuid;
		this.paletteGuid = paletteGuid;
		this.source = source;
		this.colorCount = colorCount;
		this.colorIntensities = colorIntensities;
		this.radius = radius;
		this.hiddenIntensity = hiddenIntensity;
	}

	/**
	 * Each call builds a new ContentValues with seven keys; a null String field is stored as a
	 * null value under its key.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("PatternGUID", patternGuid);
		values.put("PaletteGUID", paletteGuid);
		values.put("Source", source);
		values.put("ColorCount", colorCount);
		values.put("ColorIntensities", colorIntensities);
		values.put("Radius", radius);
		values.put("HiddenIntensity",hiddenIntensity);
		return values;
	}
}

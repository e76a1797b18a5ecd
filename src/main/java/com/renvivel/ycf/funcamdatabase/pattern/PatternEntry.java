/*
 * Holds one pattern record as eight fixed strings and maps them to column-keyed ContentValues for
 * a database write; the getters return each field unchanged.
 */
package com.renvivel.ycf.funcamdatabase.pattern;

import android.content.ContentValues;

public class PatternEntry {

	private final String patternId;
	private final String maskOrder;
	private final String maskPath;
	private final String extraData;
	private final String ext1;
	private final String ext2;
	private final String obbPath;
	private final String occluderPath;
	
	public PatternEntry(
					String patternId,
					String maskOrder,
					String maskPath,
					String extraData,
					String ext1,
					String ext2,
					String obbPath,
					String occluderPath) {
		this.patternId = patternId;
		this.maskOrder = maskOrder;
		this.maskPath = maskPath;
		this.extraData = extraData;
		this.ext1 = ext1;
		this.ext2 = ext2;
		this.obbPath = obbPath;
		this.occluderPath = occluderPath;
	}

	public String getExt2() {
		return this.ext2;
	}
	
	/**
	 * Protected, so only this package or subclasses can build the row; each of the eight fields
	 * goes under its own key, and a null field becomes a NULL column value.
	 */
	protected ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("PatternId", this.patternId);
		values.put("MaskOrder", this.maskOrder);
		values.put("MaskPath", this.maskPath);
		values.put("ExtraData", this.extraData);
		// These keys are spelled with an underscore (Ext_1, Ext_2), so code that reads the row
		// back must use the same spellings.
		values.put("Ext_1", this.ext1);
		values.put("Ext_2", this.ext2);
		values.put("ObbPath", this.obbPath);
		values.put("OccluderPath", this.occluderPath);
		return values;
	}

	public String getExtraData() {
		return this.extraData;
	}

	public String getMaskOrder() {
		return this.maskOrder;
	}

	public String getMaskPath() {
		return this.maskPath;
	}

	public String getObbPath() {
		return obbPath;
	}

	public String getOccluderPath() {
		return occluderPath;
	}

	public String getPatternId() {
		return this.patternId;
	}
	

	public String getExt1() {
		return this.ext1;
	}
}

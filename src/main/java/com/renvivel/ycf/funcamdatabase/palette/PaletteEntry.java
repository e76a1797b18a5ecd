/*
 * Holds one palette record as fixed values set by the constructor, and turns it into a
 * ContentValues keyed by column names so the record can be written to a database table. Every
 * field is final, so the values produced by toContentValues always match what was passed at
 * construction. The getters expose most fields for reading, while the table row is built only
 * through toContentValues.
 */
package com.renvivel.ycf.funcamdatabase.palette;

import android.content.ContentValues;

public class PaletteEntry {
	private final String guid;
	private final String colorSetGuid;
	private final int colorCount;
	private final String name;
	private final String thumbnail;
	private final String source;
	private final float version;
	private final int paletteOrder;
	private final boolean isNew;
	private final String skuGuid;
	private final String ext1;
	private final String ext2;
	private final String ext3;
	
	public PaletteEntry(String guid,
			String colorSetGuid,
			int colorCount,
			String name,
			String thumbnail,
			String source,
			float version,
			int paletteOrder,
			boolean isNew,
			String skuGuid,
			String ext1,
			String ext2,
			String ext3) {
		this.guid = guid;
		this.colorSetGuid = colorSetGuid;
		this.colorCount = colorCount;
		this.name = name;
		this.thumbnail = thumbnail;
		this.source = source;
		this.version = version;
		this.paletteOrder = paletteOrder;
		this.isNew = isNew;
		this.skuGuid = skuGuid;
		this.ext1 = ext1;
		this.ext2 = ext2;
		this.ext3 = ext3;
	}

	public int getColorCount() {
		return this.colorCount;
	}
	
	public String getExt2() {
		return this.ext2;
	}

	public String getColorSetGuid() {
		return this.colorSetGuid;
	}

	/**
	 * Builds a fresh ContentValues on each call with sixteen keys: the thirteen fields under their
	 * column names plus three columns that have no field. A null string field is put as null, so
	 * its column is written as NULL rather than left out.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();

		values.put("GUID", this.guid);
		values.put("ColorSetGUID", this.colorSetGuid);
		values.put("ColorCount", this.colorCount);
		values.put("Name", this.name);
		values.put("Thumbnail", this.thumbnail);
		values.put("Source", this.source);
		values.put("Version", this.version);
		values.put("PaletteOrder", this.paletteOrder);
		values.put("isNew", this.isNew);
		values.put("SkuGUID", this.skuGuid);
		// ExtraData, Ext4 and Ext5 are always written as empty strings and are never taken from
		// the entry.
		values.put("ExtraData", "");
		values.put("Ext1", this.ext1);
		values.put("Ext2", this.ext2);
		values.put("Ext3", this.ext3);
		values.put("Ext4", "");
		values.put("Ext5", "");
		return values;
	}

	public String getGuid() {
		return this.guid;
	}

	public String getName() {
		return this.name;
	}
	
	public String getSkuGuid() {
		return this.skuGuid;
	}

	public String getSource() {
		return this.source;
	}
	
	public String getExt3() {
		return this.ext3;
	}

	public String getThumbnail() {
		return this.thumbnail;
	}
	
	public String getExt1() {
		return this.ext1;
	}

	public float getVersion() {
		return version;
	}
	
	public boolean isNew() {
		return this.isNew;
	}
}

/*
 * Wraps a pattern id and resolves it through the UIDataType instance on first read, returning
 * Pattern2.EMPTY in place of a pattern the lookup cannot find. DEFAULT holds EMPTY's own id under
 * the default SKU source.
 */
package com.renvivel.ycf.holder;

import com.renvivel.ycf.database.typemetadata.PresetSource;
import com.renvivel.ycf.funcamdatabase.UIDataType;
import com.renvivel.ycf.kernelctrl.sku.SkuHelper;

public final class PatternHolder extends DataHolder<UIDataType.Pattern2>
{
	public static final PatternHolder DEFAULT = new PatternHolder(SkuHelper.DEFAULT_SOURCE, UIDataType.Pattern2.EMPTY.getPatternId());
	
	static
	{
		new PatternHolder(SkuHelper.DEFAULT_SOURCE, "default_original_wig");
		new PatternHolder(SkuHelper.DEFAULT_SOURCE, "default_original_eye_wear");
		new PatternHolder(SkuHelper.DEFAULT_SOURCE, "default_original_hair_band");
		new PatternHolder(SkuHelper.DEFAULT_SOURCE, "default_original_earrings");
		new PatternHolder(SkuHelper.DEFAULT_SOURCE, "default_original_necklace");
		new PatternHolder(SkuHelper.DEFAULT_SOURCE, "default_original_eye_contact");
		new PatternHolder(SkuHelper.DEFAULT_SOURCE, "default_original_double_eyelid");
	}

	public PatternHolder(PaletteHolder paletteHolder, PresetSource sku, String id) 
	{
		super(sku, id);
	}

	public PatternHolder(PresetSource sku, String pattern_guid) 
	{
		// Referencing PaletteHolder.DEFAULT here initializes the PaletteHolder class on first use,
		// and that class's default constructor refers back to PatternHolder.DEFAULT.
		this(PaletteHolder.DEFAULT, sku, pattern_guid);
	}

	@Override
	UIDataType.Pattern2 load()
	{
		final UIDataType.Pattern2  ans = UIDataType.getInstance().getPattern(getId());
		// For an id the lookup does not know, ans is null and EMPTY is returned instead.
		return (ans == null) ? UIDataType.Pattern2.EMPTY : ans;
	}

	@Override
	public String toString()
	{
		return "PatternHolder [" + super.toString() + "]";
	}
	
}

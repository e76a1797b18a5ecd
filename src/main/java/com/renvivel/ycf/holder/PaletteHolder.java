/*
 * Wraps a palette GUID and resolves it to a palette through FuncamDataStore the first time its
 * data is read. DEFAULT holds the empty palette's GUID under the default SKU source.
 */
package com.renvivel.ycf.holder;

import com.renvivel.ycf.database.typemetadata.PresetSource;
import com.renvivel.ycf.funcamdatabase.FuncamDataStore;
import com.renvivel.ycf.funcamdatabase.UIDataType;
import com.renvivel.ycf.kernelctrl.sku.SkuHelper;

public final class PaletteHolder extends DataHolder<UIDataType.Palette>
{

	public static final PaletteHolder DEFAULT = new PaletteHolder(SkuHelper.DEFAULT_SOURCE, UIDataType.Palette.EMPTY.getPaletteGuid());

	static
	{
		new PaletteHolder(SkuHelper.DEFAULT_SOURCE, UIDataType.Palette.ORIGINAL.getPaletteGuid());
	}
	
	public PaletteHolder(PatternHolder patternHolder, PresetSource sku, String id) {
		super(sku, id);
		
	}
	
	public PaletteHolder(PresetSource sku, String paletteGuid)
	{
		this(PatternHolder.DEFAULT, sku, paletteGuid);
	}

	@Override
	UIDataType.Palette load()
	{
		// A null palette from the store is not cached, so getData queries the store again on its
		// next call.
		return FuncamDataStore.getPalette(getId());
	}

	@Override
	public String toString()
	{
		return "PaletteHolder [" + super.toString() + "]";
	}
	
	
	
}

/*
 * Caches one lazily loaded value per holder: getData calls the subclass's load only while nothing
 * is cached, so a null result is loaded again on the next call.
 */
package com.renvivel.ycf.holder;

import com.renvivel.ycf.database.typemetadata.PresetSource;

import java.net.URI;

public abstract class DataHolder<T>
{
	private final PresetSource sku;
	private final String id;
	private Object data;
	
	static
	{
		// result is discarded
		URI.create("");
	}
	
	DataHolder(final PresetSource sku, final String id)
	{
		this.sku = sku;
		this.id = id;

	}
	
	public Object getData()
	{
		if(data == null)
		{
			data = load();
		}
		return data;
	}
	
	public String getId()
	{
		return id;
	}

	
	abstract Object load();
	
	@Override
	public String toString()
	{
		// Calls getData, so printing a holder triggers a load.
		return "mSku={"+sku + "}, mID='" + id + "', mData=" + getData(); 
	}
	
}

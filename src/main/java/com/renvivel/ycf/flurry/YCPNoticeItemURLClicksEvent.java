/*
 * Logs a click on a notice item's URL, storing the item id as a decimal string under "Notice Item
 * ID"; a negative id keeps its minus sign.
 */
package com.renvivel.ycf.flurry;

import java.util.HashMap;
import java.util.Map;

public class YCPNoticeItemURLClicksEvent extends BaseEvent {

	public YCPNoticeItemURLClicksEvent(final long id) {
		super("YCP_Notice_item_url_Clicks");
		final Map<String, String> params = new HashMap<String, String>();
		params.put("Notice Item ID", String.valueOf(id));
		setParams(params);
	}
}

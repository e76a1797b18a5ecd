/*
 * Logs a click on a notice item, storing its numeric id as a decimal string under "Notice Item
 * ID", so 42 becomes "42".
 */
package com.renvivel.ycf.flurry;

import java.util.HashMap;
import java.util.Map;

public class YCPNoticeItemClicksEvent extends BaseEvent {

	public YCPNoticeItemClicksEvent(final long id) {
		super("YCP_Notice_item_Clicks");
		final Map<String, String> params = new HashMap<String, String>();
		params.put("Notice Item ID", String.valueOf(id));
		setParams(params);
	}
}

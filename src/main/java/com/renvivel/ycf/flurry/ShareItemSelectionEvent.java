/*
 * Reports which share target the user picked, under one event name, from either an enum constant
 * or a free string.
 */
package com.renvivel.ycf.flurry;

import java.util.HashMap;
import java.util.Map;

public class ShareItemSelectionEvent extends BaseEvent {

	public enum ItemName {
		Facebook, Collage, Scene, Makeup, U, WeChat, Weibo, BeautyCircle
	};

	public ShareItemSelectionEvent(final ItemName name) {
		super("Which_social_network_is_popular_in_our_user_group");
		Map<String, String> map = new HashMap<>();
		// String.valueOf gives the constant's name, such as "WeChat", or "null" when name is null.
		map.put("ItemName", String.valueOf(name));
		setParams(map);
	}

	public ShareItemSelectionEvent(final String name) {
		super("Which_social_network_is_popular_in_our_user_group");
		Map<String, String> map = new HashMap<>();
		map.put("ItemName", String.valueOf(name));
		setParams(map);
	}
}

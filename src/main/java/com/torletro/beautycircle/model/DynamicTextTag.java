/*
 * Represents a dynamic text tag with an id, a type and a value. toValueMap turns a collection of
 * tags into an id-to-value map, and replacePlaceholders uses such a map to swap {{id}} markers in
 * a string for their values.
 */
package com.torletro.beautycircle.model;

import com.renvivel.model.Model;
import com.pf.common.utility.CollectionUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DynamicTextTag extends Model
{
	public static final String TYPE_INTEGER = "integer";
	public static final String TYPE_TEXT = "text";

	public String id;
	public String type;
	public String value;

	/**
	 * Returns null rather than an empty map when CollectionUtils.isEmpty reports no tags. Null
	 * tags and tags with a null id are skipped, and a repeated id keeps the value of the last tag.
	 */
	public static Map<String, String> toValueMap(Collection<DynamicTextTag> beans) {
		Map<String, String> valueMap = null;
		if (!CollectionUtils.isEmpty(beans)) {
			valueMap = new HashMap<>();
			for (DynamicTextTag bean : beans) {
				if (bean != null && bean.id != null) {
					valueMap.put(bean.id, bean.value);
				}
			}
		}
		return valueMap;
	}

	/**
	 * Example: origin "Hi {{n}}", placeholders [n] and map {n: "Ann"} give "Hi Ann". If any
	 * argument is null, origin is returned unchanged. A marker stays in place when its placeholder
	 * is missing from the map or maps to null.
	 */
	public static String replacePlaceholders(String origin, Iterable<String> placeholders, Map<String, String> dynamicTextMap) {
		if (origin != null && placeholders != null && dynamicTextMap != null) {
			for (String placeholder : placeholders) {
				if (origin.contains(placeholder) && dynamicTextMap.containsKey(placeholder)) {
					String key = "{{" + placeholder + "}}";
					String value = dynamicTextMap.get(placeholder);
					if (value != null) {
						origin = origin.replace(key, value);
					}
				}
			}
		}
		return origin;
	}
}

package com.torletro.beautycircle.model;

import com.renvivel.model.Model;
import com.pf.common.utility.CompareUtils;

import java.util.Map;

public class ShareExtraInfo extends Model.JSONMap<String> {
    public static Model.JSONMap<String> fromJson(String json) {
        return Model.parseMap(String.class, json);
    }

    // Returns a copy carrying the given locale, or null when the locale is already the same.
    public static ShareExtraInfo withLocale(Map<String, String> info, final String curLocale) {
        // A null map always counts as differing, so the result is never null in that case.
        if (info == null || CompareUtils.compare(info.get("locale"), curLocale) != 0) {
            ShareExtraInfo newExtra = new ShareExtraInfo();
            // Other keys are copied first, so the put below overrides any existing locale.
            if (info != null)
                newExtra.putAll(info);
            newExtra.put("locale", curLocale);
            return newExtra;
        }
        return null;
    }
}

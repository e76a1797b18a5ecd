/*
 * Formats a Locale as its language, or as language_REGION when a country is set (for example "fr"
 * or "en_US"), then maps the result "in_ID" to "id_ID". getDefaultLocaleString applies this to
 * AppInfoUtils.getDefaultLocale().
 */
package com.pf.common.utility;

import android.text.TextUtils;

import java.util.Locale;

public final class LocaleUtils
{
    @Deprecated
    public static String getDefaultLocaleString()
    {
        Locale defaultLocale = AppInfoUtils.getDefaultLocale();
        return localeToString(defaultLocale);
    }

    @Deprecated
    public static String localeToString(Locale locale)
    {
        String result = formatLocale(locale);
        return fixIndonesian(result);
    }

    private static String formatLocale(Locale locale)
    {
        String language = locale.getLanguage();
        String region = locale.getCountry();
        StringBuilder builder = new StringBuilder(language);
        if (!TextUtils.isEmpty(region))
        {
            builder.append("_").append(region);
        }
        return builder.toString();
    }

    /**
     * Only the exact string "in_ID" is changed. A bare "in" with no region passes through
     * unchanged.
     */
    private static String fixIndonesian(String result)
    {
        // Replace the legacy Indonesian language code with the current one
        if ("in_ID".equals(result))
        {
            result = "id_ID";
        }
        return result;
    }
}

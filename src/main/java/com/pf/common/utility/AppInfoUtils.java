package com.pf.common.utility;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.pf.common.AppContext;

import java.util.Locale;

/** The app's version and the locale it runs in, in the forms the web pages and servers take. */
public final class AppInfoUtils {
    private AppInfoUtils() {
    }

    private static Locale localeOf(Configuration configuration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }

    /** The locale of the app's resources. */
    public static Locale getLocale() {
        return localeOf(AppContext.get().getResources().getConfiguration());
    }

    /** The JVM default locale. */
    public static Locale getDefaultLocale() {
        return Locale.getDefault();
    }

    private static String code(Locale locale) {
        String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + country;
    }

    /** The app locale as language_COUNTRY, e.g. "en_US". */
    public static String getLocaleCode() {
        return code(getLocale());
    }

    public static String getDefaultLocaleCode() {
        return code(getDefaultLocale());
    }

    public static String getLanguageCode() {
        return getLocale().getLanguage();
    }

    public static String getCountryCode() {
        return getLocale().getCountry();
    }

    /** The country of the device's own (system) locale. */
    public static String getSystemCountry() {
        return localeOf(Resources.getSystem().getConfiguration()).getCountry();
    }

    public static String getVersionName() {
        try {
            PackageInfo info = AppContext.get().getPackageManager().getPackageInfo(AppContext.get().getPackageName(), 0);
            return info.versionName != null ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("AppInfoUtils", "getVersionName", e);
            return "";
        }
    }
}

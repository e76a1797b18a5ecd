/*
 * Classifies the country code of the app locale as US, EU-listed or neither, and decides whether
 * consent is required. A country needs consent when its code is in the EU list, or, whatever the
 * country, when the build is a non-Google-store build. The region code also serves as a year
 * threshold in isOutdated.
 */
package ui.utility;

import androidx.annotation.NonNull;

import com.pf.common.android.PackageUtils;
import com.pf.common.utility.AppInfoUtils;
import com.pf.common.utility.DateTimeUtils;

import java.util.Arrays;
import java.util.Date;

public class GdprRegion {
    private static final int REGION_EU_COUNTRY = 16;
    private static final int REGION_US = 13;

    private static final String[] EU_COUNTRY_CODES = {
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE",
            "GR", "HU", "IT", "IE", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
            "RO", "ES", "SK", "SI", "SE", "GB"
    };

    private static final String[] US_COUNTRY_CODES = {"US"};

    /**
     * US is checked first; -1 means neither list matched.
     */
    public static int getRegionCode() {
        if (isInUs()) {
            return REGION_US;
        } else if (isInEuCountry()) {
            return REGION_EU_COUNTRY;
        } else {
            return -1;
        }
    }

    public static boolean isInGdprRegion() {
        return getRegionCode() != -1;
    }

    static boolean isChineseBuild() {
        return PackageUtils.isNonGoogleStoreBuild();
    }


    public static boolean isInEuCountry() {
        return isEuCountryCode(AppInfoUtils.getLocale().getCountry());
    }

    public static boolean isEuCountryCode(@NonNull String countryCode) {
        // Matching ignores case: "fr" is uppercased to "FR" and found in the list.
        return Arrays.asList(EU_COUNTRY_CODES).contains(countryCode.toUpperCase());
    }

    public static boolean isGdprCountry() {
        return isGdprCountryCode(AppInfoUtils.getLocale().getCountry());
    }

    public static boolean isGdprCountryCode(@NonNull String countryCode) {
        return isEuCountryCode(countryCode) || isChineseBuild();
    }

    public static boolean isInUs() {
        return isUsCountryCode(AppInfoUtils.getLocale().getCountry());
    }

    public static boolean isUsCountryCode(@NonNull String countryCode) {
        return Arrays.asList(US_COUNTRY_CODES).contains(countryCode.toUpperCase());
    }

    /**
     * The region code is used as an age limit in years. Example: a date 14 years ago is outdated
     * in the US (13) but not in the EU (16), and in any other region every date counts as
     * outdated.
     */
    public static boolean isOutdated(Date date) {
        int intervalYear = getRegionCode();
        if (intervalYear == -1) {
            return true;
        }

        int years = DateTimeUtils.yearsSince(date);
        return years >= intervalYear;
    }
}

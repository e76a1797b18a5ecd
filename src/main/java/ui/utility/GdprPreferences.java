/*
 * Lazy singleton for the "PREF_KEY_GDPR" preference section that holds GdprManager's consent, ETag
 * and timing values; the holder class creates it on the first getInstance call.
 */
package ui.utility;

import com.pf.common.utility.NamedPreferences;

public class GdprPreferences extends NamedPreferences {

    public static NamedPreferences getInstance() {
        return GdprPreferences.InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final GdprPreferences instance = new GdprPreferences("PREF_KEY_GDPR");
    }

    private GdprPreferences(String sectionKey) {
        super(sectionKey);
    }


}

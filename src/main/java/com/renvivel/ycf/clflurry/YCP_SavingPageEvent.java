package com.renvivel.ycf.clflurry;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * What the user does on a saving (result) page: the operation, the page it was opened from and
 * its tag, with times and a count where the operation has them. Zero times, a null or empty text
 * and a negative count are left out of the event.
 */
public class YCP_SavingPageEvent extends EventRecord {

    public enum OperationType {
        pageview
    }

    /** The page the saving page was opened from; UNKNOWN when the name matches none. */
    public enum SourceType {
        EDIT("edit"),
        CAMERA("camera"),
        UNKNOWN("");

        private final String name;

        SourceType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /** The source of a page name, ignoring case; UNKNOWN for null or an unknown name. */
    public static SourceType getSourceType(String pageName) {
        if (pageName != null) {
            final String name = pageName.toLowerCase(Locale.US);
            for (SourceType type : SourceType.values()) {
                if (type != SourceType.UNKNOWN && type.name.equals(name)) {
                    return type;
                }
            }
        }
        return SourceType.UNKNOWN;
    }

    public YCP_SavingPageEvent(long stayTime, long processTime, OperationType operation, SourceType source,
                               String tag, String detail, int count) {
        super("YCP_Savingpage");
        final Map<String, String> params = new HashMap<>();
        params.put("operation", operation.toString());
        params.put("source", source.getName());
        if (tag != null && !tag.isEmpty()) {
            params.put("tag", tag);
        }
        if (detail != null && !detail.isEmpty()) {
            params.put("detail", detail);
        }
        if (stayTime > 0) {
            params.put("staytime", String.valueOf(stayTime));
        }
        if (processTime > 0) {
            params.put("processtime", String.valueOf(processTime));
        }
        if (count >= 0) {
            params.put("count", String.valueOf(count));
        }
        params.put("ver", "1");
        buildParameters(params);
    }
}

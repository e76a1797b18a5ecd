/*
 * Holds fixed per-device tables keyed by manufacturer and model, and answers questions about the
 * running device by looking up its Build.MANUFACTURER and Build.MODEL. Static initializers fill
 * every table in textual order while the class initializes, so each table is complete before any
 * public method can run. Each query builds a fresh DeviceKey, whose equals and hashCode ignore
 * letter case, and checks one set for membership or one map for a value. Resolution is a plain
 * width and height pair, used as a map value on its own or inside a Pair.
 */
package com.renvivel.ycf.utility;

import android.os.Build;
import android.util.Pair;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DeviceQuirks {
    private static final Set<DeviceKey> nexus7Devices;

    static {
        nexus7Devices = new HashSet<DeviceKey>();
        // Keys match Build values ignoring case, so the case used in these literals does not
        // matter. Adding a key that differs from an existing one only in case leaves the set
        // unchanged.
        nexus7Devices.add(new DeviceKey("asus", "Nexus 7"));
    }

    private static final Set<DeviceKey> lgH815Devices;

    static {
        lgH815Devices = new HashSet<DeviceKey>();
        lgH815Devices.add(new DeviceKey("LGE", "LG-H815"));
    }

    private static final Set<DeviceKey> htcOneDevices;

    static {
        htcOneDevices = new HashSet<DeviceKey>();
        // Both "HTC" and "htc" appear as manufacturers here. Because equals ignores case, these
        // entries stay distinct only because their models differ.
        htcOneDevices.add(new DeviceKey("HTC", "HTC_M8x"));
        htcOneDevices.add(new DeviceKey("htc", "HTC One 801e"));
        htcOneDevices.add(new DeviceKey("htc", "HTC One 801s"));
        htcOneDevices.add(new DeviceKey("htc", "HTC One 801n"));
    }

    /**
     * Read by isFlaggedDevice. SCH-I699I and SH530U also sit in largeBufferDevices, and each table
     * is checked on its own.
     */
    private static final Set<DeviceKey> flaggedDevices;

    static {
        flaggedDevices = new HashSet<DeviceKey>();
        flaggedDevices.add(new DeviceKey("Sony Ericsson", "MT15i"));
        flaggedDevices.add(new DeviceKey("samsung", "SCH-I699I"));
        flaggedDevices.add(new DeviceKey("HUAWEI", "HUAWEI G520-0000"));
        flaggedDevices.add(new DeviceKey("FIH", "SH530U"));
        flaggedDevices.add(new DeviceKey("samsung", "GT-I9500"));
    }

    private static final Set<DeviceKey> nexus6Devices;

    static {
        nexus6Devices = new HashSet<DeviceKey>();
        nexus6Devices.add(new DeviceKey("motorola", "Nexus 6"));
    }

    private static final Set<DeviceKey> mediaPad7Devices;

    static {
        mediaPad7Devices = new HashSet<DeviceKey>();
        mediaPad7Devices.add(new DeviceKey("HUAWEI", "MediaPad 7 Lite"));
    }

    private static final Set<DeviceKey> xt1058Devices;

    static {
        xt1058Devices = new HashSet<DeviceKey>();
        xt1058Devices.add(new DeviceKey("motorola", "XT1058"));
        xt1058Devices.add(new DeviceKey("Meizu", "M571C"));
    }


    private static final Set<DeviceKey> videoSizeFalsePositiveDevices = new HashSet<DeviceKey>();

    private static final Set<DeviceKey> mobileCodecBaselineProfileDevices = new HashSet<DeviceKey>();

    private static final Set<DeviceKey> lgDevices ;
    static {
        // One device can sit in several tables: LGE LG-H815 is in lgH815Devices, lgDevices,
        // largeBufferDevices and compactDevices.
        lgDevices = new HashSet<DeviceKey> ();
        lgDevices.add(new DeviceKey("LGE", "LG-H815"));
        lgDevices.add(new DeviceKey("LGE", "LG-F500K"));
    }

    private static final Set<DeviceKey> largeBufferDevices;
    static{
        largeBufferDevices = new HashSet<DeviceKey>();
        largeBufferDevices.add(new DeviceKey("htc", "HTC Desire HD"));
        largeBufferDevices.add(new DeviceKey("Xiaomi", "HM NOTE 1W"));
        largeBufferDevices.add(new DeviceKey("Xiaomi", "MI 2S"));
        largeBufferDevices.add(new DeviceKey("samsung", "SCH-I699I"));
        largeBufferDevices.add(new DeviceKey("Lenovo", "Lenovo A880"));
        largeBufferDevices.add(new DeviceKey("LGE", "LG-P880"));
        largeBufferDevices.add(new DeviceKey("FIH", "SH530U"));
        largeBufferDevices.add(new DeviceKey("asus", "ME173X"));
        largeBufferDevices.add(new DeviceKey("LGE", "Nexus 5"));
        largeBufferDevices.add(new DeviceKey("LGE", "LG-H815"));
        largeBufferDevices.add(new DeviceKey("vivo", "vivo X5S L"));
        largeBufferDevices.add(new DeviceKey("motorola", "XT1058"));
        largeBufferDevices.add(new DeviceKey("InFocus", "InFocus M330"));
        largeBufferDevices.add(new DeviceKey("Coolpad", "Coolpad 8297"));
    }

    private static final Set<DeviceKey> compactDevices;

    static{
        compactDevices = new HashSet<DeviceKey>();
        compactDevices.add(new DeviceKey("Xiaomi", "HM NOTE 1W"));
        compactDevices.add(new DeviceKey("Xiaomi", "MI 2S"));
        compactDevices.add(new DeviceKey("Lenovo", "Lenovo A880"));
        compactDevices.add(new DeviceKey("LGE", "LG-P880"));
        compactDevices.add(new DeviceKey("Amazon", "KFJWI"));
        compactDevices.add(new DeviceKey("LGE", "Nexus 5"));
        compactDevices.add(new DeviceKey("LGE", "LG-H815"));
        compactDevices.add(new DeviceKey("vivo", "vivo X5S L"));
        compactDevices.add(new DeviceKey("motorola", "XT1058"));
        compactDevices.add(new DeviceKey("InFocus", "InFocus M330"));
        compactDevices.add(new DeviceKey("Coolpad", "Coolpad 8297"));
    }

    /**
     * Immutable width and height pair; both final fields are set once in the constructor.
     */
    public static class Resolution {
        public final int width;
        public final int height;

        public Resolution(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            // Locale.ENGLISH keeps the digits ASCII whatever the device locale, so 1920 by 1080
            // prints as "1920, 1080".
            return String.format(Locale.ENGLISH, "%d, %d", width, height);
        }
    }


    private static final Map<DeviceKey, Integer> bufferSizeOverrides;

    static {
        // Each value is what getBufferSizeOverride returns for that device. A later put with a key
        // equal ignoring case would replace the earlier value.
        bufferSizeOverrides = new HashMap<DeviceKey, Integer>();
        bufferSizeOverrides.put(new DeviceKey("samsung", "SM-N9108V"), 4096);
        bufferSizeOverrides.put(new DeviceKey("HTC", "HTC_D820u"), 4096);
    }

    private static final Map<DeviceKey, DeviceQuirks.Resolution> squareSizeOverrides;

    static {
        squareSizeOverrides = new HashMap<DeviceKey, Resolution>();

        squareSizeOverrides.put(new DeviceKey("LGE", "Nexus 4"), new Resolution(640, 640));
        squareSizeOverrides.put(new DeviceKey("asus", "Nexus 7"), new Resolution(640, 640));
    }

    private static final Map<DeviceKey, DeviceQuirks.Resolution> fullHdSizeOverrides;

    static {
        fullHdSizeOverrides = new HashMap<DeviceKey, Resolution>();

        fullHdSizeOverrides.put(new DeviceKey("samsung", "GT-I9200"), new Resolution(1920, 1080));

        fullHdSizeOverrides.put(new DeviceKey("samsung", "GT-I9190"), new Resolution(1920, 1080));
        fullHdSizeOverrides.put(new DeviceKey("samsung", "GT-I9192"), new Resolution(1920, 1080));

        fullHdSizeOverrides.put(new DeviceKey("samsung", "GT-I9195"), new Resolution(1920, 1080));
        fullHdSizeOverrides.put(new DeviceKey("samsung", "GT-I9195H"), new Resolution(1920, 1080));
        fullHdSizeOverrides.put(new DeviceKey("samsung", "GT-I9195L"), new Resolution(1920, 1080));
        fullHdSizeOverrides.put(new DeviceKey("samsung", "GT-I9195T"), new Resolution(1920, 1080));
        fullHdSizeOverrides.put(new DeviceKey("samsung", "GT-I9197"), new Resolution(1920, 1080));

        fullHdSizeOverrides.put(new DeviceKey("samsung", "GT-I9205"), new Resolution(1920, 1080));
        fullHdSizeOverrides.put(new DeviceKey("samsung", "GT-I9208"), new Resolution(1920, 1080));
    }

    private static final Map<DeviceKey, DeviceQuirks.Resolution> hdSizeOverrides = new HashMap<DeviceKey, Resolution>();

    private static final Map<DeviceKey, DeviceQuirks.Resolution> wideSizeOverrides;

    static {
        wideSizeOverrides = new HashMap<DeviceKey, Resolution>();
        wideSizeOverrides.put(new DeviceKey("asus", "ASUS_T00G"), new Resolution(1920,1080));
    }

    private static final Map<DeviceKey, Pair<DeviceQuirks.Resolution, DeviceQuirks.Resolution>> dualSizeOverrides;

    static {
        dualSizeOverrides = new HashMap<DeviceKey, Pair<Resolution, Resolution>>();
        // Each entry holds two resolutions as a Pair. For HTC_X9u they differ (2560x1440 first,
        // 1920x1088 second); for vivo X5S L both are 1920x1088.
        dualSizeOverrides.put( new DeviceKey("HTC", "HTC_X9u"), Pair.create(new Resolution (2560, 1440), new Resolution(1920, 1088)));
        dualSizeOverrides.put( new DeviceKey("vivo", "vivo X5S L"), Pair.create(new Resolution (1920, 1088), new Resolution(1920, 1088)));
    }

    /**
     * Returns the mapped size for the running device, or -1 when it has no entry. For example,
     * MANUFACTURER "Samsung" with MODEL "SM-N9108V" matches the "samsung" entry despite the case
     * difference and yields 4096.
     */
    public static int getBufferSizeOverride() {
        Integer bufferSizeOverride = bufferSizeOverrides.get( new DeviceKey(Build.MANUFACTURER, Build.MODEL));
        if (bufferSizeOverride == null) {
            // -1 tells the caller there is no override, since a real buffer size is positive.
            return -1;
        }
        return bufferSizeOverride;
    }

    private static final Map<DeviceKey, DeviceQuirks.Resolution> videoSizeOverrides = new HashMap<DeviceKey, Resolution>();
    private static final Map<DeviceKey, DeviceQuirks.Resolution> highVideoSizeOverrides = new HashMap<DeviceKey, Resolution>();

    public static boolean isFlaggedDevice() {
        // True only when both manufacturer and model match ignoring case, for example "Samsung"
        // with "gt-i9500".
        return flaggedDevices.contains(new DeviceKey(Build.MANUFACTURER, Build.MODEL));
    }

    public static boolean isMotorolaOrMeizuDevice() {
        return xt1058Devices.contains(new DeviceKey(Build.MANUFACTURER, Build.MODEL));
    }

    public static boolean isHtcOneDevice() {
        return htcOneDevices.contains(new DeviceKey(Build.MANUFACTURER, Build.MODEL));
    }

    /**
     * Composite key used by every table. Either field may be null, and equals and hashCode both
     * allow for that.
     */
    private static class DeviceKey {
        public final String manufacturer;
        public final String model;

        public DeviceKey(String manufacturer, String model) {
            this.manufacturer = manufacturer;
            this.model = model;
        }

        @Override
        public boolean equals(final Object o) {
            // instanceof is false for null, so equals(null) returns false.
            if (!(o instanceof DeviceKey)) {
                return false;
            }

            final DeviceKey other = (DeviceKey) o;

            // These four checks make a null field match only another null field. They also return
            // before equalsIgnoreCase could be called with a null receiver.
            if (manufacturer == null && other.manufacturer != null) {
                return false;
            }

            if (manufacturer != null && other.manufacturer == null) {
                return false;
            }

            if (model == null && other.model != null) {
                return false;
            }

            if (model != null && other.model == null) {
                return false;
            }

            // At this point each field pair is either both null or both non-null. Only the
            // non-null pairs are compared, so ("LGE", "Nexus 5") equals ("lge", "NEXUS 5").
            if (manufacturer != null && other.manufacturer != null) {
                if (!manufacturer.equalsIgnoreCase(other.manufacturer)) {
                    return false;
                }
            }
            if (model != null && other.model != null) {
                if (!model.equalsIgnoreCase(other.model)) {
                    return false;
                }
            }

            return true;
        }

        @Override
        public int hashCode() {
            // A null manufacturer or model yields 0. Otherwise the hash comes from the model alone,
            // ignoring letter case as equals does, so keys sharing a model land in one bucket and
            // equals separates them by manufacturer.
            if (manufacturer == null || model == null)
            {
                return 0;
            }

            int hash = 0;
            for (int i = 0; i < model.length(); i++) {
                // Folding each char through upper then lower case gives the same value for any
                // pair of chars that equalsIgnoreCase treats as equal. For example, "ab" and "AB"
                // both hash to 31*97+98 = 3105.
                hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(model.charAt(i)));
            }
            return hash;
        }

        @Override
        public String toString() {
            // A null field prints as "null" through String.format.
            return String.format(Locale.ENGLISH, "MANUFACTURER: %s, MODEL: %s", manufacturer, model);
        }
    }
}

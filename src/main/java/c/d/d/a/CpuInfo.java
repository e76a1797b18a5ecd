package c.d.d.a;

import android.os.Build;

import java.io.File;

/**
 * CPU information of the device. {@link #IS_HOUDINI} tells whether this
 * process runs ARM native code through Houdini, Intel's ARM-to-x86 binary translator: the device's
 * primary ABI is x86 while the process itself runs as ARM.
 */
public final class CpuInfo {
    /** True when ARM code is translated by Houdini on an x86 device. */
    public static final boolean IS_HOUDINI = detectHoudini();

    private CpuInfo() {
    }

    private static boolean detectHoudini() {
        String[] abis = Build.SUPPORTED_ABIS;
        boolean x86Device = abis != null && abis.length > 0 && abis[0] != null && abis[0].startsWith("x86");
        String arch = System.getProperty("os.arch", "");
        boolean armProcess = arch.startsWith("arm") || arch.startsWith("aarch64");
        boolean houdiniPresent = new File("/system/lib/libhoudini.so").exists()
                || new File("/system/lib64/libhoudini.so").exists();
        return x86Device && armProcess && houdiniPresent;
    }
}

/*
 * Answers CPU architecture queries by forwarding each static method to one native runtime helper
 * call.
 */
package com.torletro.youcammakeup.jniproxy;

public class CpuFeatures {
    public static boolean isArmArch() {
        return CommonJNI.RuntimeHelper_IsARMArch();
    }

    public static boolean isNeonSupported() {
        return CommonJNI.RuntimeHelper_IsARMArch();
    }
}

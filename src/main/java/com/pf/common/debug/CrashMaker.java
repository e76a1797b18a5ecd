/*
 * Crashes the app on demand: JAVA throws a RuntimeException and C calls the native make method.
 * AppInitializer.initialize runs once when the enum class loads.
 */
package com.pf.common.debug;

import com.pf.common.AppInitializer;

public enum CrashMaker {
    JAVA {
        @Override
        public void crash() {
            throw new RuntimeException("java crash test");
        }
    },
    C {
        @Override
        public void crash() {
            CrashMaker.crashNative();
        }
    };
    public abstract void crash();
    static {
        AppInitializer.initialize();
    }
    static void crashNative() {
        make();
    }

    private static native void make();
}

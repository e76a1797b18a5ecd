/*
 * Maps each app-level permission to an Android manifest permission string and a numeric code.
 * Every constant except NULL has a distinct power-of-two code, 1, 2, 4, 16, 32, 64 and 128, and 8
 * is not used. NULL has code -1.
 */
package com.torletro.you.utility.Permission;

import android.Manifest;

public enum Permission {
    MICROPHONE {
        @Override
        public int getCode() {
            return 1;
        }

        @Override
        public String getAndroidName() {
            return Manifest.permission.RECORD_AUDIO;
        }
    },
    READ_CONTACTS {
        @Override
        public int getCode() {
            return 2;
        }

        @Override
        public String getAndroidName() {
            return Manifest.permission.READ_CONTACTS;
        }
    },
    CAMERA {
        @Override
        public int getCode() {
            return 4;
        }

        @Override
        public String getAndroidName() {
            return Manifest.permission.CAMERA;
        }
    },
    LOCATION {
        @Override
        public int getCode() {
            return 16;
        }

        @Override
        public String getAndroidName() {
            // LOCATION asks for fine location, not only coarse location.
            return Manifest.permission.ACCESS_FINE_LOCATION;
        }
    },
    STORAGE {
        @Override
        public int getCode() {
            return 32;
        }

        @Override
        public String getAndroidName() {
            // STORAGE maps to the write permission, not the read one.
            return Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
    },
    GET_ACCOUNTS {
        @Override
        public int getCode() {
            return 64;
        }

        @Override
        public String getAndroidName() {
            return Manifest.permission.GET_ACCOUNTS;
        }
    },
    SMS {
        @Override
        public int getCode() {
            return 128;
        }

        @Override
        public String getAndroidName() {
            // SMS covers only receiving messages.
            return Manifest.permission.RECEIVE_SMS;
        }
    },

    NULL {
        @Override
        public int getCode() {
            return -1;
        }

        @Override
        public String getAndroidName() {
            return "";
        }
    };

    /**
     * Both methods are abstract, so every constant has to supply its own code and manifest name.
     */
    public abstract int getCode();

    public abstract String getAndroidName();
}

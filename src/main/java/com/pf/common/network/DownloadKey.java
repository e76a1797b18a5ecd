/*
 * Holds NULL_KEY, the default download identity, inside an enum with no constants, so the enum
 * itself is never instantiated.
 */
package com.pf.common.network;

import com.pf.common.network.DownloadTask.DownloadIdentity;

public enum DownloadKey {
    ;

    /**
     * Equal only to itself; its hash comes from a private Object, so no other identity is ever
     * equal to it.
     */
    public static final DownloadIdentity NULL_KEY = new DownloadIdentity() {
        private final Object identity = new Object();

        @Override
        public int hashCode() {
            return identity.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            return obj == this;
        }
    };
}

package org.apache.harmony.javax.security.auth.callback;

// Stand-in for the asmack SASL classes (Apache Harmony javax.security copies shipped in asmack, not served by any registry):
// a request a CallbackHandler fills in.
public interface Callback {
}

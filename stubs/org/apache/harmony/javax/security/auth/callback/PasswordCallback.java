package org.apache.harmony.javax.security.auth.callback;

// Stand-in for the asmack SASL classes (Apache Harmony javax.security copies shipped in asmack, not served by any registry):
// asks for the password.
public class PasswordCallback implements Callback {
    private final String prompt;
    private final boolean echoOn;
    private char[] password;

    public PasswordCallback(String prompt, boolean echoOn) {
        this.prompt = prompt;
        this.echoOn = echoOn;
    }

    public char[] getPassword() {
        return password == null ? null : password.clone();
    }
}

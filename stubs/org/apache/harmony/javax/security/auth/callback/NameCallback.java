package org.apache.harmony.javax.security.auth.callback;

// Stand-in for the asmack SASL classes (Apache Harmony javax.security copies shipped in asmack, not served by any registry):
// asks for the user name.
public class NameCallback implements Callback {
    private final String prompt;
    private final String defaultName;
    private String name;

    public NameCallback(String prompt, String defaultName) {
        this.prompt = prompt;
        this.defaultName = defaultName;
    }

    public String getName() {
        return name;
    }
}

// Stand-in for the org.linphone.core SIP engine, which no registry serves: only what this app calls.
package org.linphone.core;

/** A SIP address of the form "sip:user@domain". */
public class Address {
    private final String mUri;

    Address(String uri) {
        mUri = uri;
    }

    public String asString() {
        return mUri;
    }

    /** The user part: "123" for "sip:123@host:5060". */
    public String getUsername() {
        String rest = mUri.startsWith("sip:") ? mUri.substring(4) : mUri;
        int at = rest.indexOf('@');
        return at < 0 ? rest : rest.substring(0, at);
    }

    /** What follows the "@": "host:5060" for "sip:123@host:5060". */
    String getDomain() {
        // Keeps the port, unlike liblinphone's getDomain, which gives the host alone.
        return mUri.substring(mUri.indexOf('@') + 1);
    }
}

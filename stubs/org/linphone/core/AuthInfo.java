// Stand-in for the org.linphone.core SIP engine, which no registry serves: only what this app calls.
package org.linphone.core;

/** The credentials the core answers a registrar's challenge with. */
public class AuthInfo {
    private final String mUsername;
    private final String mPassword;
    private final String mDomain;

    AuthInfo(String username, String password, String domain) {
        mUsername = username;
        mPassword = password;
        mDomain = domain;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getDomain() {
        return mDomain;
    }
}

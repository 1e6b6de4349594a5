// Stand-in for the org.linphone.core SIP engine, which no registry serves: only what this app calls.
package org.linphone.core;

/** The password the core answers a registrar's challenge with. */
public class AuthInfo {
    private final String mPassword;

    AuthInfo(String password) {
        mPassword = password;
    }

    public String getPassword() {
        return mPassword;
    }
}

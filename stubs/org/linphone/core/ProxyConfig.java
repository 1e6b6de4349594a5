// Stand-in for the org.linphone.core SIP engine, which no registry serves: only what this app calls.
package org.linphone.core;

/** One SIP account: its identity, the registrar it registers with and its registration state. */
public class ProxyConfig {
    private final Address mIdentity;
    private final String mServerAddr;
    private RegistrationState mState = RegistrationState.None;

    ProxyConfig(Address identity, String serverAddr) {
        mIdentity = identity;
        mServerAddr = serverAddr;
    }

    public Address getIdentityAddress() {
        return mIdentity;
    }

    public String getServerAddr() {
        return mServerAddr;
    }

    public RegistrationState getState() {
        return mState;
    }

    void setState(RegistrationState state) {
        mState = state;
    }
}

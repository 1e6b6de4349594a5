// Stand-in for the org.linphone.core SIP engine, which no registry serves: only what this app calls.
// No SIP goes on the wire: accounts register at once while the network is reachable, and calls are
// answered at once.
package org.linphone.core;

import java.util.ArrayList;
import java.util.List;

public class Core {
    private final PayloadType[] mAudioPayloadTypes = {
        new PayloadType("g729", false, 8),
        new PayloadType("PCMU", false, 64),
        new PayloadType("PCMA", false, 64),
        new PayloadType("opus", true, 36),
        new PayloadType("speex", true, 32)
    };
    private final List<ProxyConfig> mProxyConfigs = new ArrayList<>();
    private final List<AuthInfo> mAuthInfos = new ArrayList<>();
    private final List<Call> mCalls = new ArrayList<>();
    private final List<CallLog> mCallLogs = new ArrayList<>();
    private ProxyConfig mDefaultProxyConfig;
    private boolean mNetworkReachable = true;
    private boolean mStarted;
    private int mDeviceRotation;

    Core() {}

    public void start() {
        mStarted = true;
        refreshRegisters();
    }

    /** Ends every call and unregisters every account. */
    public void stop() {
        for (Call call : new ArrayList<>(mCalls)) call.terminate();
        mStarted = false;
        refreshRegisters();
    }

    private void refreshRegisters() {
        for (ProxyConfig proxyConfig : mProxyConfigs) {
            proxyConfig.setState(
                    mStarted && mNetworkReachable ? RegistrationState.Ok : RegistrationState.None);
        }
    }

    public void setNetworkReachable(boolean reachable) {
        mNetworkReachable = reachable;
        refreshRegisters();
    }

    public void addProxyConfig(ProxyConfig proxyConfig) {
        mProxyConfigs.add(proxyConfig);
        refreshRegisters();
    }

    public ProxyConfig[] getProxyConfigList() {
        return mProxyConfigs.toArray(new ProxyConfig[0]);
    }

    /** Removes every account, the default one included. */
    public void clearProxyConfig() {
        for (ProxyConfig proxyConfig : mProxyConfigs) proxyConfig.setState(RegistrationState.None);
        mProxyConfigs.clear();
        mDefaultProxyConfig = null;
    }

    public void setDefaultProxyConfig(ProxyConfig proxyConfig) {
        mDefaultProxyConfig = proxyConfig;
    }

    public ProxyConfig getDefaultProxyConfig() {
        return mDefaultProxyConfig;
    }

    public void addAuthInfo(AuthInfo authInfo) {
        mAuthInfos.add(authInfo);
    }

    public AuthInfo[] getAuthInfoList() {
        return mAuthInfos.toArray(new AuthInfo[0]);
    }

    public void clearAllAuthInfo() {
        mAuthInfos.clear();
    }

    public AccountCreator createAccountCreator(String xmlrpcUrl) {
        // The URL is ignored here; liblinphone uses it as the account-creation server.
        return new AccountCreator(this);
    }

    public PayloadType[] getAudioPayloadTypes() {
        return mAudioPayloadTypes;
    }

    public void setDeviceRotation(int rotation) {
        mDeviceRotation = rotation;
    }

    public int getDeviceRotation() {
        return mDeviceRotation;
    }

    /** The stand-in collects no logs, so there is nothing to reset. */
    public void resetLogCollection() {}

    /**
     * Calls the number through the default account's domain; null without a registered default
     * account.
     */
    public Call invite(String number) {
        ProxyConfig proxyConfig = mDefaultProxyConfig;
        if (proxyConfig == null || proxyConfig.getState() != RegistrationState.Ok) return null;
        Address identity = proxyConfig.getIdentityAddress();
        Call call = new Call(this, identity, new Address("sip:" + number + "@" + identity.getDomain()));
        mCalls.add(call);
        return call;
    }

    public Call[] getCalls() {
        return mCalls.toArray(new Call[0]);
    }

    /** Newest first. */
    public CallLog[] getCallLogs() {
        return mCallLogs.toArray(new CallLog[0]);
    }

    void onCallEnded(Call call, CallLog log) {
        mCalls.remove(call);
        mCallLogs.add(0, log);
    }
}

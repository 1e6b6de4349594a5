// Stand-in for the org.linphone.core SIP engine, which no registry serves: only what this app calls.
// The provider's account server is out of reach: an SMS code is taken when it is all digits.
package org.linphone.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Collects an account's details, activates it, and turns it into a proxy config of the core. */
public class AccountCreator {
    /**
     * Four values only; the SDK's Status also has failures such as RequestFailed, ServerError and
     * UsernameInvalid.
     */
    public enum Status {
        RequestOk,
        MissingArguments,
        AccountActivated,
        WrongActivationCode
    }

    private final Core mCore;
    private final List<AccountCreatorListenerStub> mListeners = new ArrayList<>();
    private String mUsername;
    private String mPassword;
    private String mDomain;
    private String mActivationCode;
    private TransportType mTransport = TransportType.Udp;

    AccountCreator(Core core) {
        mCore = core;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public void setDomain(String domain) {
        mDomain = domain;
    }

    /** The stand-in's addresses carry no display name. */
    public void setDisplayName(String displayName) {}

    public void setTransport(TransportType transport) {
        mTransport = transport;
    }

    /** No screen of this app asks for a phone number, so there is none. */
    public String getPhoneNumber() {
        return null;
    }

    public void setActivationCode(String activationCode) {
        mActivationCode = activationCode;
    }

    public void addListener(AccountCreatorListenerStub listener) {
        mListeners.add(listener);
    }

    public void removeListener(AccountCreatorListenerStub listener) {
        mListeners.remove(listener);
    }

    public Status activateAccount() {
        return activate(false);
    }

    public Status activateAlias() {
        return activate(true);
    }

    /** The request goes out at once; its answer reaches the listeners on the main thread. */
    private Status activate(final boolean alias) {
        if (mActivationCode == null || mActivationCode.isEmpty()) return Status.MissingArguments;
        final Status answer =
                mActivationCode.matches("[0-9]+") ? Status.AccountActivated : Status.WrongActivationCode;
        new Handler(Looper.getMainLooper())
                .post(
                        new Runnable() {
                            @Override
                            public void run() {
                                for (AccountCreatorListenerStub listener : new ArrayList<>(mListeners)) {
                                    if (alias) listener.onActivateAlias(AccountCreator.this, answer, null);
                                    else listener.onActivateAccount(AccountCreator.this, answer, null);
                                }
                            }
                        });
        return Status.RequestOk;
    }

    /** Adds the account and its credentials to the core, which registers it. */
    public ProxyConfig createProxyConfig() {
        Address identity = new Address("sip:" + mUsername + "@" + mDomain);
        ProxyConfig proxyConfig =
                new ProxyConfig(identity, "sip:" + mDomain + ";transport=" + mTransport.name().toLowerCase());
        // The stub's auth info holds only the password; the SDK's carries the username and domain
        // as well.
        mCore.addAuthInfo(new AuthInfo(mPassword));
        mCore.addProxyConfig(proxyConfig);
        return proxyConfig;
    }
}

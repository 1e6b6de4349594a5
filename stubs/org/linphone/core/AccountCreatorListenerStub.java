// Stand-in for the org.linphone.core SIP engine, which no registry serves: only what this app calls.
package org.linphone.core;

/** Listener with empty defaults; override what you need. */
public class AccountCreatorListenerStub {
    public void onActivateAccount(AccountCreator creator, AccountCreator.Status status, String resp) {}

    public void onActivateAlias(AccountCreator creator, AccountCreator.Status status, String resp) {}
}

// Stand-in for the org.linphone.core SIP engine, which no registry serves: only what this app calls.
package org.linphone.core;

public enum LogCollectionState {
    Disabled,
    Enabled
}

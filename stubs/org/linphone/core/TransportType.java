// Stand-in for the org.linphone.core SIP engine, which no registry serves: only what this app calls.
package org.linphone.core;

public enum TransportType {
    Udp,
    Tcp,
    Tls
}

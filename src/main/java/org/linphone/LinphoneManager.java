/*
 * Hands out the core so callers need not check LinphoneContext themselves.
 */
package org.linphone;

import org.linphone.core.Core;

public class LinphoneManager {
    /** The running core, or null before LinphoneContext has started one. */
    public static Core getCore() {
        return LinphoneContext.isReady() ? LinphoneContext.instance().getCore() : null;
    }
}

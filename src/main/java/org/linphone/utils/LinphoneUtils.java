/*
 * Strips a leading "sip:" and everything from the first '@'.
 */
package org.linphone.utils;

public class LinphoneUtils {
    /** The user part of a SIP address: "123" for "sip:123@host". */
    public static String getDisplayableUsernameFromAddress(String sipAddress) {
        // Only the lowercase "sip:" prefix is removed, so "sips:7@h" gives "sips:7".
        String username = sipAddress.startsWith("sip:") ? sipAddress.substring(4) : sipAddress;
        int at = username.indexOf('@');
        return at < 0 ? username : username.substring(0, at);
    }
}

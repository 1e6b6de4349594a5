/*
 * Resolves a SIP address to a device contact by reading every phone row of the contacts provider
 * and comparing numbers one by one. It reaches the provider through LinphoneContext's application
 * context, so that context must exist first.
 */
package org.linphone.contacts;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;

import org.linphone.LinphoneContext;
import org.linphone.core.Address;

/** Looks up the device's contacts for the SIP addresses the core gives. */
public class ContactsManager {
    private static final ContactsManager sInstance = new ContactsManager();

    public static ContactsManager getInstance() {
        return sInstance;
    }

    /**
     * The first device contact whose phone number is the address's user part, both with their
     * separators removed; null when none is, or for a null address.
     */
    public LinphoneContact findContactFromAddress(Address address) {
        if (address == null) return null;
        // For example, the user parts "555-0100" and "555 0100" both strip to "5550100" and match.
        String number = PhoneNumberUtils.stripSeparators(address.getUsername());
        // No selection is passed, so the whole phone table is read. Columns are then read by their
        // index 0, 1 and 2 in this projection.
        Cursor cursor = LinphoneContext.instance().getApplicationContext().getContentResolver().query(
                Phone.CONTENT_URI,
                new String[] {Phone.NUMBER, Phone.DISPLAY_NAME, Phone.PHOTO_THUMBNAIL_URI},
                null, null, null);
        if (cursor == null) return null;
        try {
            while (cursor.moveToNext()) {
                if (number.equals(PhoneNumberUtils.stripSeparators(cursor.getString(0)))) {
                    String photo = cursor.getString(2);
                    return new LinphoneContact(cursor.getString(1), photo == null ? null : Uri.parse(photo));
                }
            }
            return null;
        } finally {
            cursor.close();
        }
    }
}

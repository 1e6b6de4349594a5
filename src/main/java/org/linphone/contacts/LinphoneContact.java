/*
 * An immutable name and photo pair; the package-private constructor lets only the contacts package
 * build one.
 */
package org.linphone.contacts;

import android.net.Uri;

/** A device contact as the call screens show it. */
public class LinphoneContact {
    private final String mFullName;
    private final Uri mThumbnailUri;

    LinphoneContact(String fullName, Uri thumbnailUri) {
        mFullName = fullName;
        mThumbnailUri = thumbnailUri;
    }

    public String getFullName() {
        return mFullName;
    }

    /** null when the contact has no photo. */
    public Uri getThumbnailUri() {
        return mThumbnailUri;
    }
}

// Stand-in for the org.linphone.core SIP engine, which no registry serves: only what this app calls.
package org.linphone.core;

/** An audio codec the core can offer; variable-bitrate codecs have a normal bitrate in kbit/s. */
public class PayloadType {
    private final String mMimeType;
    private final boolean mVbr;
    private boolean mEnabled = true;
    private int mNormalBitrate;

    PayloadType(String mimeType, boolean vbr, int normalBitrate) {
        mMimeType = mimeType;
        mVbr = vbr;
        mNormalBitrate = normalBitrate;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public int enable(boolean enabled) {
        mEnabled = enabled;
        // Always returns 0, success; liblinphone returns -1 when the change fails.
        return 0;
    }

    public boolean enabled() {
        return mEnabled;
    }

    public boolean isVbr() {
        return mVbr;
    }

    public void setNormalBitrate(int bitrate) {
        mNormalBitrate = bitrate;
    }

    public int getNormalBitrate() {
        return mNormalBitrate;
    }
}

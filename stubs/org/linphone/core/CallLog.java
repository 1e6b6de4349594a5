// Stand-in for the org.linphone.core SIP engine, which no registry serves: only what this app calls.
package org.linphone.core;

/** What is left of a call once it ended. */
public class CallLog {
    private final Call.Dir mDir;
    private final Address mFrom;
    private final Address mTo;
    private final int mDuration;

    CallLog(Call.Dir dir, Address from, Address to, int duration) {
        mDir = dir;
        mFrom = from;
        mTo = to;
        mDuration = duration;
    }

    public Call.Dir getDir() {
        return mDir;
    }

    public Address getFromAddress() {
        return mFrom;
    }

    public Address getToAddress() {
        return mTo;
    }

    /** In seconds. */
    public int getDuration() {
        return mDuration;
    }
}

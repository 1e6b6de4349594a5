// Stand-in for the org.linphone.core SIP engine, which no registry serves: only what this app calls.
// No media flows: an outgoing call is answered as soon as it is placed.
package org.linphone.core;

import android.os.SystemClock;

public class Call {
    public enum State {
        OutgoingInit,
        OutgoingProgress,
        OutgoingRinging,
        StreamsRunning,
        End
    }

    public enum Dir {
        Outgoing,
        Incoming
    }

    private final Core mCore;
    private final Address mFrom;
    private final Address mRemote;
    private final long mStartedAt = SystemClock.elapsedRealtime();
    private State mState = State.StreamsRunning;

    Call(Core core, Address from, Address remote) {
        mCore = core;
        mFrom = from;
        mRemote = remote;
    }

    public State getState() {
        return mState;
    }

    public Address getRemoteAddress() {
        return mRemote;
    }

    /** Ends the call; the core then drops it and logs it with its length in seconds. */
    public void terminate() {
        if (mState == State.End) return;
        mState = State.End;
        int seconds = (int) ((SystemClock.elapsedRealtime() - mStartedAt) / 1000);
        // Every log is marked Outgoing, since this stub has no incoming calls; liblinphone records
        // the call's own direction.
        mCore.onCallEnded(this, new CallLog(Dir.Outgoing, mFrom, mRemote, seconds));
    }
}

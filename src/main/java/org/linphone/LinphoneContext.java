/*
 * Keeps one process-wide instance that owns the application context and the core. Constructing one
 * publishes it, start() creates and starts the core, and destroy() stops the core and clears the
 * instance. Callers check isReady() first, since instance() is null before construction and after
 * destroy().
 */
package org.linphone;

import android.content.Context;

import org.linphone.core.Core;
import org.linphone.core.Factory;

/** Holds the application context and the core for the whole process. */
public class LinphoneContext {
    private static LinphoneContext sInstance;
    private final Context mContext;
    private Core mCore;

    public LinphoneContext(Context context) {
        mContext = context;
        sInstance = this;
    }

    public static boolean isReady() {
        return sInstance != null;
    }

    public static LinphoneContext instance() {
        return sInstance;
    }

    public Context getApplicationContext() {
        return mContext;
    }

    public Core getCore() {
        return mCore;
    }

    /** Creates and starts the core; isPush tells that a push notification woke the app. */
    public void start(boolean isPush) {
        // Until this runs, getCore() returns null.
        mCore = Factory.instance().createCore(null, null, mContext);
        mCore.start();
    }

    /** Stops the core; the next activity or service start makes a new context. */
    public void destroy() {
        if (mCore != null) mCore.stop();
        mCore = null;
        sInstance = null;
    }
}

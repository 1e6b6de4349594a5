// Stand-in for the org.linphone.core SIP engine, which no registry serves: only what this app calls.
package org.linphone.core;

import org.linphone.core.tools.Log;

public class Factory {
    private static final Factory sInstance = new Factory();

    public static Factory instance() {
        return sInstance;
    }

    /** The stand-in keeps no configuration files, so both paths are ignored. */
    public Core createCore(String configPath, String factoryConfigPath, Object context) {
        // The context is ignored as well; liblinphone uses it for Android services.
        return new Core();
    }

    /** The stand-in collects no logs. */
    public void enableLogCollection(LogCollectionState state) {}

    /** Logs go to logcat under the given tag; without debug mode only errors do. */
    public void setDebugMode(boolean enable, String tag) {
        Log.setDebugMode(enable, tag);
    }
}

/*
 * Ties the core's life to this service: onCreate builds and starts LinphoneContext unless one
 * exists, and onDestroy destroys it. Others poll isReady() for a created service.
 */
package org.linphone;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Keeps the core running while the app is in use; the core stops with it. */
public class LinphoneService extends Service {
    private static LinphoneService sInstance;

    public static boolean isReady() {
        return sInstance != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (!LinphoneContext.isReady()) {
            new LinphoneContext(getApplicationContext());
            LinphoneContext.instance().start(false);
        }
        // Set after the core has started, so isReady() implies a core.
        sInstance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        sInstance = null;
        if (LinphoneContext.isReady()) LinphoneContext.instance().destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Makes sure the Linphone service is running whenever an activity of this kind is created or
 * resumed. If neither the service nor the shared LinphoneContext is ready, it creates and starts
 * the context first. On each resume it also reads the display rotation and passes it to the core
 * as degrees.
 */
package org.linphone.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Surface;

import org.linphone.LinphoneContext;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.Core;
import org.linphone.core.tools.Log;

public abstract class GenericActivity extends ThemedActivity {
    /**
     * The context is created only when neither it nor the service is ready. startService is called
     * on every call where the service is not ready.
     */
    private void ensureServiceRunning() {
        if (!LinphoneService.isReady()) {
            if (!LinphoneContext.isReady()) {
                new LinphoneContext(getApplicationContext());
                LinphoneContext.instance().start(false);
            }
            startService(new Intent().setClass(this, LinphoneService.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ensureServiceRunning();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ensureServiceRunning();
        if (LinphoneContext.isReady()) {
            int rotation = getWindowManager().getDefaultDisplay().getRotation();

            // Each display rotation maps to the opposite direction in degrees: ROTATION_90 gives
            // 270 and ROTATION_270 gives 90. The initial 270 remains only if no case matches.
            int deviceRotation = 270;
            switch (rotation) {
                case Surface.ROTATION_0:
                    deviceRotation = 0;
                    break;
                case Surface.ROTATION_90:
                    deviceRotation = 270;
                    break;
                case Surface.ROTATION_180:
                    deviceRotation = 180;
                    break;
                case Surface.ROTATION_270:
                    deviceRotation = 90;
                    break;
            }

            Log.i(
                    "[Generic Activity] Device orientation is "
                            + deviceRotation
                            + " (raw value is "
                            + rotation
                            + ")");

            Core core = LinphoneManager.getCore();
            // The context can be ready while no core is available. In that case the rotation is
            // not passed on.
            if (core != null) {
                core.setDeviceRotation(deviceRotation);
            }
        }
    }
}

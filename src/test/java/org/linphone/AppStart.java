/*
 * Launches the app's launcher activity under Robolectric, as a launcher tap would, and lets the
 * host keep running for a set time. Each screen that comes to the front is printed to standard
 * output.
 */
package org.linphone;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.activities.LinphoneLauncherActivity;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): launches the app as a device would, against the web API stand-in, and
 * prints each screen that comes to the front. Not part of the plain test run.
 * mvn -B test -Dtest=AppStart [-Dpooka.seconds=20]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        System.out.println("web API stand-in: " + AppHost.API);
        AppHost.prepareDevice(true);
        AppHost host = new AppHost(System.out);
        host.launch(LinphoneLauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        long seconds = Long.getLong("pooka.seconds", 15);
        // The condition never holds, so only the time limit ends the run: 15 × 1000 = 15000 ms
        // unless pooka.seconds is set.
        host.runUntil(seconds * 1000, () -> false);
        host.close();
    }
}

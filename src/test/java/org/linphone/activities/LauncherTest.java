package org.linphone.activities;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.AppHost;
import org.linphone.LinphoneService;
import org.linphone.pooka.LoginActivity;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private final AppHost host = new AppHost(null);

    @After
    public void close() {
        host.close();
    }

    @Test
    public void withoutSavedLoginEndsOnLogin() {
        AppHost.prepareDevice(true);
        host.launch(LinphoneLauncherActivity.class, null);
        host.runUntilFront(LoginActivity.class);
        assertTrue(LinphoneService.isReady());
    }
}

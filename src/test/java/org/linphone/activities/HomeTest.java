/*
 * Robolectric tests of the home screen. Each shortcut button must start its own screen, and a
 * close-app broadcast must finish the screen and end the app. Display rotation and the saved
 * dark-mode flag must reach the core and the theme, and screens built from a layout alone must
 * show their titles. One AppHost per test launches every activity and is closed afterwards.
 */
package org.linphone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Surface;
import androidx.appcompat.app.AppCompatDelegate;
import com.pookaonline.pooka.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.AppHost;
import org.linphone.LinphoneManager;
import org.linphone.pooka.ChangePinActivity;
import org.linphone.pooka.ContactActivity;
import org.linphone.pooka.DialerActivity;
import org.linphone.pooka.HistoryActivity;
import org.linphone.pooka.LoginActivity;
import org.linphone.pooka.NotificationActivity;
import org.linphone.pooka.OTPVerification;
import org.linphone.pooka.RateActivity;
import org.linphone.pooka.RechargeActivity;
import org.linphone.pooka.TestActivity;
import org.linphone.pooka.TransferActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Built with null where the start run passes System.out, and released by close() after each
     * test.
     */
    private final AppHost host = new AppHost(null);

    @After
    public void close() {
        host.close();
    }

    @Test
    public void aButtonPerScreen() {
        HomeActivity home = host.launch(HomeActivity.class, null);
        // Pairs each button id with the activity it must start. The login button comes last, so
        // the extra checked after the loop belongs to its intent.
        Object[][] buttons = {{R.id.dialer, DialerActivity.class}, {R.id.contacts, ContactActivity.class},
            {R.id.history, HistoryActivity.class}, {R.id.notifications, NotificationActivity.class},
            {R.id.recharge, RechargeActivity.class}, {R.id.rate, RateActivity.class},
            {R.id.transfer, TransferActivity.class}, {R.id.change_pin, ChangePinActivity.class},
            {R.id.otp, OTPVerification.class}, {R.id.test, TestActivity.class}, {R.id.login, LoginActivity.class}};
        Intent opened = null;
        for (Object[] button : buttons) {
            home.findViewById((Integer) button[0]).performClick();
            // getNextStartedActivity takes intents off Robolectric's queue, so each click is
            // checked against exactly the intent it started and not an earlier one.
            opened = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) button[1]).getName(), opened.getComponent().getClassName());
        }
        // Only the last intent, from the login button, must carry the recharge extra, as the
        // string true.
        assertEquals("true", opened.getStringExtra("recharge"));
    }

    @Test
    public void theEndOfTheSessionClosesTheApp() {
        HomeActivity home = host.launch(HomeActivity.class, null);
        // exits runs the block and must report that the app ended. Idling the main looper is what
        // delivers the queued broadcast before the check.
        assertTrue(AppHost.exits(() -> {
            home.sendBroadcast(new Intent("org.pooka.countdown_br_close_app"));
            shadowOf(Looper.getMainLooper()).idle();
        }));
        assertTrue(home.isFinishing());
    }

    /**
     * Resolves the theme's colorBackground and calls it dark below luminance 0.5, e.g. black gives
     * 0 and white 1, so the theme actually applied is tested, not just the flag.
     */
    private static boolean dark(Activity screen) {
        TypedValue background = new TypedValue();
        screen.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        return Color.luminance(background.data) < 0.5f;
    }

    @Test
    public void rotationReachesTheCoreAndDarkModeTheTheme() {
        // Rotation and the dark flag are set before launch. ROTATION_90 must reach the core as 270
        // degrees.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        RuntimeEnvironment.getApplication().getSharedPreferences("core_settings", 0).edit()
                .putBoolean("dark_mode", true).apply();
        host.launch(HomeActivity.class, null);
        assertEquals(270, LinphoneManager.getCore().getDeviceRotation());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The first launch must set the default night mode. A second launch is then checked for a
        // dark background.
        assertTrue(dark(host.launch(HomeActivity.class, null)));
        RuntimeEnvironment.getApplication().getSharedPreferences("core_settings", 0).edit()
                .putBoolean("dark_mode", false).apply();
        // Turning the flag off and launching again must switch the mode back and give a light
        // background, so the setting works both ways.
        host.launch(HomeActivity.class, null);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertFalse(dark(host.launch(HomeActivity.class, null)));
    }

    @Test
    public void layoutOnlyScreensShowTheirTitles() {
        // Each screen class is paired with a title that must be among the texts gathered from its
        // decor view.
        Object[][] screens = {{RateActivity.class, "Rates"}, {TestActivity.class, "Test"},
            {TransferActivity.class, "Transfer"}, {RechargeActivity.class, "Recharge"},
            {ChangePinActivity.class, "Change PIN"}, {OTPVerification.class, "OTP Verification"}};
        for (Object[] screen : screens) {
            // The cast is unchecked because the table is Object[][]. Every first entry is an
            // Activity class.
            @SuppressWarnings("unchecked")
            Activity shown = host.launch((Class<? extends Activity>) screen[0], null);
            assertTrue(AppHost.texts(shown.getWindow().getDecorView()).contains(screen[1]));
        }
    }
}

/*
 * Robolectric tests of the launcher's start-up path, with device permissions and network prepared
 * by AppHost. Depending on the saved login and the web API's answer, the launcher lands on login,
 * or logs in again and goes on through registration to home. It can also stop with a toast, a
 * permission request or a dialog that ends the app. A UserSession on the application context seeds
 * and reads the same stored login the launcher uses.
 */
package org.linphone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import com.pookaonline.pooka.R;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.AppHost;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.assistant.RegisterActivity;
import org.linphone.core.PayloadType;
import org.linphone.pooka.LoginActivity;
import org.linphone.pooka.NotificationDatabase;
import org.linphone.pooka.NotificationItem;
import org.linphone.pooka.OfferActivity;
import org.linphone.pooka.UserSession;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private final AppHost host = new AppHost(null);
    /**
     * Shares the stored login with the launcher, so tests can seed it before launch and check
     * afterwards that it was filled or cleared.
     */
    private final UserSession session = new UserSession(RuntimeEnvironment.getApplication());

    @After
    public void close() {
        host.close();
    }

    /**
     * The argument order is username, password, opcode. Callers whose data is ordered differently
     * must reorder it.
     */
    private void savedLogin(String username, String password, String opcode) {
        session.setUsername(username);
        session.setPassword(password);
        session.setOpcode(opcode);
    }

    @Test
    public void withoutSavedLoginEndsOnLogin() {
        AppHost.prepareDevice(true);
        host.launch(LinphoneLauncherActivity.class, null);
        // Launching alone isn't enough: the host must run until login is in front, and only then
        // must the service report ready.
        host.runUntilFront(LoginActivity.class);
        assertTrue(LinphoneService.isReady());
    }

    @Test
    public void savedLoginLogsInAgainAndOnlyThreeCodecsStay() {
        AppHost.prepareDevice(true);
        // A saved login the API accepts must lead to registration and fill the session with the
        // values checked below. The balance and tunnel URLs are built on AppHost.API, with the
        // tunnel URL ending in the country id 3000.
        savedLogin("alice", "alice123", "700");
        host.launch(LinphoneLauncherActivity.class, null);
        host.runUntilFront(RegisterActivity.class);
        assertFalse(session.getToken().isEmpty());
        assertEquals("Pooka Talk", session.getBrandName());
        assertEquals("127.0.0.1", session.getSwitchIp());
        assertEquals("5060", session.getPort());
        assertEquals("3000", session.getCountryId());
        assertEquals(AppHost.API + "balance/", session.getBalanceApi());
        assertEquals(AppHost.API + "tunnel/3000", session.getTunnelUrl());
        // Every audio codec is checked: g729, PCMU and PCMA must be enabled and all others
        // disabled, with the mime type as the failure message. Variable-bitrate codecs must be set
        // to 20.
        for (PayloadType codec : LinphoneManager.getCore().getAudioPayloadTypes()) {
            assertEquals(codec.getMimeType(), Arrays.asList("g729", "PCMU", "PCMA").contains(codec.getMimeType()),
                    codec.enabled());
            if (codec.isVbr()) assertEquals(20, codec.getNormalBitrate());
        }
        // Registration must then carry on by itself to the home screen.
        host.runUntilFront(HomeActivity.class);
    }

    @Test
    public void refusedSavedLoginClearsTheSession() {
        AppHost.prepareDevice(true);
        // Two refusals: a wrong password, then another opcode. Rows are username, opcode,
        // password, hence the reordered call below.
        for (String[] login : new String[][] {{"alice", "700", "wrong"}, {"alice", "701", "alice123"}}) {
            savedLogin(login[0], login[2], login[1]);
            host.launch(LinphoneLauncherActivity.class, null);
            // Login is finished and one more round run, so the launcher's clearing is done before
            // the check. Both fields must end up as empty strings.
            host.runUntilFront(LoginActivity.class).finish();
            host.round();
            assertEquals("", session.getUsername());
            assertEquals("", session.getPassword());
        }
    }

    @Test
    public void blockedAccountGetsAFatalDialog() {
        AppHost.prepareDevice(true);
        savedLogin("carol", "carol123", "700");
        host.launch(LinphoneLauncherActivity.class, null);
        // The dialog only comes after the API answers, so the host runs until one exists or WAIT
        // passes.
        assertTrue(host.runUntil(AppHost.WAIT, () -> ShadowDialog.getLatestDialog() != null));
        // The message must match exactly, and pressing okay must end the app.
        assertTrue(AppHost.okayExits(ShadowDialog.getLatestDialog(), "Your account is blocked. Please contact support."));
    }

    @Test
    public void anyOtherAnswerOnlyToasts() {
        AppHost.prepareDevice(true);
        // With all device accounts removed, a login that succeeds elsewhere is expected to give
        // only a toast.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).removeAllAccounts();
        savedLogin("alice", "alice123", "700");
        LinphoneLauncherActivity launcher = host.launch(LinphoneLauncherActivity.class, null);
        assertTrue(host.runUntil(AppHost.WAIT, () -> ShadowToast.shownToastCount() > 0));
        // The expected text starts with two spaces and is matched exactly.
        assertEquals("  Please try after some time", ShadowToast.getTextOfLatestToast());
        // Same-instance check: the launcher itself is still in front, so no other screen was
        // started.
        assertTrue(launcher == host.front());
    }

    @Test
    public void withoutPermissionsAsksForThem() {
        // With permissions left ungranted, the launcher must ask for nine of them and must not
        // start the service.
        AppHost.prepareDevice(false);
        LinphoneLauncherActivity launcher = host.launch(LinphoneLauncherActivity.class, null);
        // A fixed 1500 ms run gives the launcher time to ask. The condition never ends it early.
        host.runUntil(1500, () -> false);
        String[] asked = shadowOf(launcher).getLastRequestedPermission().requestedPermissions;
        assertEquals(9, asked.length);
        assertFalse(LinphoneService.isReady());
        assertTrue(launcher == host.front());

        // Answering request code 1 with all nine denied must bring a dialog whose positive button
        // opens this app's settings details.
        int[] refusedForGood = new int[asked.length];
        Arrays.fill(refusedForGood, PackageManager.PERMISSION_DENIED);
        launcher.onRequestPermissionsResult(1, asked, refusedForGood);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You need to allow access to all the permissions", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the click's work run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(launcher).getNextStartedActivity().getAction());
    }

    @Test
    public void aDeviceWithoutMobileRadioStartsOnWifi() {
        AppHost.prepareDevice(true);
        ShadowConnectivityManager network = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
        // Null mobile info stands for a device with no mobile radio. A connected Wi-Fi entry must
        // still be enough to reach login.
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        host.launch(LinphoneLauncherActivity.class, null);
        host.runUntilFront(LoginActivity.class);
    }

    @Test
    public void offlineShowsADialogThatExits() {
        AppHost.prepareDevice(true);
        // With the network off, the dialog must be there right after launch, without running the
        // host.
        AppHost.offline();
        host.launch(LinphoneLauncherActivity.class, null);
        assertTrue(AppHost.okayExits(ShadowDialog.getLatestDialog(), "No Internet!\nPlease connect to Internet and try again"));
    }

    @Test
    public void notificationExtrasAreStoredAndAnImageOpensTheOffer() {
        AppHost.prepareDevice(true);
        // A message extra is stored while start-up still reaches login. A second launch with an
        // image extra must open the offer screen and pass the image on as img.
        host.launch(LinphoneLauncherActivity.class, new Intent().putExtra("message", "Half price today"));
        host.runUntilFront(LoginActivity.class);
        host.launch(LinphoneLauncherActivity.class, new Intent().putExtra("image", AppHost.IMAGE));
        OfferActivity offer = host.runUntilFront(OfferActivity.class);
        assertEquals(AppHost.IMAGE, offer.getIntent().getStringExtra("img"));
        // The image arrives later, so wait until the view has a drawable.
        assertTrue(host.runUntil(AppHost.WAIT, () -> offer.<ImageView>findViewById(R.id.offer).getDrawable() != null));
        // Index 0 is the image from the second launch and index 1 the message from the first, so
        // the newest entry comes first.
        List<NotificationItem> stored = new NotificationDatabase(offer).getNotifications();
        assertEquals(AppHost.IMAGE, stored.get(0).getUrl());
        assertEquals("Half price today", stored.get(1).getMessage());
    }
}

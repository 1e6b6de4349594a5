/*
 * Robolectric tests of the registration screen that follows login. It fetches tunnel settings from
 * the web API into core_settings, registers the SIP account on the core, starts CounterService and
 * opens home, or else stops with a toast or a dialog. The SMS and alias validation screen is
 * tested against the same setup. Each test starts from a prepared device and a logged-in session
 * from AppHost, and closes the host at the end.
 */
package org.linphone.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import com.pookaonline.pooka.R;
import java.io.IOException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.AppHost;
import org.linphone.LinphoneContext;
import org.linphone.LinphoneManager;
import org.linphone.activities.HomeActivity;
import org.linphone.core.Core;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;
import org.linphone.pooka.CounterService;
import org.linphone.pooka.UserSession;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private final AppHost host = new AppHost(null);
    /**
     * The preferences registration writes tunnel and activation values into, read directly by the
     * assertions.
     */
    private final SharedPreferences settings =
            RuntimeEnvironment.getApplication().getSharedPreferences("core_settings", 0);

    @Before
    public void device() {
        AppHost.prepareDevice(true);
    }

    @After
    public void close() {
        host.close();
    }

    /**
     * Counts the recorded start intents for CounterService, which shows whether registration got
     * as far as starting it.
     */
    private int counterStarts() {
        return host.starts(CounterService.class).size();
    }

    private RegisterActivity register() {
        return host.launch(RegisterActivity.class, null);
    }

    @Test
    public void registersTheSipAccountAndOpensTheMainScreen() throws IOException {
        // The tunnel values checked below come from the answer to this accepted login's tunnel
        // request.
        AppHost.loggedIn("bob", "bob123");
        register();
        host.runUntilFront(HomeActivity.class);
        assertEquals("127.0.0.1", settings.getString("tunnel_host1", ""));
        assertEquals(4432, settings.getInt("tunnel_port2", 0));
        assertTrue(settings.getBoolean("second_tunnel_enabled", false));
        assertEquals("always", settings.getString("tunnel_mode", ""));
        // The last service start must be CounterService, with a start count of 30 minutes in
        // milliseconds: 30 × 60 × 1000 = 1800000.
        Intent counter = host.serviceStarts.get(host.serviceStarts.size() - 1);
        assertEquals(CounterService.class.getName(), counter.getComponent().getClassName());
        assertEquals(30 * 60 * 1000, counter.getIntExtra("start_count", 0));
        Core core = LinphoneManager.getCore();
        ProxyConfig account = core.getDefaultProxyConfig();
        // Identity and server use the session's switch address and port, with UDP transport.
        // Registration must reach Ok with the saved password.
        assertEquals("sip:bob@127.0.0.1:5060", account.getIdentityAddress().asString());
        assertEquals("sip:127.0.0.1:5060;transport=udp", account.getServerAddr());
        assertEquals(RegistrationState.Ok, account.getState());
        assertEquals("bob123", core.getAuthInfoList()[0].getPassword());
    }

    @Test
    public void anUnknownTokenStillFetchesTheTunnelThenRegisterFails() throws IOException {
        // With a token the API doesn't know, the tunnel is still fetched: the first port is stored
        // and the second tunnel is off. Registration then fails with a toast and starts no
        // counter.
        AppHost.loggedIn("alice", "alice123").setToken("stale");
        register();
        assertTrue(host.runUntil(AppHost.WAIT, () -> ShadowToast.shownToastCount() > 0));
        assertEquals("  Please try after some time", ShadowToast.getTextOfLatestToast());
        assertEquals(4431, settings.getInt("tunnel_port1", 0));
        assertFalse(settings.getBoolean("second_tunnel_enabled", true));
        assertEquals(0, counterStarts());
    }

    @Test
    public void aTunnelAnswerWithoutItsKeysStopsBeforeRegister() throws IOException {
        UserSession session = AppHost.loggedIn("alice", "alice123");
        // Points the tunnel URL at an id whose answer lacks the expected keys. Registration must
        // stop, leaving the session-out duration empty and starting no counter.
        session.setTunnelUrl(AppHost.API + "tunnel/9999");
        register();
        assertTrue(host.runUntil(AppHost.WAIT, () -> ShadowToast.shownToastCount() > 0));
        // Settling after the toast lets any pending work finish, so the checks below see the final
        // state.
        host.settle();
        assertEquals("", session.getSessionOutDuration());
        assertEquals(0, counterStarts());
    }

    @Test
    public void aTunnelAnswerWhileNoCoreRunsIsStillAppliedAndRegisters() throws IOException {
        AppHost.loggedIn("bob", "bob123");
        register();
        LinphoneContext running = LinphoneContext.instance();
        // A new context is built while the request is in flight. The tunnel answer must still be
        // applied, and the counter started exactly once.
        new LinphoneContext(RuntimeEnvironment.getApplication());
        assertTrue(host.runUntil(AppHost.WAIT, () -> counterStarts() == 1));
        assertEquals(4432, settings.getInt("tunnel_port2", 0));
        running.destroy();
    }

    @Test
    public void flaggedAccountsGetADialogWhoseOkayRestarts() throws IOException {
        // Each row is a login name and a text that must appear in its dialog. The password is the
        // name with 123 appended.
        String[][] cases = {{"dave", "Please try after some time\nError Code: UL1001"}, {"erin", "Your registration is on hold."}};
        for (String[] flagged : cases) {
            // Reset so the previous case's dialog can't satisfy the wait.
            ShadowDialog.reset();
            AppHost.loggedIn(flagged[0], flagged[0] + "123");
            register();
            assertTrue(host.runUntil(AppHost.WAIT, () -> ShadowDialog.getLatestDialog() != null));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains(flagged[1]));
            // Clicking yes must end the app. The host is closed inside the loop, so the next case
            // starts fresh.
            assertTrue(AppHost.exits(dialog.findViewById(R.id.b_yes)::performClick));
            host.close();
        }
    }

    @Test
    public void offlineShowsADialogThatExits() throws IOException {
        AppHost.loggedIn("alice", "alice123");
        AppHost.offline();
        register();
        assertTrue(AppHost.okayExits(ShadowDialog.getLatestDialog(), "No Internet!\nPlease connect to Internet and try again"));
    }

    @Test
    public void backAsksBeforeExiting() throws IOException {
        AppHost.loggedIn("alice", "alice123");
        // Back must ask before exiting, and no must dismiss the question without leaving.
        register().onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains("Do you want to exit"));
        dialog.findViewById(R.id.b_no).performClick();
        assertFalse(dialog.isShowing());
        // A second screen is launched, and its registration must also start the counter, making
        // two starts, before yes is checked to end the app.
        register().onBackPressed();
        assertTrue(host.runUntil(AppHost.WAIT, () -> counterStarts() == 2));
        assertTrue(AppHost.exits(ShadowDialog.getLatestDialog().findViewById(R.id.b_yes)::performClick));
    }

    @Test
    public void smsCodeOfTheRightLengthActivatesTheRegisteredAccount() throws IOException {
        AppHost.loggedIn("bob", "bob123");
        register();
        host.runUntilFront(HomeActivity.class);
        PhoneAccountValidationAssistantActivity screen = host.launch(PhoneAccountValidationAssistantActivity.class, null);
        EditText code = screen.findViewById(R.id.sms_code);
        View finish = screen.findViewById(R.id.finish_account_creation);
        // Only a four-character code enables finish: three and five characters both leave it off.
        code.setText("123");
        assertFalse(finish.isEnabled());
        code.setText("12345");
        assertFalse(finish.isEnabled());
        // 7O31 has a letter O but the right length, so finish is enabled. The code is refused with
        // a toast, and finish is enabled again for another try.
        code.setText("7O31");
        finish.performClick();
        assertTrue(host.runUntil(AppHost.WAIT, () -> ShadowToast.shownToastCount() > 0));
        assertEquals("WrongActivationCode", ShadowToast.getTextOfLatestToast());
        assertTrue(finish.isEnabled());
        // A code put on the clipboard must fill the field. Here it is the digits 7031, which are
        // accepted.
        screen.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("sms", "7031"));
        assertEquals("7031", code.getText().toString());
        assertTrue(finish.isEnabled());
        finish.performClick();
        // Finish turns off while the accepted code is handled. The flow must end on home with the
        // same account still registered.
        assertFalse(finish.isEnabled());
        host.runUntilFront(HomeActivity.class);
        ProxyConfig account = LinphoneManager.getCore().getDefaultProxyConfig();
        assertEquals("sip:bob@127.0.0.1:5060", account.getIdentityAddress().asString());
        assertEquals(RegistrationState.Ok, account.getState());
    }

    @Test
    public void aWrongAliasCodeIsShownThenTheRightOneLinks() {
        // Linking mode uses this stored token. On success it must be cleared to an empty string
        // rather than removed, since the null default isn't returned.
        settings.edit().putString("activation_token", "t0k3n").apply();
        PhoneAccountValidationAssistantActivity screen = host.launch(PhoneAccountValidationAssistantActivity.class,
                new Intent().putExtra("isLinkingVerification", true));
        EditText code = screen.findViewById(R.id.sms_code);
        View finish = screen.findViewById(R.id.finish_account_creation);
        // 12a4 contains a letter and is refused like a wrong code. 1234 is then accepted, and the
        // flow must go on to home.
        code.setText("12a4");
        finish.performClick();
        assertTrue(host.runUntil(AppHost.WAIT, () -> ShadowToast.shownToastCount() > 0));
        assertEquals("WrongActivationCode", ShadowToast.getTextOfLatestToast());
        assertTrue(finish.isEnabled());
        code.setText("1234");
        finish.performClick();
        host.runUntilFront(HomeActivity.class);
        assertEquals("", settings.getString("activation_token", null));
    }
}

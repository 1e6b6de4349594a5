/*
 * Robolectric tests of LoginActivity against the API reached through AppHost. submit() presses the
 * button and returns the newest toast, which is how the refusals are read in order. A good login
 * is checked by the stored UserSession and by RegisterActivity and then HomeActivity coming to the
 * front. Other tests cover logging in again over a live session, the password, clear, terms and
 * exit controls, and the recharge launch.
 */
package org.linphone.pooka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import com.pookaonline.pooka.R;
import java.io.IOException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.AppHost;
import org.linphone.activities.HomeActivity;
import org.linphone.assistant.RegisterActivity;
import org.linphone.core.Core;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final AppHost host = new AppHost(null);
    /**
     * Reads the session the login screen saves, so stored values can be checked after a submit.
     */
    private final UserSession session = new UserSession(RuntimeEnvironment.getApplication());
    private LoginActivity login;

    @Before
    public void device() {
        AppHost.prepareDevice(true);
    }

    @After
    public void close() {
        host.close();
    }

    private void type(String username, String password, String opcode) {
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((EditText) login.findViewById(R.id.opcode)).setText(opcode);
    }

    private String submit() {
        // Cleared first so the toast returned belongs to this press; if neither a toast nor a
        // change of front screen comes within AppHost.WAIT, the result is null.
        ShadowToast.reset();
        login.findViewById(R.id.register_button).performClick();
        host.runUntil(AppHost.WAIT, () -> ShadowToast.shownToastCount() > 0 || host.front() != login);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void firstLoginRefusals() {
        login = host.launch(LoginActivity.class, null);
        type("", "", "");
        assertEquals("Enter Username", submit());
        // The refusals come in this order: username, password, OP code, then the terms box once
        // all three fields are filled.
        type("alice", "", "700");
        assertEquals("Enter Password", submit());
        type("alice", "alice123", "");
        assertEquals("Enter OP Code", submit());
        type("alice", "alice123", "700");
        assertEquals("Please Accept Terms and Conditions to Continue", submit());
        login.<android.widget.CheckBox>findViewById(R.id.checkbox).setChecked(true);
        // A single-space username gets past the empty check and is refused with Data missing.
        type(" ", "alice123", "700");
        assertEquals("Data missing", submit());
        type("alice", "alice123", "701");
        assertEquals("Invalid OP Code", submit());
        type("alice", "nope", "700");
        assertEquals("Invalid Credential", submit());
        // Refused logins leave no username in the session.
        assertEquals("", session.getUsername());
        type("carol", "carol123", "700");
        // carol's refusal comes in a dialog, not a toast, so submit() is not used and the test
        // waits for the dialog text.
        login.findViewById(R.id.register_button).performClick();
        String blocked = "Your account is blocked. Please contact support.";
        assertTrue(host.runUntil(AppHost.WAIT,
                () -> AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(blocked)));
        assertTrue(AppHost.okayExits(ShadowDialog.getLatestDialog(), blocked));
    }

    @Test
    public void withoutAnAccountEmailTheLoginSaysSo() {
        // With every device account removed, otherwise valid details are refused with the message
        // below.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).removeAllAccounts();
        login = host.launch(LoginActivity.class, null);
        login.<android.widget.CheckBox>findViewById(R.id.checkbox).setChecked(true);
        type("alice", "alice123", "700");
        assertEquals("Device id or email account not found", submit());
    }

    @Test
    public void firstLoginStoresTheSessionAndRegisters() {
        login = host.launch(LoginActivity.class, null);
        type("alice", "alice123", "700");
        login.<android.widget.CheckBox>findViewById(R.id.checkbox).setChecked(true);
        submit();
        host.runUntilFront(RegisterActivity.class);
        assertEquals("alice", session.getUsername());
        assertEquals("alice123", session.getPassword());
        assertEquals("700", session.getOpcode());
        // The token is not compared to a value, only required to be set; the tunnel URL is the API
        // base plus tunnel/3000.
        assertFalse(session.getToken().isEmpty());
        assertEquals(AppHost.API + "tunnel/3000", session.getTunnelUrl());
        // RegisterActivity comes to the front first, then HomeActivity.
        host.runUntilFront(HomeActivity.class);
    }

    @Test
    public void loginAgainEndsTheOldSessionAndClearsTheCoreAccounts() throws IOException {
        // Sets up a live earlier session directly through the API: log in, register with that
        // token, store it in the session, and start alice's core.
        ApiService api = ApiClient.getRetrofit().create(ApiService.class);
        String oldToken = api.login("application/json", "alice", "alice123", "700", "a@example.com", "1").execute()
                .body().getToken();
        api.register("application/json", "Bearer " + oldToken, "3000", "700").execute();
        session.setUsername("alice");
        session.setToken(oldToken);
        Core core = host.startCore("alice");

        login = host.launch(LoginActivity.class, null);
        login.<android.widget.CheckBox>findViewById(R.id.checkbox).setChecked(true);
        type("alice", "alice123", "700");
        submit();
        host.runUntilFront(RegisterActivity.class);
        // Logging in again leaves the core with no proxy configs or auth infos and a new token,
        // and the server now answers false when the old token asks to extend its session.
        assertNull(core.getDefaultProxyConfig());
        assertEquals(0, core.getProxyConfigList().length);
        assertEquals(0, core.getAuthInfoList().length);
        assertFalse(oldToken.equals(session.getToken()));
        assertFalse(api.extendSession("application/json", "Bearer " + oldToken, "3000").execute().body().getResult());
        host.runUntilFront(HomeActivity.class);
    }

    @Test
    public void screenAids() {
        login = host.launch(LoginActivity.class, null);
        EditText password = login.findViewById(R.id.password);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Each press of hide_visible toggles the password between masked and shown.
        login.findViewById(R.id.hide_visible).performClick();
        assertNull(password.getTransformationMethod());
        login.findViewById(R.id.hide_visible).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        type("alice", "alice123", "700");
        login.findViewById(R.id.clear_field).performClick();
        // Clearing goes through a confirm dialog; its yes button empties the fields.
        ShadowDialog.getLatestDialog().findViewById(R.id.b_yes).performClick();
        assertEquals("", password.getText().toString());
        assertEquals("", login.<EditText>findViewById(R.id.username).getText().toString());

        login.findViewById(R.id.terms_conditions_ll).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(login).getNextStartedActivity().getAction());

        login.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(exit.getWindow().getDecorView()).contains("Do you want to exit?"));
        assertTrue(AppHost.exits(exit.findViewById(R.id.b_yes)::performClick));
    }

    @Test
    public void rechargeModeHidesTopBarAndTerms() {
        // The recharge extra is the string "true". The terms box is never checked in this test,
        // yet the login goes through to RegisterActivity and HomeActivity.
        login = host.launch(LoginActivity.class, new Intent().putExtra("recharge", "true"));
        assertEquals(View.GONE, login.findViewById(R.id.topbar).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.terms_conditions_rl).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.version).getVisibility());
        type("alice", "alice123", "700");
        submit();
        host.runUntilFront(RegisterActivity.class);
        host.runUntilFront(HomeActivity.class);
    }
}

/*
 * Collects a username, password and OP code, checks them, and sends them with a device id and an
 * account email through ApiService's login call. A successful reply is written into UserSession
 * and leads to RegisterActivity. On a first login this happens directly. When a username was
 * already stored, resetSession first deregisters the previous token and clears the core's account
 * setup. The "recharge" intent extra picks the screen's mode: when it equals "true" the terms row
 * is hidden and back navigates normally, otherwise the terms must be ticked and back asks whether
 * to exit. A countdown broadcast receiver, registered in onCreate and removed in onDestroy, drives
 * startCountdown, which extends the session and restarts CounterService.
 */
package org.linphone.pooka;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.method.PasswordTransformationMethod;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pookaonline.pooka.R;

import java.util.regex.Pattern;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.assistant.RegisterActivity;
import org.linphone.core.Core;
import org.linphone.settings.CoreSettings;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends Activity {
    /**
     * Built in the constructor and registered in onCreate; startCountdown removes it and adds it
     * back around each successful extension.
     */
    private BroadcastReceiver countdownReceiver;
    /**
     * Tracks whether the password is shown as plain text; it starts false to match the masking set
     * in onCreate.
     */
    Boolean isPasswordVisible = false;
    Button registerButton;
    /**
     * Set from the "recharge" extra in onCreate; it stays false when the extra is absent, because
     * the catch there leaves it unchanged.
     */
    Boolean isRecharge = false;
    /**
     * Filled on every register tap and passed to the login call; an empty string means the value
     * was not found and blocks the call.
     */
    String deviceId = "", accountEmail = "";
    UserSession preferences;
    /**
     * Created by submitLogin and dismissed by the login callback, or left up for resetSession's
     * callback to dismiss when an earlier user was stored.
     */
    ProgressDialog progressDialog;
    EditText usernameField, passwordField, opcodeField;
    RelativeLayout topBar, termsContainer;
    ImageView backButton, passwordToggle;
    TextView versionText, clearFieldsText;
    CheckBox termsCheckBox;
    LinearLayout termsLayout;

    /**
     * The receiver is made here, before onCreate, so the field is set before any register or
     * unregister call.
     */
    public LoginActivity() {
        // Extends the session whenever the countdown broadcast arrives
        countdownReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                startCountdown();
            }
        };
    }

    /**
     * Stops LinphoneService, sends the user to the home screen, and finishes every activity below
     * this one that shares its affinity. It then ends the process with System.exit(0), so nothing
     * after a call to this method runs.
     */
    private void exitApp() {
        Intent serviceIntent = new Intent(Intent.ACTION_MAIN).setClass(
                LoginActivity.this, LinphoneService.class);
        stopService(serviceIntent);
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startMain);
        finishAffinity();
        System.exit(0);
    }

    /**
     * Only the exact extra value "true" gives normal back navigation. With no extras or no
     * "recharge" key the catch branch runs, so the exit dialog shows in that case as well.
     */
    @Override
    public void onBackPressed() {
        try {
            String recharge = getIntent().getExtras().getString("recharge");
            if (recharge.equals("true")) {
                super.onBackPressed();
            } else {
                showExitDialog();
            }
        } catch (Exception e) {
            showExitDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen1);

        // Its stored username, OP code and password prefill the fields further down.
        preferences = new UserSession(this);

        usernameField = (EditText) findViewById(R.id.username);
        passwordField = (EditText) findViewById(R.id.password);
        opcodeField = (EditText) findViewById(R.id.opcode);
        registerButton = (Button) findViewById(R.id.register_button);
        topBar = (RelativeLayout) findViewById(R.id.topbar);
        backButton = (ImageView) findViewById(R.id.back);
        versionText = (TextView) findViewById(R.id.version);
        clearFieldsText = (TextView) findViewById(R.id.clear_field);
        termsLayout = (LinearLayout) findViewById(R.id.terms_conditions_ll);
        termsContainer = (RelativeLayout) findViewById(R.id.terms_conditions_rl);
        termsCheckBox = (CheckBox) findViewById(R.id.checkbox);
        passwordToggle = (ImageView) findViewById(R.id.hide_visible);

        TextView terms = (TextView) findViewById(R.id.terms_conditions_tv);

        // The underline spans the whole text, from 0 to its length of 20 characters.
        SpannableString content = new SpannableString("terms and conditions");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        terms.setText(content);

        // A missing package entry is only logged, and the version label keeps its layout text.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionText.setText("Version: " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Recharge mode hides the top bar and the terms and shows the version. The other mode
        // makes the top bar INVISIBLE, which keeps its space, and shows the terms. With no extras
        // the exception is swallowed, the views keep their layout visibility and isRecharge stays
        // false.
        try {

            String recharge = getIntent().getExtras().getString("recharge");
            if (recharge.equals("true")) {
                topBar.setVisibility(View.GONE);
                versionText.setVisibility(View.VISIBLE);
                termsContainer.setVisibility(View.GONE);
                isRecharge = true;

            } else {
                topBar.setVisibility(View.INVISIBLE);
                versionText.setVisibility(View.INVISIBLE);
                termsContainer.setVisibility(View.VISIBLE);
                isRecharge = false;
            }


        } catch (Exception e) {

        }

        // Routes through onBackPressed so the on-screen back gets the same recharge check and exit
        // dialog as the system back.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Opens the privacy page in whichever app handles ACTION_VIEW for that link.
        termsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://dialer.example/privacy/"));
                startActivity(intent);
            }
        });

        // Prefilled from the stored session so a returning user can submit again without retyping.
        usernameField.setText(preferences.getUsername());
        opcodeField.setText(preferences.getOpcode());
        passwordField.setText(preferences.getPassword());

        clearFieldsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearFieldsDialog();
            }
        });

        // Not exported, so only broadcasts sent from within this app reach it; onDestroy removes
        // it.
        ContextCompat.registerReceiver(this, countdownReceiver, new IntentFilter("org.pooka.countdown_br"),
                ContextCompat.RECEIVER_NOT_EXPORTED);

        // Fields are checked in the order username, password, OP code, and the first empty one
        // gets a toast and ends the tap. The check uses the raw text, so a password of three
        // spaces passes here and is then sent trimmed, as an empty string.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (usernameField.getText().toString().isEmpty()) {
                    Toast.makeText(LoginActivity.this, "Enter Username", Toast.LENGTH_SHORT).show();
                } else if (passwordField.getText().toString().isEmpty()) {
                    Toast.makeText(LoginActivity.this, "Enter Password", Toast.LENGTH_SHORT).show();
                } else if (opcodeField.getText().toString().isEmpty()) {
                    Toast.makeText(LoginActivity.this, "Enter OP Code", Toast.LENGTH_SHORT).show();
                } else {
                    // Recharge mode skips the terms check and goes straight to the device id and
                    // email lookup.
                    if (isRecharge) {
                        deviceId = getDeviceId(LoginActivity.this);
                        accountEmail = findAccountEmail(LoginActivity.this);
                        // Login is sent only when both values are non-empty. getDeviceId returns
                        // "" without READ_PHONE_STATE; without either value a toast says so.
                        if (!deviceId.equals("") && !accountEmail.equals(""))
                            submitLogin();
                        else
                            Toast.makeText(LoginActivity.this, "Device id or email account not found", Toast.LENGTH_SHORT).show();
                    } else {
                        // Outside recharge mode the terms box must be ticked before either value
                        // is looked up.
                        if (!termsCheckBox.isChecked()) {
                            Toast.makeText(LoginActivity.this, "Please Accept Terms and Conditions to " +
                                    "Continue", Toast.LENGTH_SHORT).show();
                        } else {
                            // Same lookup and non-empty check as in recharge mode.
                            deviceId = getDeviceId(LoginActivity.this);
                            accountEmail = findAccountEmail(LoginActivity.this);
                            if (!deviceId.equals("") && !accountEmail.equals(""))
                                submitLogin();
                            else
                                Toast.makeText(LoginActivity.this, "Device id or email account not found", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });


        // Masked at start, matching isPasswordVisible being false.
        passwordField.setTransformationMethod(new PasswordTransformationMethod());

        // Each tap switches between plain text, through a null transformation, and a fresh masking
        // transformation, and flips the flag with it.
        passwordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPasswordVisible) {
                    passwordField.setTransformationMethod(null);
                    isPasswordVisible = !isPasswordVisible;
                } else {
                    passwordField.setTransformationMethod(new PasswordTransformationMethod());
                    isPasswordVisible = !isPasswordVisible;
                }
            }
        });
    }

    /**
     * unregisterReceiver throws when the receiver is not registered at that moment, for instance
     * after startCountdown removed it and then skipped adding it back; the catch absorbs that.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(countdownReceiver);
        } catch (Exception e) {
        }
    }

    // Drops the previous SIP account before moving on to registration with the new credentials
    private void resetSession(final String token) {

        // Sends the token of the previous session, which submitLogin captured before storing the
        // new one.
        Call<ApiResponse> call = ApiClient.getRetrofit().create(ApiService.class).
                deregister("application/json", "Bearer " + token);

        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                // The spinner from submitLogin stays up through this chained call, so it is
                // dismissed first on every reply.
                progressDialog.dismiss();
                try {
                    // A 401 is handled like a 200, so a previous token the server no longer
                    // accepts does not block the new login.
                    if (response.code() == 200 || response.code() == 401) {
                        try {
                            final CoreSettings settings = CoreSettings.instance();
                            Core core = LinphoneManager.getCore();
                            // Without a CoreSettings instance the method returns here, leaving the
                            // user on this screen with the new values already stored.
                            if (settings == null) return;
                            // Clearing log collection, the default proxy, all auth info and the
                            // proxy configs leaves no account from the earlier user when
                            // RegisterActivity sets up the new one.
                            if (core != null) {
                                core.resetLogCollection();
                                core.setDefaultProxyConfig(null);
                                core.clearAllAuthInfo();
                                core.clearProxyConfig();
                            }

                            settings.setRegistrationEnabled(true);
                            if (core != null) {
                                // Reachability is switched off and then on, so the core goes
                                // through a network change with the cleared configuration.
                                core.setNetworkReachable(false);
                                core.setNetworkReachable(true);
                            }

                            // Saved before the screen is left.
                            settings.save();
                            try {
                                // A failure to stop the counter is ignored so navigation still
                                // happens.
                                stopService(new Intent(LoginActivity.this, CounterService.class));
                            } catch (Exception e) {
                            }
                            // finish() removes this screen, so back from RegisterActivity does not
                            // return here.
                            Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                            startActivity(intent);
                            finish();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The old session is still open: a retry deregisters it with its own token.
                        preferences.setToken(token);
                        Toast.makeText(LoginActivity.this, "  Please try after some time", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any exception while handling the reply ends in the same retry toast, and no
                    // navigation happens.
                    Toast.makeText(LoginActivity.this, "  Please try after some time", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                // Restores the old token, as the other non-success branch does, for a request that
                // got no reply.
                preferences.setToken(token);
                Toast.makeText(LoginActivity.this, "  Please try after some time", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads a fresh UserSession for the token and country id and asks the server to extend the
     * session. On a 200 with a true result it stops CounterService and this receiver, then
     * restarts the service with the session length in milliseconds. The receiver is registered
     * again only if the activity still exists. A failed request changes nothing, so the receiver
     * stays registered for the next broadcast.
     */
    private void startCountdown() {
        final UserSession session = new UserSession(this);
        Call<ApiResponse> call = ApiClient.getRetrofit().create(ApiService.class).
                extendSession("application/json", "Bearer " + session.getToken(), session.getCountryId());
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                try {
                    // A null body throws here, and the catch below ignores it.
                    if (response.code() == 200 && response.body().getResult()) {
                        try {
                            stopService(new Intent(LoginActivity.this, CounterService.class));
                            unregisterReceiver(countdownReceiver);
                        } catch (Exception e) {
                        }
                        // Minutes to milliseconds: a stored duration of "5" gives 5 × 60 × 1000 =
                        // 300000 in "start_count". The int product holds up to 35791 minutes. A
                        // value that is not a number throws after the service was stopped and the
                        // receiver removed, so neither is restored.
                        int durationMillis = Integer.parseInt(session.getSessionOutDuration()) * 60 * 1000;
                        Intent intent = new Intent(LoginActivity.this, CounterService.class);
                        intent.putExtra("start_count", durationMillis);
                        startService(intent);
                        // A screen closed before the reply came keeps no receiver.
                        if (!isDestroyed()) ContextCompat.registerReceiver(LoginActivity.this, countdownReceiver,
                                new IntentFilter("org.pooka.countdown_br"), ContextCompat.RECEIVER_NOT_EXPORTED);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {
            }
        });
    }

    /**
     * Shows a non-cancelable spinner, then sends the trimmed field values with accountEmail and
     * deviceId, which the register tap must have set. The callback either stores the session and
     * moves on, or answers with a toast or a dialog.
     */
    private void submitLogin() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.getWindow().setGravity(Gravity.CENTER);
        progressDialog.setMessage(null);
        progressDialog.show();
        // The custom layout is set after show(), once the dialog's own content exists.
        progressDialog.setContentView(R.layout.progressbar);
        Call<ApiResponse> call = ApiClient.getRetrofit().create(ApiService.class).
                login("application/json", usernameField.getText().toString().trim(), passwordField.getText().toString().trim(),
                        opcodeField.getText().toString().trim(), accountEmail, deviceId);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                try {
                    // Only a 200 reply is read for its result and error code; a 422 and any other
                    // status get toasts below.
                    if (response.code() == 200) {
                        if (response.body().getResult()) {
                            // A stored username means someone logged in before, so the old session
                            // is deregistered before RegisterActivity opens. The spinner stays up
                            // until resetSession's reply arrives.
                            if (!preferences.getUsername().equals("")) {
                                // Captured before setToken below replaces it, since resetSession
                                // needs the old value.
                                final String token = preferences.getToken();
                                preferences.setUsername(usernameField.getText().toString().trim());
                                preferences.setPassword(passwordField.getText().toString().trim());
                                // This branch stores the OP code from the reply, while the
                                // first-login branch stores the typed one.
                                preferences.setOpcode(response.body().getOpcode());
                                preferences.setToken(response.body().getToken());
                                preferences.setBalanceApi(response.body().getBalanceApi());
                                preferences.setBrandName(response.body().getBrandName());
                                preferences.setSwitchIp(response.body().getSwitchIp());
                                preferences.setPort(response.body().getPort());
                                preferences.setCountryId(response.body().getCountryId());
                                preferences.setTunnelUrl(response.body().getTunnelUrl());
                                resetSession(token);

                            } else {
                                // First login: the reply's values are stored and RegisterActivity
                                // opens at once.
                                progressDialog.dismiss();
                                preferences.setUsername(usernameField.getText().toString().trim());
                                preferences.setPassword(passwordField.getText().toString().trim());
                                preferences.setOpcode(opcodeField.getText().toString().trim());
                                preferences.setToken(response.body().getToken());
                                preferences.setBalanceApi(response.body().getBalanceApi());
                                preferences.setBrandName(response.body().getBrandName());
                                preferences.setSwitchIp(response.body().getSwitchIp());
                                preferences.setPort(response.body().getPort());
                                preferences.setCountryId(response.body().getCountryId());
                                preferences.setTunnelUrl(response.body().getTunnelUrl());
                                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        } else if (response.body().getErrorCode().equals("L1002")) {
                            progressDialog.dismiss();
                            Toast.makeText(LoginActivity.this, "Invalid Credential", Toast.LENGTH_SHORT).show();
                        } else if (response.body().getErrorCode().equals("L1003")) {
                            showErrorDialog(response.body().getErrorMessage());
                        } else if (response.body().getErrorCode().equals("L1001")) {
                            progressDialog.dismiss();
                            Toast.makeText(LoginActivity.this, "Invalid OP Code", Toast.LENGTH_SHORT).show();
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(LoginActivity.this, "  Please try after some time", Toast.LENGTH_SHORT).show();
                        }
                    } else if (response.code() == 422) {
                        progressDialog.dismiss();
                        Toast.makeText(LoginActivity.this, "Data missing", Toast.LENGTH_SHORT).show();
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(LoginActivity.this, "  Please try after some time", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    progressDialog.dismiss();
                    Toast.makeText(LoginActivity.this, "  Please try after some time", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(LoginActivity.this, "  Please try after some time", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Scans every account from AccountManager and keeps the last name that matches the platform
     * e-mail pattern. With three accounts where the first and third match, the third's name is
     * returned. With no match it returns an empty string, which blocks the login tap.
     */
    public String findAccountEmail(Context mContext) {
        String possibleEmail = "";
        Pattern emailPattern = android.util.Patterns.EMAIL_ADDRESS;
        Account[] accounts;
        AccountManager mAccountManager = AccountManager.get(mContext);
        accounts = mAccountManager.getAccounts();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                possibleEmail = account.name;
            }
        }
        return possibleEmail;
    }

    /**
     * Returns an empty string without READ_PHONE_STATE. Otherwise it returns the telephony device
     * id, or Build.SERIAL when that id is null or empty. Any exception gives "not_found", which is
     * non-empty, so the register tap still sends the login with it.
     */
    public static String getDeviceId(Context context) {
        String deviceId;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int phoneState = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
            if (phoneState != PackageManager.PERMISSION_GRANTED)
                return "";
            deviceId = telephonyManager.getDeviceId();
            if (deviceId == null || deviceId.isEmpty()) deviceId = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            deviceId = "not_found";
        }
        return deviceId;
    }

    /**
     * Back or an outside tap can cancel the dialog, which just closes it; yes ends the app through
     * exitApp.
     */
    public void showExitDialog() {
        final View dialogView = LayoutInflater.from(LoginActivity.this).inflate(R.layout.alert_dialog, null);
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(LoginActivity.this).create();
        dialog.setView(dialogView);
        final Button yesButton = (Button) dialogView.findViewById(R.id.b_yes);
        final Button noButton = (Button) dialogView.findViewById(R.id.b_no);
        TextView content = (TextView) dialogView.findViewById(R.id.content);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        content.setText("Do you want to exit?");
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                exitApp();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Not cancelable, so only Yes or Cancel closes it. Yes empties the three fields on screen; the
     * values stored in UserSession are not touched.
     */
    public void showClearFieldsDialog() {
        final View dialogView = LayoutInflater.from(LoginActivity.this).inflate(R.layout.alert_dialog, null);
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(LoginActivity.this).create();
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        final Button yesButton = (Button) dialogView.findViewById(R.id.b_yes);
        final Button noButton = (Button) dialogView.findViewById(R.id.b_no);
        TextView content = (TextView) dialogView.findViewById(R.id.content);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        content.setText("Clear Fields?");
        yesButton.setText("Yes");
        noButton.setText("Cancel");
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usernameField.setText("");
                passwordField.setText("");
                opcodeField.setText("");
                dialog.dismiss();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The No button is hidden and the dialog is not cancelable, so Okay, which ends the app
     * through exitApp, is the only way to close it.
     */
    public void showErrorDialog(String message) {
        final View dialogView = LayoutInflater.from(LoginActivity.this).inflate(R.layout.alert_dialog, null);
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(LoginActivity.this).create();
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        final Button yesButton = (Button) dialogView.findViewById(R.id.b_yes);
        final Button noButton = (Button) dialogView.findViewById(R.id.b_no);
        TextView content = (TextView) dialogView.findViewById(R.id.content);
        noButton.setVisibility(View.GONE);
        yesButton.setText("Okay");
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        content.setText(message);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                exitApp();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}

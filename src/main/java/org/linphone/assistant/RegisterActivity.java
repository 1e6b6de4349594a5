/*
 * Runs the sign-in chain for a stored user session through a series of network calls. onCreate
 * checks connectivity, then validateSession calls deregister; on 200 or 401 it clears the core's
 * proxy and auth settings and runs fetchTunnelConfig, which loads tunnel hosts into CoreSettings.
 * Only then does requestActivationCode call register, start CounterService with the session length
 * and add the SIP account through saveAccountAndLogin. Token, country id, OP code, tunnel URL and
 * credentials all come from UserSession. Most failures show a short toast and stop the chain; the
 * UL1001 and UL1003 error codes show a dialog that restarts the app.
 */
package org.linphone.assistant;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.pookaonline.pooka.R;

import retrofit2.Call;
import retrofit2.Callback;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.Core;
import org.linphone.core.TransportType;
import org.linphone.pooka.ApiClient;
import org.linphone.pooka.ApiResponse;
import org.linphone.pooka.ApiService;
import org.linphone.pooka.CounterService;
import org.linphone.pooka.NetworkChecker;
import org.linphone.pooka.UserSession;
import org.linphone.settings.CoreSettings;

/**
 * The TextWatcher and OnClickListener callbacks at the end are empty bodies kept to satisfy the
 * interfaces.
 */
public class RegisterActivity extends AssistantActivity implements TextWatcher, View.OnClickListener {
    NetworkChecker networkMonitor;
    /**
     * Built from the application context in onCreate and read by fetchTunnelConfig,
     * requestActivationCode and saveAccountAndLogin.
     */
    UserSession accountStore;

    /**
     * First network step: ends any session the server holds for this token, then clears local SIP
     * state and moves on to the tunnel config.
     */
    private void validateSession() {
        // Builds its own UserSession from this activity, separate from the accountStore field,
        // only to read the token.
        final UserSession accountStore = new UserSession(RegisterActivity.this);
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);

        Call<ApiResponse> call = apiService.deregister("application/json", "Bearer " + accountStore.getToken());
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, retrofit2.Response<ApiResponse> response) {
                try {
                    // Both 200 and 401 let the chain continue; any other status ends it with a
                    // toast.
                    if (response.code() == 200 || response.code() == 401) {
                        try {
                            CoreSettings settings = CoreSettings.instance();
                            Core core = LinphoneManager.getCore();
                            if (settings != null) {
                                if (core != null) {
                                    // Drops the default proxy, all auth info and every proxy
                                    // config so no earlier account remains when
                                    // saveAccountAndLogin adds the new one.
                                    core.setDefaultProxyConfig(null);
                                    core.clearAllAuthInfo();
                                    core.clearProxyConfig();
                                }
                                // Runs whenever settings exist, even when the core is null and the
                                // clearing above was skipped.
                                fetchTunnelConfig();

                            }
                        } catch (Exception e) {
                            // An exception here is only printed, so the chain stops without any
                            // message to the user.
                            e.printStackTrace();
                        }

                    } else {
                        Toast.makeText(RegisterActivity.this, "  Please try after some time", Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                    Toast.makeText(RegisterActivity.this, "  Please try after some time", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {

                Toast.makeText(RegisterActivity.this, "  Please try after some time", Toast.LENGTH_SHORT).show();

            }
        });


    }

    /**
     * Stops LinphoneService, sends the user to the home screen, finishes every activity in the
     * task and ends the process, so the next launch starts from scratch.
     */
    private void restartApp() {
        stopService(new Intent(Intent.ACTION_MAIN).setClass(RegisterActivity.this, LinphoneService.class));
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finishAffinity();
        System.exit(0);

    }

    private void requestActivationCode() {

        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);

        // Third step, reached only after the tunnel settings are applied. It sends the token
        // together with the country id and the OP code.
        Call<ApiResponse> call = apiService.register("application/json", "Bearer " + accountStore.getToken(), accountStore.getCountryId(), accountStore.getOpcode());
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, retrofit2.Response<ApiResponse> response) {
                try {
                    if (response.code() == 200) {
                        if (response.body().getResult()) {
                            accountStore.setSessionOutDuration(response.body().getSessionOutDuration());
                            Intent startIntent = new Intent(RegisterActivity.this, CounterService.class);
                            // Treats the duration as minutes and converts it to milliseconds, e.g.
                            // "30" becomes 30 * 60 * 1000 = 1800000; a non-numeric value throws
                            // and ends in the toast below.
                            startIntent.putExtra("start_count", (Integer.parseInt(response.body().getSessionOutDuration()) * 60) * 1000);
                            startService(startIntent);

                            // The domain is the switch IP and port joined by a colon, e.g. port
                            // 5060 gives "<switch ip>:5060", and the account always uses UDP.
                            saveAccountAndLogin(accountStore.getUsername(), accountStore.getSwitchIp() + ":" + accountStore.getPort(), accountStore.getPassword(), TransportType.Udp);
                        } else {
                            // UL1001 shows the error code and UL1003 shows the server's message;
                            // both dialogs restart the app on Okay, and any other code only shows
                            // a toast.
                            if (response.body().getErrorCode().equals("UL1001")) {
                                showErrorDialog(response.body().getErrorCode());
                            } else if (response.body().getErrorCode().equals("UL1003")) {
                                showMessageDialog(response.body().getErrorMessage());
                            } else {
                                Toast.makeText(RegisterActivity.this, "  Please try after some time", Toast.LENGTH_SHORT).show();
                            }

                        }
                    } else {
                        Toast.makeText(RegisterActivity.this, "  Please try after some time", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    Toast.makeText(RegisterActivity.this, "  Please try after some time", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {

                Toast.makeText(RegisterActivity.this, "  Please try after some time", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Non-cancelable dialog with one Okay button that shows the error code and then restarts the
     * app.
     */
    private void showErrorDialog(String errorCode) {
        View dialogView = LayoutInflater.from(RegisterActivity.this).inflate(R.layout.alert_dialog, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(RegisterActivity.this);
        dialogBuilder.setView(dialogView);
        Button b_yes = dialogView.findViewById(R.id.b_yes);
        Button b_no = dialogView.findViewById(R.id.b_no);
        TextView content = dialogView.findViewById(R.id.content);
        final AlertDialog alertDialog = dialogBuilder.create();
        // Transparent window background so only the inflated layout is drawn.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back and outside taps cannot close it, so Okay, which restarts the app, is the only way
        // out.
        alertDialog.setCancelable(false);
        content.setText("Please try after some time\nError Code: " + errorCode);
        b_yes.setText("Okay");
        b_no.setVisibility(View.GONE);


        b_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                restartApp();
            }
        });


        alertDialog.show();
    }

    /**
     * Second step: fetches tunnel settings from the URL in UserSession, applies them to
     * CoreSettings and only then calls requestActivationCode.
     */
    public void fetchTunnelConfig() {
        final String url = accountStore.getTunnelUrl();
        // Creates a new Volley request queue on every call; the error listener only shows a toast.
        Volley.newRequestQueue(RegisterActivity.this).add(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    CoreSettings settings = CoreSettings.instance();
                    Core core = LinphoneManager.getCore();
                    if (core != null) {
                        core.resetLogCollection();
                    }
                    if (settings != null) {
                        settings.setTunnelEnabled(true);
                        if (core != null) {
                            // Switching reachability off and on makes the core handle the network
                            // as lost and regained, now with the tunnel enabled.
                            core.setNetworkReachable(false);
                            core.setNetworkReachable(true);
                        }
                        // Saved before the JSON is read, so the tunnel stays enabled even if
                        // parsing fails below.
                        settings.save();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Expects an object with a "details" object; a missing key or a
                            // non-numeric port throws JSONException and ends in a toast.
                            JSONObject details = jsonObject.getJSONObject("details");

                            // A tunnelid of "3000" sets up one tunnel host and port; any other id
                            // also reads tunnelip2 and tunnelport2 and enables the second tunnel.
                            if (details.getString("tunnelid").equals("3000")) {
                                settings.setSecondTunnelEnabled(false);
                                settings.setTunnelHost1(details.getString("tunnelip1"));
                                settings.setTunnelPort1(details.getInt("tunnelport1"));
                                settings.setTunnelMode("always");
                            } else {
                                settings.setSecondTunnelEnabled(true);
                                settings.setTunnelHost1(details.getString("tunnelip1"));
                                settings.setTunnelPort1(details.getInt("tunnelport1"));
                                settings.setTunnelHost2(details.getString("tunnelip2"));
                                settings.setTunnelPort2(details.getInt("tunnelport2"));
                                settings.setTunnelMode("always");
                            }
                            // Registration is requested only once the tunnel settings are in
                            // place.
                            requestActivationCode();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(RegisterActivity.this, "  Please try after some time", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(RegisterActivity.this, "  Please try after some time", Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                    Toast.makeText(RegisterActivity.this, "  Please try after some time", Toast.LENGTH_SHORT).show();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(RegisterActivity.this, "  Please try after some time", Toast.LENGTH_SHORT).show();
            }
        }));
    }

    /**
     * Asks for confirmation instead of going back: yes restarts the app, no only closes the
     * dialog.
     */
    @Override
    public void onBackPressed() {
        View dialogView = LayoutInflater.from(RegisterActivity.this).inflate(R.layout.alert_dialog, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(RegisterActivity.this);
        dialogBuilder.setView(dialogView);
        Button b_yes = dialogView.findViewById(R.id.b_yes);
        Button b_no = dialogView.findViewById(R.id.b_no);
        TextView content = dialogView.findViewById(R.id.content);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        content.setText("Do you want to exit");

        b_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                RegisterActivity.this.restartApp();
            }
        });
        b_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.assistant);

        Window window = getWindow();
        // Clears translucency and lets the window draw the status bar so it takes the primary
        // color.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_color));


        accountStore = new UserSession(getApplicationContext());
        networkMonitor = new NetworkChecker(this);

        // Offline, a non-cancelable dialog is shown and no network call is made; online,
        // validateSession starts the chain.
        if (!networkMonitor.isConnected()) {
            View dialogView = LayoutInflater.from(RegisterActivity.this).inflate(R.layout.alert_dialog, null);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(RegisterActivity.this);
            dialogBuilder.setView(dialogView);
            Button b_yes = dialogView.findViewById(R.id.b_yes);
            Button b_no = dialogView.findViewById(R.id.b_no);
            TextView content = dialogView.findViewById(R.id.content);
            final AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.setCancelable(false);
            content.setText("No Internet!\nPlease connect to Internet and try again");
            b_yes.setText("Okay");
            b_no.setVisibility(View.GONE);


            b_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    // Goes home, finishes this activity and ends the process without stopping
                    // LinphoneService, unlike restartApp.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    System.exit(0);

                }
            });


            alertDialog.show();
        } else {
            validateSession();

        }


    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    /**
     * Non-cancelable dialog that shows a server message with a single Okay button, which restarts
     * the app.
     */
    public void showMessageDialog(String message) {
        View dialogView = LayoutInflater.from(RegisterActivity.this).inflate(R.layout.alert_dialog, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(RegisterActivity.this);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(false);
        Button b_yes = dialogView.findViewById(R.id.b_yes);
        Button b_no = dialogView.findViewById(R.id.b_no);
        TextView content = dialogView.findViewById(R.id.content);
        // The no button is hidden, so the Okay button is the only visible way to close the dialog.
        b_no.setVisibility(View.GONE);
        b_yes.setText("Okay");
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        content.setText(message);
        b_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                restartApp();

            }
        });
        b_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

            }
        });
        alertDialog.show();
    }

    /**
     * Last step: replaces the inherited accountCreator with a new one from the core, fills it with
     * trimmed values and an empty display name, and hands off to onActivationSuccess from the base
     * activity.
     */
    private void saveAccountAndLogin(String username, String domain, String password, TransportType currentTransport) {

        try {
            // A null core, or a null username, domain or password reaching trim, throws and ends
            // in finishAffinity, which closes every activity in the task.
            accountCreator = LinphoneManager.getCore().createAccountCreator(null);
            accountCreator.setUsername(username.trim());
            accountCreator.setDomain(domain.trim());
            accountCreator.setPassword(password.trim());
            accountCreator.setDisplayName("");
            accountCreator.setTransport(currentTransport);

            onActivationSuccess();
        }catch (Exception e){
            finishAffinity();
        }

    }

    /**
     * Required by TextWatcher; this activity reacts to no text changes.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Required by View.OnClickListener; clicks are handled by the dialog listeners instead.
     */
    @Override
    public void onClick(View v) {

    }
}

/*
 * Walks the app through startup. On start it checks the network, stores any notification image or
 * message from the launch intent, and then either opens the offer screen or moves on to
 * permissions. Once permissions are granted it starts the Linphone service. When the service is
 * ready, directly or through ServiceWaitThread calling onServiceReady, it limits the audio codecs,
 * sets bitrate and gain, turns on log collection, and after one second logs in again with the
 * saved session. The login reply sends the user to registration, back to login, to a fatal dialog
 * that exits the app, or leaves them here with a retry toast.
 */
package org.linphone.activities;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pookaonline.pooka.R;
import com.wang.avi.AVLoadingIndicatorView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.regex.Pattern;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.assistant.RegisterActivity;
import org.linphone.core.Core;
import org.linphone.core.Factory;
import org.linphone.core.LogCollectionState;
import org.linphone.core.PayloadType;
import org.linphone.utils.ServiceWaitThread;
import org.linphone.utils.ServiceWaitThreadListener;
import org.linphone.pooka.ApiClient;
import org.linphone.pooka.ApiResponse;
import org.linphone.pooka.ApiService;
import org.linphone.pooka.AppInitializer;
import org.linphone.pooka.LoginActivity;
import org.linphone.pooka.NetworkChecker;
import org.linphone.pooka.NotificationDatabase;
import org.linphone.pooka.OfferActivity;
import org.linphone.pooka.UserSession;
import org.linphone.settings.CoreSettings;

public class LinphoneLauncherActivity extends Activity implements ServiceWaitThreadListener {
    /**
     * Image address read from the launch intent. An empty value means the offer screen is not
     * opened.
     */
    String imageUrl="";
    AVLoadingIndicatorView loadingIndicator;
    NetworkChecker networkMonitor;
    /**
     * Checks five of the nine permissions that requestPermissions asks for. The SMS and storage
     * permissions are not tested, so a user who refused only those still starts directly.
     */
    private  boolean hasRequiredPermissions(){
        int contact_write = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_CONTACTS);
        int contact_read = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_CONTACTS);
        int record_audio = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.RECORD_AUDIO);
        int phone_state = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_PHONE_STATE);
        int bluetooth_permission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.BLUETOOTH_ADMIN);
        return contact_write == PackageManager.PERMISSION_GRANTED
                && contact_read == PackageManager.PERMISSION_GRANTED
                && record_audio == PackageManager.PERMISSION_GRANTED
                && phone_state == PackageManager.PERMISSION_GRANTED
                && bluetooth_permission==PackageManager.PERMISSION_GRANTED;
    }
    /**
     * If the service is already ready, the next step runs at once. Otherwise the service is
     * started and a ServiceWaitThread gets this activity as its listener, so onServiceReady is
     * called later.
     */
    private void startCoreService() {
        if (LinphoneService.isReady()) {
            onServiceReady();
        } else {
            startService(new Intent().setClass(this, LinphoneService.class));
            new ServiceWaitThread(this).start();
        }
    }
    /**
     * Sends the saved username, password and opcode, plus the device's account email and device
     * id, to the login API. It then acts on the reply asynchronously.
     */
    private void checkAccountStatus() {
        UserSession session=new UserSession(LinphoneLauncherActivity.this);
        String deviceId = getDeviceId(LinphoneLauncherActivity.this);
        String accountEmail = getAccountEmail(LinphoneLauncherActivity.this);
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        apiService.login("application/json", session.getUsername(),session.getPassword(),session.getOpcode(),accountEmail,deviceId).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {

                try {
                    if (response.code() == 200)
                    {
                        // A successful result replaces the session's token and server details with
                        // the values from the reply. It then opens RegisterActivity and finishes
                        // this screen, so back does not return here.
                        if (response.body().getResult())
                        {
                            session.setToken(response.body().getToken());
                            session.setBalanceApi(response.body().getBalanceApi());
                            session.setBrandName(response.body().getBrandName());
                            session.setSwitchIp(response.body().getSwitchIp());
                            session.setPort(response.body().getPort());
                            session.setOpcode(response.body().getOpcode());
                            session.setCountryId(response.body().getCountryId());
                            session.setTunnelUrl(response.body().getTunnelUrl());
                            Intent registerIntent = new Intent(LinphoneLauncherActivity.this, RegisterActivity.class);
                            startActivity(registerIntent);
                            finish();
                        }
                        else
                        {

                            // Codes L1002 and L1001 both wipe the saved session and send the user
                            // to LoginActivity. L1003 shows the server's message in a dialog whose
                            // only button exits the app. Any other code leaves the user here with
                            // a toast.
                            if (response.body().getErrorCode().equals("L1002")) {
                                clearUserSession();
                                Intent newLoginIntent = new Intent(LinphoneLauncherActivity.this, LoginActivity.class);
                                startActivity(newLoginIntent);
                                finish();

                            } else  if (response.body().getErrorCode().equals("L1003"))
                            {
                                // If the dialog cannot be shown, the user gets the retry toast
                                // instead.
                                try
                                {
                                    showFatalErrorDialog(response.body().getErrorMessage());
                                }
                                catch (Exception ex)
                                {
                                    Toast.makeText(LinphoneLauncherActivity.this, "  Please try after some time", Toast.LENGTH_SHORT).show();
                                }
                            }
                            else if (response.body().getErrorCode().equals("L1001"))
                            {
                                clearUserSession();
                                Intent newLoginIntent = new Intent(LinphoneLauncherActivity.this, LoginActivity.class);
                                startActivity(newLoginIntent);
                                finish();
                            }
                            else
                            {
                                Toast.makeText(LinphoneLauncherActivity.this, "  Please try after some time", Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                    else
                    {
                        // Any HTTP status other than 200 gets the same retry toast.
                        Toast.makeText(LinphoneLauncherActivity.this, "  Please try after some time", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception ex)
                {
                    // Also covers a missing body or error code, where the calls above would throw
                    // a NullPointerException, and falls back to the toast.
                    Toast.makeText(LinphoneLauncherActivity.this, " Please try after some time", Toast.LENGTH_SHORT).show();

                }




            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // Network or parsing failures end in the same toast, and no retry is scheduled.
                Toast.makeText(LinphoneLauncherActivity.this, "  Please try after some time", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Stops the service and brings up the home screen. It then finishes every activity sharing
     * this affinity and ends the process with System.exit, so nothing after this call runs.
     */
    private void exitApp() {
        stopService(new Intent(Intent.ACTION_MAIN)
                .setClass(LinphoneLauncherActivity.this, LinphoneService.class));
         Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
        finishAffinity();
        System.exit(0);
    }

    /**
     * Asks for nine permissions under request code 1. The order of this array fixes the indices
     * read back in onRequestPermissionsResult, so reordering it means changing those indices too.
     */
    private void requestPermissions() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.RECEIVE_SMS,Manifest.permission.READ_SMS,Manifest.permission.SEND_SMS,
                        Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.BLUETOOTH_ADMIN},
                1);
    }

    /**
     * Created in startWithPermissionCheck and used by onServiceReady to delay the login check. It
     * stays null until that method has run.
     */
    private Handler handler;
    public void startWithPermissionCheck() {
        handler = new Handler();
        // Runtime permissions exist only from Android M on. Older versions go straight to starting
        // the service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (!hasRequiredPermissions())
            {
              requestPermissions();
            }
            else {
                startCoreService();
            }
        }
        else
        {
            startCoreService();
        }
    }

    /**
     * Uses one bitrate, 20, both as the codec limit in CoreSettings and as the normal bitrate of
     * every variable-bitrate audio payload. It also turns adaptive rate control off and sets
     * playback gain to 0.5. The core is read without a null check; onServiceReady calls this
     * inside a try block, where a failure is printed and startup goes on.
     */
    public void configureCodecs()

    {
         CoreSettings settings = CoreSettings.instance();
         int bitrate = 20;
         settings.setCodecBitrateLimit(bitrate);
         settings.enableAdaptiveRateControl(false);
         settings.setPlaybackGain(0.5f);
        PayloadType[] payloadTypes = LinphoneManager.getCore().getAudioPayloadTypes();
        for (PayloadType payloadType : payloadTypes)
        {
            if (payloadType.isVbr())
            {
                payloadType.setNormalBitrate(bitrate);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.orientation_portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // When the full-screen splash image flag is set, no layout is set here.
        if (!getResources().getBoolean(R.bool.use_full_screen_image_splashscreen)) {
            setContentView(R.layout.launch_screen);
        }
        // onStart reads the network checker, so it must be created before then.
        networkMonitor = new NetworkChecker(this);
        new AppInitializer(this);
        loadingIndicator=(AVLoadingIndicatorView) findViewById(R.id.progressView);
        loadingIndicator.show();

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, as after an interrupted request, is ignored and nothing starts. Only
        // the five permissions checked by hasRequiredPermissions decide the outcome; the SMS and
        // storage results are not read.
        if (requestCode == 1 && grantResults.length > 0) {
            // Indices follow the order of the permissions asked for in requestPermissions()
            boolean writeContacts = grantResults[3] == PackageManager.PERMISSION_GRANTED;
            boolean readContacts= grantResults[4]==PackageManager.PERMISSION_GRANTED;
            boolean recordAudio = grantResults[5] == PackageManager.PERMISSION_GRANTED;
            boolean readPhoneState =grantResults[7] == PackageManager.PERMISSION_GRANTED;
            boolean bluetooth =  grantResults[8] == PackageManager.PERMISSION_GRANTED;
            // All five granted starts the service. For example, if contacts and audio are granted
            // but phone state is refused, readPhoneState is false and the dialog path below runs.
            if (writeContacts && recordAudio && readPhoneState&& readContacts&&bluetooth) {
                startCoreService();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // A rationale check is made only for these three permissions. If none of them
                    // returns true, the permissions were refused for good, and the dialog opens
                    // the app's system settings where they can still be allowed.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS)
                            || shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)
                            || shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                        // Pressing OK asks for the whole set of permissions again.
                        showPermissionDialog("You need to allow access to all the permissions", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions();
                                }
                            }
                        });
                    } else {
                        // Here OK opens the system details page for this package instead.
                        showPermissionDialog("You need to allow access to all the permissions", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", getPackageName(), null)));
                            }
                        });
                    }
                }
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Without a connection, a dialog with a single Okay button appears; it cannot be closed
        // any other way, and Okay sends the user home and ends the process. With a connection,
        // startup continues with the intent extras. onStart runs on every return to the
        // foreground, so these checks repeat each time.
        if (!networkMonitor.isConnected()){
            LayoutInflater factory = LayoutInflater.from(LinphoneLauncherActivity.this);
            final View view = factory.inflate(R.layout.alert_dialog, null);
            final AlertDialog dialog = new AlertDialog.Builder(LinphoneLauncherActivity.this).create();
            dialog.setView(view);
            final Button okButton = (Button) view.findViewById(R.id.b_yes);
            final Button cancelButton = (Button) view.findViewById(R.id.b_no);
            TextView content = (TextView) view.findViewById(R.id.content);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setCancelable(false);
            content.setText("No Internet!\nPlease connect to Internet and try again");
            okButton.setText("Okay");
            // The shared alert layout has two buttons. The second is hidden, so only one choice is
            // offered.
            cancelButton.setVisibility(View.GONE);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                    homeIntent.addCategory(Intent.CATEGORY_HOME);
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(homeIntent);
                    finish();
                    System.exit(0);

                }
            });
            dialog.show();

        }
        else
        {

            handleIntentExtras();
        }

    }
        /**
         * Builds a plain dialog with one OK button that runs the given listener.
         */
        private void showPermissionDialog(String message, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(LinphoneLauncherActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", onClickListener)

                .create()
                .show();
    }
    /**
     * Returns an empty string when READ_PHONE_STATE is not granted. Otherwise it returns the
     * telephony device id if it is non-empty, Build.SERIAL if it is not, and "not_found" if
     * anything throws.
     */
    public static   String getDeviceId(Context context) {

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }

            String deviceId = telephonyManager.getDeviceId();
            if (deviceId != null && !deviceId.isEmpty()) {
                return deviceId;
            } else {
                return Build.SERIAL;
            }
        }
        catch (Exception ex)

        {
            ex.printStackTrace();
            return "not_found";
        }
    }
    /**
     * Marks the user as logged out and empties the stored credentials, token and server details.
     * Port, country id and tunnel URL keep their values.
     */
    public void clearUserSession() {
        UserSession session = new UserSession(getApplicationContext());


        session.setLoggedIn(false);

        session.setUsername("");

         session.setPassword("");
         session.setOpcode("");
         session.setToken("");
         session.setBalanceApi("");
         session.setBrandName("");
         session.setSwitchIp("");
         session.setDisplayName("");

    }


    /**
     * Runs once the Linphone service is up. Codec setup failures are printed and skipped, so log
     * collection and the login check still happen.
     */
    @Override
    public void onServiceReady() {
        try {

            enableOnlyCodecs("g729","PCMU","PCMA");
          configureCodecs();


        } catch (Exception ex)
        {
            ex.printStackTrace();

        }
        // Switches on log collection and debug output, with the app name as the log tag.
        Factory.instance().enableLogCollection(LogCollectionState.Enabled);
        Factory.instance().setDebugMode(true, getString(R.string.app_name));


        // After a one-second delay, a saved username triggers the login check. An empty username
        // goes straight to LoginActivity and finishes this screen. This relies on handler having
        // been set by startWithPermissionCheck.
        handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    UserSession session=new UserSession(LinphoneLauncherActivity.this);
                                    if (!session.getUsername().equals("")) {
                                        checkAccountStatus();
                                    } else {
                                        Intent newLoginIntent = new Intent(LinphoneLauncherActivity.this, LoginActivity.class);
                                        startActivity(newLoginIntent);
                                        finish();
                                    }

                                }
                            },1000
        );

    }


    /**
     * Saves the notification when either the image or the message is non-empty. If the intent has
     * no extras, getExtras returns null and the lookup throws; the error is printed and imageUrl
     * keeps its earlier value.
     */
    public void handleIntentExtras()
    {
        try {
            Bundle extras = getIntent().getExtras();
            imageUrl= extras.getString("image", "");
            String message= extras.getString("message", "");
            NotificationDatabase db=new NotificationDatabase(this);
            if (!imageUrl.equals("")||!message.equals(""))
            {
                db.saveNotification(imageUrl,message);
            }

        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // A non-empty image opens OfferActivity with that image under the key "img" and finishes
        // this screen, skipping the permission and service steps. Otherwise startup continues with
        // the permission check.
        if (!imageUrl.equals(""))
        {
            Intent offerIntent = new Intent(LinphoneLauncherActivity.this, OfferActivity.class);
            offerIntent.putExtra("img",imageUrl);
            startActivity(offerIntent);
            finish();
        }
        else
        {
            startWithPermissionCheck();
        }

    }
    /**
     * Enables each audio payload whose MIME type matches one of the three names, ignoring case,
     * and disables every other payload. For example, with "g729", "PCMU" and "PCMA", a "pcmu"
     * payload stays on and an "opus" payload is turned off. A failure on one payload is swallowed
     * so the loop goes on; with no core, nothing changes.
     */
    private void enableOnlyCodecs( String name1, String name2,String name3)
    {
        Core core = LinphoneManager.getCore();
        if (core != null) {
            for (PayloadType codec : core.getAudioPayloadTypes()) {
                Log.e("codecnames",codec.getMimeType());
                try
                {

                    if (codec.getMimeType().equalsIgnoreCase(name1)||codec.getMimeType().equalsIgnoreCase(name2)
                    ||codec.getMimeType().equalsIgnoreCase(name3))
                       codec.enable(true);
                     else
                        codec.enable(false);




                } catch (Exception e)
                {

                }



            }

        }

    }
    /**
     * Scans every account on the device and keeps the last name that matches the email pattern.
     * With two matching names, the second one is returned; with none, the result is an empty
     * string.
     */
    public String getAccountEmail(Context context)
    {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccounts();
        String possibleEmail="";
        for (Account account : accounts)
        {
            if (emailPattern.matcher(account.name).matches())
            {
                possibleEmail = account.name;
            }
        }
        return possibleEmail;
    }


    /**
     * Shows a dialog with the given message that cannot be cancelled. The cancel button is hidden,
     * so only Okay can be pressed; it dismisses the dialog and exits the app through exitApp.
     */
    public  void showFatalErrorDialog(String message)
    {

        LayoutInflater factory = LayoutInflater.from(LinphoneLauncherActivity.this);
        final View view = factory.inflate(R.layout.alert_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(LinphoneLauncherActivity.this).create();
        dialog.setView(view);
        dialog.setCancelable(false);
        final Button okButton = (Button) view.findViewById(R.id.b_yes);
        final Button cancelButton = (Button) view.findViewById(R.id.b_no);
        TextView content = (TextView) view.findViewById(R.id.content);
        cancelButton.setVisibility(View.GONE);
        okButton.setText("Okay");
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        content.setText(message);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
               exitApp();

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }
}

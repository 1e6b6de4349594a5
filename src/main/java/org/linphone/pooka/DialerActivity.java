/*
 * Runs a dialer screen whose keypad labels insert characters at the cursor of an address field
 * that the call and erase buttons also read. On each resume it shows a one-time summary dialog for
 * the latest call log when a shared-preference flag is "1". It then starts a registration poll,
 * refills the field from the intent's "number" extra, and sends the user to an outgoing or in-call
 * screen if the core holds a call, or else sends a deregister request. The balance is fetched over
 * Retrofit and shown cut to two decimals. A receiver for countdown broadcasts asks the server to
 * extend the session, then restarts CounterService with a new length in milliseconds.
 */
package org.linphone.pooka;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pookaonline.pooka.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.activities.HomeActivity;
import org.linphone.call.CallActivity;
import org.linphone.call.CallOutgoingActivity;
import org.linphone.contacts.ContactsManager;
import org.linphone.contacts.LinphoneContact;
import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.Call.State;
import org.linphone.core.CallLog;
import org.linphone.core.RegistrationState;
import org.linphone.utils.LinphoneUtils;
import org.linphone.views.AddressText;
import org.linphone.views.CallButton;
import org.linphone.views.EraseButton;

import retrofit2.Callback;
import retrofit2.Response;

public class DialerActivity extends AppCompatActivity {

    TextView balanceText;
    TextView liveStatusText;
    ImageView backButton;
    ImageView statusIcon;
    TextView brandText;

    TextView alertBalanceText;
    /**
     * When true, onResume empties the address field; when false, one resume skips the clearing and
     * sets it back to true.
     */
    private boolean clearOnResume = true;
    /**
     * When true, the next onResume skips routing to a call screen; onResume always resets it to
     * false at its end.
     */
    private boolean suppressCallCheck = false;
    UserSession session;

    /**
     * Registered for the "org.pooka.countdown_br" action; every matching broadcast triggers a
     * session-extension request.
     */
    private BroadcastReceiver countdownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startCountdown();
        }
    };

    /**
     * Sets year, month, day, hour and minute to zero and puts the whole count into the seconds
     * field, so the lenient Calendar carries the overflow into minutes and hours: 3725 gives
     * 01:02:05. Because HH wraps at 24 hours, 90000 seconds prints as 01:00:00.
     */
    @SuppressLint("SimpleDateFormat")
    private String formatSeconds(int seconds){
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        cal.set(0,0,0,0,0,seconds);
        return sdf.format(cal.getTime());
    }

    private void startCountdown(){
        UserSession userSession = new UserSession(DialerActivity.this);
        ApiService api = ApiClient.getRetrofit().create(ApiService.class);
        // The request carries the bearer token and the country id; the service is restarted only
        // when the reply is HTTP 200 and the body's result is true.
        retrofit2.Call<ApiResponse> call = api.extendSession("application/json",
                "Bearer "+userSession.getToken(), userSession.getCountryId());
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(retrofit2.Call<ApiResponse> call, Response<ApiResponse> response) {
                try {
                    if (response.code() == 200 && response.body().getResult()){
                        // Stopping the service and dropping the receiver first keeps one counter
                        // and one registration alive. unregisterReceiver throws when the receiver
                        // is not registered, so that case is ignored.
                        try{
                            stopService(new Intent(DialerActivity.this,CounterService.class));
                            unregisterReceiver(countdownReceiver);
                        } catch(Exception e){
                        }
                        Intent intent = new Intent(DialerActivity.this,CounterService.class);
                        // The session-out duration is read as minutes and turned into
                        // milliseconds, so "5" gives 300000. Text that is not a number throws
                        // NumberFormatException, which the outer catch logs.
                        intent.putExtra("start_count",Integer.parseInt(
                                userSession.getSessionOutDuration())*60*1000);
                        startService(intent);

                        // A screen closed before the reply came keeps no receiver.
                        if (!isDestroyed()) registerReceiver(countdownReceiver, new IntentFilter("org.pooka.countdown_br"));
                    }
                } catch (Exception e){
                    // A null body on a non-2xx reply also ends up here, through a
                    // NullPointerException.
                    Log.e("error",e.getMessage());
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ApiResponse> call, Throwable t) {
                // Network failures are only logged; the countdown is not restarted and the request
                // is not retried.
                Log.e("error2",t.getMessage());
            }
        });
    }

    TextView digit1Label;
    TextView digit2Label;
    TextView digit3Label;
    TextView digit4Label;
    TextView digit5Label;
    TextView digit6Label;
    TextView digit7Label;
    TextView digit8Label;
    TextView digit9Label;
    TextView digit00Label;
    TextView digitStarLabel;
    TextView digitHashLabel;

    private CallButton callButton;
    private AddressText addressField;

    private void refreshBalance(){
        UserSession userSession = new UserSession(getApplicationContext());
        Log.e("username",userSession.getUsername());
        ApiService api = ApiClient.getRetrofit().create(ApiService.class);
        // The URL is the balance endpoint with the username appended, and the reply body is
        // treated as plain text.
        retrofit2.Call<String> call = api.getData(userSession.getBalanceApi()+userSession.getUsername());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, Response<String> response) {
                Log.e("balance1",String.valueOf(response.body()));
                try {
                    // A reply containing "-" leaves both balance views as they were.
                    if(response.body().contains("-")){
                    } else{
                        // When more than two characters follow the dot, the value is cut, not
                        // rounded, to two decimals: "12.3456" shows as "$ 12.34".
                        if(response.body().contains(".") && response.body().substring(
                                response.body().indexOf(".") + 1).length() > 2){
                            balanceText.setText("$ "+ response.body().substring(0,
                                    response.body().indexOf("."))+"."+response.body().substring(
                                            response.body().indexOf(".") + 1).substring(0, 2));
                            // alertBalanceText stays null until showCallTimeAlert assigns it, so a
                            // failure here is swallowed and the main balance is still updated.
                            try{
                                alertBalanceText.setText( "$ "+ response.body().substring(0,
                                        response.body().indexOf("."))+"."+response.body().substring(
                                        response.body().indexOf(".") + 1).substring(0, 2));
                            } catch(Exception e){
                            }

                        } else {
                            // Values with two or fewer decimals, or none, are shown as received:
                            // "12.3" shows as "$ 12.3".
                            balanceText.setText("$ "+response.body());
                            try{
                                alertBalanceText.setText( "$ "+response.body());
                            } catch(Exception e){
                            }

                        }
                    }

                } catch (Exception e){
                    // A null body, returned by Retrofit for non-2xx replies, throws here and is
                    // logged.
                    Log.e("balance2",e.getMessage());
                }
            }

            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {
                Log.e("balance3",t.getMessage());
            }
        });
    }

    private void updateRegistrationStatus(){
        try{
            // The icon changes only when registration is Ok, and the other branch sets only the
            // text. A missing core or proxy config throws, and the views are then left unchanged.
            if(LinphoneManager.getCore().getDefaultProxyConfig().getState() == RegistrationState.Ok){
                statusIcon.setImageResource(R.drawable.bulb_registered);
                liveStatusText.setText("Live");
            } else {
                liveStatusText.setText("Not Live");
            }
        } catch(Exception e){
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key opens HomeActivity instead of finishing this
        // screen.
        startActivity(new Intent(this,HomeActivity.class));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.copy:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copy takes the whole field text, whatever part is selected.
                clipboard.setText(addressField.getText().toString());
                return true;

            case R.id.paste:
                ClipboardManager clipboard1 = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Paste appends the trimmed clipboard text at the end, ignoring the cursor, and
                // then moves the cursor to the end.
                addressField.append(clipboard1.getText().toString().trim());
                addressField.setSelection(addressField.getText().toString().trim().length());
                return true;
            default:
                return super.onContextItemSelected(item);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialer);

        new AppInitializer(getApplicationContext());
        session = new UserSession(getApplicationContext());

        // Registered at creation as well; startCountdown unregisters before it registers again, so
        // the receiver is not registered twice.
        registerReceiver(countdownReceiver, new IntentFilter("org.pooka.countdown_br"));
        addressField = (AddressText) findViewById(R.id.address);
        digit1Label = (TextView) findViewById(R.id.Digit1);
        digit00Label = (TextView) findViewById(R.id.Digit00);
        digit2Label = (TextView) findViewById(R.id.Digit2);
        digit3Label = (TextView) findViewById(R.id.Digit3);
        digit4Label = (TextView) findViewById(R.id.Digit4);
        digit5Label = (TextView) findViewById(R.id.Digit5);
        digit6Label = (TextView) findViewById(R.id.Digit6);
        digit7Label = (TextView) findViewById(R.id.Digit7);
        digit8Label = (TextView) findViewById(R.id.Digit8);
        digit9Label = (TextView) findViewById(R.id.Digit9);
        digitHashLabel = (TextView) findViewById(R.id.DigitHash);
        digitStarLabel = (TextView) findViewById(R.id.DigitStar);
        balanceText = (TextView) findViewById(R.id.balance);
        statusIcon = (ImageView) findViewById(R.id.status);
        liveStatusText = (TextView) findViewById(R.id.live_notlive);
        backButton = (ImageView) findViewById(R.id.back);
        brandText  = (TextView) findViewById(R.id.brand);

        // Initial status and balance; the balance fills in later, when the asynchronous reply
        // arrives.
        updateRegistrationStatus();
        refreshBalance();

        brandText.setText(session.getBrandName());

        EraseButton eraseButton = (EraseButton) findViewById(R.id.erase);
        eraseButton.setAddressWidget(addressField);

        callButton = (CallButton) findViewById(R.id.call);
        callButton.setAddressWidget(addressField);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Returning true consumes the long press, so the click listener does not also fire and the
        // result is "+" rather than "+0".
        digit00Label.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                appendDigit("+");
                return true;
            }
        });

        digit00Label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("0");
            }
        });

        digit1Label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("1");
            }
        });

        digit2Label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("2");
            }
        });

        digit3Label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("3");
            }
        });

        digit4Label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("4");
            }
        });

        digit5Label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("5");
            }
        });

        digit6Label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("6");
            }
        });

        digit7Label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("7");
            }
        });

        digit8Label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("8");
            }
        });

        digit9Label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("9");
            }
        });

        digitStarLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("*");
            }
        });

        digitHashLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendDigit("#");
            }
        });

        // Input comes only from the keypad. The touch listener passes the event to the view so the
        // cursor still moves, then hides the soft keyboard and returns true.
        addressField.setRawInputType(InputType.TYPE_CLASS_TEXT);
        addressField.setTextIsSelectable(true);
        addressField.setCursorVisible(true);
        addressField.requestFocus();
        addressField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.onTouchEvent(event);
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
        });

        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes"); //Get cursor resource id field
            f.setAccessible(true);
        } catch (Exception ignored) {
        }

        // The field's context menu holds the copy and paste items handled in
        // onContextItemSelected.
        registerForContextMenu(addressField);
        addressField.setFocusable(true);

        addressField.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long press opens that menu directly and returns true, so the default long-press
                // handling does not run.
                openContextMenu(addressField);
                return true;
            }
        });

        addressField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // getCurrentFocus can be null, which makes the call throw; the exception is
                    // caught and printed.
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) { e.printStackTrace(); }
            }
        });

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        // Inflates R.menu.cmenu, whose copy and paste ids are handled in onContextItemSelected.
        inflater.inflate(R.menu.cmenu, menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            // The receiver may already be unregistered, since startCountdown drops it before
            // re-registering, so the exception is ignored.
            unregisterReceiver(countdownReceiver);
        } catch(Exception e){
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Resets the marker so that the next onResume's call routing is not skipped because of an
        // earlier value of 1.
        getIntent().putExtra("PreviousActivity",0);
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences alertpref = getSharedPreferences("alertpref", Context.MODE_PRIVATE);
        String alertflag = alertpref.getString("flag","0");
        // The flag is set to "0" only after the dialog is built, so a failed attempt is tried
        // again on the next resume.
        if (alertflag.equals("1")){
            showCallTimeAlert();
        }

        // Starts a poll chain; every resume starts another one.
        new RegistrationPollTask().execute();

        Log.e("statuschanged", "1");
        if (clearOnResume) {
            addressField.setText("");
        } else {
            clearOnResume = true;
        }

        try {
            // The intent's "number" extra replaces the field text. With no extras, getExtras() is
            // null, the exception is swallowed, and the field keeps its earlier value.
            addressField.setText(getIntent().getExtras().getString("number", ""));
            addressField.setSelection(
                    getIntent().getExtras().getString("number", "").length());
        } catch(Exception e){
        }

        try{
            InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e){e.printStackTrace();}

        try {

            // Starts the Linphone service if it is not ready, before the core is queried for
            // calls.
            if (!LinphoneService.isReady()) {
                getApplicationContext().startService(
                        new Intent(Intent.ACTION_MAIN)
                                .setClass(getApplicationContext(), LinphoneService.class));
            }


            // Only the first call is checked. OutgoingInit, OutgoingRinging and OutgoingProgress
            // open CallOutgoingActivity, StreamsRunning opens CallActivity, and any other state
            // goes through openOutgoingCall. With no calls a deregister request is sent.
            if (getIntent().getIntExtra("PreviousActivity", 0) != 1 && !suppressCallCheck) {
                if (LinphoneManager.getCore().getCalls().length > 0) {
                    Call call = LinphoneManager.getCore().getCalls()[0];
                    State callState = call.getState();
                    if (callState == State.OutgoingProgress) {
                        startActivity(
                                new Intent(getApplicationContext(), CallOutgoingActivity.class));
                    } else if (callState == State.OutgoingInit || callState == State.OutgoingRinging) {
                        startActivity(
                                new Intent(getApplicationContext(), CallOutgoingActivity.class));
                    } else if (callState == State.StreamsRunning) {
                        startActivity(new Intent(getApplicationContext(), CallActivity.class));
                    } else {
                        openOutgoingCall(call);
                    }

                } else {
                    deregisterCall();
                }

            }

        } catch(Exception e){
        }
        // Cleared even when an exception cut the routing short, so the suppression lasts for only
        // one resume.
        suppressCallCheck = false;
    }

    /**
     * Sends the bearer token to the deregister endpoint; the reply code does not change any state,
     * and errors are only logged.
     */
    public void deregisterCall(){
        UserSession userSession = new UserSession(this);
        ApiService api = ApiClient.getRetrofit().create(ApiService.class);
        retrofit2.Call<ApiResponse> call = api.deregisterCall("application/json",
                "Bearer "+userSession.getToken());
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(retrofit2.Call<ApiResponse> call, Response<ApiResponse> response) {
                try {
                    if (response.code() == 200){

                    } else {


                    }
                } catch (Exception e){
                    Log.e("erroro",e.getMessage());
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ApiResponse> call, Throwable t) {
                Log.e("error2",t.getMessage());
            }
        });
    }

    public void showCallTimeAlert(){
        try{
            // Entry 0 of the core's call logs is the call summarised. An empty list throws, no
            // dialog appears, and the flag stays "1".
            List<CallLog> logs = Arrays.asList(LinphoneManager.getCore().getCallLogs());
            CallLog log = logs.get(0);
            String secondsString = formatSeconds(log.getDuration());

            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogView = inflater.inflate(R.layout.call_time_alert, null);
            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setView(dialogView);
            dialog.setCancelable(false);
            TextView timeText = dialogView.findViewById(R.id.time);
            TextView phNumber = dialogView.findViewById(R.id.ph_number);
            // Points alertBalanceText at the dialog's balance view, so the refreshBalance call
            // below fills it in too.
            alertBalanceText = dialogView.findViewById(R.id.balance);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // This later call overrides setCancelable(false), so the dialog can be dismissed with
            // back as well as with the button.
            dialog.setCancelable(true);

            timeText.setText(secondsString);

            Address address = null;
            // Incoming calls show the caller; any other direction shows the callee.
            if (log.getDir() == Call.Dir.Incoming) {
                address = log.getFromAddress();
            } else {
                address = log.getToAddress();
            }
            LinphoneContact contact = ContactsManager.getInstance().findContactFromAddress(address);

            String sipUri = address == null ? "" : address.asString();
            String displayName = contact == null ? null : contact.getFullName();

            // The contact's full name is preferred, and the username from the SIP URI is the
            // fallback; a null address gives an empty URI.
            if (displayName == null) {
                phNumber.setText(LinphoneUtils.getDisplayableUsernameFromAddress(sipUri));
            } else {
                phNumber.setText(displayName);
            }

            Button okButton = dialogView.findViewById(R.id.b_yes);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();

            refreshBalance();

            SharedPreferences alertpref = getSharedPreferences("alertpref", Context.MODE_PRIVATE);
            SharedPreferences.Editor alertprefEdit = alertpref.edit();
            // Clearing the flag makes the summary appear once per flagged call.
            alertprefEdit.putString("flag","0");
            alertprefEdit.apply();

            // The formatted duration is passed with a trailing space.
            new CallHistoryDatabase(this).updateDuration(secondsString+" ");
        }catch(Exception e){
        }
    }

    /**
     * Inserts at the selection start, or at the end when that is -1. With "123" and the cursor
     * after "1", inserting "9" gives "1923".
     */
    public void appendDigit(String digit){
        int cursorPosition = addressField.getSelectionStart();

        if (cursorPosition == -1) {
            cursorPosition = addressField.length();
        }
        if (cursorPosition >= 0) {
            addressField.getEditableText().insert(cursorPosition, digit);
        }
    }

    /**
     * Starts CallOutgoingActivity with request code 1.
     */
    public void openOutgoingCall(Call call){
        this.startActivityForResult(
                new Intent(getApplicationContext(), CallOutgoingActivity.class), 1);
    }

    /**
     * doInBackground does nothing, so each task just hops back to the main thread. onPostExecute
     * starts a new task while the default proxy is not registered and updates the status views
     * once it is. An exception, such as a missing proxy config, ends the chain.
     */
    class RegistrationPollTask extends AsyncTask<Void,Void,Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.e("async","1");
            try{
                if(LinphoneManager.getCore().getDefaultProxyConfig().getState() != RegistrationState.Ok){
                    new RegistrationPollTask().execute();
                } else {
                    updateRegistrationStatus();
                }

            } catch(Exception e){
            }
        }
    }
}

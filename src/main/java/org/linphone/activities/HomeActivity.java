/*
 * Wires each button of the home layout to start its screen, and listens for a close broadcast that
 * ends the whole app. The receiver is registered in onCreate and unregistered in onDestroy, so it
 * lives as long as this activity. On that broadcast, exitApp stops LinphoneService, which destroys
 * the core, then sends the user to the launcher, finishes every activity of the task and exits the
 * process.
 */
package org.linphone.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pookaonline.pooka.R;

import org.linphone.LinphoneService;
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

/**
 * Main screen: a button per screen. When CounterService says the session is over, the app
 * closes.
 */
public class HomeActivity extends GenericActivity {
    /**
     * Any broadcast of the filtered action closes the app; the intent's contents are ignored.
     */
    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            exitApp();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        open(R.id.dialer, new Intent(this, DialerActivity.class));
        open(R.id.contacts, new Intent(this, ContactActivity.class));
        open(R.id.history, new Intent(this, HistoryActivity.class));
        open(R.id.notifications, new Intent(this, NotificationActivity.class));
        open(R.id.recharge, new Intent(this, RechargeActivity.class));
        open(R.id.rate, new Intent(this, RateActivity.class));
        open(R.id.transfer, new Intent(this, TransferActivity.class));
        open(R.id.change_pin, new Intent(this, ChangePinActivity.class));
        open(R.id.otp, new Intent(this, OTPVerification.class));
        open(R.id.test, new Intent(this, TestActivity.class));
        // Only this screen's intent carries the extra "recharge", set to the string "true".
        open(R.id.login, new Intent(this, LoginActivity.class).putExtra("recharge", "true"));
        // Not exported, so broadcasts of this action from other apps do not reach the receiver.
        ContextCompat.registerReceiver(this, closeReceiver,
                new IntentFilter("org.pooka.countdown_br_close_app"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeReceiver);
    }

    /**
     * The same Intent object is reused on every click of the button, so its extras stay as built
     * in onCreate.
     */
    private void open(int buttonId, final Intent screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(screen);
            }
        });
    }

    /** As the other screens exit: the core service stops, the home screen shows, the process ends. */
    private void exitApp() {
        // Stopping the service runs its onDestroy, which stops the core before the process ends.
        stopService(new Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService.class));
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
        finishAffinity();
        System.exit(0);
    }
}

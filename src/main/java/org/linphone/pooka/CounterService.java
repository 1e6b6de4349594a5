/*
 * Runs two countdowns from a single start_count length in milliseconds. The first ends two minutes
 * early and broadcasts the action that makes ContactActivity renew the session; the second runs
 * the full length and broadcasts a close-app action. Each tick writes the remaining milliseconds
 * into the reused broadcast intent, so the final broadcast carries the latest tick's value.
 * Stopping the service cancels both timers, which is how a renewal drops the old countdown before
 * starting a new one.
 */
package org.linphone.pooka;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

public class CounterService extends Service {

    Intent countdownIntent = new Intent("org.pooka.countdown_br");
    Intent closeAppIntent = new Intent("org.pooka.countdown_br_close_app");
    CountDownTimer countdownTimer=null;
    CountDownTimer closeAppTimer=null;
    int startMillis=0;
    int endMillis=0;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart brings no intent and so no length to count: the service stops.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        try {
            startMillis = intent.getIntExtra("start_count", 0);
            // For a start_count of 900000 this timer runs 780000 ms. A missing extra reads as 0
            // and gives a negative length.
            countdownTimer = new CountDownTimer(startMillis - 120000, 1000) { // 120000 - 2 min
                public void onTick(long millisUntilFinished) {

                    countdownIntent.putExtra("countdown", millisUntilFinished);
                }

                public void onFinish() {

                    sendBroadcast(countdownIntent);
                }
            };

            countdownTimer.start();
        }
        catch (Exception ex) {}

        try {
            endMillis = intent.getIntExtra("start_count", 0);
            closeAppTimer = new CountDownTimer(endMillis, 1000) {
                public void onTick(long millisUntilFinished) {

                    closeAppIntent.putExtra("countdown_close", millisUntilFinished);
                }

                public void onFinish() {

                    sendBroadcast(closeAppIntent);
                }
            };

            closeAppTimer.start();
        }
        catch (Exception ex) {}

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        try {
            // Either field may still be null if no start command ran, and the empty catch absorbs
            // that.
            countdownTimer.cancel();
            closeAppTimer.cancel();
        } catch (Exception e) {
        }

        super.onDestroy();
    }
}

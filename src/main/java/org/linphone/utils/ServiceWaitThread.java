/*
 * Polls LinphoneService.isReady() every 30 ms on its own thread and hands the result to the main
 * looper. Callers must start() it.
 */
package org.linphone.utils;

import android.os.Handler;
import android.os.Looper;

import org.linphone.LinphoneService;

/** Waits until LinphoneService is ready, then tells the listener on the main thread. */
public class ServiceWaitThread extends Thread {
    private final ServiceWaitThreadListener mListener;

    public ServiceWaitThread(ServiceWaitThreadListener listener) {
        mListener = listener;
    }

    @Override
    public void run() {
        while (!LinphoneService.isReady()) {
            try {
                sleep(30);
            } catch (InterruptedException e) {
                // An interrupt ends the wait silently, and the listener is never called.
                return;
            }
        }
        // Posting moves the listener off the polling thread, so it may touch views.
        new Handler(Looper.getMainLooper())
                .post(
                        new Runnable() {
                            @Override
                            public void run() {
                                mListener.onServiceReady();
                            }
                        });
    }
}

/*
 * Receives ServiceWaitThread's single notice that its wait has ended.
 */
package org.linphone.utils;

public interface ServiceWaitThreadListener {
    /** Called on the main thread once LinphoneService is ready. */
    void onServiceReady();
}

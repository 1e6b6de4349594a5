/*
 * Shows the core's first call and ends it on request. onResume picks the call each time the screen
 * comes to the front. hangUp relies on that, since mCall stays null until the first resume.
 */
package org.linphone.call;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pookaonline.pooka.R;

import org.linphone.LinphoneManager;
import org.linphone.activities.GenericActivity;
import org.linphone.core.Call;

/**
 * The call in progress. Hanging up ends it and sets the "alertpref" flag, so that the dialer
 * shows the call's length next.
 */
public class CallActivity extends GenericActivity {
    /**
     * Set only in onResume; the subclass reads it too.
     */
    protected Call mCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call);
        ((TextView) findViewById(R.id.call_state)).setText("In call");
        findViewById(R.id.hang_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangUp();
            }
        });
    }

    protected void hangUp() {
        mCall.terminate();
        // Written after terminating, with apply(), so the write does not hold up finish().
        getSharedPreferences("alertpref", Context.MODE_PRIVATE).edit().putString("flag", "1").apply();
        finish();
    }

    /** Shows the first call's number; without a call the screen closes. */
    @Override
    protected void onResume() {
        super.onResume();
        Call[] calls = LinphoneManager.getCore().getCalls();
        if (calls.length == 0) {
            finish();
            return;
        }
        // With several calls, only the one at index 0 is shown and hung up.
        mCall = calls[0];
        ((TextView) findViewById(R.id.contact_number)).setText(mCall.getRemoteAddress().getUsername());
    }
}

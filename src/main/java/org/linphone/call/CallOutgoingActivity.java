/*
 * Reuses CallActivity's layout and call lookup under a different state label.
 */
package org.linphone.call;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.pookaonline.pooka.R;

import org.linphone.core.Call;

/** Shows the call being placed; once it is answered, CallActivity takes over. */
public class CallOutgoingActivity extends CallActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.call_state)).setText("Calling…");
    }

    @Override
    protected void hangUp() {
        // Unlike the base, it sets no "alertpref" flag, so an unanswered call leaves that flag as
        // it was.
        mCall.terminate();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The finishing check matters: when the base finished for lack of a call, mCall may still
        // be null.
        if (!isFinishing() && mCall.getState() == Call.State.StreamsRunning) {
            startActivity(new Intent(this, CallActivity.class));
            finish();
        }
    }
}

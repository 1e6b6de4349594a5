/*
 * Inflates the PIN change layout when the activity is created and sets up nothing else on the
 * screen.
 */
package org.linphone.pooka;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pookaonline.pooka.R;

public class ChangePinActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pin);
    }
}

/*
 * Applies the portrait-only setting before the activity is created. On each resume it aligns the
 * app's night mode with the dark mode choice in CoreSettings.
 */
package org.linphone.activities;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.pookaonline.pooka.R;

import org.linphone.settings.CoreSettings;

public abstract class ThemedActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getResources().getBoolean(R.bool.orientation_portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only the night bits of uiMode are compared. If the system is not in night mode and dark
        // mode is on, night mode is forced on. Any unrecognised value returns without change.
        // After the switch, dark mode being off always forces night mode off, whatever the system
        // state.
        switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
            case Configuration.UI_MODE_NIGHT_NO:
                if (CoreSettings.instance().isDarkModeEnabled()) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                }
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                break;
            default:
                return;
        }

        if (!CoreSettings.instance().isDarkModeEnabled()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }
}

/*
 * Gives every account screen one shared creator and a back button. onCreate makes the creator from
 * the running core the first time any subclass is created, so the core must be up by then.
 * setContentView looks the back button up again after each layout is set.
 */
package org.linphone.assistant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.pookaonline.pooka.R;

import org.linphone.LinphoneManager;
import org.linphone.activities.GenericActivity;
import org.linphone.activities.HomeActivity;
import org.linphone.core.AccountCreator;

/**
 * Base of the account screens: they share accountCreator, which RegisterActivity makes and fills
 * and the SMS-code screen activates; an activated account becomes the core's default one before
 * the main screen opens.
 */
public abstract class AssistantActivity extends GenericActivity {
    protected static AccountCreator accountCreator;
    /** R.id.back of the layout the subclass sets. */
    protected View backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (accountCreator == null) accountCreator = LinphoneManager.getCore().createAccountCreator(null);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        backButton = findViewById(R.id.back);
        // The layout must contain R.id.back, or findViewById gives null and this line throws.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /** The core makes the account and its credentials from accountCreator and registers it. */
    public void onActivationSuccess() {
        // The proxy config is built from whatever fields the creator holds at this point. It is
        // made the default before the main screen opens, and the static creator is not cleared
        // afterwards.
        LinphoneManager.getCore().setDefaultProxyConfig(accountCreator.createProxyConfig());
        onAliasActivated();
    }

    /** The alias joins an account the core already has: only the main screen opens. */
    public void onAliasActivated() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    public void handleAccountStatus(AccountCreator.Status status) {
        Toast.makeText(this, status.toString(), Toast.LENGTH_LONG).show();
    }
}

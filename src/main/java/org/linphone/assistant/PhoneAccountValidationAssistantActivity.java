/*
 * Shows the phone number held by the inherited accountCreator and takes the SMS code, enabling the
 * finish button only when the code has exactly the configured length. A click sends the code
 * through activateAlias in linking mode or activateAccount otherwise, and the outcome arrives
 * through accountListener, which is registered only between onResume and onPause. A clipboard
 * listener fills the input with any copied text of the exact code length and is removed in
 * onDestroy.
 */
package org.linphone.assistant;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pookaonline.pooka.R;

import org.linphone.core.AccountCreator;
import org.linphone.core.AccountCreatorListenerStub;
import org.linphone.core.tools.Log;
import org.linphone.settings.CoreSettings;

public class PhoneAccountValidationAssistantActivity extends AssistantActivity {
    private EditText smsCodeInput;
    private TextView finishButton;
    private AccountCreatorListenerStub accountListener;
    /**
     * Loaded once from resources in onCreate, then used by both the text watcher and the clipboard
     * listener as the exact length a code must have.
     */
    private int codeLength;
    /**
     * True only when isLinkingVerification is set and isLoginVerification is not, because the
     * login extra is checked first; it picks activateAlias over activateAccount.
     */
    private boolean linkingMode;
    private ClipboardManager clipboardManager;
    private ClipboardManager.OnPrimaryClipChangedListener clipListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.assistant_phone_account_validation);

        // Exactly one of the three titles is made visible; when both extras are set, the login
        // title wins.
        if (getIntent() != null && getIntent().getBooleanExtra("isLoginVerification", false)) {
            findViewById(R.id.title_account_creation).setVisibility(View.VISIBLE);
        } else if (getIntent() != null && getIntent().getBooleanExtra("isLinkingVerification", false)) {
            linkingMode = true;
            findViewById(R.id.title_account_linking).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.title_account_activation).setVisibility(View.VISIBLE);
        }

        codeLength = getResources().getInteger(R.integer.phone_number_validation_code_length);

        TextView phoneNumber = findViewById(R.id.phone_number);
        phoneNumber.setText(accountCreator.getPhoneNumber());

        smsCodeInput = findViewById(R.id.sms_code);
        smsCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Needs an exact match: with a length of 4, "123" and "12345" leave the button
                // disabled and only "1234" enables it.
                finishButton.setEnabled(s.length() == codeLength);
            }
        });

        finishButton = findViewById(R.id.finish_account_creation);
        finishButton.setEnabled(false);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled while a request is pending so a second tap cannot send the code again;
                // it is re-enabled on an immediate failure below or on a failed callback.
                finishButton.setEnabled(false);
                accountCreator.setActivationCode(smsCodeInput.getText().toString());
                AccountCreator.Status status;
                if (linkingMode) {
                    status = accountCreator.activateAlias();
                } else {
                    status = accountCreator.activateAccount();
                }

                // RequestOk only means the request was sent and the real result comes later
                // through accountListener; any other status is a failure known right away.
                if (status != AccountCreator.Status.RequestOk) {
                    Log.e("[Phone Account Validation] " + (linkingMode ? "linkAccount" : "activateAccount returned ") + status);
                    finishButton.setEnabled(true);
                    handleAccountStatus(status);
                }
            }
        });

        // Success leads to onActivationSuccess or onAliasActivated from the base activity; any
        // other status re-enables the button and is passed to handleAccountStatus.
        accountListener = new AccountCreatorListenerStub() {
            @Override
            public void onActivateAccount(AccountCreator creator, AccountCreator.Status status, String resp) {
                Log.i("[Phone Account Validation] onActivateAccount status is " + status);
                if (status.equals(AccountCreator.Status.AccountActivated)) {
                    onActivationSuccess();
                } else {
                    finishButton.setEnabled(true);
                    handleAccountStatus(status);
                    if (status.equals(AccountCreator.Status.WrongActivationCode)) {


                    }
                }
            }

            @Override
            public void onActivateAlias(AccountCreator creator, AccountCreator.Status status, String resp) {
                Log.i("[Phone Account Validation] onActivateAlias status is " + status);
                if (status.equals(AccountCreator.Status.AccountActivated)) {

                    // After the alias is activated, the stored activation token is reset to an
                    // empty string before moving on.
                    CoreSettings.instance().setActivationToken("");
                    onAliasActivated();
                } else {
                    finishButton.setEnabled(true);
                    handleAccountStatus(status);
                    if (status.equals(AccountCreator.Status.WrongActivationCode)) {


                    }
                }
            }
        };

        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.addPrimaryClipChangedListener(clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            public void onPrimaryClipChanged() {
                ClipData clip = clipboardManager.getPrimaryClip();
                // Skips an absent clip, a clip with no items and a first item that carries no
                // text, such as a URI-only clip.
                if (clip != null && clip.getItemCount() > 0 && clip.getItemAt(0).getText() != null) {
                    String code = clip.getItemAt(0).getText().toString();
                    // Only text of the exact code length is copied in, e.g. "5821" with a length
                    // of 4; setting it fires the text watcher, which enables the button.
                    if (code.length() == codeLength) {
                        smsCodeInput.setText(code);
                    }
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Removes the clipboard listener so the system clipboard service stops calling into this
        // destroyed activity.
        clipboardManager.removePrimaryClipChangedListener(clipListener);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removed here and added again in onResume, so creator callbacks reach this screen only
        // while it is in the foreground.
        accountCreator.removeListener(accountListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        accountCreator.addListener(accountListener);
        // The back button stays disabled for as long as this screen is shown.
        backButton.setEnabled(false);
    }
}

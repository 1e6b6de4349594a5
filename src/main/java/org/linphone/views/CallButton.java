/*
 * On a click, reads the typed number, asks the core to invite it and looks the remote address up
 * among the device contacts. It then saves a history record and opens the outgoing-call screen.
 * setAddressWidget must be called before the first click.
 */
package org.linphone.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import org.linphone.LinphoneManager;
import org.linphone.call.CallOutgoingActivity;
import org.linphone.contacts.ContactsManager;
import org.linphone.contacts.LinphoneContact;
import org.linphone.core.Call;
import org.linphone.pooka.CallHistoryDatabase;
import org.linphone.pooka.CallRecord;

/** Calls the number of the address field and writes the call into the history. */
public class CallButton extends Button implements View.OnClickListener {
    private AddressText mAddress;

    public CallButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setAddressWidget(AddressText address) {
        mAddress = address;
    }

    @Override
    public void onClick(View v) {
        // The text is taken as typed, without trimming, so " " is not empty and is passed to
        // invite.
        String number = mAddress.getText().toString();
        if (number.isEmpty()) {
            Toast.makeText(getContext(), "Enter a number to call", Toast.LENGTH_SHORT).show();
            return;
        }
        // The core returns null when it cannot place the call, and nothing is saved then.
        Call call = LinphoneManager.getCore().invite(number);
        if (call == null) {
            Toast.makeText(getContext(), "Not registered, the call could not be placed", Toast.LENGTH_SHORT).show();
            return;
        }
        LinphoneContact contact = ContactsManager.getInstance().findContactFromAddress(call.getRemoteAddress());
        String name = contact == null ? number : contact.getFullName();
        // "nil" marks a record without a photo, both when no contact matches and when the contact
        // has none.
        String url = contact == null || contact.getThumbnailUri() == null ? "nil" : contact.getThumbnailUri().toString();
        new CallHistoryDatabase(getContext()).saveCall(
                new CallRecord(name, String.valueOf(System.currentTimeMillis()), number, url));
        getContext().startActivity(new Intent(getContext(), CallOutgoingActivity.class));
    }
}

/*
 * Edits the address field given to setAddressWidget, which must be set before any press.
 */
package org.linphone.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/** Erases the character before the cursor of the address field; a long press clears it. */
public class EraseButton extends Button implements View.OnClickListener, View.OnLongClickListener {
    private AddressText mAddress;

    public EraseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    public void setAddressWidget(AddressText address) {
        mAddress = address;
    }

    @Override
    public void onClick(View v) {
        int cursor = mAddress.getSelectionStart();
        // With no cursor (-1), the last character goes, so "1234" becomes "123".
        if (cursor == -1) cursor = mAddress.length();
        // At cursor 2 in "1234" this deletes "2", leaving "134"; at cursor 0 nothing changes.
        if (cursor > 0) mAddress.getText().delete(cursor - 1, cursor);
    }

    @Override
    public boolean onLongClick(View v) {
        mAddress.getText().clear();
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}

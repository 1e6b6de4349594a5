/*
 * A plain EditText whose text CallButton reads and EraseButton edits.
 */
package org.linphone.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The number being dialled. */
public class AddressText extends EditText {
    public AddressText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

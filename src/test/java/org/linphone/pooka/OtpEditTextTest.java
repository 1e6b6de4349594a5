/*
 * Robolectric tests of OtpEditText: its onDraw output on a shadow canvas is inspected for the
 * underlines and characters. A view built in code is checked for the primary color, and a click is
 * checked for moving the cursor and still reaching the click listener.
 */
package org.linphone.pooka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.AppHost;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
public class OtpEditTextTest {
    private final AppHost host = new AppHost(null);

    @After
    public void close() {
        host.close();
    }

    @Test
    public void anUnderlinePerBoxWithEachCharacterCentredOverIts() {
        OtpEditText otp = host.launch(OTPVerification.class, null).findViewById(com.pookaonline.pooka.R.id.otp);
        otp.setText("1W");
        Canvas canvas = new Canvas(Bitmap.createBitmap(otp.getWidth(), otp.getHeight(), Bitmap.Config.ARGB_8888));
        otp.onDraw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        // Two characters still give four underlines, one per box, and one text draw per character.
        assertEquals(4, drawn.getLinePaintHistoryCount());
        assertEquals(2, drawn.getTextHistoryCount());
        float[] widths = new float[2];
        otp.getPaint().getTextWidths("1W", widths);
        for (int i = 0; i < 2; i++) {
            float middle = (drawn.getDrawnLine(i).startX + drawn.getDrawnLine(i).stopX) / 2;
            // Each character starts half its width left of its underline's middle: an underline
            // from 0 to 40 and a 10-pixel character put it at x = 15.
            assertEquals(middle - widths[i] / 2, drawn.getDrawnTextEvent(i).x, 0.01);
        }
    }

    @Test
    public void aBoxMadeInCodeDrawsItsUnderlinesToo() {
        OTPVerification screen = host.launch(OTPVerification.class, null);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888));
        // Built from the context alone, with no layout attributes, its underline still takes the
        // primary color.
        new OtpEditText(screen).onDraw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        assertEquals(screen.getColor(com.pookaonline.pooka.R.color.primary_color), drawn.getDrawnLine(0).paint.getColor());
    }

    @Test
    public void aClickKeepsTheCursorAtTheEndAndSelectionModesAreRefused() {
        OtpEditText otp = host.launch(OTPVerification.class, null).findViewById(com.pookaonline.pooka.R.id.otp);
        boolean[] clicked = {false};
        otp.setOnClickListener(v -> clicked[0] = true);
        otp.setText("12");
        otp.setSelection(0);
        otp.performClick();
        // The cursor was set to 0, yet after the click it sits at 2, the end of "12".
        assertEquals(2, otp.getSelectionStart());
        assertTrue(clicked[0]);
        // Setting a custom selection action mode callback throws rather than being accepted.
        assertThrows(RuntimeException.class, () -> otp.setCustomSelectionActionModeCallback(null));
    }
}

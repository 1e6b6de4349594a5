/*
 * Robolectric tests of OfferActivity launched with an image URL in its img extra: the image loads
 * and the close button finishes the screen. With the device offline, a no-internet dialog appears
 * and is checked with AppHost.okayExits.
 */
package org.linphone.pooka;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import com.pookaonline.pooka.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.AppHost;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OfferTest {
    private final AppHost host = new AppHost(null);

    @After
    public void close() {
        host.close();
    }

    @Test
    public void showsTheOfferImageUntilClosed() {
        AppHost.prepareDevice(true);
        OfferActivity offer = host.launch(OfferActivity.class, new Intent().putExtra("img", AppHost.IMAGE));
        ImageView image = offer.findViewById(R.id.offer);
        assertTrue(host.runUntil(AppHost.WAIT, () -> image.getDrawable() != null));
        View close = offer.findViewById(R.id.close_offer);
        assertTrue(close.getVisibility() == View.VISIBLE);
        close.performClick();
        assertTrue(offer.isFinishing());
        // Finishing does not clear the image view.
        assertNotNull(image.getDrawable());
    }

    @Test
    public void offlineShowsADialogThatExits() {
        AppHost.prepareDevice(true);
        // Here offline() follows prepareDevice, so the device setup runs inside each test.
        AppHost.offline();
        host.launch(OfferActivity.class, new Intent().putExtra("img", AppHost.IMAGE));
        assertTrue(AppHost.okayExits(ShadowDialog.getLatestDialog(), "No Internet!\nPlease connect to Internet and try again"));
    }
}

/*
 * Robolectric tests of NotificationActivity over NotificationDatabase. A stored notification
 * appears as one list row with its message and an image loaded from AppHost.IMAGE, and that image
 * opens a full-size dialog that its close button dismisses. An empty store shows the not-found
 * text in place of the list.
 */
package org.linphone.pooka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.pookaonline.pooka.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.AppHost;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final AppHost host = new AppHost(null);

    @Before
    public void device() {
        AppHost.prepareDevice(true);
    }

    @After
    public void close() {
        host.close();
    }

    @Test
    public void listedWithTheirImagesWhichOpenFullSize() {
        new NotificationDatabase(RuntimeEnvironment.getApplication()).saveNotification(AppHost.IMAGE, "Half price today");
        NotificationActivity screen = host.launch(NotificationActivity.class, null);
        RecyclerView list = screen.findViewById(R.id.list);
        // Rows and images are not assumed ready at launch; each wait polls up to AppHost.WAIT, and
        // the test fails if it runs out.
        assertTrue(host.runUntil(AppHost.WAIT, () -> list.getChildCount() == 1));
        View item = list.getChildAt(0);
        assertEquals("Half price today", ((TextView) item.findViewById(R.id.message)).getText().toString());
        ImageView image = item.findViewById(R.id.image);
        assertTrue(host.runUntil(AppHost.WAIT, () -> image.getDrawable() != null));

        image.performClick();
        // Clicking the row's image opens a dialog with its own offer view, which loads separately,
        // hence another wait.
        Dialog full = ShadowDialog.getLatestDialog();
        ImageView offer = full.findViewById(R.id.offer);
        assertTrue(host.runUntil(AppHost.WAIT, () -> offer.getDrawable() != null));
        full.findViewById(R.id.close_offer).performClick();
        assertTrue(!full.isShowing());
    }

    @Test
    public void noneStoredSaysNotFound() {
        NotificationActivity screen = host.launch(NotificationActivity.class, null);
        TextView notFound = screen.findViewById(R.id.not_found);
        assertTrue(host.runUntil(AppHost.WAIT, () -> notFound.getVisibility() == View.VISIBLE));
        // The list is hidden, not just empty, when nothing is stored.
        assertEquals(View.GONE, screen.findViewById(R.id.list).getVisibility());
    }
}

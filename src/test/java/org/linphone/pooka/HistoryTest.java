/*
 * Robolectric tests of HistoryActivity: calls are written straight into CallHistoryDatabase, then
 * rows are read back through the list's adapter. They check order, date and duration text,
 * avatars, tap-to-dial, and confirmed deletion down to the empty state. A second test checks that
 * a closed screen can be garbage-collected.
 */
package org.linphone.pooka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.pookaonline.pooka.R;
import java.lang.ref.WeakReference;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.AppHost;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private final AppHost host = new AppHost(null);
    private ListView list;

    @After
    public void close() {
        host.close();
    }

    private View row(int position) {
        // Passing no view to recycle asks the adapter for a fresh row, so after a delete row(0)
        // shows the current first record.
        return list.getAdapter().getView(position, null, list);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void newestFirstTapDialsDeleteAsksFirst() {
        CallHistoryDatabase calls = new CallHistoryDatabase(RuntimeEnvironment.getApplication());
        calls.saveCall(new CallRecord("Ann Lee", "1700000000000", "555 0100", "nil"));
        calls.saveCall(new CallRecord("5550199", "1700000100000", "5550199", "content://contacts/1/photo"));
        // updateDuration names no call; the asserts below show it set the newest one, since
        // 5550199's row shows this value and Ann Lee's keeps 00:00:00.
        calls.updateDuration("00:01:05 ");
        HistoryActivity screen = host.launch(HistoryActivity.class, null);
        list = screen.findViewById(R.id.contacts_list);

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("5550199", text(row(0), R.id.name));
        // Dates are epoch milliseconds stored as strings and shown in this pattern.
        assertEquals(HistoryActivity.formatTime(1700000100000L, "dd-MM-yyyy , hh:mm:ssa"), text(row(0), R.id.date));
        assertEquals("00:01:05  ", text(row(0), R.id.duration));
        assertEquals("Ann Lee", text(row(1), R.id.name));
        assertEquals("00:00:00", text(row(1), R.id.duration));
        ImageView avatar = row(1).findViewById(R.id.image);
        assertEquals(R.drawable.contactavatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        // Tapping Ann Lee's row dials her number with the space removed: 555 0100 becomes 5550100.
        list.performItemClick(null, 1, 1);
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(DialerActivity.class.getName(), dial.getComponent().getClassName());
        assertEquals("5550100", dial.getStringExtra("number"));

        // Deletes the first row twice, each time through the confirm dialog, leaving 1 and then 0
        // calls.
        for (int left = 1; left >= 0; left--) {
            row(0).findViewById(R.id.del).performClick();
            Dialog ask = ShadowDialog.getLatestDialog();
            assertEquals("Do you want to delete this item?", text(ask.getWindow().getDecorView(), R.id.content));
            ask.findViewById(R.id.b_yes).performClick();
            assertEquals(left, calls.getCallHistory().size());
        }
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("No call history!", text(screen.getWindow().getDecorView(), R.id.empty));
    }

    @Test
    public void aClosedScreenIsLeftToTheCollector() throws InterruptedException {
        WeakReference<HistoryActivity> closed = new WeakReference<>(host.launch(HistoryActivity.class, null));
        host.close();
        // System.gc() is only a request, so it is retried up to 20 times with 50 ms pauses before
        // the reference is checked.
        for (int i = 0; i < 20 && closed.get() != null; i++) {
            System.gc();
            Thread.sleep(50);
        }
        assertNull(closed.get());
    }
}

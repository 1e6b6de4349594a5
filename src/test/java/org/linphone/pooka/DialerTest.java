/*
 * Robolectric tests of DialerActivity run through AppHost, with the device prepared before each
 * test and the host closed after it. They cover keypad entry, erase, clipboard copy and paste, and
 * a number passed at launch. They also check the balance, brand and live label for three users as
 * network reachability changes. The last test places calls and reads them back from the after-call
 * dialog and CallHistoryDatabase.
 */
package org.linphone.pooka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;
import com.pookaonline.pooka.R;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.AppHost;
import org.linphone.call.CallActivity;
import org.linphone.core.Core;
import org.linphone.views.AddressText;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialerTest {
    private final AppHost host = new AppHost(null);
    private DialerActivity dialer;

    @Before
    public void device() {
        AppHost.prepareDevice(true);
    }

    @After
    public void close() {
        host.close();
    }

    private String text(int id) {
        return ((TextView) dialer.findViewById(id)).getText().toString();
    }

    private String address() {
        return text(R.id.address);
    }

    @Test
    public void dialPad() {
        host.startCore(null);
        dialer = host.launch(DialerActivity.class, null);
        // After these six keys the address reads 129*#0, so the Digit00 key enters a single 0 on a
        // click and a + on the long click below.
        for (int key : new int[] {R.id.Digit1, R.id.Digit2, R.id.Digit9, R.id.DigitStar, R.id.DigitHash, R.id.Digit00}) {
            dialer.findViewById(key).performClick();
        }
        dialer.findViewById(R.id.Digit00).performLongClick();
        assertEquals("129*#0+", address());
        dialer.findViewById(R.id.erase).performClick();
        assertEquals("129*#0", address());
        // A click on erase drops the last character; a long click empties the field.
        dialer.findViewById(R.id.erase).performLongClick();
        assertEquals("", address());

        ((AddressText) dialer.findViewById(R.id.address)).setText("555");
        dialer.onContextItemSelected(new RoboMenuItem(R.id.copy));
        ClipboardManager clipboard = dialer.getSystemService(ClipboardManager.class);
        assertEquals("555", clipboard.getText().toString());
        clipboard.setText(" 0100 ");
        dialer.onContextItemSelected(new RoboMenuItem(R.id.paste));
        // Pasting " 0100 " after 555 gives 5550100: the spaces are dropped and the digits go after
        // the existing text.
        assertEquals("5550100", address());

        // A second launch with a number extra fills the address with it as given, + included.
        dialer = host.launch(DialerActivity.class, new Intent().putExtra("number", "+4420"));
        assertEquals("+4420", address());
        host.settle();
    }

    @Test
    public void balanceBrandAndRegistration() throws IOException {
        // Each row is user, expected balance text and expected live label; erin's "$ 12.3" shows
        // the balance is not padded to two decimals, and bob shows none.
        String[][] cases = {{"alice", "$ 12.34", "Live"}, {"erin", "$ 12.3", "Not Live"}, {"bob", "", "Not Live"}};
        for (String[] expected : cases) {
            AppHost.loggedIn(expected[0], expected[0] + "123");
            Core core = host.startCore(expected[0]);
            // Reachability is set per case so the label first reflects it; the steps below then
            // make every case reachable and wait for Live and the registered bulb.
            core.setNetworkReachable(expected[2].equals("Live"));
            dialer = host.launch(DialerActivity.class, null);
            host.settle();
            assertEquals(expected[1], text(R.id.balance));
            assertEquals("Pooka Talk", text(R.id.brand));
            assertEquals(expected[2], text(R.id.live_notlive));
            core.setNetworkReachable(true);
            assertTrue(host.runUntil(AppHost.WAIT, () -> text(R.id.live_notlive).equals("Live")));
            ImageView bulb = dialer.findViewById(R.id.status);
            assertEquals(R.drawable.bulb_registered, shadowOf(bulb.getDrawable()).getCreatedFromResId());
            // Closed inside the loop so the next user gets a new core and screen.
            host.close();
        }
    }

    @Test
    public void callThenItsLengthNameAndBalance() throws IOException {
        AppHost.loggedIn("alice", "alice123");
        // Stored with a space; the first call dials it without one and still gets the contact's
        // name, while the unknown number is recorded under the number itself.
        AppHost.addDeviceContact("Tom Hale", "(020) 7946-0958", null);
        host.startCore("alice");
        dialer = host.launch(DialerActivity.class, null);
        dialer.findViewById(R.id.call).performClick();
        // With an empty address the call button shows this toast.
        assertEquals("Enter a number to call", ShadowToast.getTextOfLatestToast());

        String[][] calls = {{"(020)7946-0958", "Tom Hale"}, {"5550199", "5550199"}};
        for (String[] call : calls) {
            ((AddressText) dialer.findViewById(R.id.address)).setText(call[0]);
            dialer.findViewById(R.id.call).performClick();
            CallActivity inCall = host.runUntilFront(CallActivity.class);
            assertTrue(AppHost.texts(inCall.getWindow().getDecorView()).contains(call[0]));
            CallRecord placed = new CallHistoryDatabase(dialer).getCallHistory().get(0);
            assertEquals(call[1], placed.getName());
            assertEquals(call[0], placed.getNumber());
            assertEquals("nil", placed.getUrl());
            // Advancing the main looper 65 seconds makes the call last 00:01:05, the length the
            // after-call dialog and the history are checked for.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
            inCall.findViewById(R.id.hang_up).performClick();
            host.runUntilFront(DialerActivity.class);

            Dialog after = ShadowDialog.getLatestDialog();
            host.settle();
            List<String> shown = AppHost.texts(after.getWindow().getDecorView());
            assertTrue(shown.toString(), shown.containsAll(List.of("00:01:05", call[1], "$ 12.34")));
            // The stored duration ends in two spaces, and the comparison is exact.
            assertEquals("00:01:05  ", new CallHistoryDatabase(dialer).getCallHistory().get(0).getDuration());
            after.dismiss();
        }
    }
}

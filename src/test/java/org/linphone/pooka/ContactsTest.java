/*
 * Robolectric tests of the contacts screen. Two device contacts are added and AppInitializer is
 * constructed before the screen opens. The list is then checked for its stored entries, dialling
 * on tap, the add and dial-pad buttons, search filtering with highlights and cleaned numbers, and
 * the empty state. Rows are read by asking the list's adapter for fresh views.
 */
package org.linphone.pooka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.pookaonline.pooka.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.AppHost;
import org.linphone.activities.HomeActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    private final AppHost host = new AppHost(null);
    private ContactActivity screen;
    private ListView list;

    @Before
    public void contacts() {
        AppHost.prepareDevice(true);
        // Added out of name order; the stored list must show them sorted by name.
        AppHost.addDeviceContact("Bea Stone", "+44 20-7946 0000", null);
        AppHost.addDeviceContact("Anna Bell", "0044 555 0100", null);
        new AppInitializer(RuntimeEnvironment.getApplication());
        screen = host.launch(ContactActivity.class, null);
        list = screen.findViewById(R.id.contacts_list);
    }

    @After
    public void close() {
        host.close();
    }

    private TextView row(int position, int id) {
        // Builds a new row view from the adapter rather than reading a laid-out child, so no
        // layout pass is needed.
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    private void search(String text) {
        ((EditText) screen.findViewById(R.id.key)).setText(text);
    }

    private String tap(int position) {
        // The click passes a null view. The started intent must target the dialer, and its number
        // extra is returned.
        list.performItemClick(null, position, position);
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(DialerActivity.class.getName(), dial.getComponent().getClassName());
        return dial.getStringExtra("number");
    }

    private void assertStoredList() {
        // The unfiltered list must show numbers exactly as stored, spaces included.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Anna Bell", row(0, R.id.name).getText().toString());
        assertEquals("0044 555 0100", row(0, R.id.no).getText().toString());
        assertEquals("Bea Stone", row(1, R.id.name).getText().toString());
    }

    @Test
    public void storedListTapAddAndDialPad() {
        assertStoredList();
        // Tapping removes the spaces: 0044 555 0100 dials as 00445550100.
        assertEquals("00445550100", tap(0));

        screen.findViewById(R.id.addfab).performClick();
        assertEquals(Intent.ACTION_INSERT, shadowOf(screen).getNextStartedActivity().getAction());
        screen.findViewById(R.id.dialpad).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchFindsCleansAndHighlights() {
        search("bel");
        assertEquals(1, list.getAdapter().getCount());
        Spanned name = (Spanned) row(0, R.id.name).getText();
        // The query bel matches inside the second word of the first name, case ignored, and is
        // highlighted from index 5 to 8.
        TextAppearanceSpan highlight = name.getSpans(0, name.length(), TextAppearanceSpan.class)[0];
        assertEquals(5, name.getSpanStart(highlight));
        assertEquals(8, name.getSpanEnd(highlight));
        // In search results the leading 00 and the spaces are gone: 0044 555 0100 shows and dials
        // as 445550100.
        assertEquals("445550100", row(0, R.id.no).getText().toString());
        assertEquals("445550100", tap(0));
        search("");
        assertStoredList();
        // From the stored list only the spaces go, so +44 20-7946 0000 dials as +4420-79460000.
        assertEquals("+4420-79460000", tap(1));

        search("7946");
        Spanned number = (Spanned) row(0, R.id.no).getText();
        // Search drops the plus, dash and spaces, and 7946 is then highlighted from index 4 of
        // 442079460000.
        assertEquals("442079460000", number.toString());
        assertEquals(4, number.getSpanStart(number.getSpans(0, number.length(), TextAppearanceSpan.class)[0]));

        search("zed");
        TextView empty = screen.findViewById(R.id.empty);
        // A query that matches nothing hides the list and shows the empty message.
        assertEquals("No search result!", empty.getText().toString());
        assertEquals(View.GONE, list.getVisibility());

        // A query with an apostrophe must find nothing without failing. Clearing the search
        // restores the full list, and every cursor opened on device contacts must be closed by
        // then.
        search("it's");
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, empty.getVisibility());
        search("");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertStoredList();
        assertTrue(AppHost.DeviceContacts.cursors.stream().allMatch(Cursor::isClosed));
    }

    @Test
    public void withNoStoredListYetTheScreenOpensEmpty() {
        // Clearing the contactlist preferences with commit, before launch, must leave the screen
        // with no rows.
        RuntimeEnvironment.getApplication().getSharedPreferences("contactlist", 0).edit().clear().commit();
        ListView none = host.launch(ContactActivity.class, null).findViewById(R.id.contacts_list);
        assertEquals(0, none.getAdapter().getCount());
    }
}

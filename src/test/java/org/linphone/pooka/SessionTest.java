/*
 * Robolectric tests of session extension. Before each test, alice is logged in and registered with
 * the API and the returned session length is saved. Opening each listed screen should extend the
 * session and restart CounterService with a 30-minute count, which countdownStarts() reads from
 * the recorded service starts after the early broadcast. Closed screens must leave no receivers,
 * and a refused extension or an unusable session length must leave the countdown alone.
 */
package org.linphone.pooka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import com.pookaonline.pooka.R;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.AppHost;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private final AppHost host = new AppHost(null);
    private UserSession session;

    @Before
    public void registered() throws IOException {
        AppHost.prepareDevice(true);
        new AppInitializer(RuntimeEnvironment.getApplication());
        session = AppHost.loggedIn("alice", "alice123");
        session.setSessionOutDuration(ApiClient.getRetrofit().create(ApiService.class)
                .register("application/json", "Bearer " + session.getToken(), "3000", "700").execute().body()
                .getSessionOutDuration());
    }

    @After
    public void close() {
        host.close();
    }

    /** The countdown starts with three minutes left; one minute later comes the early broadcast. */
    private List<Integer> countdownStarts() {
        host.startService(new Intent(RuntimeEnvironment.getApplication(), CounterService.class)
                .putExtra("start_count", 3 * 60 * 1000));
        // 61 seconds is one past that minute; the list holds start_count for every start in order,
        // the first being the three-minute one started here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        host.settle();
        return host.starts(CounterService.class).stream().map(start -> start.getIntExtra("start_count", 0)).collect(Collectors.toList());
    }

    private final List<Class<? extends Activity>> screens = List.of(DialerActivity.class, ContactActivity.class,
            HistoryActivity.class, NotificationActivity.class, OfferActivity.class, LoginActivity.class);

    private void openEveryScreen() {
        host.startCore(null);
        for (Class<? extends Activity> screen : screens) {
            // Every screen gets the img extra; screens without an offer view give null and need no
            // wait.
            ImageView offer = host.launch(screen, new Intent().putExtra("img", AppHost.IMAGE)).findViewById(R.id.offer);
            assertTrue(host.runUntil(AppHost.WAIT, () -> offer == null || offer.getDrawable() != null));
        }
    }

    @Test
    public void everyOpenScreenExtendsTheSessionAndRestartsTheCountdown() {
        openEveryScreen();
        List<Integer> starts = countdownStarts();
        // One start from countdownStarts() plus one per screen: 1 + 6 = 7, each later one 30 * 60
        // * 1000 = 1,800,000 ms.
        assertEquals(1 + screens.size(), starts.size());
        assertTrue(starts.subList(1, starts.size()).stream().allMatch(millis -> millis == 30 * 60 * 1000));
    }

    @Test
    public void aScreenClosedBeforeTheExtensionAnswersKeepsNoReceiver() {
        openEveryScreen();
        host.startService(new Intent(RuntimeEnvironment.getApplication(), CounterService.class)
                .putExtra("start_count", 3 * 60 * 1000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Closing before settle means the screens are gone when the extension answers arrive; the
        // starts still number seven, and no receiver whose enclosing class is a listed screen
        // stays registered.
        host.close();
        host.settle();
        assertEquals(1 + screens.size(), host.starts(CounterService.class).size());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(registered -> screens.contains(registered.getBroadcastReceiver().getClass().getEnclosingClass())));
    }

    @Test
    public void aRefusedExtensionLeavesTheCountdownAsItWas() {
        // The stale token gets the extension refused, leaving only the initial start.
        session.setToken("stale");
        host.launch(HistoryActivity.class, null);
        assertEquals(1, countdownStarts().size());
    }

    @Test
    public void aSessionLengthThatIsNoNumberLeavesTheServiceStopped() {
        session.setSessionOutDuration("");
        host.launch(HistoryActivity.class, null);
        assertEquals(1, countdownStarts().size());
        // With an empty session length, CounterService is not running after the early broadcast.
        assertFalse(host.hasService(CounterService.class));
    }
}

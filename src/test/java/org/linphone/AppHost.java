/*
 * Drives the app under Robolectric as a device would. The static block starts the web API server
 * and an image server once per JVM and publishes their addresses as system properties. round() is
 * the core of the loop: it advances the paused main looper, lets background threads run, then
 * replays the service stops, service starts and activity starts the app queued. It keeps a stack
 * of activity controllers whose top is the front. The other helpers wait on that loop, set up
 * device state, and tear everything down in close().
 */
package org.linphone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.pookaonline.pooka.R;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import org.linphone.core.AccountCreator;
import org.linphone.core.Core;
import org.linphone.pooka.ApiClient;
import org.linphone.pooka.ApiResponse;
import org.linphone.pooka.ApiService;
import org.linphone.pooka.UserSession;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import webapi.WebApiServer;

/**
 * The host's part under Robolectric, for the start and the tests: the web API stand-in on a free
 * 127.0.0.1 port, a prepared device, and a loop that idles the main looper, creates the services
 * the app starts, brings the activities it starts to the front and, when given a stream, prints
 * each front activity with its texts, dialogs and toasts.
 */
public final class AppHost {
    public static final String API;
    /** A picture on the web, as notifications and offers point at. */
    public static final String IMAGE;

    static {
        try {
            // When the property is already set, as on a second initialisation of this class in the
            // same JVM, the running servers are reused.
            if (System.getProperty("pooka.api") == null) {
                // Port 0 lets the system pick a free port, which is read back from the bound
                // address.
                int port = WebApiServer.start(0, null).getAddress().getPort();
                System.setProperty("pooka.api", "http://127.0.0.1:" + port + "/api/");
                HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/contactavatar.png"));
                // Every path gets the same PNG, with its exact length as the content length.
                images.createContext("/", exchange -> {
                    exchange.sendResponseHeaders(200, png.length);
                    exchange.getResponseBody().write(png);
                    exchange.close();
                });
                images.start();
                System.setProperty("pooka.test.image", "http://127.0.0.1:" + images.getAddress().getPort() + "/offer.png");
            }
        } catch (IOException e) {
            // Failing here fails the class initialisation, so nothing runs without the servers.
            throw new IllegalStateException(e);
        }
        API = System.getProperty("pooka.api");
        IMAGE = System.getProperty("pooka.test.image");
    }

    /** How long a step may take, in milliseconds: network answers on a loaded machine included. */
    public static final long WAIT = 30000;

    /**
     * Activity controllers in launch order; the last one is the front.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * One controller per service, keyed by class name, so a second start reaches the same
     * instance.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** Every service start the host carried out, oldest first. */
    public final List<Intent> serviceStarts = new ArrayList<>();
    private final PrintStream out;
    /**
     * The front last printed, so report() prints a screen only when it changes.
     */
    private Activity shownFront;
    /**
     * Counts of the dialogs and toasts already printed, and the last start id handed out.
     */
    private int toastsSeen, dialogsSeen, startId;

    public AppHost(PrintStream out) {
        this.out = out;
    }

    /** Picasso's provider, the launcher's permissions, an account email and a device id. */
    public static void prepareDevice(boolean grantPermissions) {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Registered under the contacts authority, so the app's queries on Phone.CONTENT_URI reach
        // DeviceContacts.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        // Without the grant, permission checks fail, and AppInitializer then stores an empty
        // contact list.
        if (grantPermissions) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS,
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.BLUETOOTH_ADMIN);
        }
        shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.com", "com.google"));
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
    }

    /** The session a first login with the stand-in leaves, as LoginActivity stores it. */
    public static UserSession loggedIn(String username, String password) throws IOException {
        // execute() runs the request on this thread, so the answer is in hand before the session
        // is filled; an unsuccessful answer leaves body() null.
        ApiResponse answer = ApiClient.getRetrofit().create(ApiService.class)
                .login("application/json", username, password, "700", "user@example.com", "1").execute().body();
        UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        session.setUsername(username);
        session.setPassword(password);
        session.setOpcode("700");
        session.setToken(answer.getToken());
        session.setBalanceApi(answer.getBalanceApi());
        session.setBrandName(answer.getBrandName());
        session.setSwitchIp(answer.getSwitchIp());
        session.setPort(answer.getPort());
        session.setCountryId(answer.getCountryId());
        session.setTunnelUrl(answer.getTunnelUrl());
        return session;
    }

    /** Neither mobile data nor Wi-Fi connected. */
    public static void offline() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            // The arguments are the detailed state, the type, subtype 0, available, and the coarse
            // state.
            shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
    }

    /** Shows the dialog's text, and its Okay ends the process. */
    public static boolean okayExits(Dialog dialog, String text) {
        // The text must be among the visible texts of the dialog's window, or this fails at once.
        if (!texts(dialog.getWindow().getDecorView()).contains(text)) throw new AssertionError(text);
        TextView okay = dialog.findViewById(R.id.b_yes);
        if (!okay.getText().toString().equals("Okay")) throw new AssertionError(okay.getText());
        // True only when the click called System.exit.
        return exits(okay::performClick);
    }

    /** A phone contact on the device, as the contacts provider holds it. */
    public static void addDeviceContact(String name, String number, String photo) {
        ContentValues row = new ContentValues();
        // These keys are the contacts provider's column names for display name, number and
        // thumbnail, which the DeviceContacts table uses too.
        row.put("display_name", name);
        row.put("data1", number);
        row.put("photo_thumb_uri", photo);
        // The name doubles as the contact id, so two rows with the same name share it.
        row.put("contact_id", name);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, row);
    }

    public <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // The current front is paused and stopped first, as when a new activity covers it.
        pauseFront();
        // setup() carries the activity through create, start, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        stack.add(controller);
        return controller.get();
    }

    public Activity front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Rounds of the host loop until done holds, for at most the given time; true when it held. */
    public boolean runUntil(long millis, BooleanSupplier done) {
        // Wall-clock time, so each round's 10 ms sleep counts; with 30000 ms there are at most
        // about 3000 rounds.
        long end = System.currentTimeMillis() + millis;
        // done is checked before each round, so a condition that already holds costs no round.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            round();
        }
        return true;
    }

    public <T extends Activity> T runUntilFront(Class<T> screen) {
        // On failure, the message names the actual front and the last toast shown.
        if (!runUntil(WAIT, () -> screen.isInstance(front()))) {
            throw new AssertionError("front: " + front() + ", waited for " + screen.getSimpleName()
                    + ", last toast: " + ShadowToast.getTextOfLatestToast());
        }
        return screen.cast(front());
    }

    /**
     * Rounds until no call to the web API waits or runs and their answers have run: the end of
     * the calls a screen makes without showing it.
     */
    public void settle() {
        // The cast holds when Retrofit's call factory is an OkHttpClient, whose dispatcher counts
        // running and queued calls.
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) ApiClient.getRetrofit().callFactory()).dispatcher();
        BooleanSupplier none = () -> calls.runningCallsCount() + calls.queuedCallsCount() == 0;
        // After the calls end, one more round runs the answers their callbacks posted to the main
        // looper. If those answers started new calls, the loop waits again.
        do {
            if (!runUntil(WAIT, none)) throw new AssertionError("web API calls still running");
            round();
        } while (!none.getAsBoolean());
    }

    public void round() {
        // Advances the paused main looper's clock by 50 ms and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            // A short real sleep lets network and other background threads make progress.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Application app = RuntimeEnvironment.getApplication();
        // Stops are handled before starts, so a service that is stopped and started again gets a
        // fresh controller.
        for (Intent stop; (stop = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = services.remove(stop.getComponent().getClassName());
            if (service != null) service.destroy();
        }
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            startService(start);
        }
        for (Intent start; (start = shadowOf(app).getNextStartedActivity()) != null; ) {
            Class<? extends Activity> screen = appClass(start, Activity.class);
            // An intent without a component, such as the launcher intent sent when the app exits,
            // is only printed.
            if (screen == null) print("(outside the app) " + start);
            else launch(screen, start);
        }
        // Dropping finished activities after the launches lets a screen that started another and
        // finished itself go away beneath the new front.
        dropFinished();
        report();
    }

    /** Creates the service once, then hands it each start. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T startService(Intent start) {
        ServiceController<? extends Service> service = services.get(start.getComponent().getClassName());
        if (service == null) {
            // Building the controller runs onCreate once; for LinphoneService, that builds and
            // starts the core.
            service = Robolectric.buildService(appClass(start, Service.class), start).create();
            services.put(start.getComponent().getClassName(), service);
        }
        serviceStarts.add(start);
        // Each start gets the next id, counting from 1 across all services.
        service.withIntent(start).startCommand(0, ++startId);
        return (T) service.get();
    }

    /** The starts of the service that the host carried out, oldest first. */
    public List<Intent> starts(Class<? extends Service> service) {
        return serviceStarts.stream().filter(start -> start.getComponent().getClassName().equals(service.getName()))
                .collect(Collectors.toList());
    }

    /**
     * True between a service's first start and its stop or close().
     */
    public boolean hasService(Class<? extends Service> service) {
        return services.containsKey(service.getName());
    }

    /** The core service running; with a username, a default SIP account that has registered. */
    public Core startCore(String username) {
        // Started directly rather than through round(), so the core exists when this returns.
        startService(new Intent(RuntimeEnvironment.getApplication(), LinphoneService.class));
        Core core = LinphoneManager.getCore();
        if (username != null) {
            AccountCreator creator = core.createAccountCreator(null);
            creator.setUsername(username);
            // The password is derived from the username: "100" gets "100123".
            creator.setPassword(username + "123");
            creator.setDomain("127.0.0.1:5060");
            core.setDefaultProxyConfig(creator.createProxyConfig());
        }
        return core;
    }

    private static <T> Class<? extends T> appClass(Intent intent, Class<T> kind) {
        // Implicit intents, and classes not on the class path, yield null.
        if (intent.getComponent() == null) return null;
        try {
            // asSubclass throws ClassCastException when the class is not of the given kind.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(kind);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private void pauseFront() {
        if (stack.isEmpty()) return;
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        // A finishing front is left for dropFinished to tear down.
        if (!top.get().isFinishing()) top.pause().stop();
    }

    private void dropFinished() {
        boolean topGone = false;
        // Walks from the top down, so removing an entry never shifts one still to be visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing() || controller.get().isDestroyed()) {
                if (!controller.get().isDestroyed()) {
                    // Only the top can still be resumed, so only it needs pausing and stopping.
                    if (i == stack.size() - 1) controller.pause().stop();
                    controller.destroy();
                }
                // Checked before removal; the next entry then becomes the top, so a run of
                // finished entries at the top all count.
                topGone |= i == stack.size() - 1;
                stack.remove(i);
            }
        }
        // The uncovered activity comes back to the front as after a back press: with Home, Dialer
        // and Call on the stack and Call finished, Dialer is restarted and resumed.
        if (topGone && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
    }

    private void report() {
        if (out == null) return;
        // A screen is printed once, when it becomes the front, with all its visible texts.
        if (front() != shownFront && front() != null) {
            shownFront = front();
            print("== " + shownFront.getClass().getSimpleName() + " " + texts(shownFront.getWindow().getDecorView()));
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            Dialog dialog = dialogs.get(dialogsSeen);
            // Dialogs without a window are counted but not printed.
            if (dialog.getWindow() != null) print("   dialog " + texts(dialog.getWindow().getDecorView()));
        }
        for (; toastsSeen < ShadowToast.shownToastCount(); toastsSeen++) {
            print("   toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
    }

    /** The texts of the visible TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // An invisible or gone view hides its whole subtree, as on screen.
        if (view.getVisibility() != View.VISIBLE) return texts;
        // Depth-first: a view's own text comes before its children's, and empty texts are left
        // out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private void print(String line) {
        if (out != null) out.println(line);
    }

    /** Destroys what runs, so the next test starts without a core or a session. */
    public void close() {
        // Works from the top down and touches only activities not yet destroyed, as dropFinished
        // does.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).get().isDestroyed()) stack.get(i).pause().stop().destroy();
        }
        for (ServiceController<? extends Service> service : services.values()) service.destroy();
        stack.clear();
        services.clear();
        // Covers a context that outlived its service, so LinphoneContext.isReady() is false for
        // the next test.
        if (LinphoneContext.isReady()) LinphoneContext.instance().destroy();
    }

    /** Runs the action and tells whether it ended the process through System.exit. */
    @SuppressWarnings("removal")
    public static boolean exits(Runnable action) {
        // Saved so the finally block can put it back.
        SecurityManager before = System.getSecurityManager();
        // This manager allows every check except exit, which it turns into a SecurityException
        // naming the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {}

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            return false;
        } catch (SecurityException e) {
            // Other SecurityExceptions from the action also land here, and they count as an exit
            // only when their message starts with "exit".
            return e.getMessage().startsWith("exit");
        } finally {
            System.setSecurityManager(before);
        }
    }

    /** The device's contacts provider: phone rows in an in-memory table that takes real SQL. */
    public static class DeviceContacts extends ContentProvider {
        /** The cursors the provider handed out, so a test can tell that each was closed. */
        public static final List<Cursor> cursors = new ArrayList<>();
        /**
         * An in-memory database, since create(null) takes no file; it lives as long as the
         * provider.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // Cleared here, so the list holds only the cursors of the provider created for this
            // run.
            cursors.clear();
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE data(contact_id TEXT, display_name TEXT, data1 TEXT, photo_thumb_uri TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The URI is ignored, and the projection's names must be columns of the table. The
            // sort goes in as ORDER BY, so "display_name ASC" works.
            Cursor cursor = db.query("data", projection, selection, args, null, null, sort);
            cursors.add(cursor);
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The keys of the values must be table columns; the given URI is returned, not a row
            // URI.
            db.insert("data", null, values);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Delete and update change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

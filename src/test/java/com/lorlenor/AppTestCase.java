/*
 * Base for the app's Robolectric tests. Each test gets a new BackendServer, the kipit.backend
 * property pointing at it, the permissions the app asks for, and a GPS position. Tests drive
 * screens with type, click and tapRow. They move on with next, which opens only an activity the
 * app itself started, and they wait with waitUntil or idle, which advance the main looper between
 * short real sleeps. The backend helpers talk to the same server directly, and deliverPushes moves
 * its queued pushes into the messaging service.
 */
package com.lorlenor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorlenor.activity.LoginActivity;
import com.lorlenor.firebasemessaging.MyFirebaseMessagingService;
import com.lorlenor.utils.CommonUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against an in-process backend stand-in on a free port: screens are
 * started from the intents the app itself fires, requests go through kipit.backend, and pushes are
 * taken from the stand-in's outbox and handed to the app's messaging service as FCM would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * The device's position in every test. Users made with register sit 0.001 degrees north and
     * east of it.
     */
    protected static final double LAT = 40.7128, LNG = -74.0060;
    /** A 1x1 PNG, as a sign-up photo. */
    protected static final String PHOTO = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
    protected BackendServer backend;
    protected Application app;

    /** Each test is a fresh app process: no receivers or subscribers left by earlier tests' screens. */
    @Before
    public void freshProcess() throws Exception {
        // Nulls the static fields mInstance and defaultInstance by reflection, so
        // LocalBroadcastManager and EventBus each build a new, empty instance on next use.
        for (Field field : new Field[]{LocalBroadcastManager.class.getDeclaredField("mInstance"), EventBus.class.getDeclaredField("defaultInstance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Before
    public void startBackend() {
        // Port 0 asks for a free port, which url() then includes.
        backend = BackendServer.start(0);
        // Set before any screen sends a request, since RequestURL.resolve reads the property on
        // every call.
        System.setProperty("kipit.backend", backend.url());
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the app's permission checks succeed without a grant dialog.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
        // Set here so a position exists before any screen asks for one.
        setPosition(LAT, LNG);
    }

    @After
    public void stopBackend() {
        backend.stop();
        // Cleared so later tests without this setup send requests to the URLs as written.
        System.clearProperty("kipit.backend");
    }

    /** The device's position, as Robolectric's location shadow reports it. */
    protected void setPosition(double lat, double lng) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The provider must be enabled for getProviders(true) in LocationTracker to list it.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The current time makes this the newest position, since lastKnownLocation keeps the
        // largest getTime.
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
    }

    /** Runs the main looper (and its clock) until the condition holds, for up to 15 s. */
    protected void waitUntil(String what, Callable<Boolean> condition) {
        // The deadline is wall-clock time, while idleFor also advances the looper's own clock by
        // 100 ms a round, so delayed posts run too.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                if (condition.call()) {
                    return;
                }
                // The real sleep gives background work, such as AsyncTask threads and the server,
                // time to finish between rounds.
                Thread.sleep(15);
            }
        } catch (Exception e) {
            // An exception from the condition fails the test with the description as message.
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for: " + what);
    }

    protected void idle() {
        // A fixed 30 rounds, about 3 s of looper time and at least 300 ms of real time, for when
        // there is no specific condition to wait on.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup brings the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the activity the app starts next and opens it with the app's own intent. */
    protected <T extends Activity> T next(final Class<T> type) {
        // A one-slot array, because the anonymous Callable can only assign into an effectively
        // final variable's contents.
        final Intent[] started = new Intent[1];
        waitUntil("start of " + type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent;
                // Drains the queue of started activities. Intents for other classes are consumed
                // and dropped while searching.
                while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                    if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                        started[0] = intent;
                        return true;
                    }
                }
                return false;
            }
        });
        // Opening with the app's own intent gives the screen the extras the app put in it.
        return launch(type, started[0]);
    }

    /** Logs in through the launcher screen and returns the home screen the app opens. */
    protected <T extends Activity> T loginAs(String username, String password, Class<T> home) {
        // The login screen is built directly with an empty intent, not through next.
        LoginActivity login = launch(LoginActivity.class, new Intent());
        type(login, R.id.et_username_email, username);
        type(login, R.id.et_password_login, password);
        click(login, R.id.tv_login);
        // Waits for the home screen the login reply makes the app start.
        return next(home);
    }

    /** The list's row at position, once the list is laid out. */
    protected View row(RecyclerView list, int position) {
        // AT_MOST 20000 lets the list grow to hold all its rows, so rows beyond one screen's
        // height are bound and findViewByPosition can find them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        View row = list.getLayoutManager().findViewByPosition(position);
        assertNotNull("row " + position, row);
        return row;
    }

    /** Taps the list row at position as a finger would, so item touch listeners see it. */
    protected void tapRow(RecyclerView list, int position) {
        View row = row(list, position);
        // Row edges are relative to the list, so this centre is in the list's coordinates, as the
        // touch events need.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down, and both go to the list so its item touch listeners
        // see a tap; performClick on the row would not reach them.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Picks a drawer row of either home screen. */
    protected void openDrawerItem(Activity home, int position) {
        // Both home screens use the id rv_drawer for their drawer list.
        tapRow((RecyclerView) home.findViewById(R.id.rv_drawer), position);
    }

    /**
     * Reads a field of any visibility by reflection. The search starts at the runtime class and
     * climbs the superclasses, so a field declared in a base class is found too; it fails when no
     * class declares the name.
     */
    protected static Object field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look further up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** Sends the broadcast: the open fragment reloads its list (held in list), a closed one keeps its own. */
    protected void assertOnlyOpenReloads(Fragment closed, final Fragment open, final String list, String action) {
        // Both values are captured before the broadcast. A reload shows as the field holding a
        // different object, not different contents.
        Object kept = field(closed, list);
        final Object shown = field(open, list);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action));
        waitUntil("the open list reloaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return field(open, list) != shown;
            }
        });
        // The closed fragment's field must still refer to the very same object.
        assertSame(kept, field(closed, list));
    }

    protected void clearStartedActivities() {
        // Empties the queue so a later next sees only activities started after this point.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected void click(View root, int id) {
        View view = root.findViewById(id);
        // A missing view fails with its resource name, not a null pointer.
        assertNotNull("view " + app.getResources().getResourceEntryName(id), view);
        view.performClick();
    }

    protected void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected void waitForToast(final String expected) {
        waitUntil("toast " + expected, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast counts, so a matching toast that was followed by another
                // does not satisfy the wait.
                return expected.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected void waitForText(final Activity screen, final int id, final String expected) {
        waitUntil(app.getResources().getResourceEntryName(id) + " showing " + expected, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Visibility is required too, so a hidden view already holding the text does not
                // count.
                return screen.findViewById(id).getVisibility() == View.VISIBLE && text(screen, id).equals(expected);
            }
        });
    }

    protected View latestDialog() {
        // The most recently shown dialog from any screen, whether or not it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", dialog);
        return dialog.getWindow().getDecorView();
    }

    /** Every text and hint on screen, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden view hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // The text wins; the hint is used only when the text is empty, as on screen.
            String shown = textView.getText().length() > 0 ? textView.getText().toString()
                    : textView.getHint() == null ? "" : textView.getHint().toString();
            if (shown.trim().length() > 0) {
                out.add(shown.trim());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    // ---------------------------------------------------------------- the backend

    protected static JsonObject ok(JsonObject reply) {
        // Fails with the whole reply as its message when responseCode is not "200".
        assertEquals(reply.toString(), "200", reply.get("responseCode").getAsString());
        return reply;
    }

    protected JsonObject call(String action, String... keysAndValues) {
        JsonObject body = new JsonObject();
        body.addProperty("action", action);
        // Arguments are read as key, value pairs: call("x", "a", "1") sends
        // {"action":"x","a":"1"}. An odd count throws on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Every action goes as JSON to the same path.
        return new JsonParser().parse(http("POST", "/admin/service/web_services.php", body.toString())).getAsJsonObject();
    }

    protected String http(String method, String path, String body) {
        try {
            // Goes straight to backend.url() on the test thread, outside the app's
            // RequestURL.resolve.
            HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + path).openConnection();
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // For status 400 and above the error stream is read, so error bodies come back instead
            // of throwing.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            // Any I/O or parse failure fails the test.
            throw new AssertionError(e);
        }
    }

    /** A user made through the stand-in's own sign-up action, as another device would. */
    protected JsonObject register(String role, String name, String password, String deviceToken) {
        JsonObject reply = call(role.equals("2") ? "teacher_signup" : "signup", "name", name, "email", name + "@mail.example",
                "password", password, "confirm_password", password, "mobile", "5550001111", "role_id", role,
                "device_type", "android", "device_token", deviceToken, "image", PHOTO,
                "latitude", String.valueOf(LAT + 0.001), "longitude", String.valueOf(LNG + 0.001));
        assertEquals(reply.toString(), "200", reply.get("responseCode").getAsString());
        return reply;
    }

    protected MyFirebaseMessagingService messaging() {
        // setupService creates and runs onCreate on a new service on each call.
        return Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    /** This device's FCM token, as the messaging service receives it. */
    protected void setDeviceToken(String token) {
        // The token goes in through the service's own callback; deliverPushes later reads it back
        // from the "device_token" preference to fetch this device's pushes.
        messaging().onNewToken(token);
    }

    /** Does FCM's part: hands each push waiting for this device to the messaging service. */
    protected List<String> deliverPushes() {
        String token = CommonUtils.getPreferences(app, "device_token");
        // Each element of the outbox array holds a "data" object, whose entries become the
        // message's data.
        JsonArray pushes = new JsonParser().parse(http("GET", "/push/outbox?device_token=" + token, null)).getAsJsonArray();
        List<String> types = new ArrayList<>();
        MyFirebaseMessagingService service = messaging();
        for (JsonElement push : pushes) {
            Bundle bundle = new Bundle();
            for (java.util.Map.Entry<String, JsonElement> entry : push.getAsJsonObject().getAsJsonObject("data").entrySet()) {
                // JSON nulls are skipped, so the bundle lacks the key instead of holding the text
                // "null".
                if (!entry.getValue().isJsonNull()) {
                    bundle.putString(entry.getKey(), entry.getValue().getAsString());
                }
            }
            types.add(bundle.getString("type"));
            // One service instance handles every push, in outbox order.
            service.onMessageReceived(new RemoteMessage(bundle));
        }
        // Lets work the service posted to the main looper run before the types are returned.
        idle();
        return types;
    }
}

package com.lorlenor;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Two parties of a session (teacher "tina" on device token B, student "sam" on A) and their steps. */
public abstract class SessionTestCase extends AppTestCase {

    protected String tid, sid;

    /** Tina teaches Reading in Kindergarten at $20 an hour; Sam has a card. */
    protected void parties() {
        tid = register("2", "tina", "password1", "B").get("id").getAsString();
        sid = register("3", "sam", "password1", "A").get("id").getAsString();
        call("update_teacher_subject", "tid", tid, "subjects_id", "1", "grade_id", "1", "fare", "20");
        call("add_credit_card", "sid", sid, "nonceFromTheClient", "nonce:Visa:1111");
    }

    /** Logs this device in as a party: the teacher on B, the student on A. */
    protected <T extends Activity> T as(String name, Class<T> home) {
        setDeviceToken(name.equals("tina") ? "B" : "A");
        return loginAs(name, "password1", home);
    }

    /** Sam's request through the stand-in, as his own device would send it; returns its id. */
    protected String request(String teacherId) {
        return call("request_session", "sid", sid, "teacherID", teacherId, "grade", "1", "subjects_id", "1",
                "date", "06/01/2030", "time", "10:00 AM", "noOfSession", "1", "location", "City Library").get("id").getAsString();
    }

    protected void book(String session) {
        call("teacher_accept_session", "sid", sid, "tid", tid, "session_id", session, "sessiontype", "normal");
        call("student_confirm_session", "sid", sid, "tid", tid, "session_id", session);
    }

    /** Both parties, and Sam's booked session with Tina started through the stand-in; returns its id. */
    protected String startedSession() {
        parties();
        String session = request("0");
        book(session);
        call("start_session", "session_id", session, "sid", sid, "tid", tid);
        return session;
    }

    /** Sends the screen to the background, as the system does when the user leaves it. */
    protected void leave(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        assertEquals(false, KipItAplication.isActivityVisible());
    }

    protected Fragment shown(Activity activity, int container) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(container);
    }

    protected void waitForRows(final Activity activity, final int list, final int rows) {
        waitUntil(rows + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView view = (RecyclerView) activity.findViewById(list);
                return view != null && view.getAdapter() != null && view.getAdapter().getItemCount() == rows;
            }
        });
    }

    protected void waitForAdapterOtherThan(final Activity activity, final int list, final Object old) {
        waitUntil("the list reloaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Object adapter = ((RecyclerView) activity.findViewById(list)).getAdapter();
                return adapter != null && adapter != old;
            }
        });
    }

    /** Waits until the screen's request is answered (its progress dialog is gone). */
    protected void waitForReplies() {
        waitUntil("the reply", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    protected void expectPushes(String... types) {
        assertEquals(Arrays.asList(types), deliverPushes());
    }

    protected ShadowNotificationManager manager() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    protected List<Notification> notifications() {
        return manager().getAllNotifications();
    }
}

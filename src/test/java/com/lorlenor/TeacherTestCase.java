package com.lorlenor;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.lorlenor.activity.teacher.TeacherHomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Teacher "tina" and her students, all made through the stand-in; screens kept to be returned to. */
public abstract class TeacherTestCase extends AppTestCase {

    protected static final String PW = "password1";
    protected String tid;
    private final Map<Activity, ActivityController<?>> screens = new HashMap<>();

    @Override
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.put(screen.get(), screen);
        return screen.get();
    }

    /** The user is back on this screen once the one above it has finished. */
    protected void back(Activity screen) {
        screens.get(screen).pause().resume();
    }

    /** Teacher tina: Grade 1 (grade 2), Math (5) and Science (6), $20 an hour. */
    protected void teacher() {
        tid = register("2", "tina", PW, "").get("id").getAsString();
        ok(call("update_teacher_subject", "tid", tid, "grade_id", "2", "subjects_id", "5,6", "fare", "20"));
    }

    protected TeacherHomeActivity home() {
        return loginAs("tina", PW, TeacherHomeActivity.class);
    }

    /** A student with a card. */
    protected String student(String name) {
        String sid = register("3", name, PW, "").get("id").getAsString();
        ok(call("add_credit_card", "sid", sid, "nonceFromTheClient", "nonce:Visa:1111"));
        return sid;
    }

    /** Two hours of Grade 1 Math, or of the custom subject; returns the session id. */
    protected String request(String sid, String custom) {
        return ok(call("request_session", "sid", sid, "teacherID", "0", "grade", "2", "subjects_id", custom == null ? "5" : "",
                "custom_subject", custom == null ? "" : custom, "date", "2030-05-01", "time", "10:00 AM", "noOfSession", "2",
                "location", "12 Elm St", "latitude", String.valueOf(LAT), "longitude", String.valueOf(LNG)))
                .get("session_id").getAsString();
    }

    /** A request tina accepts and the student confirms. */
    protected String book(String sid) {
        String id = request(sid, null);
        ok(call("teacher_accept_session", "sid", sid, "tid", tid, "session_id", id, "sessiontype", "normal"));
        ok(call("student_confirm_session", "sid", sid, "tid", tid, "session_id", id));
        return id;
    }

    /** The list once it holds n rows, laid out. */
    protected RecyclerView rows(Activity screen, int id, final int n) {
        final RecyclerView list = screen.findViewById(id);
        waitUntil(n + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == n;
            }
        });
        return list;
    }

    protected View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("a view showing " + text, found.isEmpty());
        return found.get(0);
    }

    /** Touches a sub-link (ll_profile, ll_fare) of drawer row 4. */
    protected void subLink(Activity home, int id) {
        View link = row((RecyclerView) home.findViewById(R.id.rv_drawer), 4).findViewById(id);
        long now = SystemClock.uptimeMillis();
        link.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        link.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** Clicks only what the user can see. */
    @Override
    protected void click(View root, int id) {
        View view = root.findViewById(id);
        assertTrue(app.getResources().getResourceEntryName(id) + " is shown", view == null || view.isShown());
        super.click(root, id);
    }

    /** Types only where the user can. */
    @Override
    protected void type(Activity screen, int id, String text) {
        assertTrue(app.getResources().getResourceEntryName(id) + " takes text", screen.findViewById(id).isEnabled());
        super.type(screen, id, text);
    }
}

/*
 * Exercises the teacher home map and its strip of waiting students. One test moves the teacher,
 * follows a session marker into its info window and opens a waiting student's detail. Another
 * holds back the home's background tasks and the position, so sessions and location arrive late,
 * and checks the marker survives. A third checks that only the open home reacts to the new-request
 * broadcast.
 */
package com.lorlenor.fragment.teacher;

import android.content.Context;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorlenor.R;
import com.lorlenor.TeacherTestCase;
import com.lorlenor.activity.teacher.StudentDetailActivity;
import com.lorlenor.activity.teacher.TeacherHomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TeacherHomeFragmentTest extends TeacherTestCase {

    @Test
    public void mapShowsPositionSessionsAndWaitingStudents() {
        teacher();
        book(student("sam"));
        // A request from pia puts one picture in the strip, while sam's booking is the session
        // expected on the map.
        request(student("pia"), null);
        TeacherHomeActivity home = home();
        RecyclerView strip = rows(home, R.id.rv_student_profile_pic, 1);
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_select_student).getVisibility());

        // Moving 0.01 degrees north and tapping get-back should send the new position, so the test
        // polls the teacher's profile latitude until it equals LAT + 0.01.
        setPosition(LAT + 0.01, LNG);
        click(home, R.id.iv_get_back);
        waitUntil("update_location", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return TeacherHomeFragmentTest.this.call("studentProfile", "id", tid).get("latitude").getAsDouble() == LAT + 0.01;
            }
        });
        final View map = home.findViewById(R.id.f_map);
        waitUntil("the session's marker", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return texts(map).contains("sam");
            }
        });
        // In the map stub each marker is a text row; tapping the "sam" row shows its info window,
        // whose texts are checked next.
        withText(map, "sam").performClick();
        assertTrue(texts(map).containsAll(java.util.Arrays.asList("10:00 AM", "Math", "$40", "12 Elm St")));

        // Tapping the strip's only picture opens the student's detail screen for pia.
        row(strip, 0).performClick();
        final StudentDetailActivity detail = next(StudentDetailActivity.class);
        waitForText(detail, R.id.tv_student_name, "pia");
        assertEquals("$40", text(detail, R.id.tv_tech_money));
    }

    /**
     * A new home whose map is not ready when get-back is tapped, whose sessions arrive after the
     * map's marker pass, and whose position arrives after the markers are drawn.
     */
    @Test
    public void aNewHomeKeepsSessionMarkersWhateverComesLate() {
        teacher();
        book(student("sam"));
        TeacherHomeActivity home = home();
        idle();
        final List<Runnable> held = new ArrayList<>();
        // From here every AsyncTask is held instead of run, so the new fragment's loading is
        // delayed past the map setup and the get-back tap.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable task) {
                held.add(task);
            }
        });
        // Clearing the last known location of every provider leaves get-back with no position to
        // use.
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getAllProviders()) {
            shadowOf(manager).setLastKnownLocation(provider, null);
        }
        // A new TeacherHomeFragment replaces the current one, so the test starts from a fresh map.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.flHome, new TeacherHomeFragment()).commitNow();
        click(home, R.id.iv_get_back);
        idle();
        // The executor is restored before the held tasks run on the thread pool, so they deliver
        // their results after the map's marker pass.
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable task : held) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        }
        final View map = home.findViewById(R.id.f_map);
        waitUntil("the session's marker", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return texts(map).contains("sam");
            }
        });
        // A position that arrives after the markers are drawn must leave the session's marker in
        // place.
        setPosition(LAT + 0.01, LNG);
        idle();
        assertTrue(texts(map).contains("sam"));
    }

    /** Left through the drawer and opened again: a new request refreshes only the open home. */
    @Test
    public void aClosedHomeIgnoresTheNewRequestBroadcast() throws Exception {
        teacher();
        request(student("pia"), null);
        TeacherHomeActivity home = home();
        rows(home, R.id.rv_student_profile_pic, 1);
        // The home shown first is kept so it can be compared after drawer item 2 and then item 0
        // bring in a new home.
        Fragment closed = home.getSupportFragmentManager().findFragmentById(R.id.flHome);
        openDrawerItem(home, 2);
        openDrawerItem(home, 0);
        rows(home, R.id.rv_student_profile_pic, 1);
        final Fragment open = home.getSupportFragmentManager().findFragmentById(R.id.flHome);
        // assertOnlyOpenReloads gets both fragments, the strip's list field and the broadcast
        // name.
        assertOnlyOpenReloads(closed, open, "imageModelArrayList", "NEW_REQUEST_FOR_SESSION");
    }
}

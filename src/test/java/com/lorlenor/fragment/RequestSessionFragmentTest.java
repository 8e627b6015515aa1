/*
 * Covers sending a session request from three places: the map's request button, which opens
 * RequestSessionActivity, the form embedded in home as drawer item 1, and a chosen teacher's
 * profile or my-teachers row. fill waits until the grades and the place are loaded, selects Grade
 * 1, waits for its four subjects and then picks one by position. Results are checked on the
 * backend through each teacher's teacher_pending_request list. The map test also follows the
 * ripple shown until a teacher accepts.
 */
package com.lorlenor.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.arsy.maps_library.MapRipple;
import com.google.gson.JsonArray;
import com.lorlenor.R;
import com.lorlenor.StudentTestCase;
import com.lorlenor.activity.HomeActivity;
import com.lorlenor.activity.RequestSessionActivity;
import com.lorlenor.utils.CommonUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RequestSessionFragmentTest extends StudentTestCase {

    private static List<String> items(Spinner spinner) {
        // The spinner items as strings, for comparing with the expected labels.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            out.add(String.valueOf(spinner.getItemAtPosition(i)));
        }
        return out;
    }

    /** Picks Grade 1 and its subject at the given position, once the form has the grades and the place. */
    private void fill(final Activity host, int subject) {
        final Spinner grade = (Spinner) host.findViewById(R.id.sp_grade);
        final Spinner subjects = (Spinner) host.findViewById(R.id.sp_subject);
        waitUntil("grades", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Both the grade list and the location text load asynchronously, so the form is
                // filled only once both are present.
                return items(grade).contains("Grade 1") && text(host, R.id.et_location).length() > 0;
            }
        });
        // Position 1 is Grade 1; false selects without animation.
        grade.setSelection(1, false);
        waitUntil("Grade 1 subjects", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return items(subjects).toString().equals("[Reading, Math, Science, Other]");
            }
        });
        // Positions follow [Reading, Math, Science, Other]; 1 picks Math, and 3 picks Other, which
        // brings up the custom subject field.
        subjects.setSelection(subject, false);
        idle();
    }

    private JsonArray pending(String tid) {
        return call("teacher_pending_request", "tid", tid).getAsJsonArray("list");
    }

    @Test
    public void requestFromTheMapReachesMatchingTeachersAndRipplesUntilOneAccepts() {
        String tina = teacher("tina");
        String fred = register("2", "fred", "password1", "tok-fred").get("id").getAsString();
        // This teacher gets a different subject setup, with fare 15, and must receive no part of
        // the Math request.
        ok(call("update_teacher_subject", "tid", fred, "grade_id", "1", "fare", "15", "subjects_id", "1"));
        String sid = student("stella");
        setDeviceToken("tok-stella");
        click(home("stella"), R.id.tv_request_session);
        RequestSessionActivity form = next(RequestSessionActivity.class);
        fill(form, 1);
        click(form, R.id.tv_send_request);
        waitForToast("Your request has been sent to 1 matching teacher");
        HomeActivity home = next(HomeActivity.class);
        assertEquals(0, pending(fred).size());
        assertEquals("Math", pending(tina).get(0).getAsJsonObject().get("subject").getAsString());
        // The location field defaults to the current position, beginning with its latitude.
        assertTrue(text(form, R.id.et_location).startsWith("Current location (40.71280"));

        final HomeFragment map = (HomeFragment) shown(home);
        waitUntil("ripple", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // mapRipple is read by reflection; it must exist and be animating.
                return field(map, "mapRipple") != null && ((MapRipple) field(map, "mapRipple")).isAnimationRunning();
            }
        });
        // The ripple_effect preference holds "1" while the ripple runs.
        assertEquals("1", CommonUtils.getPreferences(app, "ripple_effect"));
        offer(pending(tina).get(0).getAsJsonObject().get("id").getAsString(), tina, sid);
        // deliverPushes returns the delivered types; once the accept arrives, the fragment must
        // clear mapRipple.
        assertTrue(deliverPushes().contains("teacher_accept_session"));
        waitUntil("ripple off", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return field(map, "mapRipple") == null;
            }
        });
        // The accepted offer then shows as one photo on home.
        rows(home, R.id.rv_profile_pic, 1);
    }

    @Test
    public void formAsksForTheOwnSubjectAndThePlace() {
        String tina = teacher("tina");
        student("stella");
        HomeActivity home = home("stella");
        openDrawerItem(home, 1);
        fill(home, 3);
        EditText own = (EditText) home.findViewById(R.id.et_custom_subject);
        assertEquals(View.VISIBLE, own.getVisibility());
        click(home, R.id.tv_send_request);
        // With Other chosen and the field empty, sending is refused with an error on that field.
        assertEquals("Please enter subject", String.valueOf(own.getError()));
        own.setText("Chess");
        EditText place = (EditText) home.findViewById(R.id.et_location);
        // Clearing the prefilled place gives the location error on the next send.
        place.setText("");
        click(home, R.id.tv_send_request);
        assertEquals("Please enter location", String.valueOf(place.getError()));
        place.setText("Park");
        click(home, R.id.tv_send_request);
        waitForToast("Your request has been sent to 1 matching teacher");
        next(HomeActivity.class);
        assertEquals(1, pending(tina).size());
        assertEquals("Chess", pending(tina).get(0).getAsJsonObject().get("custom_subject").getAsString());
        assertEquals("Park", pending(tina).get(0).getAsJsonObject().get("location").getAsString());
        // The custom-subject request reaches the one teacher with the typed subject and place, and
        // its fare reads $0.
        assertEquals("$0", pending(tina).get(0).getAsJsonObject().get("fare").getAsString());
    }

    @Test
    public void requestForAChosenTeacherFromTheProfileAndFromMyTeachers() {
        String tina = teacher("tina"), tom = teacher("tom");
        String sid = student("stella");
        favourite(sid, tina);
        favourite(sid, tom);
        HomeActivity home = home("stella");
        myTeachers(home);
        // The picture in row 0 opens tina's profile, whose request button starts a form addressed
        // to her.
        click(row(home, R.id.rv_my_teacher, 0), R.id.civ_my_teacher);
        click(profileOf("tina"), R.id.tv_request);
        RequestSessionActivity form = next(RequestSessionActivity.class);
        fill(form, 1);
        click(form, R.id.tv_send_request);
        waitForToast("Your request has been sent to tina");
        home = next(HomeActivity.class);
        assertEquals(1, pending(tina).size());
        // A request for a chosen teacher reaches only that teacher.
        assertEquals(0, pending(tom).size());

        myTeachers(home);
        // The request button in row 1 addresses tom directly, and position 0 picks Reading.
        click(row(home, R.id.rv_my_teacher, 1), R.id.tv_request_session);
        form = next(RequestSessionActivity.class);
        fill(form, 0);
        click(form, R.id.tv_send_request);
        waitForToast("Your request has been sent to tom");
        assertEquals("Reading", pending(tom).get(0).getAsJsonObject().get("subject").getAsString());
        // The earlier request to tina is still the only one for her.
        assertEquals(1, pending(tina).size());
    }
}

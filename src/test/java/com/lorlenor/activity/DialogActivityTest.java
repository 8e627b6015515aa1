/*
 * Drives one full tutoring session under Robolectric, with the student "sam" and the teacher
 * "tina" taking turns on the same device. The private helpers read HomeFragment's mapRipple field
 * by reflection and confirm the latest dialog through its checkbox. They also fill in the rating
 * screen and run the upload service that the end push starts. Each step in both tests keeps the
 * same order: one role acts, the other role is selected, its pushes are delivered, and then its
 * screens are checked.
 */
package com.lorlenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.arsy.maps_library.MapRipple;
import com.lorlenor.R;
import com.lorlenor.SessionTestCase;
import com.lorlenor.activity.teacher.AdditionalSessionActivity;
import com.lorlenor.activity.teacher.SessionStartDialogActivity;
import com.lorlenor.activity.teacher.StudentDetailActivity;
import com.lorlenor.activity.teacher.TeacherHomeActivity;
import com.lorlenor.fragment.ConfirmedSessionsFragment;
import com.lorlenor.fragment.HomeFragment;
import com.lorlenor.utils.CommonUtils;
import com.lorlenor.webservices.UploadIntentService;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live session, both roles on one device: each logs in on its own token and takes its pushes. */
public class DialogActivityTest extends SessionTestCase {

    /**
     * Reads the private mapRipple field of the fragment that fl_home currently shows, so the
     * ripple can be inspected without an accessor. Field.get throws IllegalArgumentException if
     * that fragment is not a HomeFragment.
     */
    private MapRipple ripple(Activity home) throws Exception {
        Field field = HomeFragment.class.getDeclaredField("mapRipple");
        field.setAccessible(true);
        return (MapRipple) field.get(shown(home, R.id.fl_home));
    }

    /**
     * Polls until the ripple exists and is animating. ripple(home) is read afresh on each poll,
     * and the null check must come first because isAnimationRunning is called on the result.
     */
    private void waitForRipple(final Activity home) {
        waitUntil("the searching ripple", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ripple(home) != null && ripple(home).isAnimationRunning();
            }
        });
    }

    /**
     * confirm is the id of the button to press inside the latest dialog. It is tv_conf for the
     * teacher's accept dialog and tv_conf_pending_session for the student's pending-session
     * dialog. The checkbox is ticked before the click.
     */
    private void confirmIn(int confirm) {
        View dialog = latestDialog();
        ((CheckBox) dialog.findViewById(R.id.cbOk)).setChecked(true);
        click(dialog, confirm);
    }

    /**
     * who must be the name that tv_name shows, because the same string is used to build the
     * expected toast. For example, who "tina" waits for "Thank you for rating tina". The method
     * returns the home screen of type home that opens next.
     */
    private <T extends Activity> T rate(String who, float stars, Class<T> home) {
        RateTeacherActivity rate = next(RateTeacherActivity.class);
        waitForText(rate, R.id.tv_name, who);
        ((RatingBar) rate.findViewById(R.id.rb_teacher)).setRating(stars);
        type(rate, R.id.et_add_testimonial, "Great session");
        click(rate, R.id.tv_done);
        waitForToast("Thank you for rating " + who);
        return next(home);
    }

    /** The end push has started UploadIntentService: runs it and waits for the recording form it posts. */
    private void uploadTheRecording() {
        // The next recorded service intent must be UploadIntentService, so a different service
        // started first fails here. Robolectric records started services without running them, so
        // the test builds the service and calls startCommand with flags 0 and start id 1.
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(UploadIntentService.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildService(UploadIntentService.class, upload).create().startCommand(0, 1);
        // Waits until the fake backend holds exactly one recording form; callers then read it at
        // index 0.
        waitUntil("the recording form", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.recordings().size() == 1;
            }
        });
    }

    @Test
    public void wholeSessionFromRequestToBothRatings() throws Exception {
        parties();
        // Sam asks for a session; his home map searches with the ripple.
        final HomeActivity requested = as("sam", HomeActivity.class);
        // The request is sent only after the subject spinner has more than one entry, so
        // tv_send_request is clicked on a loaded list.
        openDrawerItem(requested, 1);
        waitUntil("subjects", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((Spinner) requested.findViewById(R.id.sp_subject)).getCount() > 1;
            }
        });
        click(requested, R.id.tv_send_request);
        HomeActivity searching = next(HomeActivity.class);
        waitForRipple(searching);
        // Keeps the ripple object itself. The fragment's field is cleared later, and this saved
        // reference is how the test checks that the old animation stopped.
        MapRipple ripple = ripple(searching);
        // Before any teacher answers, the offer strip has no rows.
        waitForRows(searching, R.id.rv_profile_pic, 0);

        // Tina gets the request and accepts it from her home strip.
        TeacherHomeActivity tina = as("tina", TeacherHomeActivity.class);
        expectPushes("request_for_session");
        waitForRows(tina, R.id.rv_student_profile_pic, 1);
        click(row((RecyclerView) tina.findViewById(R.id.rv_student_profile_pic), 0), R.id.iv_profile_pic);
        StudentDetailActivity detail = next(StudentDetailActivity.class);
        click(detail, R.id.tv_accept_requests);
        confirmIn(R.id.tv_conf);
        waitForToast("You accepted the request; sam will be asked to confirm it");

        // The acceptance reaches Sam's searching map: the ripple stops, the offer shows; he books it.
        HomeActivity sam = as("sam", HomeActivity.class);
        // These two checks run before Tina's acceptance push is delivered, so the changes asserted
        // after expectPushes can be traced to that push.
        assertTrue(ripple.isAnimationRunning());
        assertEquals(0, ((RecyclerView) searching.findViewById(R.id.rv_profile_pic)).getAdapter().getItemCount());
        expectPushes("teacher_accept_session");
        // Handling the push stores "0" under "ripple_effect", stops the saved ripple and clears
        // the fragment's field.
        assertEquals("0", CommonUtils.getPreferences(app, "ripple_effect"));
        assertFalse(ripple.isAnimationRunning());
        assertNull(ripple(searching));
        waitForRows(searching, R.id.rv_profile_pic, 1);
        // Drawer item 2 lists the pending offer; confirming it moves the booking to
        // rvConfirmSession and switches fl_home to ConfirmedSessionsFragment.
        openDrawerItem(sam, 2);
        waitForRows(sam, R.id.rvPendingReq, 1);
        click(row((RecyclerView) sam.findViewById(R.id.rvPendingReq), 0), R.id.tv_accept_request);
        confirmIn(R.id.tv_conf_pending_session);
        waitForRows(sam, R.id.rvConfirmSession, 1);
        assertTrue(shown(sam, R.id.fl_home) instanceof ConfirmedSessionsFragment);

        // Tina hears of the booking and marks Sam present.
        tina = as("tina", TeacherHomeActivity.class);
        expectPushes("student_confirm_session");
        openDrawerItem(tina, 3);
        waitForRows(tina, R.id.rvConfirmSession, 1);
        View tinaRow = row((RecyclerView) tina.findViewById(R.id.rvConfirmSession), 0);
        click(tinaRow, R.id.tv_student_present);
        // After Tina marks the student present, her row shows the waiting label.
        assertEquals(View.VISIBLE, tinaRow.findViewById(R.id.tv_waiting_tech_respond).getVisibility());

        // Sam's open list reloads on "present"; he checks in and starts the session.
        sam = as("sam", HomeActivity.class);
        openDrawerItem(sam, 3);
        waitForRows(sam, R.id.rvConfirmSession, 1);
        // Keeps the adapter from before the pushes, so waitForAdapterOtherThan can tell that the
        // list was rebuilt rather than merely still on screen.
        Object loaded = ((RecyclerView) sam.findViewById(R.id.rvConfirmSession)).getAdapter();
        expectPushes("teacher_confirm_session", "student_present");
        waitForAdapterOtherThan(sam, R.id.rvConfirmSession, loaded);
        click(row((RecyclerView) sam.findViewById(R.id.rvConfirmSession), 0), R.id.tv_teacher_present);
        DialogActivity session = next(DialogActivity.class);
        click(session, R.id.tv_start_session);
        waitForText(session, R.id.tv_dialog_message, "Session in progress");

        // Tina's list reloads on Sam's check-in; the start opens her session screen.
        tina = as("tina", TeacherHomeActivity.class);
        openDrawerItem(tina, 3);
        waitForRows(tina, R.id.rvConfirmSession, 1);
        // Same before-and-after adapter check on Tina's side, for Sam's check-in and the start.
        loaded = ((RecyclerView) tina.findViewById(R.id.rvConfirmSession)).getAdapter();
        expectPushes("teacher_present", "start_session");
        waitForAdapterOtherThan(tina, R.id.rvConfirmSession, loaded);
        // The start push opens SessionStartDialogActivity and then RateTeacherActivity. The
        // SessionID extra is expected to be "1".
        SessionStartDialogActivity started = next(SessionStartDialogActivity.class);
        assertEquals("1", started.getIntent().getStringExtra("SessionID"));
        RateTeacherActivity rateStudent = next(RateTeacherActivity.class);
        waitForText(rateStudent, R.id.tv_name, "sam");
        assertEquals("1 Hour", text(started, R.id.tv_hours));
        assertTrue(started.findViewById(R.id.tv_hours).isShown());
        // The teacher is shown the same RateTeacherActivity class, with its heading reading "Rate
        // Student".
        assertEquals("Rate Student", text(rateStudent, R.id.tv_rate_teacher));

        // Sam ends it; Tina's end push uploads the session and asks her to rate.
        as("sam", HomeActivity.class);
        // Selecting Sam does not change which screen is clicked: the end is pressed on the
        // DialogActivity kept in session.
        click(session, R.id.tv_end_session);
        SessionOverActivity over = next(SessionOverActivity.class);
        as("tina", TeacherHomeActivity.class);
        expectPushes("end_session");
        uploadTheRecording();
        Map<String, String> form = backend.recordings().get(0);
        // Joins the three form fields with "|" so that one assertion compares session, teacher and
        // student ids together, as in "1|" + tid + "|" + sid.
        assertEquals("1" + "|" + tid + "|" + sid, form.get("session_id") + "|" + form.get("tid") + "|" + form.get("sid"));
        waitForText(next(RateTeacherActivity.class), R.id.tv_name, "sam");

        // Sam asks for another hour; Tina accepts; Sam's screen goes on.
        as("sam", HomeActivity.class);
        // Asking for more time opens a new DialogActivity, which shows a waiting message until the
        // teacher answers.
        click(over, R.id.tv_more_time);
        DialogActivity more = next(DialogActivity.class);
        click(more, R.id.tv_request_time);
        waitForText(more, R.id.tv_dialog_message, "Waiting for the teacher's answer");
        as("tina", TeacherHomeActivity.class);
        expectPushes("request_for_additional_session");
        AdditionalSessionActivity additional = next(AdditionalSessionActivity.class);
        waitForText(additional, R.id.tvAddReqName, "sam has requested an additional session, would you like to confirm?");
        click(additional, R.id.tv_accept_requests);
        // visible builds the condition that tvWaiting has become VISIBLE after Tina accepts.
        waitUntil("waiting label", visible(additional, R.id.tvWaiting));
        as("sam", HomeActivity.class);
        expectPushes("teacher_accept_additional_session");
        waitForText(more, R.id.tv_dialog_message, "The teacher accepted the extra time. The session goes on.");
        // Ending the extended session leads to a second SessionOverActivity; choosing
        // tv_do_not_add there goes on to the rating screen.
        click(more, R.id.tv_end_session);

        // Both rate; the session is in both histories.
        click(next(SessionOverActivity.class), R.id.tv_do_not_add);
        sam = rate("tina", 5, HomeActivity.class);
        openDrawerItem(sam, 5);
        waitForRows(sam, R.id.rv_session_history, 1);
        as("tina", TeacherHomeActivity.class);
        expectPushes("end_session");
        tina = rate("sam", 4, TeacherHomeActivity.class);
        // Tina's four stars are read back from the student's profile as the string "4.0".
        assertEquals("4.0", call("studentProfile", "id", sid).get("rating").getAsString());
        openDrawerItem(tina, 1);
        waitForRows(tina, R.id.rvtransactionHistory, 1);
    }

    /** The teacher's session screen after Skip at the start: the home screen's CLEAR_TOP closes the session screen, and the end still reaches it. */
    @Test
    public void sessionEndAfterSkippingTheStartRatingUploadsAndAsksForRating() {
        // Here the end of the session is sent straight to the backend rather than through Sam's
        // screen.
        String session = startedSession();
        as("tina", TeacherHomeActivity.class);
        // Tina's three pushes are delivered together, ending with the start that opens her session
        // screen.
        expectPushes("request_for_session", "student_confirm_session", "start_session");
        SessionStartDialogActivity started = next(SessionStartDialogActivity.class);
        click(next(RateTeacherActivity.class), R.id.tv_toolbar_skip);
        // Skip on the rating screen opens the teacher home with FLAG_ACTIVITY_CLEAR_TOP.
        // Robolectric keeps no back stack, so the test itself pauses, stops and destroys the
        // session screen to match what that flag would do.
        assertTrue((next(TeacherHomeActivity.class).getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(started);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(started);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(started);

        // The end push arrives after the session screen is destroyed, and the upload and the
        // rating request must still follow it.
        call("end_session", "session_id", session, "sid", sid, "tid", tid);
        expectPushes("end_session");
        uploadTheRecording();
        waitForText(next(RateTeacherActivity.class), R.id.tv_name, "sam");
    }

    /**
     * The condition is true once the view with this id is VISIBLE. If the view is absent,
     * findViewById returns null and call throws.
     */
    private Callable<Boolean> visible(final Activity activity, final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(id).getVisibility() == View.VISIBLE;
            }
        };
    }
}

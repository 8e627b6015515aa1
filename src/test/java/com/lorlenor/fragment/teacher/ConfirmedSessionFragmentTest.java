/*
 * Drives the teacher's confirmed-sessions list, opened from the home drawer, against one booked
 * student. The tests check the row's fields, marking the student present, cancelling through the
 * disclaimer dialog, and that only the open list reacts to the presence broadcast. confirmedRow
 * builds the teacher, the booking and the opened list, and it fills the home and sam fields that
 * the tests and studentsSessions read afterwards. So each test must call it before anything else.
 */
package com.lorlenor.fragment.teacher;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.lorlenor.R;
import com.lorlenor.TeacherTestCase;
import com.lorlenor.activity.teacher.TeacherHomeActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ConfirmedSessionFragmentTest extends TeacherTestCase {

    private TeacherHomeActivity home;
    private String sam;

    /**
     * Opens drawer item 3 and asks rows for exactly one row in rvConfirmSession, returning that
     * row; sam is assigned inside the book call so the same id can be queried later.
     */
    private View confirmedRow() {
        teacher();
        book(sam = student("sam"));
        home = home();
        openDrawerItem(home, 3);
        return row(rows(home, R.id.rvConfirmSession, 1), 0);
    }

    /**
     * Reads the student's side through the backend call confirm_session keyed by sid; it needs
     * confirmedRow to have set sam, or the query would use null.
     */
    private JsonArray studentsSessions() {
        return call("confirm_session", "sid", sam).getAsJsonArray("list");
    }

    @Test
    public void confirmedSessionsListed() {
        View row = confirmedRow();
        assertEquals("Confirmed Sessions", text(home, R.id.tv_toolbar_title));
        assertTrue(texts(row).containsAll(Arrays.asList("sam", "12 Elm St", "2030-05-01", "10:00 AM", "$40", "Math",
                "Grade 1", "2 Hours", "Student Present", "Cancel")));
    }

    @Test
    public void markStudentPresent() {
        View row = confirmedRow();
        click(row, R.id.tv_student_present);
        waitUntil("the student is marked", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Polls because the click's request completes later; the check passes once the
                // first session stores the string "1" as student_present_status.
                return studentsSessions().get(0).getAsJsonObject().get("student_present_status").getAsString().equals("1");
            }
        });
        // The clicked row's own view hides the present button once the change is stored.
        assertEquals(View.GONE, row.findViewById(R.id.tv_student_present).getVisibility());
        idle();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.rvConfirmSession);
        // Forcing a rebind and re-reading row 0 checks that the hidden button comes from the
        // reloaded data, not only from the view that was clicked.
        list.getAdapter().notifyDataSetChanged();
        row = row(list, 0);
        assertEquals(View.GONE, row.findViewById(R.id.tv_student_present).getVisibility());
        // With presence marked, the waiting label answers a tap with a toast rather than an
        // action.
        click(row, R.id.tv_waiting_tech_respond);
        waitForToast("Please wait for student response");
    }

    /** Left through the drawer and opened again: the student's presence reloads only the open list. */
    @Test
    public void aClosedListIgnoresTheStudentPresentBroadcast() throws Exception {
        confirmedRow();
        // The fragment shown before leaving is kept so it can be compared after drawer item 2 and
        // then item 3 put a new list fragment in flHome.
        Fragment closed = home.getSupportFragmentManager().findFragmentById(R.id.flHome);
        openDrawerItem(home, 2);
        openDrawerItem(home, 3);
        rows(home, R.id.rvConfirmSession, 1);
        final Fragment open = home.getSupportFragmentManager().findFragmentById(R.id.flHome);
        // assertOnlyOpenReloads gets both fragments, the name of the list field it inspects and
        // the broadcast name.
        assertOnlyOpenReloads(closed, open, "sessionModelArrayList", "STUDENT_PRESENT");
    }

    @Test
    public void cancelConfirmedSession() {
        click(confirmedRow(), R.id.tv_cancel);
        View dialog = latestDialog();
        click(dialog, R.id.tv_proceed);
        // Proceeding before ticking cbOk leaves the same dialog usable and shows the disclaimer
        // message, which is why the next clicks still use dialog.
        assertTrue(texts(latestDialog()).contains("Please agree to the Kip disclaimer first"));
        click(dialog, R.id.cbOk);
        click(dialog, R.id.tv_proceed);
        waitForToast("The session has been cancelled");
        // After the cancel, the screen list is asked for 0 rows and the student's backend list
        // must be empty too.
        rows(home, R.id.rvConfirmSession, 0);
        assertEquals(0, studentsSessions().size());
    }
}

/*
 * Exercises the student's confirmed-sessions list, which is drawer item 3. The tests cover the row
 * contents and cancelling through the disclaimer dialog, the broadcast reload of only the open
 * fragment, the favourite star, and a recycled row holder rebound to another session. booking()
 * creates a student with one session booked with a teacher and opens that student's home.
 * confirmedRow() then opens the list and asks for its single row. Results are checked against the
 * backend through call(...), or on the views after polling with waitUntil.
 */
package com.lorlenor.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorlenor.R;
import com.lorlenor.StudentTestCase;
import com.lorlenor.activity.HomeActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

public class ConfirmedSessionsFragmentTest extends StudentTestCase {

    /**
     * The student id and home screen shared with the helpers; every test sets them, through
     * booking() or directly, before using them.
     */
    private String sid;
    private HomeActivity home;

    private View confirmedRow() {
        openDrawerItem(home, 3);
        // The list is required to have exactly one row before row 0 is read.
        rows(home, R.id.rvConfirmSession, 1);
        return row(home, R.id.rvConfirmSession, 0);
    }

    private void booking() {
        sid = student("stella");
        booked(sid, teacher("tina"));
        home = home("stella");
    }

    @Test
    public void listTheSessionAndCancelItAfterAgreeingToTheDisclaimer() {
        booking();
        View row = confirmedRow();
        assertEquals("[tina, City Library, 01/15/2030, 10:00 AM, $40, Math, Grade 1, 2 Hours, More details,"
                + " Manage session, Teacher Present, Cancel]", texts(row).toString());
        click(row, R.id.tv_cancel);
        // Kept in a variable because the disclaimer prompt becomes latestDialog on top of it, and
        // the checkbox and proceed button are still on this dialog.
        View dialog = latestDialog();
        // Proceeding before cbOk is ticked must show the disclaimer prompt instead of cancelling.
        click(dialog, R.id.tv_proceed);
        assertEquals("[Please agree to the Kip disclaimer first, OK]", texts(latestDialog()).toString());
        click(latestDialog(), R.id.tv_disclaimer_ok);
        click(dialog, R.id.cbOk);
        click(dialog, R.id.tv_proceed);
        waitForToast("The session has been cancelled and your payment refunded");
        // The row disappears asynchronously, so the test polls until the RecyclerView has no
        // children.
        waitUntil("row removed", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ((RecyclerView) home.findViewById(R.id.rvConfirmSession)).getChildCount() == 0;
            }
        });
        // The backend's confirm_session list must also be empty, so the cancel was stored, not
        // just hidden.
        assertEquals(0, call("confirm_session", "sid", sid).getAsJsonArray("list").size());
    }

    /** Left through the drawer and opened again: the teacher's presence reloads only the open list. */
    @Test
    public void aClosedListIgnoresTheTeacherPresentBroadcast() {
        booking();
        confirmedRow();
        // Moving to my teachers and back replaces the shown fragment, which leaves one detached
        // instance and one open instance.
        Fragment closed = shown(home);
        myTeachers(home);
        confirmedRow();
        final Fragment open = shown(home);
        // sessionModelArrayList is the list field compared, and TEACHER_PRESENT is the broadcast
        // action sent.
        assertOnlyOpenReloads(closed, open, "sessionModelArrayList", "TEACHER_PRESENT");
    }

    @Test
    public void starMarksAndUnmarksTheTeacher() {
        booking();
        click(confirmedRow(), R.id.iv_tech_fabourite);
        waitForStar(home, R.id.rvConfirmSession, 0, R.mipmap.star_icon);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.rvConfirmSession);
        // Rebinding every row makes the icon come from the adapter's data rather than from the
        // clicked view alone.
        list.getAdapter().notifyDataSetChanged();
        assertEquals(R.mipmap.star_icon, image(row(list, 0).findViewById(R.id.iv_tech_fabourite)));
        // Switching to my teachers shows the starred teacher; confirmedRow then reopens the list.
        assertEquals("[tina, Request Session]", myTeachers(home));
        View row = confirmedRow();
        // A freshly reopened list still shows the star, so the mark survives a reload.
        assertEquals(R.mipmap.star_icon, image(row.findViewById(R.id.iv_tech_fabourite)));
        click(row, R.id.iv_tech_fabourite);
        waitForStar(home, R.id.rvConfirmSession, 0, R.mipmap.star2);
        assertEquals("[]", myTeachers(home));
    }

    @Test
    public void aReusedRowShowsItsOwnSessionsState() {
        // There are two sessions with different teachers. Only the second has both presences
        // marked, so its button reads Start Session while the first one's reads Teacher Present.
        sid = student("stella");
        String tom = teacher("tom");
        booked(sid, teacher("tina"));
        String both = booked(sid, tom);
        ok(call("student_present", "session_id", both, "sid", sid, "tid", tom));
        ok(call("teacher_present", "session_id", both, "sid", sid, "tid", tom));
        home = home("stella");
        openDrawerItem(home, 3);
        RecyclerView list = rows(home, R.id.rvConfirmSession, 2);
        // The row order isn't fixed, so tina's position is found by name, and 1 - tina is the
        // other session.
        int tina = text(row(list, 0), R.id.tv_tech_name).equals("tina") ? 0 : 1;
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(1 - tina);
        final View row = holder.itemView;
        assertEquals("Start Session", text(row, R.id.tv_teacher_present));
        ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(holder, tina);
        assertEquals("Teacher Present", text(row, R.id.tv_teacher_present));

        // The click on the rebound row must act on tina's session; success shows as tv_manage
        // becoming GONE.
        click(row, R.id.tv_teacher_present);
        waitUntil("tina marked present", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return row.findViewById(R.id.tv_manage).getVisibility() == View.GONE;
            }
        });
        ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(holder, tina);
        assertEquals(View.GONE, row.findViewById(R.id.tv_teacher_present).getVisibility());
        ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(holder, 1 - tina);
        assertEquals(Arrays.asList(View.VISIBLE, "Start Session"), Arrays.asList(row.findViewById(R.id.tv_manage).getVisibility(),
                text(row, R.id.tv_teacher_present)));
    }
}

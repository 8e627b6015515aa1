/*
 * Checks the student's session history, which is drawer item 5, after one session has gone through
 * both presences, start and end. The tests check the row text, the teacher profile with its
 * contact details, and the star toggle, including a first attempt that fails. completed() must run
 * first because it sets home.
 */
package com.lorlenor.fragment;

import android.view.View;

import com.lorlenor.R;
import com.lorlenor.StudentTestCase;
import com.lorlenor.activity.HomeActivity;
import com.lorlenor.activity.TeacherProfileActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SessionHistoryFragmentTest extends StudentTestCase {

    private HomeActivity home;

    /** A session tina and the student have had, run to its end in the stand-in. */
    private void completed() {
        String tina = teacher("tina"), sid = student("stella");
        String session = booked(sid, tina);
        ok(call("student_present", "session_id", session, "sid", sid, "tid", tina));
        ok(call("teacher_present", "session_id", session, "sid", sid, "tid", tina));
        ok(call("start_session", "session_id", session, "sid", sid, "tid", tina));
        ok(call("end_session", "session_id", session, "sid", sid, "tid", tina));
        home = home("stella");
    }

    private View historyRow() {
        openDrawerItem(home, 5);
        // The history is required to have exactly one row before row 0 is read.
        rows(home, R.id.rv_session_history, 1);
        return row(home, R.id.rv_session_history, 0);
    }

    @Test
    public void historyShowsTheSessionAndItsTeachersContactDetails() {
        completed();
        View row = historyRow();
        assertEquals("[tina, City Library, 01/15/2030, 10:00 AM, $40, Math]", texts(row).toString());
        click(row, R.id.iv_teacher_profile);
        TeacherProfileActivity profile = profileOf("tina");
        // Opened from the history, the profile shows the contact block with the phone number and
        // email.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.llContactAndEmail).getVisibility());
        assertEquals("5550001111", text(profile, R.id.tv_contact_number));
        assertEquals("tina@mail.example", text(profile, R.id.tv_email_id));
    }

    @Test
    public void starMarksAndUnmarksTheTeacher() {
        completed();
        View first = historyRow();
        // With the backend property pointed at a different address, the first star click must end
        // in the error toast; restoring backend.url() lets the retry on the same row succeed.
        System.setProperty("kipit.backend", "http://127.0.0.1:1");
        click(first, R.id.iv_tech_fabourite);
        waitForToast("Something went wrong, please try again");
        System.setProperty("kipit.backend", backend.url());
        click(first, R.id.iv_tech_fabourite);
        waitForStar(home, R.id.rv_session_history, 0, R.mipmap.star_icon);
        assertEquals("[tina, Request Session]", myTeachers(home));
        // The reopened history still shows the star; clicking it again unmarks the teacher and
        // leaves my teachers empty.
        View row = historyRow();
        click(row, R.id.iv_tech_fabourite);
        waitForStar(home, R.id.rv_session_history, 0, R.mipmap.star2);
        assertEquals("[]", myTeachers(home));
    }
}

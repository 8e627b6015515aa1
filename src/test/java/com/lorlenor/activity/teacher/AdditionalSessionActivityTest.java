/*
 * Runs a started session to its end, then has the student ask for more time and the teacher deny
 * it. The denial must send the teacher to rate the student and the student to rate the teacher,
 * with each one's rating screen naming the other as receiver.
 */
package com.lorlenor.activity.teacher;

import android.content.Intent;

import com.lorlenor.R;
import com.lorlenor.SessionTestCase;
import com.lorlenor.activity.DialogActivity;
import com.lorlenor.activity.HomeActivity;
import com.lorlenor.activity.RateTeacherActivity;
import com.lorlenor.activity.SessionOverActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AdditionalSessionActivityTest extends SessionTestCase {

    /** More time, denied: the teacher goes on to rate the student, the student to rate the teacher. */
    @Test
    public void deniedMoreTimeSendsBothToRating() {
        String session = startedSession();
        // The session is ended on the backend before sam's screens open, so SessionOverActivity
        // can be launched straight after.
        call("end_session", "session_id", session, "sid", sid, "tid", tid);
        as("sam", HomeActivity.class);
        // These are the pushes sam is expected to receive before the more-time request.
        expectPushes("teacher_accept_session", "teacher_confirm_session");
        SessionOverActivity over = launch(SessionOverActivity.class, new Intent().putExtra("teacherID", tid)
                .putExtra("sessionID", session).putExtra("fare", "$20").putExtra("location", "City Library"));
        click(over, R.id.tv_more_time);
        DialogActivity more = next(DialogActivity.class);
        click(more, R.id.tv_request_time);
        waitForReplies();

        as("tina", TeacherHomeActivity.class);
        // Tina's expected pushes run from the first request up to the request for additional time,
        // which opens AdditionalSessionActivity.
        expectPushes("request_for_session", "student_confirm_session", "start_session", "end_session", "request_for_additional_session");
        AdditionalSessionActivity additional = next(AdditionalSessionActivity.class);
        waitForReplies();
        click(additional, R.id.tv_deny_requests);
        assertTrue(texts(latestDialog()).contains("Would you like to deny this request?"));
        // button1 is the dialog's positive button and confirms the denial.
        click(latestDialog(), android.R.id.button1);
        // The extra key is spelled "reciverID", and lookups must use that spelling.
        assertEquals(sid, next(RateTeacherActivity.class).getIntent().getStringExtra("reciverID"));
        assertTrue(additional.isFinishing());

        as("sam", HomeActivity.class);
        expectPushes("teacher_deny_additional_session");
        assertEquals(tid, next(RateTeacherActivity.class).getIntent().getStringExtra("reciverID"));
        // Sam's more-time dialog closes once the denial push arrives.
        assertTrue(more.isFinishing());
    }
}

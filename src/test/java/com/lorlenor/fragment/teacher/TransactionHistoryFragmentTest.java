/*
 * Books a session, starts and ends it through backend calls, then checks that it shows in the
 * teacher's transaction history with its details, and that its profile icon opens the student's
 * profile.
 */
package com.lorlenor.fragment.teacher;

import android.view.View;

import com.lorlenor.R;
import com.lorlenor.TeacherTestCase;
import com.lorlenor.activity.teacher.StudentProfile;
import com.lorlenor.activity.teacher.TeacherHomeActivity;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertTrue;

public class TransactionHistoryFragmentTest extends TeacherTestCase {

    @Test
    public void completedSessionInHistory() {
        teacher();
        String sam = student("sam");
        String id = book(sam);
        // Starting and then ending the booked session is what moves it into history; ok is applied
        // to each backend reply.
        ok(call("start_session", "sid", sam, "tid", tid, "session_id", id));
        ok(call("end_session", "sid", sam, "tid", tid, "session_id", id));
        TeacherHomeActivity home = home();
        // Drawer item 1 opens the transaction history, which must then hold exactly one row.
        openDrawerItem(home, 1);
        View row = row(rows(home, R.id.rvtransactionHistory, 1), 0);
        assertTrue(texts(row).containsAll(Arrays.asList("sam", "12 Elm St", "2030-05-01", "10:00 AM", "$40", "Math")));
        click(row, R.id.iv_student_profile);
        final StudentProfile profile = next(StudentProfile.class);
        waitForText(profile, R.id.tv_stud_name, "sam");
    }
}

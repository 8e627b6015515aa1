/*
 * Checks that a teacher_accept_session push reloads the pending list while it is open. The list is
 * opened and waitForReplies is called before the teacher accepts, so the row awaited afterwards
 * follows the push.
 */
package com.lorlenor.fragment;

import com.lorlenor.R;
import com.lorlenor.SessionTestCase;
import com.lorlenor.activity.HomeActivity;

import org.junit.Test;

public class PendingRequestFragmentPushTest extends SessionTestCase {

    /** The accept push's TeacherAcceptEvent reloads the open pending list. */
    @Test
    public void teacherAcceptanceReloadsTheOpenPendingList() {
        parties();
        String session = request("0");
        HomeActivity sam = as("sam", HomeActivity.class);
        openDrawerItem(sam, 2);
        waitForReplies();
        call("teacher_accept_session", "sid", sid, "tid", tid, "session_id", session, "sessiontype", "normal");
        expectPushes("teacher_accept_session");
        waitForRows(sam, R.id.rvPendingReq, 1);
    }
}

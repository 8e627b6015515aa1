package com.lorlenor.fragment.teacher;

import com.lorlenor.R;
import com.lorlenor.SessionTestCase;
import com.lorlenor.activity.teacher.TeacherHomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TeacherHomeFragmentPushTest extends SessionTestCase {

    /** A new request with the home in front: the push refreshes the request strip and posts no notification. */
    @Test
    public void newRequestPushRefreshesTheHomeStrip() {
        parties();
        TeacherHomeActivity tina = as("tina", TeacherHomeActivity.class);
        waitForRows(tina, R.id.rv_student_profile_pic, 0);
        request("0");
        expectPushes("request_for_session");
        waitForRows(tina, R.id.rv_student_profile_pic, 1);
        assertEquals(0, notifications().size());
    }
}

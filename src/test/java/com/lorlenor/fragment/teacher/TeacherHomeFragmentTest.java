package com.lorlenor.fragment.teacher;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorlenor.R;
import com.lorlenor.TeacherTestCase;
import com.lorlenor.activity.teacher.StudentDetailActivity;
import com.lorlenor.activity.teacher.TeacherHomeActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TeacherHomeFragmentTest extends TeacherTestCase {

    @Test
    public void mapShowsPositionSessionsAndWaitingStudents() {
        teacher();
        book(student("sam"));
        request(student("pia"), null);
        TeacherHomeActivity home = home();
        RecyclerView strip = rows(home, R.id.rv_student_profile_pic, 1);
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_select_student).getVisibility());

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
        withText(map, "sam").performClick();
        assertTrue(texts(map).containsAll(java.util.Arrays.asList("10:00 AM", "Math", "$40", "12 Elm St")));

        row(strip, 0).performClick();
        final StudentDetailActivity detail = next(StudentDetailActivity.class);
        waitForText(detail, R.id.tv_student_name, "pia");
        assertEquals("$40", text(detail, R.id.tv_tech_money));
    }
}

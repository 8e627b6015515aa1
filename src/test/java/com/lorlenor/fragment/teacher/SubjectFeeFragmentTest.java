/*
 * Adds a SubjectFeeFragment titled "Grade 1" to a home activity, then checks its 16 subject rows
 * before and after the activity is recreated.
 */
package com.lorlenor.fragment.teacher;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.lorlenor.R;
import com.lorlenor.TeacherTestCase;
import com.lorlenor.activity.teacher.TeacherHomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

public class SubjectFeeFragmentTest extends TeacherTestCase {

    /** The fee grid lists its 16 subjects, and the screen comes back with its title after a rotation. */
    @Test
    public void listsTheSubjectsAndSurvivesARotation() {
        teacher();
        home();
        // A second home activity is built with Robolectric so the test holds the controller it
        // needs for recreate.
        ActivityController<TeacherHomeActivity> screen = Robolectric.buildActivity(TeacherHomeActivity.class, new Intent()).setup();
        // commitNow adds the fragment at once so the list can be counted on the next line;
        // recreate rebuilds fragments through the no-argument constructor, so the title checked
        // later must come from saved state.
        screen.get().getSupportFragmentManager().beginTransaction()
                .add(R.id.flHome, new SubjectFeeFragment("Grade 1"), "fee").commitNow();
        assertEquals(16, ((RecyclerView) screen.get().findViewById(R.id.rvSubjects)).getAdapter().getItemCount());
        screen.recreate();
        idle();
        // The rebuilt fragment is found again by the tag "fee".
        SubjectFeeFragment fee = (SubjectFeeFragment) screen.get().getSupportFragmentManager().findFragmentByTag("fee");
        assertEquals("Grade 1", fee.title);
        assertEquals(16, ((RecyclerView) fee.getView().findViewById(R.id.rvSubjects)).getAdapter().getItemCount());
    }
}

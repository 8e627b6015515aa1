/*
 * Tests the teacher's fee screen, reached through the drawer's fare sub-link: per-grade fees, the
 * grade screen that sets a fee and its subjects, the travel radius, and that drags over drawer
 * sub-links open nothing. fees() sets up the teacher, stores the home activity in a field and
 * returns the fee list with its 6 rows. openGrade and ticked then work on that list and on the
 * grade screen it opens.
 */
package com.lorlenor.fragment.teacher;

import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.lorlenor.R;
import com.lorlenor.TeacherTestCase;
import com.lorlenor.activity.teacher.KinderGardenActivity;
import com.lorlenor.activity.teacher.TeacherHomeActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

public class FragmentFareTest extends TeacherTestCase {

    private TeacherHomeActivity home;

    private RecyclerView fees() {
        teacher();
        home = home();
        subLink(home, R.id.ll_fare);
        return rows(home, R.id.rvFare, 6);
    }

    /**
     * Taps the llFare part of the row at position, then takes the KinderGardenActivity the tap
     * started.
     */
    private KinderGardenActivity openGrade(RecyclerView fees, int position) {
        click(row(fees, position), R.id.llFare);
        return next(KinderGardenActivity.class);
    }

    /**
     * Reads the cbSubjects checkbox of one subject row; the row must be bound, so position has to
     * be among the rows already asked for.
     */
    private boolean ticked(RecyclerView subjects, int position) {
        return ((CheckBox) row(subjects, position).findViewById(R.id.cbSubjects)).isChecked();
    }

    @Test
    public void feeAndSubjectsForAGradeWithoutFee() {
        RecyclerView fees = fees();
        // Row 1 is Grade 1 at $20 and row 0 is Kindergarten at $0, so the test edits row 0, the
        // grade without a fee.
        assertEquals(Arrays.asList("Grade 1", "$20"), texts(row(fees, 1)));
        assertEquals(Arrays.asList("Kindergarten", "$0"), texts(row(fees, 0)));
        final KinderGardenActivity grade = openGrade(fees, 0);
        assertEquals("Kindergarten", text(grade, R.id.tv_toolbar_title));
        RecyclerView subjects = rows(grade, R.id.rvSubjects, 3);
        // Ticking subjects 0 and 2 and leaving 1 unticked gives the pattern true, false, true that
        // is checked after reopening.
        click(row(subjects, 0), R.id.cbSubjects);
        click(row(subjects, 2), R.id.cbSubjects);
        // The price field is edited only after the edit icon is tapped.
        click(grade, R.id.iv_edit_fee);
        type(grade, R.id.etPrice, "15");
        click(grade, R.id.btnSave);
        // Saving is done when the grade screen finishes.
        waitUntil("saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grade.isFinishing();
            }
        });

        back(home);
        // Polls until row 0 of the reloaded fee list shows $15.
        waitUntil("the new fee", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return texts(row(rows(home, R.id.rvFare, 6), 0)).contains("$15");
            }
        });
        // The grade is opened a second time to prove the fee and the ticks were stored, not just
        // kept on the first screen.
        KinderGardenActivity again = openGrade((RecyclerView) home.findViewById(R.id.rvFare), 0);
        assertEquals("15", text(again, R.id.etPrice));
        subjects = rows(again, R.id.rvSubjects, 3);
        assertEquals(Arrays.asList(true, false, true), Arrays.asList(ticked(subjects, 0), ticked(subjects, 1), ticked(subjects, 2)));
    }

    /** A finger put on the drawer's sub-link that scrolls the drawer list instead of tapping. */
    private void dragOver(RecyclerView drawer, int id) {
        // Row 4 of the drawer list is the item that holds the sub-links.
        View link = row(drawer, 4).findViewById(id);
        Rect at = new Rect();
        link.getDrawingRect(at);
        // Converts the link's bounds into the drawer's coordinates so the down event lands on the
        // centre of the link.
        drawer.offsetDescendantRectToMyCoords(link, at);
        long now = SystemClock.uptimeMillis();
        drawer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0));
        // Moving 300 pixels upward within 50 ms makes the gesture a scroll, so the up event at the
        // moved point is expected to count as no tap.
        drawer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, at.centerX(), at.centerY() - 300, 0));
        drawer.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, at.centerX(), at.centerY() - 300, 0));
        idle();
    }

    @Test
    public void dragsOverTheDrawerSubLinksOpenNothing() {
        teacher();
        home = home();
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.flHome);
        RecyclerView drawer = (RecyclerView) home.findViewById(R.id.rv_drawer);
        dragOver(drawer, R.id.ll_fare);
        dragOver(drawer, R.id.ll_profile);
        // The same fragment instance in flHome means neither drag opened a screen; the tap that
        // follows shows the fare sub-link still works.
        assertSame(shown, home.getSupportFragmentManager().findFragmentById(R.id.flHome));
        subLink(home, R.id.ll_fare);
        rows(home, R.id.rvFare, 6);
    }

    @Test
    public void saveAfterTheSubjectListFailedSendsNothing() {
        RecyclerView fees = fees();
        System.setProperty("kipit.backend", "http://127.0.0.1:1");
        KinderGardenActivity grade = openGrade(fees, 0);
        waitForToast("Something went wrong, please try again");
        click(grade, R.id.btnSave);
        // With no subject list loaded, save sends nothing and the grade screen stays open.
        assertFalse(grade.isFinishing());
    }

    @Test
    public void travelRadiusEditedAndSaved() {
        fees();
        click(home, R.id.ivEdit);
        // A radius of 0 is rejected with a toast, and 12 is accepted afterwards.
        type(home, R.id.etTravelRadius, "0");
        click(home, R.id.btnSave);
        waitForToast("Please enter a valid travel radius in miles");
        type(home, R.id.etTravelRadius, "12");
        click(home, R.id.btnSave);
        waitForToast("Travel radius updated to 12 miles");
        // After saving, the radius field is disabled again and the backend's fare_list reply
        // carries "12".
        assertFalse(home.findViewById(R.id.etTravelRadius).isEnabled());
        assertEquals("12", call("fare_list", "tid", tid).get("travelRadius").getAsString());
    }
}

/*
 * Launches the receipt screen with an empty intent and checks that both No Thanks and Send Email
 * lead to rating the student, whose Done and Skip each lead back to the teacher home screen.
 */
package com.lorlenor.activity.teacher;

import android.content.Intent;

import com.lorlenor.R;
import com.lorlenor.TeacherTestCase;

import org.junit.Test;

/** The receipt screens nothing starts: they lead to rating the student, then home. */
public class SessionRecieptActivityTest extends TeacherTestCase {

    @Test
    public void receiptButtonsLeadToRatingThenHome() {
        teacher();
        home();
        click(launch(SessionRecieptActivity.class, new Intent()), R.id.tvNoThanks);
        click(next(RateStudentActivity.class), R.id.tv_done);
        next(TeacherHomeActivity.class);
        click(launch(SessionRecieptActivity.class, new Intent()), R.id.tvSendEmail);
        click(next(RateStudentActivity.class), R.id.tv_toolbar_skip);
        next(TeacherHomeActivity.class);
    }
}

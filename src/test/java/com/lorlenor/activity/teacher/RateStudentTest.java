package com.lorlenor.activity.teacher;

import android.content.Intent;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.lorlenor.R;
import com.lorlenor.TeacherTestCase;
import com.lorlenor.activity.RateTeacherActivity;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** The teacher rates the student: RateTeacherActivity as the teacher, and the receipt screens nothing starts. */
public class RateStudentTest extends TeacherTestCase {

    @Test
    public void rateStudentWhenTheSessionStarts() {
        teacher();
        String sam = student("sam");
        String id = book(sam);
        setDeviceToken("tina-phone");
        home();
        ok(call("start_session", "sid", sam, "tid", tid, "session_id", id));
        assertEquals(Collections.singletonList("start_session"), deliverPushes());
        next(SessionStartDialogActivity.class);
        final RateTeacherActivity rate = next(RateTeacherActivity.class);
        waitForText(rate, R.id.tv_name, "sam");
        assertEquals("Rate Student", text(rate, R.id.tv_rate_teacher));
        ((RatingBar) rate.findViewById(R.id.rb_teacher)).setRating(4);
        ((RatingBar) rate.findViewById(R.id.rb_location)).setRating(5);
        type(rate, R.id.et_add_testimonial, "Keen and punctual");
        click(rate, R.id.tv_done);
        waitForToast("Thank you for rating sam");
        next(TeacherHomeActivity.class);
        JsonObject profile = call("studentProfile", "id", sam);
        assertEquals("4.0", profile.get("rating").getAsString());
        assertEquals("Keen and punctual", profile.getAsJsonArray("testimonial").get(0).getAsJsonObject().get("testimonial").getAsString());
    }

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

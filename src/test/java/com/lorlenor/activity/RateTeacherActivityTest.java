/*
 * Takes a booked session from the student's side to the rating, then checks that the rating and
 * testimonial show on the teacher's profile. The teacher, student and booking are created through
 * backend helpers. student_present is sent straight to the backend so that stella's confirmed row
 * offers tv_teacher_present.
 */
package com.lorlenor.activity;

import android.widget.RatingBar;

import com.lorlenor.R;
import com.lorlenor.StudentTestCase;
import com.lorlenor.activity.teacher.TestimonialActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

public class RateTeacherActivityTest extends StudentTestCase {

    @Test
    public void rateTheTeacherAfterTheSession() {
        String tina = teacher("tina"), sid = student("stella");
        String session = booked(sid, tina);
        ok(call("student_present", "session_id", session, "sid", sid, "tid", tina));
        HomeActivity home = home("stella");
        openDrawerItem(home, 3);
        rows(home, R.id.rvConfirmSession, 1);
        click(row(home, R.id.rvConfirmSession, 0), R.id.tv_teacher_present);
        final DialogActivity live = next(DialogActivity.class);
        click(live, R.id.tv_start_session);
        waitForText(live, R.id.tv_dialog_message, "Session in progress");
        click(live, R.id.tv_end_session);
        click(next(SessionOverActivity.class), R.id.tv_do_not_add);

        final RateTeacherActivity rate = next(RateTeacherActivity.class);
        waitForText(rate, R.id.tv_name, "tina");
        // The rating screen shows the location booked for the session.
        assertEquals("City Library", text(rate, R.id.tv_location));
        ((RatingBar) rate.findViewById(R.id.rb_teacher)).setRating(4);
        ((RatingBar) rate.findViewById(R.id.rb_location)).setRating(5);
        type(rate, R.id.et_add_testimonial, "Very patient");
        click(rate, R.id.tv_done);
        waitForToast("Thank you for rating tina");
        home = next(HomeActivity.class);

        openDrawerItem(home, 5);
        rows(home, R.id.rv_session_history, 1);
        click(row(home, R.id.rv_session_history, 0), R.id.iv_teacher_profile);
        final TeacherProfileActivity profile = next(TeacherProfileActivity.class);
        // Polls until the profile shows exactly 4 stars, because the profile loads after the
        // screen opens.
        waitUntil("rating", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ((RatingBar) profile.findViewById(R.id.rb_teacher)).getRating() == 4f;
            }
        });
        click(profile, R.id.tv_testimonial);
        TestimonialActivity testimonials = next(TestimonialActivity.class);
        // The testimonial list must hold one row whose text is the one typed on the rating screen.
        assertEquals("[Very patient]", texts(rows(testimonials, R.id.rv_testimonial, 1)).toString());
    }
}

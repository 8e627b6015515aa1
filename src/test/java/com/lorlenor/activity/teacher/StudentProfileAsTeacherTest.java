/*
 * Checks the student profile a teacher opens from a session row. From a confirmed session it shows
 * the student's phone, email, rating and testimonials, and tapping the number starts a call. From
 * a pending request the contact block is hidden.
 */
package com.lorlenor.activity.teacher;

import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;

import com.lorlenor.R;
import com.lorlenor.TeacherTestCase;

import org.junit.Test;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StudentProfileAsTeacherTest extends TeacherTestCase {

    private StudentProfile profile() {
        // The profile loads over the network, so the helper waits for the name before returning
        // the screen.
        final StudentProfile profile = next(StudentProfile.class);
        waitForText(profile, R.id.tv_stud_name, "sam");
        return profile;
    }

    @Test
    public void profileWithContactFromConfirmedRowWithoutFromPendingRow() {
        teacher();
        String sam = student("sam");
        String tom = register("2", "tom", PW, "").get("id").getAsString();
        // Tom's rating is sam's only one, so the bar must show exactly 4 and the testimonial list
        // one row.
        ok(call("user_rating", "sender_id", tom, "receiver_id", sam, "user_rating", "4", "testimonial", "Always well prepared"));
        book(sam);
        // Sam gets one confirmed session and one pending request, so each list holds a single row
        // for him.
        request(sam, null);
        TeacherHomeActivity home = home();

        openDrawerItem(home, 3);
        click(row(rows(home, R.id.rvConfirmSession, 1), 0), R.id.ll_main);
        StudentProfile profile = profile();
        assertEquals("5550001111", text(profile, R.id.tv_contact_number));
        assertEquals("sam@mail.example", text(profile, R.id.tv_email_id));
        assertEquals(4f, ((RatingBar) profile.findViewById(R.id.rb_teacher)).getRating(), 0);
        click(profile, R.id.tv_contact_number);
        Intent dial = shadowOf(app).getNextStartedActivity();
        // Tapping the number must start ACTION_CALL with a tel: uri for the shown number.
        assertEquals(Intent.ACTION_CALL + " tel:5550001111", dial.getAction() + " " + dial.getData());
        click(profile, R.id.tvTestimonial);
        TestimonialActivity testimonials = next(TestimonialActivity.class);
        assertEquals("Always well prepared", text(row(rows(testimonials, R.id.rv_testimonial, 1), 0), R.id.tvTestimonial));

        openDrawerItem(home, 2);
        click(row(rows(home, R.id.rvPendingReq, 1), 0), R.id.ll_main);
        // Opened from the pending row, the contact block must be hidden.
        assertEquals(View.GONE, profile().findViewById(R.id.llContact).getVisibility());
    }
}

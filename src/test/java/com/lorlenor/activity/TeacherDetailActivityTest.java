/*
 * Tests the student's view of a teacher's offer: confirming it after agreeing to the disclaimer,
 * declining it, and marking the teacher with the star. detail() creates tina and stella, posts
 * tina's offer through the backend and opens it from stella's home strip. It also sets the tina,
 * sid and home fields that the tests read afterwards.
 */
package com.lorlenor.activity;

import android.view.View;

import com.lorlenor.R;
import com.lorlenor.StudentTestCase;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TeacherDetailActivityTest extends StudentTestCase {

    private String tina, sid;
    private HomeActivity home;

    /** Tina's offer, opened from the strip of the home map. */
    private TeacherDetailActivity detail() {
        tina = teacher("tina");
        sid = student("stella");
        offer(request(sid, "0"), tina, sid);
        home = home("stella");
        rows(home, R.id.rv_profile_pic, 1);
        click(row(home, R.id.rv_profile_pic, 0), R.id.iv_profile_pic);
        return next(TeacherDetailActivity.class);
    }

    @Test
    public void confirmTheOfferAfterAgreeingToTheDisclaimer() {
        TeacherDetailActivity detail = detail();
        // A card is added before confirming, so the confirmation toast can name the card ending in
        // 1111.
        ok(call("add_credit_card", "sid", sid, "nonceFromTheClient", "nonce:Visa:1111"));
        click(detail, R.id.tv_accept_requests);
        View dialog = latestDialog();
        assertEquals("tina", text(dialog, R.id.tv_name));
        // Confirming without ticking cbOk opens the disclaimer dialog. After OK, the box is ticked
        // in the original dialog, which is still held in dialog, and confirm is pressed again.
        click(dialog, R.id.tv_confirm);
        assertEquals("[Please agree to the Kip disclaimer first, OK]", texts(latestDialog()).toString());
        click(latestDialog(), R.id.tv_disclaimer_ok);
        click(dialog, R.id.cbOk);
        click(dialog, R.id.tv_confirm);
        waitForToast("Your session with tina is confirmed; $40 will be charged to your card ending in 1111");
        HomeActivity confirmed = next(HomeActivity.class);
        // The confirmed session shows as one row carrying tina's name, the $40 price and the
        // booked address.
        View row = rows(confirmed, R.id.rvConfirmSession, 1).getChildAt(0);
        assertEquals("tina", text(row, R.id.tv_tech_name));
        assertEquals("$40", text(row, R.id.tv_tech_money));
        assertEquals("City Library", text(row, R.id.tv_tech_address));
    }

    @Test
    public void declineTheOffer() {
        TeacherDetailActivity detail = detail();
        click(detail, R.id.tv_deny_requests);
        // Declining goes through the dialog's OK; afterwards the backend's pending list for the
        // student is empty.
        click(latestDialog(), R.id.tv_disclaimer_ok);
        waitForToast("You have declined tina's offer");
        assertTrue(detail.isFinishing());
        assertEquals(0, call("pending_request", "sid", sid).getAsJsonArray("list").size());
    }

    @Test
    public void starMarksAndUnmarksTheTeacherAndMoreDetailsOpensTheProfile() {
        final TeacherDetailActivity detail = detail();
        // star2 is the unmarked image and star_icon the marked one; the waits poll because the
        // change follows a backend answer.
        assertEquals(R.mipmap.star2, image(detail.findViewById(R.id.iv_fabourite)));
        click(detail, R.id.iv_fabourite);
        waitUntil("star on", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return image(detail.findViewById(R.id.iv_fabourite)) == R.mipmap.star_icon;
            }
        });
        // Once starred, tina appears on stella's list of teachers, and she is gone again after the
        // star is turned off.
        assertEquals("[tina, Request Session]", myTeachers(home));
        click(detail, R.id.iv_fabourite);
        waitUntil("star off", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return image(detail.findViewById(R.id.iv_fabourite)) == R.mipmap.star2;
            }
        });
        assertEquals("[]", myTeachers(home));
        click(detail, R.id.tv_more_details);
        profileOf("tina");
    }
}

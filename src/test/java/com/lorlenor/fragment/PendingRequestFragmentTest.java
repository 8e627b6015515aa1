/*
 * Tests the student's pending-offers list, which is drawer item 2: confirming an offer through the
 * payment and disclaimer dialogs, declining one, and starring teachers row by row. pending(...)
 * registers the named teachers and then the student, makes one request, adds an offer from each
 * teacher, and waits for that many rows. It also sets sid and home for the tests.
 */
package com.lorlenor.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorlenor.R;
import com.lorlenor.StudentTestCase;
import com.lorlenor.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

public class PendingRequestFragmentTest extends StudentTestCase {

    private String sid;
    private HomeActivity home;

    /** The pending list (drawer 2) with an offer of each teacher on one request. */
    private void pending(String... teachers) {
        String[] tids = new String[teachers.length];
        for (int i = 0; i < teachers.length; i++) {
            tids[i] = teacher(teachers[i]);
        }
        sid = student("stella");
        String session = request(sid, "0");
        for (String tid : tids) {
            offer(session, tid, sid);
        }
        home = home("stella");
        openDrawerItem(home, 2);
        rows(home, R.id.rvPendingReq, teachers.length);
    }

    private View star(int position) {
        return row(home, R.id.rvPendingReq, position).findViewById(R.id.iv_tech_fabourite);
    }

    @Test
    public void confirmAnOfferAfterAgreeingToTheDisclaimer() {
        pending("tina");
        // A card is saved first; the confirmation toast later quotes its last four digits.
        ok(call("add_credit_card", "sid", sid, "nonceFromTheClient", "nonce:Visa:1111"));
        click(row(home, R.id.rvPendingReq, 0), R.id.tv_accept_request);
        View dialog = latestDialog();
        assertEquals("$40", text(dialog, R.id.tv_fare));
        click(dialog, R.id.tv_conf_pending_session);
        // Confirming before cbOk is ticked gives the disclaimer prompt instead.
        assertEquals("[Please agree to the Kip disclaimer first, OK]", texts(latestDialog()).toString());
        click(latestDialog(), R.id.tv_disclaimer_ok);
        click(dialog, R.id.cbOk);
        click(dialog, R.id.tv_conf_pending_session);
        waitForToast("Your session with tina is confirmed; $40 will be charged to your card ending in 1111");
        // The confirmed session then shows on the confirmed list, and the toolbar title switches
        // to it.
        View row = rows(home, R.id.rvConfirmSession, 1).getChildAt(0);
        assertEquals("tina", text(row, R.id.tv_tech_name));
        assertEquals("Confirmed Sessions", text(home, R.id.tv_toolbar_title));
    }

    @Test
    public void declineAnOffer() {
        pending("tina", "tom");
        click(row(home, R.id.rvPendingReq, 0), R.id.tv_deny_request);
        click(latestDialog(), R.id.tv_ok);
        waitForToast("You have declined tina's offer");
        // Declining is followed by a cancellation notice dialog.
        assertEquals("[Your session request has been cancelled, OK]", texts(latestDialog()).toString());
        idle();
        assertEquals("tom", text(row(home, R.id.rvPendingReq, 0), R.id.tv_tech_name));
        // The backend keeps one pending entry, the remaining offer.
        assertEquals(1, call("pending_request", "sid", sid).getAsJsonArray("list").size());
    }

    /**
     * A tall screen lets both rows be laid out at once, so star(1) can find its view.
     */
    @Test
    @Config(qualifiers = "h1600dp")
    public void eachRowsStarMarksAndUnmarksItsOwnTeacher() {
        pending("tina", "tom");
        click(star(0), star(0).getId());
        waitForStar(home, R.id.rvPendingReq, 0, R.mipmap.star_icon);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.rvPendingReq);
        // Rebinding every row makes the icon come from the adapter's data rather than from the
        // clicked view.
        list.getAdapter().notifyDataSetChanged();
        assertEquals(R.mipmap.star_icon, image(row(list, 0).findViewById(R.id.iv_tech_fabourite)));
        click(star(1), star(1).getId());
        waitForStar(home, R.id.rvPendingReq, 1, R.mipmap.star_icon);
        click(star(0), star(0).getId());
        // Unmarking row 0 must leave row 1's star on, and my teachers then lists only that
        // teacher.
        waitForStar(home, R.id.rvPendingReq, 0, R.mipmap.star2);
        assertEquals(R.mipmap.star_icon, image(star(1)));
        assertEquals("[tom, Request Session]", myTeachers(home));
    }
}

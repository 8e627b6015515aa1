/*
 * Tests of how a teacher answers waiting student requests, both from the detail screen opened via
 * the map strip of student pictures and from the Pending list in the drawer. Requests are created
 * on the backend, then accepted, denied or given a custom price through the UI. Results are
 * checked through toasts, screens finishing and fresh backend queries. One test replaces Picasso
 * with a recording stub to check the map image URL, and an @After hook restores the default
 * Picasso for later tests.
 */
package com.lorlenor.activity.teacher;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorlenor.R;
import com.lorlenor.TeacherTestCase;
import com.lorlenor.activity.TermsAndConditionActivity;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Test;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Requests waiting for the teacher: accepted, denied or priced from the map strip and the Pending list. */
public class StudentDetailActivityTest extends TeacherTestCase {

    private TeacherHomeActivity home;
    /**
     * Ids of the two students and of their requests, filled by twoRequestsAndFirstOpened and by
     * the tests that create requests themselves.
     */
    private String sam, pia, samRequest, piaRequest;

    private StudentDetailActivity twoRequestsAndFirstOpened() {
        teacher();
        samRequest = request(sam = student("sam"), null);
        piaRequest = request(pia = student("pia"), null);
        home = home();
        // Two requests put two pictures on the strip; tapping the first opens its detail screen.
        row(rows(home, R.id.rv_student_profile_pic, 2), 0).performClick();
        return next(StudentDetailActivity.class);
    }

    private String offer(String sid) {
        // Reads the fare on the student's first pending request from the backend, to show what
        // price an acceptance stored.
        return call("pending_request", "sid", sid).getAsJsonArray("list").get(0).getAsJsonObject().get("fare").getAsString();
    }

    private void assertDisclaimerAsked(View confirm, int button) {
        // The first confirm tap, with the box unticked, must only bring up the disclaimer prompt;
        // ticking cbOk and tapping again goes ahead.
        click(confirm, button);
        assertTrue(texts(latestDialog()).contains("Please agree to the Kip disclaimer first"));
        click(confirm, R.id.cbOk);
        click(confirm, button);
    }

    /** Makes Picasso record each picture it is asked to fetch, in place of fetching it. */
    private List<Uri> recordPictures() throws Exception {
        // Picasso calls the downloader off the main thread while the test reads the list, hence a
        // concurrent list.
        final List<Uri> asked = new CopyOnWriteArrayList<>();
        // Picasso.setSingletonInstance throws when a singleton already exists, so any earlier one
        // is cleared first.
        resetPicasso();
        Picasso.setSingletonInstance(new Picasso.Builder(app).downloader(new Downloader() {
            @Override
            public Response load(Uri uri, int networkPolicy) throws IOException {
                asked.add(uri);
                // Failing every load means no image is decoded; only the requested URI is kept.
                throw new IOException("not fetched here");
            }

            @Override
            public void shutdown() {
            }
        }).build());
        return asked;
    }

    /** Later tests get Picasso as the app makes it. */
    @After
    public void resetPicasso() throws Exception {
        // Picasso has no public reset, so the private static singleton field is cleared by
        // reflection and the next Picasso.with builds a default one.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    @Test
    public void acceptFromDetailAndFromPendingList() throws Exception {
        final List<Uri> pictures = recordPictures();
        StudentDetailActivity detail = twoRequestsAndFirstOpened();
        // The detail screen's map is a static map image; its URL must use https.
        waitUntil("the request's map", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Uri picture : pictures) {
                    if (picture.getPath().endsWith("/staticmap")) {
                        assertEquals("https", picture.getScheme());
                        return true;
                    }
                }
                return false;
            }
        });
        click(detail, R.id.tv_accept_requests);
        assertDisclaimerAsked(latestDialog(), R.id.tv_conf);
        waitForToast("You accepted the request; sam will be asked to confirm it");
        assertTrue(detail.isFinishing());
        // The fare offered to sam after accepting must be $40.
        assertEquals("$40", offer(sam));

        openDrawerItem(home, 2);
        click(row(rows(home, R.id.rvPendingReq, 1), 0), R.id.tv_accept_req);
        assertDisclaimerAsked(latestDialog(), R.id.tv_conf_pending_session);
        waitForToast("You accepted the request; pia will be asked to confirm it");
        // Accepting from the Pending list brings the teacher back to the home screen.
        next(TeacherHomeActivity.class);
        assertEquals("$40", offer(pia));
    }

    @Test
    public void denyFromDetailAndFromPendingList() {
        StudentDetailActivity detail = twoRequestsAndFirstOpened();
        click(detail, R.id.tv_cancel_requests);
        assertEquals("Would you like to deny this request?", text(latestDialog(), R.id.tvTagMsg));
        click(latestDialog(), R.id.tv_ok);
        waitForToast("You declined the request");
        assertTrue(detail.isFinishing());

        openDrawerItem(home, 2);
        RecyclerView list = rows(home, R.id.rvPendingReq, 1);
        // After sam's request is denied, pia's is the only row left.
        assertEquals("pia", text(row(list, 0), R.id.tv_student_name));
        click(row(list, 0), R.id.tv_cancel_requests);
        click(latestDialog(), R.id.tv_ok);
        rows(home, R.id.rvPendingReq, 0);
        // The empty list on screen must match the backend reporting no pending requests.
        assertEquals(0, call("teacher_pending_request", "tid", tid).getAsJsonArray("list").size());
    }

    @Test
    public void priceACustomSubjectThenAccept() {
        teacher();
        request(sam = student("sam"), "Chess");
        home = home();
        row(rows(home, R.id.rv_student_profile_pic, 1), 0).performClick();
        StudentDetailActivity detail = next(StudentDetailActivity.class);
        // A custom subject arrives unpriced at $0, and accepting stays hidden until the teacher
        // sets a price.
        assertEquals("$0", text(detail, R.id.tv_tech_money));
        assertEquals(View.GONE, detail.findViewById(R.id.tv_accept_requests).getVisibility());
        click(detail, R.id.tv_waiting_tech_respond);

        AddCustomizedPriceActivity price = next(AddCustomizedPriceActivity.class);
        assertEquals("Chess", text(price, R.id.tv_custom_subject));
        click(price, R.id.tvAdd);
        // An empty price shows the price_error string; "0" and an 11-digit price are both rejected
        // as invalid.
        assertEquals(price.getString(R.string.price_error), text(price, R.id.tvErrorPrice));
        type(price, R.id.etPrice, "0");
        click(price, R.id.tvAdd);
        assertEquals("*Invalid price", text(price, R.id.tvErrorPrice));
        type(price, R.id.etPrice, "");
        click(price, R.id.tvAdd);
        type(price, R.id.etPrice, "99999999999");
        click(price, R.id.tvAdd);
        assertEquals("*Invalid price", text(price, R.id.tvErrorPrice));
        type(price, R.id.etPrice, "25");
        click(price, R.id.tvAdd);
        // A valid price of 25 opens the confirm dialog showing $25.
        assertEquals("$25", text(latestDialog(), R.id.tvFare));
        click(latestDialog(), R.id.tv_kip_discl);
        // The disclaimer link opens the terms screen; tapping Add again brings the confirm dialog
        // back.
        next(TermsAndConditionActivity.class);
        click(price, R.id.tvAdd);
        assertDisclaimerAsked(latestDialog(), R.id.tv_conf);
        // Saving the price is asynchronous, so the test waits for the price screen to finish.
        waitUntil("the price is saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return price.isFinishing();
            }
        });

        back(detail);
        assertEquals("$25", text(detail, R.id.tv_tech_money));
        click(detail, R.id.tv_accept_requests);
        View confirm = latestDialog();
        // Ticking the box before the first confirm tap skips the disclaimer prompt.
        click(confirm, R.id.cbOk);
        click(confirm, R.id.tv_conf);
        waitForToast("You accepted the request; sam will be asked to confirm it");
        assertEquals("$25", offer(sam));
    }

    @Test
    public void aReusedRowOffersOnlyItsOwnRequestsButton() {
        teacher();
        request(sam = student("sam"), null);
        request(pia = student("pia"), "Chess");
        home = home();
        openDrawerItem(home, 2);
        RecyclerView list = rows(home, R.id.rvPendingReq, 2);
        // Finds the priced row: if row 0 shows $0 it is pia's Chess request, so priced is 1,
        // otherwise 0.
        int priced = text(row(list, 0), R.id.tv_tech_money).equals("$0") ? 1 : 0;
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(priced);
        ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(holder, 1 - priced);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.tv_accept_req).getVisibility());
        ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(holder, priced);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.addPrice).getVisibility());
    }

    @Test
    public void answersToWithdrawnRequestsShowTheRefusal() {
        StudentDetailActivity detail = twoRequestsAndFirstOpened();
        openDrawerItem(home, 2);
        // The row is taken before both requests are withdrawn, so it still offers the stale
        // request.
        View row = row(rows(home, R.id.rvPendingReq, 2), 1);
        ok(call("student_cancel_session", "sid", sam, "session_id", samRequest));
        ok(call("student_cancel_session", "sid", pia, "session_id", piaRequest));
        click(detail, R.id.tv_accept_requests);
        View confirm = latestDialog();
        click(confirm, R.id.cbOk);
        click(confirm, R.id.tv_conf);
        // Accepting a withdrawn request is refused with a toast; denying one is refused too, and
        // the detail screen stays open.
        waitForToast("This request is no longer open");
        click(detail, R.id.tv_cancel_requests);
        click(latestDialog(), R.id.tv_ok);
        waitForToast("This session can no longer be cancelled");
        assertFalse(detail.isFinishing());
        click(row, R.id.tv_accept_req);
        confirm = latestDialog();
        click(confirm, R.id.cbOk);
        click(confirm, R.id.tv_conf_pending_session);
        // The stale Pending row gets the same refusal as the detail screen.
        waitForToast("This request is no longer open");
    }
}

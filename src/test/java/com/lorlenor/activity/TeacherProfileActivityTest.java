/*
 * Robolectric tests of the teacher profile a student opens, run against the test backend. Each
 * test first creates the accounts, fares, ratings and resume it needs through backend calls, then
 * opens the profile and asserts on its views, toasts, dialogs and download requests. The profile's
 * contact details show when it is opened from My Teachers and are hidden when it is opened from a
 * pending request. A second test runs the screen's lifecycle to destroy while a resume download is
 * under way, and checks that its dialog and download receivers go with it.
 */
package com.lorlenor.activity;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;

import com.lorlenor.R;
import com.lorlenor.StudentTestCase;
import com.lorlenor.activity.teacher.TestimonialActivity;
import com.lorlenor.webservices.MultipartUtility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TeacherProfileActivityTest extends StudentTestCase {

    /**
     * The student's home screen as last opened, kept so later steps can reach its lists and
     * drawer.
     */
    private HomeActivity home;

    /** The profile of tina as My Teachers opens it (with contact details). */
    private TeacherProfileActivity fromMyTeachers(String tina, String sid) {
        // The favourite is saved before home is opened, so tina is the row at position 0 that is
        // clicked next.
        favourite(sid, tina);
        home = home("stella");
        myTeachers(home);
        click(row(home, R.id.rv_my_teacher, 0), R.id.civ_my_teacher);
        return profileOf("tina");
    }

    /** The teacher's resume, uploaded as the teacher's profile editor does. */
    private void uploadResume(String tid) throws Exception {
        // A tiny file with only a PDF header is enough for the backend to store and hand back a
        // resume URL.
        File resume = File.createTempFile("resume", ".pdf");
        Files.write(resume.toPath(), "%PDF-1.4".getBytes("UTF-8"));
        // The listener ignores progress and never reports cancellation, so the upload runs to its
        // end.
        MultipartUtility upload = new MultipartUtility(backend.url() + "/admin/service/updateTeacher.php", "UTF-8",
                new MultipartUtility.FileUploadListener() {
                    @Override
                    public void onUpdateProgress(int progress, long uploaded) {
                    }

                    @Override
                    public boolean isCanceled() {
                        return false;
                    }
                });
        upload.addFormField("id", tid);
        upload.addFilePart("resume", resume);
        upload.finish();
    }

    @Test
    public void profileShowsTheTeacherTheirTestimonialsAndResume() throws Exception {
        String tina = teacher("tina"), sid = student("stella"), sam = student("sam");
        ok(call("update_teacher_subject", "tid", tina, "grade_id", "1", "fare", "15", "subjects_id", "1"));
        // Sam's rating of 4 is the only one, so the rating bar shows exactly 4, and "Very patient"
        // is the single testimonial row.
        ok(call("user_rating", "sender_id", sam, "receiver_id", tina, "user_rating", "4", "location_rating", "5",
                "testimonial", "Very patient"));
        uploadResume(tina);

        // Opened through My Teachers, so the contact block must be visible, unlike the
        // pending-request path in the last test.
        TeacherProfileActivity profile = fromMyTeachers(tina, sid);
        assertEquals("40.7138, -74.005", text(profile, R.id.tv_teacher_location));
        assertEquals("Reading, Math", text(profile, R.id.tv_subject_name));
        assertEquals(4f, ((RatingBar) profile.findViewById(R.id.rb_teacher)).getRating(), 0f);
        rows(profile, R.id.rv_fare, 2);
        assertEquals("[Grade 1, 20, Kindergarten, 15]", texts(profile.findViewById(R.id.rv_fare)).toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.llContactAndEmail).getVisibility());
        assertEquals("5550001111", text(profile, R.id.tv_contact_number));

        click(profile, R.id.tv_testimonial);
        TestimonialActivity testimonials = next(TestimonialActivity.class);
        rows(testimonials, R.id.rv_testimonial, 1);
        assertEquals("[Very patient]", texts(testimonials.findViewById(R.id.rv_testimonial)).toString());

        click(profile, R.id.ll_download_resume);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Request 0 is the first download queued, and its URI must be the resume URL the screen
        // shows.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
        assertEquals(text(profile, R.id.tvResumeName), request.getUri().toString());
        // The completion broadcast carries the same id 0, so the screen's receiver matches it and
        // shows the toast.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        waitForToast("Download complete");
    }

    @Test
    public void leavingDuringResumeDownloadsReleasesTheirReceiversAndDialog() throws Exception {
        String tina = teacher("tina");
        student("stella");
        uploadResume(tina);
        home("stella");
        // The screen is built directly with the TEACHER_ID extra, and its controller is kept so
        // the test can drive it through pause, stop and destroy.
        ActivityController<TeacherProfileActivity> screen = Robolectric.buildActivity(TeacherProfileActivity.class,
                new Intent(app, TeacherProfileActivity.class).putExtra("TEACHER_ID", tina)).setup();
        final TeacherProfileActivity profile = screen.get();
        // The download button is only pressed once the resume name holds a URL loaded from the
        // backend.
        waitUntil("resume", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return text(profile, R.id.tvResumeName).startsWith("http");
            }
        });
        click(profile, R.id.ll_download_resume);
        // The second tap comes while the first download is under way; the dialog checked next is
        // the one shown last.
        click(profile, R.id.ll_download_resume);
        Dialog downloading = ShadowDialog.getLatestDialog();
        assertTrue(downloading.isShowing());
        // Ending the lifecycle has to dismiss the dialog and unregister every DOWNLOAD_COMPLETE
        // receiver, both asserted below.
        screen.pause().stop().destroy();
        assertFalse(downloading.isShowing());
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
    }

    @Test
    public void profileWithoutResumeOrTestimonialsAndWithoutContactDetails() {
        String tina = teacher("tina"), sid = student("stella");
        // A pending request is offered to tina, with no favourite, resume or rating, so every
        // optional part of the profile is empty.
        offer(request(sid, "0"), tina, sid);
        home = home("stella");
        openDrawerItem(home, 2);
        rows(home, R.id.rvPendingReq, 1);
        // The profile is reached from the teacher's picture in the pending row, a path that hides
        // contact details.
        click(row(home, R.id.rvPendingReq, 0), R.id.iv_teacher_profile);
        TeacherProfileActivity profile = profileOf("tina");
        assertEquals(View.GONE, profile.findViewById(R.id.llContactAndEmail).getVisibility());
        // With nothing uploaded and no ratings, both buttons answer with a toast instead of
        // opening anything.
        click(profile, R.id.ll_download_resume);
        waitForToast("No Resume Available");
        click(profile, R.id.tv_testimonial);
        waitForToast("No Testimonial");
    }
}

/*
 * Tests of a teacher's own profile, both as a screen opened from the header and as the drawer's
 * profile section, and of the profile editor. The editor tests stand in for the gallery, camera,
 * file pickers and cropper by reading the intent each one was started with and handing back a
 * result. They then check that the saved photo, documents and resume show on the profile. One test
 * recreates the editor between taking a photo and receiving the result, to prove the shot's path
 * survives.
 */
package com.lorlenor.activity.teacher;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.RatingBar;

import com.lorlenor.R;
import com.lorlenor.TeacherTestCase;
import com.lorlenor.cropimage.CropImage;
import com.lorlenor.utils.CommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyProfileTest extends TeacherTestCase {

    /**
     * The teacher home screen, set in each test so helpers and later steps can reach its drawer
     * and views.
     */
    private TeacherHomeActivity home;

    /** The drawer's "My Profile" sub-link (MyProfileFragment), once loaded. */
    private void profileInDrawer() {
        subLink(home, R.id.ll_profile);
        waitForText(home, R.id.tvTeacherName, "tina");
    }

    /** The picker (gallery, file chooser) the screen opened hands back the uri. */
    private void answer(Activity caller, Uri uri) {
        // Takes the last activity started for a result and answers it with RESULT_OK and the given
        // uri, as a real picker would.
        ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private void choose(Activity edit, int button, String name) throws Exception {
        // Every file starts with the same PDF header whatever its name, so the editor's format
        // check can only be going by the name: "letter.txt" is refused, "letter.docx" is accepted.
        File file = new File(app.getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(("%PDF-1.4 " + name).getBytes("UTF-8"));
        out.close();
        click(edit, button);
        answer(edit, Uri.fromFile(file));
    }

    @Test
    public void ownProfileFromHeaderAndFromDrawer() {
        teacher();
        // This 4.5 is the teacher's only rating, so both profile views must show exactly 4.5.
        ok(call("user_rating", "sender_id", student("sam"), "receiver_id", tid, "user_rating", "4.5", "testimonial", ""));
        home = home();
        home.findViewById(R.id.civ_profile).performClick();
        final MyProfile profile = next(MyProfile.class);
        waitForText(profile, R.id.tvTeacherName, "tina");
        assertEquals("Math, Science", text(profile, R.id.tvSubjectName));
        assertEquals(Arrays.asList("Grade 1", "20"), texts(row(rows(profile, R.id.rv_fare, 1), 0)));
        assertEquals(4.5f, ((RatingBar) profile.findViewById(R.id.rb_teacher)).getRating(), 0);
        assertFalse(text(profile, R.id.tvTeacherLocation).isEmpty());
        // The shown location must match the location saved in preferences.
        assertEquals(text(profile, R.id.tvTeacherLocation), CommonUtils.getPreferences(app, "location"));
        click(profile, R.id.ll_download_resume);
        waitForToast("No Resume Available");
        click(profile, R.id.iv_toolbar_right);
        next(EditProfileActivity.class);

        // The drawer section has to show the same subjects, fare and rating as the separate
        // screen.
        profileInDrawer();
        assertEquals("Math, Science", text(home, R.id.tvSubjectName));
        assertEquals(Arrays.asList("Grade 1", "20"), texts(row(rows(home, R.id.rv_fare, 1), 0)));
        assertEquals(4.5f, ((RatingBar) home.findViewById(R.id.rb_teacher)).getRating(), 0);
    }

    @Test
    public void editPhotoAndDocumentsThenProfileShowsThem() throws Exception {
        teacher();
        home = home();
        profileInDrawer();
        click(home, R.id.iv_toolbar_right);
        EditProfileActivity edit = next(EditProfileActivity.class);
        assertEquals(text(home, R.id.tvTeacherLocation), text(edit, R.id.tvTeacherLocation));
        assertFalse(text(edit, R.id.tvTeacherLocation).isEmpty());

        File picture = new File(app.getFilesDir(), "me.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        click(edit, R.id.ivTeacherProfile);
        click(latestDialog(), R.id.tv_gallery);
        answer(edit, Uri.fromFile(picture));
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        // The cropper runs on the editor's own crop intent, and its result code and data are
        // passed back to the editor.
        CropImage cropper = launch(CropImage.class, crop.intent);
        shadowOf(edit).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        choose(edit, R.id.ivUploadResume, "cv.pdf");
        assertEquals("cv.pdf", text(edit, R.id.tvUpoloadResume));
        choose(edit, R.id.ivUploadCoverLetter, "letter.txt");
        // A .txt cover letter is refused with this toast, and the label keeps its default text.
        waitForToast("Please select doc format (.doc, .docx or .pdf)!");
        assertEquals("Upload cover letter", text(edit, R.id.tvUpoloadCoverLetter));
        choose(edit, R.id.ivUploadCoverLetter, "letter.docx");
        choose(edit, R.id.ivUploadOtherDocument, "degree.pdf");
        click(edit, R.id.iv_toolbar_right);
        // Saving uploads over the network, so the test polls until the success dialog appears.
        waitUntil("saved", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return texts(latestDialog()).contains("Your profile has been updated successfully");
            }
        });
        click(latestDialog(), R.id.tv_ok);
        assertTrue(edit.isFinishing());

        back(home);
        // The profile reloads after going back; it is polled until the resume URL ends with the
        // chosen file name.
        waitUntil("the new resume", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return text(home, R.id.tvResumeName).endsWith("/cv.pdf");
            }
        });
        Bitmap photo = BitmapFactory.decodeStream(new URL(CommonUtils.getPreferences(app, "pre_user_image")).openStream());
        // A 300x200 picture coming back as 200x200 shows the saved photo was cropped square.
        assertEquals("200x200", photo.getWidth() + "x" + photo.getHeight());

        click(home, R.id.ll_download_resume);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download id is not known in advance, so ids from 0 upward are scanned for the first
        // queued request, stopping at 9; if requests 0 and 1 are absent and 2 exists, id ends at
        // 2.
        long id = 0;
        while (shadowOf(downloads).getRequest(id) == null && id < 9) {
            id++;
        }
        assertEquals(text(home, R.id.tvResumeName), shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString());
        // Broadcasting completion with the found id lets the screen's receiver match its download
        // and show the toast.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        waitForToast("Download complete");
    }

    @Test
    public void cameraShotIsCroppedAfterTheEditorWasRecreated() {
        teacher();
        home = home();
        // Built directly so its controller can recreate it mid-flow.
        ActivityController<EditProfileActivity> edit = Robolectric.buildActivity(EditProfileActivity.class).setup();
        click(edit.get(), R.id.ivTeacherProfile);
        click(latestDialog(), R.id.tv_camera);
        // The camera intent carries the file uri the shot is written to, read here for comparison
        // later.
        Uri shot = shadowOf(edit.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        edit.recreate();
        // The result reaches the new instance with no data, so the path can only come from state
        // kept across recreation.
        edit.get().onActivityResult(EditProfileActivity.TAKE_PICTURE, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(edit.get()).getNextStartedActivityForResult();
        // The crop request must point at the same file the camera was told to write.
        assertEquals(shot.getPath(), crop.intent.getStringExtra("image-path"));
    }
}

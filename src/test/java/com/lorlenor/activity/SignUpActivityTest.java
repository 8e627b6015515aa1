/*
 * Tests sign-up: the five-field validation order, a student sign-up with a gallery photo that ends
 * on the add-card page, a teacher sign-up that opens the web onboarding page, and the terms link.
 * fill types the given values in FIELDS order and blanks the rest. pickPhoto answers the gallery
 * picker and the crop screen with Robolectric results, because neither is launched by itself.
 */
package com.lorlenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorlenor.StudentTestCase;
import com.lorlenor.R;
import com.lorlenor.cropimage.CropImage;
import com.lorlenor.fragment.CardDetailFragment;
import com.lorlenor.fragment.HomeFragment;
import com.lorlenor.utils.CommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignUpActivityTest extends StudentTestCase {

    /**
     * The order must match the order in which the form checks the fields, since fill assigns
     * values by position.
     */
    private static final int[] FIELDS = {R.id.et_username, R.id.et_mobile_no, R.id.et_email, R.id.et_password, R.id.et_conf_password};
    private SignUpActivity signUp;

    private void open() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        click(login, R.id.tv_sign_up);
        signUp = next(SignUpActivity.class);
    }

    private void fill(String... values) {
        for (int i = 0; i < FIELDS.length; i++) {
            // Missing values are typed as "", which clears text left by the previous call on the
            // same signUp instance.
            type(signUp, FIELDS[i], i < values.length ? values[i] : "");
        }
    }

    private void assertError(int errorView, String message, String... values) {
        fill(values);
        click(signUp, R.id.tv_signup);
        assertEquals(View.VISIBLE, signUp.findViewById(errorView).getVisibility());
        assertEquals(message, text(signUp, errorView));
    }

    /** iv_profile → picker → Gallery → a small JPEG from the gallery → CropImage → back. */
    private void pickPhoto() throws Exception {
        click(signUp, R.id.iv_profile);
        click(latestDialog(), R.id.tv_gallery);
        ShadowActivity screen = shadowOf(signUp);
        // The pick intent is only recorded, not launched, so the test answers it with
        // receiveResult.
        Intent pick = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File jpeg = new File(app.getCacheDir(), "gallery.jpg");
        // Writes a 300 by 240 JPEG with ImageIO into the cache directory and returns its file Uri
        // as the gallery's choice.
        ImageIO.write(new BufferedImage(300, 240, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        Intent crop = screen.getNextStartedActivityForResult().intent;
        // Runs CropImage on the intent the sign-up screen started, then passes its result code and
        // intent back as if it had returned.
        CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        screen.receiveResult(crop, shadowOf(cropImage).getResultCode(), shadowOf(cropImage).getResultIntent());
    }

    @Test
    public void formChecksEachFieldInTurn() {
        open();
        // Each call supplies one more valid value than the call before. For example, "su" passes
        // the empty-username check but fails the 3-character minimum.
        assertError(R.id.tv_invalid_username, "*Please enter username");
        assertError(R.id.tv_invalid_username, "*Username must be at least 3 characters", "su");
        assertError(R.id.tv_invalid_mobile, "*Please enter mobile number", "sue");
        assertError(R.id.tv_invalid_mobile, "*Please enter a valid 10 digit mobile number", "sue", "555123");
        assertError(R.id.tv_email_invalid, "*Please enter email address", "sue", "5551234567");
        assertError(R.id.tv_email_invalid, "*Please enter a valid email address", "sue", "5551234567", "sue@mail");
        assertError(R.id.tv_invalid_password, "*Please enter password", "sue", "5551234567", "sue@mail.example");
        assertError(R.id.tv_invalid_password, "*Please enter minimum 8 characters password", "sue", "5551234567", "sue@mail.example", "pass");
        assertError(R.id.tv_conf_password_invalid, "*Please enter confirm password", "sue", "5551234567", "sue@mail.example", "password1");
        // Two mismatches are tried: a confirm value that is a prefix of the password, and one that
        // differs only in its last character.
        assertError(R.id.tv_conf_password_invalid, "*Password and confirm password do not match", "sue", "5551234567", "sue@mail.example", "password1", "password");
        assertError(R.id.tv_conf_password_invalid, "*Password and confirm password do not match", "sue", "5551234567", "sue@mail.example", "password1", "password2");
        fill("sue", "5551234567", "sue@mail.example", "password1", "password1");
        click(signUp, R.id.tv_signup);
        // Every field is valid but cbOk is unticked, so sign-up stops with the terms toast and
        // starts nothing.
        assertEquals("Please Agree with Terms and Conditions", ShadowToast.getTextOfLatestToast());
        assertTrue("no request is sent", shadowOf(app).getNextStartedActivity() == null);
    }

    @Test
    public void studentSignsUpWithAGalleryPhotoAndAddsACardOnTheAddCardPage() throws Exception {
        open();
        fill("sue", "5551234567", "sue@mail.example", "password1", "password1");
        pickPhoto();
        click(signUp, R.id.cbOk);
        click(signUp, R.id.tv_signup);
        waitForToast("You have successfully registered");
        final HomeActivity home = next(HomeActivity.class);
        assertEquals("Add Account Details", text(home, R.id.tv_toolbar_title));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fl_home) instanceof CardDetailFragment);
        URL photo = new URL(CommonUtils.getPreferences(app, "pre_user_image"));
        // The picked image is 300 wide, and the stored photo must decode at width 200, the cropped
        // size.
        assertEquals("the cropped photo", 200, BitmapFactory.decodeStream(photo.openStream()).getWidth());

        fillCard(home, "4111111111111111");
        click(home, R.id.tv_pay_now);
        waitForToast("Card details successfully added");
        waitUntil("home map", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(home) instanceof HomeFragment;
            }
        });
        String sid = CommonUtils.getPreferences(app, "pre_user_id");
        // The stored card type and last four digits are joined with a space and compared with the
        // card number typed on the page, which ends in 1111.
        assertEquals("Visa 1111", call("cardInfo", "sid", sid).get("card_type").getAsString() + " " + call("cardInfo", "sid", sid).get("card_number").getAsString());
    }

    @Test
    public void teacherSignsUpAndOpensTheSignUpPageForTheNewUid() throws Exception {
        open();
        fill("tess", "5551234567", "tess@mail.example", "password1", "password1");
        pickPhoto();
        click(signUp, R.id.rb_teacher);
        click(signUp, R.id.cbOk);
        click(signUp, R.id.tv_signup);
        waitUntil("the onboarding dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return texts(latestDialog()).contains("Continue onboarding");
            }
        });
        click(latestDialog(), R.id.ll_goto_website);
        TeacherAdditionSignup page = next(TeacherAdditionSignup.class);
        // The page's WebView is the first child of the content view.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        String path = "/admin/teacher_signup.php?uid=" + CommonUtils.getPreferences(app, "pre_user_id");
        assertEquals(backend.url() + path, shadowOf(web).getLastLoadedUrl());
        // Fetches the same path from the backend to check that the page greets the new user by
        // name.
        assertTrue(http("GET", path, null).contains("Welcome to Kip, tess"));
    }

    @Test
    public void termsLinkShowsPageFive() {
        open();
        click(signUp, R.id.tv_terms_condit);
        final TermsAndConditionActivity terms = next(TermsAndConditionActivity.class);
        waitUntil("the terms", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return text(terms, R.id.tv_teach_kip).contains("Kip disclaimer: Kip is a marketplace");
            }
        });
    }
}

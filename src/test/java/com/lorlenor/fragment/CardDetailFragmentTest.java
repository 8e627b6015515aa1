package com.lorlenor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.lorlenor.R;
import com.lorlenor.StudentTestCase;
import com.lorlenor.activity.HomeActivity;
import com.lorlenor.activity.SignUpActivity;
import com.lorlenor.cropimage.CropImage;
import com.lorlenor.utils.CommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CardDetailFragmentTest extends StudentTestCase {

    /** Signs up as a student through the sign-up screen, with a photo from the gallery. */
    private HomeActivity signUp() throws Exception {
        SignUpActivity signUp = launch(SignUpActivity.class, new Intent());
        type(signUp, R.id.et_username, "stella");
        type(signUp, R.id.et_mobile_no, "5550001111");
        type(signUp, R.id.et_email, "stella@mail.example");
        type(signUp, R.id.et_password, "password1");
        type(signUp, R.id.et_conf_password, "password1");
        click(signUp, R.id.iv_profile);
        click(latestDialog(), R.id.tv_gallery);
        File photo = File.createTempFile("photo", ".png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ShadowActivity shadow = shadowOf(signUp);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        CropImage cropped = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        shadow.receiveResult(crop, shadowOf(cropped).getResultCode(), shadowOf(cropped).getResultIntent());
        click(signUp, R.id.cbOk);
        click(signUp, R.id.rb_student);
        click(signUp, R.id.tv_signup);
        waitForToast("You have successfully registered");
        return next(HomeActivity.class);
    }

    @Test
    public void addACardRightAfterSignUp() throws Exception {
        HomeActivity home = signUp();
        assertTrue(shown(home) instanceof CardDetailFragment);
        assertEquals("Add Account Details", text(home, R.id.tv_toolbar_title));
        fillCard(home, "4111111111111111");
        click(home, R.id.tv_pay_now);
        waitForToast("Card details successfully added");
        waitUntil("home map", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return shown(home) instanceof HomeFragment;
            }
        });
        String sid = CommonUtils.getPreferences(app, "pre_user_id");
        assertEquals("1111", call("cardInfo", "sid", sid).get("card_number").getAsString());
        assertEquals("Visa", call("cardInfo", "sid", sid).get("card_type").getAsString());
    }
}

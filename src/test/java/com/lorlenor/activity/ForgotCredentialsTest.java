/*
 * Checks that the forgot-username and forgot-password forms, each opened from its link on the
 * login screen, follow the same flow. recover takes the link id, the expected screen class and the
 * success toast.
 */
package com.lorlenor.activity;

import android.app.Activity;
import android.content.Intent;

import com.lorlenor.AppTestCase;
import com.lorlenor.R;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ForgotCredentialsTest extends AppTestCase {

    /** From the login link: an unknown email keeps the form open, a known one is answered and closes it. */
    private void recover(int link, Class<? extends Activity> screen, String sent) {
        // Registers stella first so that her email is known to the backend while the other email
        // is not.
        register("3", "stella", "password1", "");
        click(launch(LoginActivity.class, new Intent()), link);
        Activity form = next(screen);
        type(form, R.id.et_user_email, "nobody@mail.example");
        click(form, R.id.tv_user_submit);
        waitForToast("Email id does not exist");
        // After an unknown email the form stays open; after a known one, isFinishing shows that it
        // closed.
        assertFalse(form.isFinishing());
        type(form, R.id.et_user_email, "stella@mail.example");
        click(form, R.id.tv_user_submit);
        waitForToast(sent);
        assertTrue(form.isFinishing());
    }

    @Test
    public void forgotUsername() {
        recover(R.id.tv_forgot_username, ForgotUsernameActivity.class, "Your username has been sent to your email address");
    }

    @Test
    public void forgotPassword() {
        recover(R.id.tv_forgot_password, ForgotPasswordActivity.class, "Your password has been sent to your email address");
    }
}

/*
 * Tests the login screen: the order of field checks, student and teacher logins, a wrong password,
 * remember-me, fingerprint login, and a device without a fingerprint service. Most tests launch
 * LoginActivity into the login field. submit types both fields and taps login, and assertError
 * checks the shown message and that no activity was started.
 */
package com.lorlenor.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.lorlenor.AppTestCase;
import com.lorlenor.R;
import com.lorlenor.activity.teacher.TeacherHomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestCase {

    private LoginActivity login;

    private void submit(String username, String password) {
        type(login, R.id.et_username_email, username);
        type(login, R.id.et_password_login, password);
        click(login, R.id.tv_login);
    }

    private void assertError(int errorView, String message) {
        assertEquals(View.VISIBLE, login.findViewById(errorView).getVisibility());
        assertEquals(message, text(login, errorView));
        // getNextStartedActivity takes the next recorded intent, so null means validation stopped
        // before any screen was opened.
        assertTrue("no request is sent", shadowOf(app).getNextStartedActivity() == null);
    }

    @Test
    public void formChecksEachFieldInTurn() {
        login = launch(LoginActivity.class, new Intent());
        // Each submit fixes the field that failed before, so that the next check is reached. An
        // empty username fails first, then "ab" with 2 characters against the minimum of 3, then
        // an empty password, then "short" with 5 characters against 8.
        submit("", "password1");
        assertError(R.id.tv_error_username, "*Please enter username or email");
        submit("ab", "password1");
        assertError(R.id.tv_error_username, "*Please enter minimum 3 characters");
        submit("abc", "");
        assertError(R.id.tv_password_invalid, "*Please enter password");
        submit("abc", "short");
        assertError(R.id.tv_password_invalid, "*Please enter minimum 8 characters password");
    }

    @Test
    public void studentLogsInToTheHomeScreen() {
        register("3", "stella", "password1", "");
        login = launch(LoginActivity.class, new Intent());
        submit("stella", "password1");
        HomeActivity home = next(HomeActivity.class);
        assertFalse(home.isFinishing());
        assertTrue(login.isFinishing());
    }

    @Test
    public void teacherLogsInToTheTeacherHomeFromTheDevicesPosition() {
        // Keeps sam's id, because the online teacher listing is queried for a student.
        final String sid = register("3", "sam", "password1", "").get("id").getAsString();
        register("2", "tess", "password1", "");
        login = launch(LoginActivity.class, new Intent());
        submit("tess", "password1");
        waitUntil("tess online at the device's position", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The outer class is named explicitly because inside the Callable a bare call
                // would mean the Callable's own method. The check passes once tess is listed with
                // the device's LAT and LNG as JSON string values.
                return LoginActivityTest.this.call("online_teacher", "sid", sid)
                    .toString().contains("\"latitude\":\"" + LAT + "\",\"longitude\":\"" + LNG + "\"");
            }
        });
        assertFalse(next(TeacherHomeActivity.class).isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        register("3", "stella", "password1", "");
        login = launch(LoginActivity.class, new Intent());
        submit("stella", "password2");
        waitForToast("Invalid username or password");
        assertFalse(login.isFinishing());
    }

    @Test
    public void rememberMeRefillsTheFieldsOnTheNextStart() {
        register("3", "stella", "password1", "");
        login = launch(LoginActivity.class, new Intent());
        click(login, R.id.checkbox);
        submit("stella", "password1");
        next(HomeActivity.class);
        // A fresh LoginActivity instance must fill in both fields and tick the checkbox from what
        // the first login remembered.
        login = launch(LoginActivity.class, new Intent());
        assertEquals("stella", text(login, R.id.et_username_email));
        assertEquals("password1", text(login, R.id.et_password_login));
        assertTrue(((CheckBox) login.findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void fingerprintLogsInAfterAFailedMatch() {
        register("3", "stella", "password1", "");
        loginAs("stella", "password1", HomeActivity.class);
        // The shadow reports sensor hardware and one enrolled fingerprint, so the screen opens its
        // fingerprint dialog on launch.
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        login = launch(LoginActivity.class, new Intent());
        assertTrue(texts(latestDialog()).contains("Touch the fingerprint sensor to log in"));
        // A failed match keeps the dialog open with a retry message; the later success opens the
        // home screen and finishes login.
        sensor.authenticationFails();
        assertTrue(texts(latestDialog()).contains("Fingerprint not recognised. Please try again."));
        sensor.authenticationSucceeds();
        next(HomeActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginScreenOpensOnADeviceWithoutAFingerprintService() {
        // The activity is built but not yet set up, so the fingerprint service can be removed from
        // its base context before onCreate runs.
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class, new Intent());
        ShadowContextImpl device = Shadow.extract(screen.get().getBaseContext());
        device.removeSystemService(Context.FINGERPRINT_SERVICE);
        login = screen.setup().get();
        assertTrue(ShadowToast.showedToast("Device doesn't support fingerprint authentication"));
    }
}

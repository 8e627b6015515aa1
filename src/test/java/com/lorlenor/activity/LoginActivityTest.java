package com.lorlenor.activity;

import android.content.Intent;
import android.view.View;

import com.lorlenor.AppTestCase;
import com.lorlenor.R;

import org.junit.Test;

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
        assertTrue("no request is sent", shadowOf(app).getNextStartedActivity() == null);
    }

    @Test
    public void formChecksEachFieldInTurn() {
        login = launch(LoginActivity.class, new Intent());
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
}

/*
 * Tests the student's home screen: drawer pages, the help enquiry, the profile opened from the
 * drawer header, and the answer to the location permission request. Most tests log stella in
 * through logIn, which sets the home field. The permission tests build their own home through
 * answerLocation, with location denied up front so that the screen has to ask.
 */
package com.lorlenor.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.lorlenor.R;
import com.lorlenor.StudentTestCase;
import com.lorlenor.activity.teacher.StudentProfile;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends StudentTestCase {

    private HomeActivity home;

    private void logIn() {
        register("3", "stella", "password1", "");
        home = loginAs("stella", "password1", HomeActivity.class);
    }

    /**
     * Returns false rather than throwing when the view is absent, so it can be polled inside
     * waitUntil while a page is still loading.
     */
    private boolean shows(Activity screen, int id, String part) {
        TextView view = (TextView) screen.findViewById(id);
        return view != null && view.getText().toString().contains(part);
    }

    @Test
    public void teachWithKipShowsPageOne() {
        logIn();
        openDrawerItem(home, 7);
        waitUntil("page 1", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return shows(home, R.id.tv_teach_kip, "How it works: sign up as a teacher");
            }
        });
    }

    @Test
    public void helpEnquiryIsSentAndEmptyTextIsRefused() {
        logIn();
        openDrawerItem(home, 8);
        click(home, R.id.tv_help);
        // An empty enquiry is refused with a dialog before any text is typed.
        assertTrue(texts(latestDialog()).contains("Please enter your enquiry"));
        type(home, R.id.et_help_text, "How do I pay?");
        click(home, R.id.tv_help);
        waitUntil("dialog_help", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return texts(latestDialog()).contains("Thank you! Your enquiry has been sent. We will get back to you soon.");
            }
        });
    }

    @Test
    public void studentOpensOwnProfileFromTheDrawerHeader() {
        logIn();
        click(home, R.id.civ_profile);
        final StudentProfile profile = next(StudentProfile.class);
        waitUntil("own name", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return shows(profile, R.id.tv_stud_name, "stella");
            }
        });
    }

    /** The student's home on a device where location is not yet granted, answered with result. */
    private HomeActivity answerLocation(int result) {
        student("stella");
        // Denying the permission first makes the home screen request it; the first requested
        // permission must be fine location.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HomeActivity home = home("stella");
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        // Robolectric has no user to answer the request, so the result is passed straight to
        // onRequestPermissionsResult. The array holds one entry, matching the one requested
        // permission.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result});
        return home;
    }

    @Test
    public void deniedLocationSendsTheStudentBackToLogin() {
        HomeActivity home = answerLocation(PackageManager.PERMISSION_DENIED);
        next(LoginActivity.class);
        assertTrue(home.isFinishing());
    }

    @Test
    public void grantedLocationKeepsOneHandlerPerDrawerTap() {
        HomeActivity home = answerLocation(PackageManager.PERMISSION_GRANTED);
        assertFalse(home.isFinishing());
        openDrawerItem(home, 9);
        // Counts every shown dialog that is still showing the logout question. Exactly one means
        // the drawer tap ran a single handler after location was granted.
        int logoutDialogs = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains("Are you sure you want to logout?")) {
                logoutDialogs++;
            }
        }
        assertEquals(1, logoutDialogs);
    }
}

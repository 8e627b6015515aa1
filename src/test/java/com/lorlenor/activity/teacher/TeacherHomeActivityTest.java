/*
 * Tests of the teacher home screen: its notification list, logging out, and how the drawer behaves
 * after location is granted and after recreation. The launch override keeps the controller of any
 * TeacherHomeActivity it starts, so a test can recreate that screen later. logoutDialogsAfterTap
 * counts how many logout dialogs one drawer tap leaves showing, so duplicated fragments or drawer
 * handlers would show up as a count above 1.
 */
package com.lorlenor.activity.teacher;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorlenor.AppTestCase;
import com.lorlenor.R;
import com.lorlenor.activity.LoginActivity;
import com.lorlenor.activity.NotificationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TeacherHomeActivityTest extends AppTestCase {

    /**
     * Controller of the teacher home screen last launched, used to recreate it.
     */
    private ActivityController<?> homeScreen;

    @Override
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        if (type == TeacherHomeActivity.class) {
            homeScreen = screen;
        }
        return screen.get();
    }

    private int logoutDialogsAfterTap(TeacherHomeActivity home) {
        // Only dialogs shown after this count are looked at, so dialogs from earlier steps are
        // ignored.
        int before = ShadowDialog.getShownDialogs().size();
        openDrawerItem(home, 6);
        int shown = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size())) {
            shown += dialog.isShowing() ? 1 : 0;
            // Each new dialog is dismissed so the next tap starts from a clear screen.
            dialog.dismiss();
        }
        return shown;
    }

    private String online(String sid) {
        // The online-teacher list as raw JSON, searched for the quoted name "tess".
        return call("online_teacher", "sid", sid).toString();
    }

    @Test
    public void notificationListShowsThePushesRecordedForTheTeacher() {
        // The device token is set before tess registers, and sam gets his own, so the request push
        // has a device to go to.
        setDeviceToken("device-tess");
        String tid = register("2", "tess", "password1", "").get("id").getAsString();
        String sid = register("3", "sam", "password1", "device-sam").get("id").getAsString();
        TeacherHomeActivity home = loginAs("tess", "password1", TeacherHomeActivity.class);
        call("request_session", "sid", sid, "grade", "1", "subjects_id", "1", "date", "2030-01-02", "time", "10:00",
                "noOfSession", "1", "teacherID", tid);
        assertEquals(Collections.singletonList("request_session_fav_teacher"), deliverPushes());
        click(home, R.id.iv_toolbar_right);
        NotificationActivity notifications = next(NotificationActivity.class);
        final RecyclerView list = (RecyclerView) notifications.findViewById(R.id.rv_notification);
        waitUntil("the push in the list", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // A RecyclerView outside a window lays out no rows, so it is measured and laid out
                // on every poll before its texts are read.
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
                list.layout(0, 0, 1080, list.getMeasuredHeight());
                return texts(list).contains("sam asked you for a session: Reading (Kindergarten) on 2030-01-02 at 10:00.");
            }
        });
    }

    @Test
    public void logoutReturnsToLoginAndTheTeacherIsNoLongerOnline() {
        String sid = register("3", "sam", "password1", "").get("id").getAsString();
        register("2", "tess", "password1", "");
        TeacherHomeActivity home = loginAs("tess", "password1", TeacherHomeActivity.class);
        assertTrue(online(sid).contains("\"tess\""));
        openDrawerItem(home, 6);
        // The positive button confirms the logout the drawer item asks about.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(LoginActivity.class);
        assertTrue(home.isFinishing());
        assertFalse(online(sid).contains("\"tess\""));
    }

    @Test
    public void drawerAndHomeScreenOnceAfterLocationGrantAndRecreation() {
        register("2", "tess", "password1", "");
        // Location is denied at login and granted afterwards through the permission result, so the
        // screen goes through its late-grant path.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TeacherHomeActivity home = loginAs("tess", "password1", TeacherHomeActivity.class);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        home.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // After the grant, one tap must still show exactly one logout dialog.
        assertEquals(1, logoutDialogsAfterTap(home));

        homeScreen.recreate();
        home = (TeacherHomeActivity) homeScreen.get();
        // Idling lets the recreated screen restore and add its fragments before they are counted.
        idle();
        // Recreation must leave a single fragment and a single logout dialog, not duplicates.
        assertEquals(1, home.getSupportFragmentManager().getFragments().size());
        assertEquals(1, logoutDialogsAfterTap(home));
    }
}

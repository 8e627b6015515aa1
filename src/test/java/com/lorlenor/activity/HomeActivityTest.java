package com.lorlenor.activity;

import android.Manifest;
import android.content.pm.PackageManager;

import com.lorlenor.StudentTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends StudentTestCase {

    @Test
    public void deniedLocationSendsTheStudentBackToLogin() {
        student("stella");
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HomeActivity home = home("stella");
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        next(LoginActivity.class);
        assertTrue(home.isFinishing());
    }
}

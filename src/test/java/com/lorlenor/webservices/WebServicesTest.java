/*
 * Checks two parts of the request layer. Logging in must leave neither the password nor the stored
 * session token in the ServiceCall log. An upload service run that is refused must show a toast.
 */
package com.lorlenor.webservices;

import android.content.Intent;

import com.lorlenor.AppTestCase;
import com.lorlenor.activity.HomeActivity;
import com.lorlenor.model.teacher.PendingRequestModel;
import com.lorlenor.utils.CommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertFalse;

/** The request plumbing: what reaches the device log, and the recording upload. */
public class WebServicesTest extends AppTestCase {

    @Test
    public void requestsWriteNoPasswordOrSessionTokenToTheLog() {
        register("3", "stella", "password1", "");
        loginAs("stella", "password1", HomeActivity.class);
        idle();
        // The token is read from preferences after login, so the check uses the value the app
        // actually stored.
        String token = CommonUtils.getPreferences(app, "sessionToken");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ServiceCall")) {
            // Every message under the ServiceCall tag is checked, and a failing message is used as
            // the assertion text.
            assertFalse(item.msg, item.msg.contains("password1") || item.msg.contains(token));
        }
    }

    @Test
    public void aRefusedRecordingUploadIsShown() {
        PendingRequestModel model = new PendingRequestModel();
        // Only session_id is set on the model before it is passed to the service as an extra.
        model.session_id = "99";
        Intent upload = new Intent(app, UploadIntentService.class).putExtra("pendingRequestModel", model);
        // startCommand delivers the intent to the service with flags 0 and start id 1.
        Robolectric.buildService(UploadIntentService.class, upload).create().startCommand(0, 1);
        waitForToast("The session recording could not be uploaded");
    }
}

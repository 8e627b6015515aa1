/*
 * getDismissIntent and onCreate form one round trip. The id stored under NOTIFICATION_ID when the
 * PendingIntent is built is read back when the activity opens and passed to
 * NotificationManager.cancel, and no UI is ever shown.
 */
package com.lorlenor.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The target of a notification's "Cancel" action: removes that notification and closes at once.
 */
public class FakeNotificationActivity extends Activity {

    public static final String NOTIFICATION_ID = "NOTIFICATION_ID";

    public static PendingIntent getDismissIntent(int notificationId, Context context) {
        Intent intent = new Intent(context, FakeNotificationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(NOTIFICATION_ID, notificationId);
        // The notification id doubles as the request code, so each notification gets its own
        // PendingIntent. FLAG_UPDATE_CURRENT refreshes the extra when an id is reused.
        return PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing extra yields -1, which is passed to cancel as is.
        manager.cancel(getIntent().getIntExtra(NOTIFICATION_ID, -1));
        finish();
    }
}

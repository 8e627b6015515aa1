/*
 * Receives Firebase push messages, turns each data payload into a PushNotificationModel and shows
 * a notification for it. onNewToken stores the device token, and onMessageReceived passes each
 * parsed message to sendNotification, which picks the student or teacher path from the stored
 * role. Both paths take a new notification id from a counter kept in preferences. They post the
 * notification only when KipItAplication.isActivityVisible() returns false. They then hand the
 * type to a side-specific dispatcher that notifies open screens through local broadcasts, EventBus
 * events or a newly started activity.
 */
package com.lorlenor.firebasemessaging;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.lorlenor.KipItAplication;
import com.lorlenor.R;
import com.lorlenor.activity.FakeNotificationActivity;
import com.lorlenor.activity.HomeActivity;
import com.lorlenor.activity.teacher.AdditionalSessionActivity;
import com.lorlenor.activity.teacher.SessionStartDialogActivity;
import com.lorlenor.activity.teacher.TeacherHomeActivity;
import com.lorlenor.events.EndSessionEvent;
import com.lorlenor.events.TeacherAcceptEvent;
import com.lorlenor.model.PushNotificationModel;
import com.lorlenor.utils.CommonUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * {@link MyFirebaseMessagingService} handles incoming push messages and shows notifications to the user
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "StartingAndroid";
    private KipItAplication kipItAplication;

    @Override
    public void onNewToken(String token) {
        // Stores each refreshed registration token under device_token so other code can read it
        // from preferences.
        CommonUtils.savePreferences(this, "device_token", token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (remoteMessage.getData() != null) {
            Gson gson = new Gson();
            // The data map is copied into a JSONObject and its JSON text is parsed by Gson, so
            // PushNotificationModel fields are filled from matching payload keys and keys with no
            // matching field are dropped.
            JSONObject jsonObject = new JSONObject(remoteMessage.getData());
            PushNotificationModel firebasePushResponse = gson.fromJson(jsonObject.toString(), PushNotificationModel.class);

            // Every message gets the same fixed title; only the text and the actions vary by type.
            sendNotification("Class A Tutoring", firebasePushResponse);

        }

    }

    /**
     * Builds and shows one notification for the parsed message, then triggers the in-app reaction
     * for its type. The stored role decides which home activity the View action opens and which
     * dispatcher runs.
     */
    private void sendNotification(String title, PushNotificationModel pushNotificationModel) {
        kipItAplication = (KipItAplication) getApplication();
        int notificationId = 1;
        //get notification count
        try {
            // The id is the stored counter plus one, so a stored 4 gives id 5; if reading throws,
            // the fallback 1 becomes 2. The new value is saved back only when the message has a
            // type, so untyped messages do not advance the counter.
            notificationId = CommonUtils.getIntPreferences(getBaseContext(), "pre_notificaation_count");
        } catch (final Exception e) {
            e.printStackTrace();
            notificationId = 1;
        }
        //Increment to get a new notification id
        notificationId++;
        // Role 3 takes the student path; every other stored role takes the teacher path below.
        if (CommonUtils.getPreferences(this, "pre_role_id").equalsIgnoreCase("3")) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The message type becomes the intent action, so the opened activity can read it
            // through getAction().
            intent.setAction(pushNotificationModel.type);
            intent.putExtra("notificationID", notificationId);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
            // notification and replaces its extras with those of the newest one.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The Cancel action fires this intent, which is built from the same notification id.
            PendingIntent dismissIntent = FakeNotificationActivity.getDismissIntent(notificationId, this);

            //Build Notification
            if (pushNotificationModel.type != null) {
                NotificationCompat.Builder notificationBuilder = null;
                // Replies to an additional-session request get only Cancel and a tap that
                // dismisses. Any other student type also gets a View action that opens
                // HomeActivity.
                if (pushNotificationModel.type.equalsIgnoreCase("teacher_accept_additional_session")
                        || pushNotificationModel.type.equalsIgnoreCase("teacher_deny_additional_session")) {
                    notificationBuilder = new NotificationCompat.Builder(this)
                            .setSmallIcon(R.mipmap.app_logo)
                            .setContentTitle(title)
                            .setContentText(pushNotificationModel.message)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .addAction(R.mipmap.cross, "Cancel", dismissIntent)
                            .setContentIntent(dismissIntent);
                } else {

                    notificationBuilder = new NotificationCompat.Builder(this)
                            .setSmallIcon(R.mipmap.app_logo)
                            .setContentTitle(title)
                            .setContentText(pushNotificationModel.message)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .addAction(R.mipmap.notification_icon, "View", pendingIntent)
                            .addAction(R.mipmap.cross, "Cancel", dismissIntent)
                            .setContentIntent(pendingIntent);

                }
                //Build Manager
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                //Save uniq id in preferences
                CommonUtils.saveIntPreferences(getApplicationContext(), "pre_notificaation_count", notificationId);
                //Notify Notfication Manager
                if (!KipItAplication.isActivityVisible()) {
                    // Only the posting depends on visibility; the id counter is saved before it
                    // and the type is dispatched after it either way.
                    notificationManager.notify(notificationId, notificationBuilder.build());
                }

                //Now send broadcast so fragment easily update the list
                doActionOnNotificationRecieveStudent(pushNotificationModel.type);
            }
        } else {
            // As on the student side, a null type skips both the notification and the broadcast.
            if (pushNotificationModel.type == null) {
                return;
            }

            PendingIntent dismissIntent = FakeNotificationActivity.getDismissIntent(notificationId, this);
            // Uses the same id, action and PendingIntent setup as the student path, but opens
            // TeacherHomeActivity.
            Intent intent = new Intent(this, TeacherHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction(pushNotificationModel.type);
            intent.putExtra("notificationID", notificationId);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


            NotificationCompat.Builder notificationBuilder = null;
            // Session start and end messages, and additional-session accept or request messages,
            // get only Cancel with a dismissing tap. Any other teacher type also offers View.
            if (pushNotificationModel.type.equalsIgnoreCase("start_session") ||
                    pushNotificationModel.type.equalsIgnoreCase("end_session")) {
                notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.app_logo)
                        .setContentTitle(title)
                        .setContentText(pushNotificationModel.message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .addAction(R.mipmap.cross, "Cancel", dismissIntent)
                        .setContentIntent(dismissIntent);
            } else if (pushNotificationModel.type.equalsIgnoreCase("teacher_accept_additional_session")
                    || pushNotificationModel.type.equalsIgnoreCase("request_for_additional_session")) {
                notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.app_logo)
                        .setContentTitle(title)
                        .setContentText(pushNotificationModel.message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .addAction(R.mipmap.cross, "Cancel", dismissIntent)
                        .setContentIntent(dismissIntent);
            } else {
                notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.app_logo)
                        .setContentTitle(title)
                        .setContentText(pushNotificationModel.message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .addAction(R.mipmap.notification_icon, "View", pendingIntent)
                        .addAction(R.mipmap.cross, "Cancel", dismissIntent)
                        .setContentIntent(pendingIntent);
            }

            //Build Manager
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            //Save uniq id in preferences
            CommonUtils.saveIntPreferences(getApplicationContext(), "pre_notificaation_count", notificationId);
            //Notify Notfication Manager
            if (!KipItAplication.isActivityVisible()) {
                // As on the student path, only posting depends on visibility, and the reaction
                // below runs regardless.
                notificationManager.notify(notificationId, notificationBuilder.build());
            }
            //Now send broadcast so fragment easily update the list
            if (pushNotificationModel.type.equalsIgnoreCase("request_for_additional_session")) {
                // An additional-session request opens AdditionalSessionActivity directly instead
                // of going through doActionOnNotificationRecieve, and only when status is present.
                if (pushNotificationModel.status != null) {
                    Intent additionalIntent = new Intent(this, AdditionalSessionActivity.class);
                    // NEW_TASK is needed because the activity is started from a service context
                    // rather than from an activity.
                    additionalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // Square brackets are stripped from status to get the session id; for example,
                    // "[42]" becomes "42".
                    additionalIntent.putExtra("SessionID", pushNotificationModel.status.replace("[", "").replace("]", ""));
                    // StudentID is sent as an empty string on this path.
                    additionalIntent.putExtra("StudentID", "");
                    startActivity(additionalIntent);
                }
            } else {
                // Every other teacher type goes to the teacher dispatcher along with the raw
                // status.
                doActionOnNotificationRecieve(pushNotificationModel.type, pushNotificationModel.status);
            }
        }

    }


    /**
     * Maps a teacher-side type, compared case-insensitively, to its in-app reaction: local
     * broadcasts for listening screens, an EventBus event for session end, or a new
     * SessionStartDialogActivity. A null type, or a type not listed, triggers nothing.
     */
    public void doActionOnNotificationRecieve(String type, String status) {


        //For Teacher Side


        if (type != null) {
            if (type.equalsIgnoreCase("student_cancel_session")) {

            } else if (type.equalsIgnoreCase("student_confirm_session")) {

            } else if (type.equalsIgnoreCase("student_present")) {
                // student_present and teacher_present both send the same STUDENT_PRESENT
                // broadcast.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("STUDENT_PRESENT"));

            } else if (type.equalsIgnoreCase("start_session")) {
                // Starts the session dialog from the service, which needs NEW_TASK. status must be
                // non-null here, since its brackets are stripped to give the session id.
                Intent startSessionIntent = new Intent(this, SessionStartDialogActivity.class);
                startSessionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);

                //get the session id
                startSessionIntent.putExtra("SessionID", status.replace("[", "").replace("]", ""));
                startActivity(startSessionIntent);

            } else if (type.equalsIgnoreCase("end_session")) {
                // A plain post on the default EventBus reaches only subscribers registered at that
                // moment.
                EventBus.getDefault().post(new EndSessionEvent());

            } else if (type.equalsIgnoreCase("request_for_session")) {
                // A plain request and a request to a favourite teacher both send
                // NEW_REQUEST_FOR_SESSION with the same new_request extra.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("NEW_REQUEST_FOR_SESSION").putExtra("new_request", "new_request"));

            } else if (type.equalsIgnoreCase("request_session_fav_teacher")) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("NEW_REQUEST_FOR_SESSION").putExtra("new_request", "new_request"));

            } else if (type.equalsIgnoreCase("request_session_fav_teacher")) {

                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("NEW_REQUEST_FOR_SESSION").putExtra("new_request", "new_request"));
            } else if (type.equalsIgnoreCase("teacher_present")) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("STUDENT_PRESENT"));
            }
        }

    }

    /**
     * Maps a student-side type, compared case-insensitively, to local broadcasts, plus an EventBus
     * event for an accepted session. A null type or any other type triggers nothing.
     */
    public void doActionOnNotificationRecieveStudent(String type) {

        //For Student Side
        if (type != null) {
            if (type.equalsIgnoreCase("teacher_accept_session")) {

                // Resets the stored ripple_effect flag to 0 before listeners learn the session was
                // accepted.
                CommonUtils.savePreferences(this, "ripple_effect", "0");
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("TEACHER_ACCEPT_SESSION").putExtra("session_accepted", "session_accepted"));
                // The acceptance is announced both as a local broadcast and as a
                // TeacherAcceptEvent, so receivers of either kind hear it.
                EventBus.getDefault().post(new TeacherAcceptEvent());

            } else if (type.equalsIgnoreCase("teacher_accept_additional_session")) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("TEACHER_ACCEPT_ADDITIONAL_SESSION").putExtra("session_accepted", "session_accepted"));

            } else if (type.equalsIgnoreCase("teacher_deny_additional_session")) {
                // A denial uses its own action but keeps the session_accepted extra key, with the
                // value session_denied.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("TEACHER_DENY_ADDITIONAL_SESSION").putExtra("session_accepted", "session_denied"));
            } else if (type.equalsIgnoreCase("student_present")) {
                // On this side, student_present is relayed as the TEACHER_PRESENT broadcast.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("TEACHER_PRESENT"));
            }
        }

    }
}

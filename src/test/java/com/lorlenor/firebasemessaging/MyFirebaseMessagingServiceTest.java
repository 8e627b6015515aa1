/*
 * Drives the messaging service while no screen is in front, then checks each posted notification:
 * its title, a Cancel action that removes it, and for most push types a View action that opens the
 * home screen on the matching list. Each test first produces session events through call(...)
 * between a student and a teacher. It then hands the expected push types to expectPushes, and
 * checkNotifications walks the posted notifications in that same order. The notification ids are
 * derived from a stored counter preference, so each types array must list pushes in the order they
 * were posted.
 */
package com.lorlenor.firebasemessaging;

import android.app.Activity;
import android.app.Notification;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.lorlenor.R;
import com.lorlenor.SessionTestCase;
import com.lorlenor.activity.FakeNotificationActivity;
import com.lorlenor.activity.HomeActivity;
import com.lorlenor.activity.teacher.TeacherHomeActivity;
import com.lorlenor.fragment.ConfirmedSessionsFragment;
import com.lorlenor.fragment.PendingRequestFragment;
import com.lorlenor.fragment.teacher.ConfirmedSessionFragment;
import com.lorlenor.utils.CommonUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Pushes with no screen in front: a notification each, whose View opens home on the type's list. */
public class MyFirebaseMessagingServiceTest extends SessionTestCase {

    /** types[i] is the i-th push; lists[i] the fragment its View shows, or null for "Cancel" only. */
    private <T extends Activity> void checkNotifications(Class<T> home, int container, String[] types, Class<?>[] lists) {
        // Each expected push must have posted exactly one notification; an extra or missing
        // notification fails here, before any id arithmetic.
        assertEquals(types.length, notifications().size());
        // The code treats the counter preference as the id of the last posted notification, so the
        // first id of this run is counter - count + 1; with a counter of 9 and six types, ids 4
        // through 9 are checked.
        int first = CommonUtils.getIntPreferences(app, "pre_notificaation_count") - types.length + 1;
        // Captured so the View actions can still be sent in the second loop, after the Cancel pass
        // has removed every notification from the manager.
        Notification[] posted = new Notification[types.length];
        for (int i = 0; i < types.length; i++) {
            posted[i] = manager().getNotification(first + i);
            assertEquals("Class A Tutoring", posted[i].extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            Notification.Action[] actions = posted[i].actions;
            // A push with a list gets View plus Cancel, and one without gets only Cancel; the push
            // type is the assertion message, so a failure names the push.
            assertEquals(types[i], lists[i] == null ? 1 : 2, actions.length);
            // Cancel is taken from the last slot, which fits both the one-action and the
            // two-action layout.
            assertEquals("Cancel", actions[actions.length - 1].title.toString());
            send(actions[actions.length - 1]);
            // Cancel's intent is expected to start FakeNotificationActivity; after that, no
            // notification with this id may remain posted.
            next(FakeNotificationActivity.class);
            assertNull(types[i], manager().getNotification(first + i));
        }
        // Second pass: the View pending intents still work here because they come from the
        // Notification objects captured before cancelling.
        for (int i = 0; i < types.length; i++) {
            if (lists[i] != null) {
                assertEquals("View", posted[i].actions[0].title.toString());
                send(posted[i].actions[0]);
                T opened = next(home);
                // The opened home gets an idle pass before its container is inspected for the
                // fragment it shows.
                idle();
                assertTrue(types[i], lists[i].isInstance(shown(opened, container)));
            }
        }
    }

    /**
     * Wraps the checked exception from PendingIntent.send, so a failed send fails the test as an
     * AssertionError that carries the cause.
     */
    private void send(Notification.Action action) {
        try {
            action.actionIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void studentPushesBecomeNotificationsThatOpenTheirList() {
        parties();
        leave(as("sam", HomeActivity.class));
        String first = request("0");
        book(first);
        call("student_present", "session_id", first, "sid", sid, "tid", tid);
        call("start_session", "session_id", first, "sid", sid, "tid", tid);
        String more = call("request_additional_session", "session_id", first, "sid", sid, "tid", tid, "noOfSession", "1").get("additional_session_id").getAsString();
        call("teacher_accept_session", "session_id", more, "sid", sid, "tid", tid, "sessiontype", "additional");
        // This reuses first and overwrites more, so the deny below targets the second additional
        // session rather than the accepted one.
        more = call("request_additional_session", "session_id", first, "sid", sid, "tid", tid, "noOfSession", "1").get("additional_session_id").getAsString();
        call("teacher_deny_session", "session_id", more, "sid", sid, "tid", tid, "sessiontype", "additional");
        call("teacher_deny_session", "session_id", first, "sid", sid, "tid", tid);
        // These are in posting order; the start_session and the two request_additional_session
        // calls add no entry to this list.
        String[] types = {"teacher_accept_session", "teacher_confirm_session", "student_present",
                "teacher_accept_additional_session", "teacher_deny_additional_session", "teacher_deny_session"};
        expectPushes(types);
        // The additional-session pushes get no View action (null), while the others open the
        // pending or confirmed list in fl_home.
        checkNotifications(HomeActivity.class, R.id.fl_home, types, new Class<?>[]{PendingRequestFragment.class,
                ConfirmedSessionsFragment.class, ConfirmedSessionsFragment.class, null, null, PendingRequestFragment.class});
    }

    @Test
    public void teacherPushesBecomeNotificationsThatOpenTheirList() {
        parties();
        leave(as("tina", TeacherHomeActivity.class));
        String first = request("0");
        // The request addressed to tid and the open request("0") match the first two expected
        // types, request_session_fav_teacher and request_for_session.
        String chosen = request(tid);
        book(first);
        call("teacher_present", "session_id", first, "sid", sid, "tid", tid);
        call("start_session", "session_id", first, "sid", sid, "tid", tid);
        call("end_session", "session_id", first, "sid", sid, "tid", tid);
        call("request_additional_session", "session_id", first, "sid", sid, "tid", tid, "noOfSession", "1");
        book(chosen);
        call("student_cancel_session", "session_id", chosen, "sid", sid, "tid", tid);
        // A message without a type goes straight to the service; it has no entry in types, so it
        // must post no notification, or the count check fails.
        Bundle untyped = new Bundle();
        untyped.putString("message", "no type");
        messaging().onMessageReceived(new RemoteMessage(untyped));
        String[] types = {"request_for_session", "request_session_fav_teacher", "student_confirm_session", "teacher_present",
                "start_session", "end_session", "request_for_additional_session", "student_confirm_session", "student_cancel_session"};
        expectPushes(types);
        // The teacher fragments live in their own package, so the teacher PendingRequestFragment
        // is fully qualified to keep it apart from the imported student one.
        Class<?> confirmed = ConfirmedSessionFragment.class, pending = com.lorlenor.fragment.teacher.PendingRequestFragment.class;
        // The start_session, end_session and request_for_additional_session notifications carry
        // only Cancel.
        checkNotifications(TeacherHomeActivity.class, R.id.flHome, types, new Class<?>[]{
                pending, pending, confirmed, confirmed,
                null, null, null, confirmed, confirmed});
    }
}

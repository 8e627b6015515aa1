package com.lorlenor;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.lorlenor.activity.HomeActivity;
import com.lorlenor.activity.TeacherProfileActivity;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** The student's side: teachers and their offers are made in the stand-in, as their devices would. */
public abstract class StudentTestCase extends AppTestCase {

    /** A teacher online on its own device, teaching Grade 1 Reading and Math at $20 an hour within 5 miles. */
    protected String teacher(String name) {
        String tid = register("2", name, "password1", "tok-" + name).get("id").getAsString();
        ok(call("update_teacher_subject", "tid", tid, "grade_id", "2", "fare", "20", "subjects_id", "4,5"));
        ok(call("update_travel_radius", "tid", tid, "travel_radius", "5"));
        return tid;
    }

    protected String student(String name) {
        return register("3", name, "password1", "").get("id").getAsString();
    }

    /** A Grade 1 Math request of the student (to teacherId, or "0" for any), made before the test's part. */
    protected String request(String sid, String teacherId) {
        return ok(call("request_session", "sid", sid, "teacherID", teacherId, "grade", "2", "subjects_id", "5",
                "date", "01/15/2030", "time", "10:00 AM", "location", "City Library", "latitude", String.valueOf(LAT),
                "longitude", String.valueOf(LNG), "noOfSession", "2")).get("session_id").getAsString();
    }

    protected void offer(String session, String tid, String sid) {
        ok(call("teacher_accept_session", "session_id", session, "tid", tid, "sid", sid, "sessiontype", "normal"));
    }

    /** The student's earlier mark of a favourite teacher. */
    protected void favourite(String sid, String tid) {
        ok(call("user_favorite", "sid", sid, "tid", tid, "favorite", "1"));
    }

    /** A session the student has booked with the teacher (card saved, offer confirmed). */
    protected String booked(String sid, String tid) {
        String session = request(sid, "0");
        offer(session, tid, sid);
        ok(call("add_credit_card", "sid", sid, "nonceFromTheClient", "nonce:Visa:1111"));
        ok(call("student_confirm_session", "sid", sid, "tid", tid, "session_id", session, "amount", "40"));
        return session;
    }

    protected HomeActivity home(String name) {
        return loginAs(name, "password1", HomeActivity.class);
    }

    /** Fills the card form (the activity's or the fragment's): number, holder, 12/40 through the spinners, cvv. */
    protected void fillCard(final Activity host, String number) {
        type(host, R.id.et_card_number, number);
        type(host, R.id.et_card_name, "Stella Stone");
        click(host, R.id.fl_select_month);
        ((Spinner) host.findViewById(R.id.sp_select_month)).setSelection(11, false);
        click(host, R.id.fl_select_year);
        ((Spinner) host.findViewById(R.id.sp_select_year)).setSelection(14, false);
        waitForText(host, R.id.tv_months, "12");
        waitForText(host, R.id.tv_year, "40");
        type(host, R.id.et_cvv, "123");
    }

    /** The teacher's profile the app opens next, once it shows the teacher's name. */
    protected TeacherProfileActivity profileOf(final String name) {
        final TeacherProfileActivity profile = next(TeacherProfileActivity.class);
        waitUntil("profile of " + name, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return text(profile, R.id.tv_teacher_name).trim().equals(name);
            }
        });
        return profile;
    }

    protected static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fl_home);
    }

    /** Waits until the list has at least count rows and shows the first, and returns it. */
    protected RecyclerView rows(final Activity activity, final int id, final int count) {
        waitUntil("rows of " + app.getResources().getResourceEntryName(id), new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                RecyclerView list = (RecyclerView) activity.findViewById(id);
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= count
                        && list.getChildCount() > 0;
            }
        });
        return (RecyclerView) activity.findViewById(id);
    }

    /** Waits until the star of the list's row at position shows icon. */
    protected void waitForStar(final Activity screen, final int list, final int position, final int icon) {
        waitUntil("star of row " + position, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return image(row(screen, list, position).findViewById(R.id.iv_tech_fabourite)) == icon;
            }
        });
    }

    protected View row(Activity activity, int list, int position) {
        return ((RecyclerView) activity.findViewById(list)).getLayoutManager().findViewByPosition(position);
    }

    protected static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** Opens My Teachers from the drawer and returns the texts of its rows once they have loaded. */
    protected String myTeachers(final HomeActivity home) {
        openDrawerItem(home, 4);
        waitUntil("my teachers", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                RecyclerView list = (RecyclerView) home.findViewById(R.id.rv_my_teacher);
                return list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount();
            }
        });
        return texts(home.findViewById(R.id.rv_my_teacher)).toString();
    }
}

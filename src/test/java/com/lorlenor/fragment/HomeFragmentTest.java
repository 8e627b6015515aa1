/*
 * Checks the student's home screen: the map with its markers, the offer photos, and the
 * online-teachers list. The map test reads private fields of the map fragment and its map through
 * field(...). It uses markerList as a ViewGroup whose TextView children are marker titles and
 * whose other children are info windows. A teacher with an offer appears under the title id +
 * "#*#", while a teacher whose location was moved elsewhere must have none. Another test checks
 * that a home left through the drawer ignores the accept broadcast.
 */
package com.lorlenor.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.lorlenor.R;
import com.lorlenor.StudentTestCase;
import com.lorlenor.activity.HomeActivity;
import com.lorlenor.activity.TeacherDetailActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HomeFragmentTest extends StudentTestCase {

    /** The marker row with that title, or (title null) the info window shown under a row. */
    private static View markerRow(ViewGroup markers, String title) {
        // Linear scan that returns the first match, or null when there is none; callers use null
        // to test that a marker is absent.
        for (int i = 0; i < markers.getChildCount(); i++) {
            View row = markers.getChildAt(i);
            if (title == null ? !(row instanceof TextView)
                    : row instanceof TextView && title.equals(((TextView) row).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void mapShowsTheStudentAndTeachersInReachAndOpensThem() {
        String tina = teacher("tina"), fred = teacher("fred");
        // The location moves away from the student's LAT and LNG, and the test later expects no
        // marker for this teacher.
        ok(call("update_location", "id", fred, "latitude", "40.9", "longitude", "-74.0"));
        String sid = student("stella");
        offer(request(sid, "0"), tina, sid);
        HomeActivity home = home("stella");
        HomeFragment fragment = (HomeFragment) shown(home);
        Object mapFragment = fragment.getChildFragmentManager().findFragmentById(R.id.f_map);
        Object map = field(mapFragment, "map");
        final ViewGroup markers = (ViewGroup) field(mapFragment, "markerList");
        // Markers appear after the teacher list loads, so the test polls for the title.
        waitUntil("marker of tina", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return markerRow(markers, tina + "#*#") != null;
            }
        });
        assertTrue((Boolean) field(map, "myLocationEnabled"));
        LatLng camera = (LatLng) field(map, "cameraTarget");
        // The camera target must match the student's own position within 1e-6 degrees.
        assertEquals(LAT, camera.latitude, 1e-6);
        assertEquals(LNG, camera.longitude, 1e-6);
        // The app uploads its position; the backend profile's latitude must equal
        // String.valueOf(LAT) exactly.
        waitUntil("update_location", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return String.valueOf(LAT).equals(
                    HomeFragmentTest.this.call("studentProfile", "id", sid).get("latitude").getAsString());
            }
        });
        assertNull(markerRow(markers, fred + "#*#"));

        // Clicking the marker adds its info window, which holds only the teacher's name; clicking
        // the window opens that profile.
        markerRow(markers, tina + "#*#").performClick();
        View window = markerRow(markers, null);
        assertEquals("[tina]", texts(window).toString());
        window.performClick();
        profileOf("tina");

        // Back on home, the offer shows as one photo, and the select-teacher label is visible.
        rows(home, R.id.rv_profile_pic, 1);
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_select_teacher).getVisibility());
        click(row(home, R.id.rv_profile_pic, 0), R.id.iv_profile_pic);
        TeacherDetailActivity detail = next(TeacherDetailActivity.class);
        assertEquals("tina", text(detail, R.id.tv_student_name));
        assertEquals("$40", text(detail, R.id.tv_tech_money));
        assertEquals("Math", text(detail, R.id.tv_subjects));
        // After the detail screen opens, the home's photo list has no items.
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.rv_profile_pic)).getAdapter().getItemCount());
    }

    /** Left through the drawer and opened again: a teacher's accept refreshes only the open home. */
    @Test
    public void aClosedHomeIgnoresTheAcceptBroadcast() {
        String sid = student("stella");
        offer(request(sid, "0"), teacher("tina"), sid);
        HomeActivity home = home("stella");
        rows(home, R.id.rv_profile_pic, 1);
        Fragment closed = shown(home);
        // Drawer items 2 and then 0 replace the home fragment with a new instance.
        openDrawerItem(home, 2);
        openDrawerItem(home, 0);
        rows(home, R.id.rv_profile_pic, 1);
        final Fragment open = shown(home);
        assertOnlyOpenReloads(closed, open, "imageModelArrayList", "TEACHER_ACCEPT_SESSION");
    }

    @Test
    public void onlineTeachersButtonListsThemAndOpensAProfile() {
        teacher("tina");
        teacher("tom");
        student("stella");
        HomeActivity home = home("stella");
        click(home, R.id.tv_online_tech);
        // Both registered teachers are listed; the picture in row 1 opens tom's profile.
        assertEquals(2, rows(home, R.id.rv_online_tech, 2).getChildCount());
        click(row(home, R.id.rv_online_tech, 1), R.id.iv_online_tech_prof);
        profileOf("tom");
    }
}

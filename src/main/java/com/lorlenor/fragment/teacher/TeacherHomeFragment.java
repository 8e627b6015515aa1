/*
 * Shows a map of confirmed sessions around the device's location, next to a list of pending
 * requests. onCreateView finds the views, asks for the map asynchronously and starts the
 * confirm-session request. onMapReady checks a location permission and runs updateMarker, which
 * moves the camera and reports the location to the server once a fix arrives. One second after the
 * map loads, it redraws markers from sessionModelArrayList. The pending-request list is fetched on
 * each onResume and again 1.5 seconds after each local broadcast, and each successful fetch
 * replaces imageModelArrayList and gets a new adapter. Each marker's snippet holds its index into
 * sessionModelArrayList, which the info window adapter reads back, so markers and list must come
 * from the same fetch.
 */
package com.lorlenor.fragment.teacher;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;
import com.lorlenor.R;
import com.lorlenor.activity.NotificationActivity;
import com.lorlenor.adapter.teacher.MapStudentProfilePicAdapter;
import com.lorlenor.location.LocationResult;
import com.lorlenor.location.LocationTracker;
import com.lorlenor.model.teacher.PendingRequestModel;
import com.lorlenor.utils.CommonUtils;
import com.lorlenor.webservices.RequestURL;
import com.lorlenor.webservices.ServiceAsync;
import com.lorlenor.webservices.ServiceResponse;
import com.lorlenor.webservices.ServiceStatus;

import java.util.ArrayList;

public class TeacherHomeFragment extends Fragment implements OnMapReadyCallback,
        GoogleMap.OnInfoWindowClickListener,
        LocationResult, View.OnClickListener, LocationListener, GoogleMap.OnMapClickListener {
    /**
     * The hosting activity, passed to each LocationTracker that updateMarker creates.
     */
    Activity activity;
    FrameLayout frameLayoutMap;
    private ImageView ivGetBack, ivToolbarRight;
    private GoogleMap googleMap;
    private View v;
    private Context context;
    private TextView tvselectStudent;
    private RecyclerView rvStudentProfilePic;
    private MapStudentProfilePicAdapter mapProfileImageAdapter;
    /**
     * Pending requests shown in rvStudentProfilePic; a successful fetch replaces this list with a
     * new object rather than changing it in place.
     */
    private ArrayList<PendingRequestModel> imageModelArrayList;
    /**
     * Confirmed sessions used for marker drawing and info windows, indexed by the snippet of each
     * marker.
     */
    private ArrayList<PendingRequestModel> sessionModelArrayList;
    /**
     * Last laid-out height of the map container, written only by the layout listener in
     * setListeners.
     */
    private int height;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        v = inflater.inflate(R.layout.teacher_home_fragment, container, false);
        // findIds must run first: setListeners and setRecyclerData use the views it assigns.
        findIds();
        setListeners();
        // Fills sessionModelArrayList asynchronously. Markers are drawn from it only in
        // updateMarker's map-loaded callback, so the reply runs that pass again once the map is
        // ready.
        callTeacherConfirmSession();
        // The list starts with an empty adapter and stays empty until teacherPendingReqApi
        // succeeds.
        setRecyclerData();
        // Registered on the application context's LocalBroadcastManager, and unregistered in
        // onDestroyView. The action string must match the one the sender broadcasts.
        LocalBroadcastManager.getInstance(context.getApplicationContext())
                .registerReceiver(newRequestForSession,
                        new IntentFilter("NEW_REQUEST_FOR_SESSION"));

        // This image view belongs to the host activity's toolbar, so the fragment turns it into a
        // notification button that opens NotificationActivity from onClick.
        ivToolbarRight.setVisibility(View.VISIBLE);
        ivToolbarRight.setImageResource(R.mipmap.notification_icon);
        return v;
    }

    private void setRecyclerData() {

        // Gives the recycler an empty list so it has an adapter before any reply arrives.
        rvStudentProfilePic.setLayoutManager(new LinearLayoutManager(context));
        imageModelArrayList = new ArrayList<>();

        mapProfileImageAdapter = new MapStudentProfilePicAdapter(context, imageModelArrayList);
        rvStudentProfilePic.setAdapter(mapProfileImageAdapter);
    }

    /**
     * Markers and the camera move are reached only when fine or coarse location permission is
     * already granted. onRequestPermissionsResult is empty, so a later grant does not trigger this
     * again. Exceptions thrown here are printed and swallowed, and the map stays as it was.
     */
    private void loadMap() {
        try {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                updateMarker();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListeners() {
        ivGetBack.setOnClickListener(this);
        tvselectStudent.setOnClickListener(this);
        ivToolbarRight.setOnClickListener(this);
        // Records a new height only when the laid-out height changes. For example, top 100 and
        // bottom 900 give 800; if the stored value is 0, the field becomes
        // frameLayoutMap.getHeight(), which is 800 after that layout.
        frameLayoutMap.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                if(height!=bottom - top)
                {
                    height=frameLayoutMap.getHeight();
                }

            }
        });
    }

    private void findIds() {
        ((TextView) getActivity().findViewById(R.id.tv_toolbar_title)).setText(R.string.home);

        frameLayoutMap = (FrameLayout) v.findViewById(R.id.flMap);
        tvselectStudent = (TextView) v.findViewById(R.id.tv_select_student);
        rvStudentProfilePic = (RecyclerView) v.findViewById(R.id.rv_student_profile_pic);
        ivGetBack = (ImageView) v.findViewById(R.id.iv_get_back);
        ivToolbarRight = (ImageView) getActivity().findViewById(R.id.iv_toolbar_right);
        // The map fragment is nested in this fragment's layout, so it is found through the child
        // fragment manager. Its map is delivered later to onMapReady.
        SupportMapFragment map = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.f_map);
        map.getMapAsync(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_get_back:
                // Before onMapReady there is no map to redraw yet.
                if (googleMap != null)
                    updateMarker();
                break;
            case R.id.iv_toolbar_right:
                // Opens the notification screen from the toolbar icon set up in onCreateView.
                startActivity(new Intent(context, NotificationActivity.class));
                break;
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.context = context;
        activity = context;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The field is assigned before loadMap because updateMarker and its callbacks read
        // googleMap, not the parameter.
        this.googleMap = googleMap;
        loadMap();
        // Supplies the custom info window contents for every marker drawn by updateMarker.
        googleMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter());
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * Each call makes a new LocationTracker and replaces the map's loaded callback, so repeated
     * clicks on iv_get_back do not stack callbacks. The location fix and the marker redraw arrive
     * independently and in either order.
     */
    private void updateMarker() {
        LocationTracker currentlocation = new LocationTracker(activity, new LocationResult() {
            @Override
            public void gotLocation(Location location) {
                if (location != null) {
                    googleMap.setMyLocationEnabled(true);
                    googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                    // Centres the camera on the fix at zoom 14 and hides the built-in location
                    // button and map toolbar.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),
                            location.getLongitude()), 14.0f));
                    googleMap.getUiSettings().setMapToolbarEnabled(false);

                    // Sends the fix to the server as decimal strings; for example, latitude 12.97
                    // is sent as "12.97".
                    if (CommonUtils.isOnline(context))
                        updateLocationApi(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                    else
                        Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Starts the tracker. Its result arrives in the anonymous gotLocation above, not in the
        // fragment's own empty gotLocation.
        currentlocation.onUpdateLocation();
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                try {
                    // The Handler posts to the calling thread's looper, here the main thread, so
                    // the map is changed on the UI thread one second after loading.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Old session markers go just before they are drawn again, so a
                            // location that arrives later leaves them on the map.
                            googleMap.clear();
                            // Stays null until the confirm-session request returns "200". In that
                            // case no markers are added until the reply redraws them.
                            if (sessionModelArrayList != null) {
                                // Entries with an empty latitude or longitude are skipped, but the
                                // snippet still holds the real index. If entry 0 has no
                                // coordinates, the first marker gets snippet "1" and its info
                                // window reads entry 1.
                                for (int i = 0; i < sessionModelArrayList.size(); i++) {
                                    if (sessionModelArrayList.get(i).latitude != null &&
                                            sessionModelArrayList.get(i).latitude.length() > 0 &&
                                            sessionModelArrayList.get(i).longitude != null &&
                                            sessionModelArrayList.get(i).longitude.length() > 0) {
                                        // the snippet carries the list index read back by the info window adapter
                                        googleMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(sessionModelArrayList.get(i).latitude), Double.parseDouble(sessionModelArrayList.get(i).longitude))).anchor(0.5f, 0.5f)
                                                .title(sessionModelArrayList.get(i).name)
                                                .snippet(String.valueOf(i))
                                                .icon(BitmapDescriptorFactory.defaultMarker()));
                                    }
                                }
                            }
                        }
                    }, 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void gotLocation(Location location) {

    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    /**
     * Refetches the pending-request list 1.5 seconds after each NEW_REQUEST_FOR_SESSION broadcast.
     * The context parameter here is the receiver's, not the fragment field.
     */
    public BroadcastReceiver newRequestForSession = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (CommonUtils.isOnline(context))
                        teacherPendingReqApi();
                    else
                        Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }, 1500);
        }
    };

    /**
     * getInfoWindow returns null, so the map keeps its default frame and fills it with the view
     * from getInfoContents.
     */
    public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // Only markers with a non-blank title get contents. Their snippet is parsed back into
            // an index into sessionModelArrayList.
            if (marker.getTitle() != null && marker.getTitle().trim().length() > 0) {
                int position = Integer.parseInt(marker.getSnippet());
                View view = getActivity().getLayoutInflater().inflate(R.layout.teacher_conf_info_window, null);
                TextView tvSessionTime = (TextView) view.findViewById(R.id.tvSessionTime);
                TextView tvTeacher = (TextView) view.findViewById(R.id.tvTeacher);
                TextView tvSubject = (TextView) view.findViewById(R.id.tvSubject);
                TextView tvFees = (TextView) view.findViewById(R.id.tvFees);
                TextView tvLocation = (TextView) view.findViewById(R.id.tvLocation);

                tvSessionTime.setText(sessionModelArrayList.get(position).time);
                // Newlines are removed from the name so it stays on one line in the window.
                tvTeacher.setText(sessionModelArrayList.get(position).name.replace("\n", ""));
                // A non-empty custom subject takes precedence. For example, custom_subject "" with
                // subject "Maths" shows "Maths".
                if (sessionModelArrayList.get(position).custom_subject.equals(""))
                    tvSubject.setText(sessionModelArrayList.get(position).subject);
                else
                    tvSubject.setText(sessionModelArrayList.get(position).custom_subject);
                tvFees.setText(sessionModelArrayList.get(position).fare);
                tvLocation.setText(sessionModelArrayList.get(position).location);
                if (marker.getTitle() != null && marker.getTitle().length() > 0) {
                    return view;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    /**
     * A new adapter is built each time because teacherPendingReqApi replaces imageModelArrayList
     * with a new object, and the old adapter would still hold the previous list.
     */
    private void setItemsToRecycler() {
        rvStudentProfilePic.setLayoutManager(new LinearLayoutManager(context));
        mapProfileImageAdapter = new MapStudentProfilePicAdapter(context, imageModelArrayList);
        rvStudentProfilePic.setAdapter(mapProfileImageAdapter);
    }


    private void teacherPendingReqApi() {
        JsonObject jsonObject = new JsonObject();
        // The request fields are added only when the stored role preference equals "2"; any other
        // role posts an empty JSON object.
        if (CommonUtils.getPreferences(context, "pre_role_id").equalsIgnoreCase("2")) {
            jsonObject.addProperty("action", "teacher_pending_request");
            jsonObject.addProperty("tid", CommonUtils.getPreferences(context, "pre_user_id"));
            jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context, "sessionToken"));
        }

        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(),
                "https://www.service-host.example/admin/service/web_services.php",
                RequestURL.POST, false, new ServiceStatus() {
            private ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object object) {
                servicesResponse = (ServiceResponse) object;
                // Only a "200" response code updates the list and shows the views. Any other code
                // leaves them as they were, which is hidden after onResume.
                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0) {
                    if (servicesResponse.responseCode.equalsIgnoreCase("200")) {
                        // Copies the reply into a new list sized to match it before rebinding the
                        // recycler.
                        imageModelArrayList = new ArrayList<>(servicesResponse.list.size());
                        imageModelArrayList.addAll(servicesResponse.list);
                        rvStudentProfilePic.setVisibility(View.VISIBLE);
                        tvselectStudent.setVisibility(View.VISIBLE);
                        setItemsToRecycler();
                    }
                }
            }

            @Override
            public void onFailed(Object object) {
                // On failure the list and its label are hidden, whatever was shown before.
                rvStudentProfilePic.setVisibility(View.GONE);
                tvselectStudent.setVisibility(View.GONE);
            }
        });
        serviceAsync.execute("");
    }

    @Override
    public void onResume() {
        super.onResume();

        // The views are hidden before each fetch, so they appear only after a successful reply.
        tvselectStudent.setVisibility(View.GONE);
        rvStudentProfilePic.setVisibility(View.GONE);
        if (CommonUtils.isOnline(context)) {
            teacherPendingReqApi();
        } else {
            Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters from the same application context instance used for registration in
        // onCreateView, so broadcasts stop reaching a destroyed view.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(newRequestForSession);
        super.onDestroyView();
    }

    /**
     * Posts the device position together with the stored user id and session token. The reply is
     * only logged on success and ignored on failure.
     */
    private void updateLocationApi(String LATITUDE, String LONGITUDE) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "update_location");
        jsonObject.addProperty("id", CommonUtils.getPreferences(context, "pre_user_id"));
        jsonObject.addProperty("latitude", LATITUDE);
        jsonObject.addProperty("longitude", LONGITUDE);
        jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context, "sessionToken"));

        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(),
                "https://www.service-host.example/admin/service/web_services.php",
                RequestURL.POST, false, new ServiceStatus() {
            private ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object object) {
                Log.d("LAT_LNG-------->", "success");
            }

            @Override
            public void onFailed(Object object) {
            }
        });
        serviceAsync.execute("");
    }

    /**
     * Stores the confirmed sessions for the marker drawing and the info window, and has the
     * markers drawn again once the map is ready.
     */
    private void callTeacherConfirmSession() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "teacher_confirm_session");
        jsonObject.addProperty("tid", CommonUtils.getPreferences(context, "pre_user_id"));
        jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context, "sessionToken"));

        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(),
                "https://www.service-host.example/admin/service/web_services.php",
                RequestURL.POST, false, new ServiceStatus() {
            private ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object object) {
                servicesResponse = (ServiceResponse) object;
                // A code other than "200" leaves sessionModelArrayList unchanged, which is still
                // null on the first load, so no markers are drawn.
                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0) {
                    if (servicesResponse.responseCode.equalsIgnoreCase("200")) {
                        sessionModelArrayList = new ArrayList<>(servicesResponse.list.size());
                        sessionModelArrayList.addAll(servicesResponse.list);
                        // The reply may come after the map's marker pass, so that pass runs again.
                        if (googleMap != null)
                            loadMap();

                    }

                }
            }


            @Override
            public void onFailed(Object object) {
            }
        });
        serviceAsync.execute("");
    }
}

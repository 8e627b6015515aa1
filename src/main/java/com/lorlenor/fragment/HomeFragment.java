/*
 * Shows a map centred on the device, uploads the device position, and marks confirmed sessions and
 * online teachers on the map. onCreateView loads confirmed sessions and asks for the map.
 * onMapReady then calls updateMarker, which redraws the map around a fresh location and, 300 ms
 * later, fetches online teachers. Their callback, updateOnlineTeacher, adds teacher markers at
 * jittered positions. Three lists are shared by the network callbacks, the marker code and the
 * info window adapter, which finds a marker's entry by the index in its snippet. Titles ending in
 * "#*#" mark teacher markers.
 */
package com.lorlenor.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.arsy.maps_library.MapRipple;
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
import com.lorlenor.activity.HomeActivity;
import com.lorlenor.activity.RequestSessionActivity;
import com.lorlenor.activity.TeacherProfileActivity;
import com.lorlenor.adapter.MapProfileImageAdapter;
import com.lorlenor.adapter.OnlineTeacherAdapter;
import com.lorlenor.location.LocationResult;
import com.lorlenor.location.LocationTracker;
import com.lorlenor.model.GetNotification;
import com.lorlenor.model.teacher.PendingRequestModel;
import com.lorlenor.utils.CircleTransform;
import com.lorlenor.utils.CommonUtils;
import com.lorlenor.webservices.RequestURL;
import com.lorlenor.webservices.ServiceAsync;
import com.lorlenor.webservices.ServiceResponse;
import com.lorlenor.webservices.ServiceStatus;
import com.squareup.picasso.Picasso;

import java.security.SecureRandom;
import java.util.ArrayList;

/**
 * Of the listener methods, onMapReady, onClick, onInfoWindowClick and onLocationChanged do work;
 * gotLocation, onMapClick and onRequestPermissionsResult have empty bodies.
 */
public class HomeFragment extends Fragment implements LocationListener, OnMapReadyCallback, GoogleMap.OnMapClickListener, View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback, LocationResult, GoogleMap.OnInfoWindowClickListener {
    private static final int PERMISSION_REQUEST_CODE_LOCATION = 1;
    /**
     * Used only by getRandomLocation to move each teacher marker to a random point near the
     * reported position.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    private GoogleMap googleMap;
    private RecyclerView rvMProfilePic;
    private RecyclerView rvOnlineTeacher;
    private TextView tvRequestSession;
    private TextView tvSelectTeacher;
    private TextView tvOnlineTeacher;
    private ImageView ivGetBack;
    public Activity activity;
    public Context context;
    private View v;
    private String TEACHER_ID = "";
    private Marker marker1;
    private Marker marker2;
    /**
     * The ripple animation now on the map, or null. updateMarker stops and drops it before each
     * redraw, and onDestroyView stops it.
     */
    private MapRipple mapRipple = null;
    /**
     * Starts as "0" and is replaced in onCreateView by HomeActivity.rippleEffect() unless it
     * already equals "RIPPLE_EFFECT". updateMarker compares it with that same string.
     */
    private String RIPPLE_EFFECT = "0";
    /**
     * Pending requests from studentPendingReqApi, shown in the profile picture list; each success
     * replaces the list object.
     */
    private ArrayList<PendingRequestModel> imageModelArrayList = new ArrayList<>();
    /**
     * Online teachers from onlineTeacherApi; teacher marker snippets hold indexes into this list,
     * so it must not change between drawing and info window lookup.
     */
    private ArrayList<GetNotification> onlineTechArrayList = new ArrayList<>();
    /**
     * Confirmed sessions from studentConfirmReqApi; session marker snippets hold indexes into this
     * list.
     */
    private ArrayList<PendingRequestModel> confirmArrayList = new ArrayList<>();
    private LinearLayout llOther;

    public HomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findIds and setListeners both read v, so the layout must be inflated first.
        v = inflater.inflate(R.layout.fragment_home, container, false);
        findIds();
        setListeners();
        // The receiver is registered on the application context's LocalBroadcastManager, so only
        // local broadcasts with the "TEACHER_ACCEPT_SESSION" action reach it, until onDestroyView.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(teacherAcceptSession, new IntentFilter("TEACHER_ACCEPT_SESSION"));
        // Confirmed sessions are fetched once per view creation; the response arrives later, so
        // the first redraw may still see the older or empty list.
        if (CommonUtils.isOnline(context)) {
            studentConfirmReqApi();
        } else {
            Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }

        // The cast relies on f_map being a SupportMapFragment in the layout. googleMap stays null
        // until getMapAsync calls onMapReady.
        SupportMapFragment fragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.f_map);
        fragment.getMapAsync(this);

        Activity activity = getActivity();
        if (activity instanceof HomeActivity) {
            HomeActivity myactivity = (HomeActivity) activity;
            // Once the value equals "RIPPLE_EFFECT" it is kept across view recreations, because
            // the field lives on the fragment rather than the view.
            if (!RIPPLE_EFFECT.equals("RIPPLE_EFFECT"))
                RIPPLE_EFFECT = myactivity.rippleEffect();
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden until the delayed pending request call succeeds and shows it again.
        tvSelectTeacher.setVisibility(View.GONE);
        // The Handler is created on the main thread, so the delayed call and its Toast run there,
        // 1500 ms after resume.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CommonUtils.isOnline(context)) {
                    studentPendingReqApi();
                } else {
                    Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        }, 1500);
    }

    /**
     * Builds a fresh adapter around whatever list object the field now holds, since
     * studentPendingReqApi swaps in a new list on each success.
     */
    private void setItemsToRecycler() {
        rvMProfilePic.setLayoutManager(new LinearLayoutManager(context));
        MapProfileImageAdapter mapProfileImageAdapter = new MapProfileImageAdapter(context, imageModelArrayList);
        rvMProfilePic.setAdapter(mapProfileImageAdapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void loadMap() {
        try {
            // The normal map type is set only when either location permission is held; any
            // exception is printed and ignored.
            if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListeners() {
        tvRequestSession.setOnClickListener(this);
        tvSelectTeacher.setOnClickListener(this);
        ivGetBack.setOnClickListener(this);
        tvOnlineTeacher.setOnClickListener(this);
    }

    /**
     * Also sets the toolbar title, which lives in the host activity's layout, so getActivity()
     * must be non-null here.
     */
    private void findIds() {
        tvRequestSession = (TextView) v.findViewById(R.id.tv_request_session);
        rvMProfilePic = (RecyclerView) v.findViewById(R.id.rv_profile_pic);
        rvOnlineTeacher = (RecyclerView) v.findViewById(R.id.rv_online_tech);
        tvSelectTeacher = (TextView) v.findViewById(R.id.tv_select_teacher);
        tvOnlineTeacher = (TextView) v.findViewById(R.id.tv_online_tech);
        TextView tvToolbarTitle = (TextView) getActivity().findViewById(R.id.tv_toolbar_title);
        ivGetBack = (ImageView) v.findViewById(R.id.iv_get_back);
        tvToolbarTitle.setText("Home");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_request_session:
                // The teacher id extra is "0" for this button.
                Intent intent = new Intent(activity, RequestSessionActivity.class).putExtra("FAB_TEACHER_ID", "0");
                // Started through the activity, so the result goes to HomeActivity under
                // REQUEST_HOME_ACTIVITY rather than to this fragment.
                getActivity().startActivityForResult(intent, HomeActivity.REQUEST_HOME_ACTIVITY);
                break;
            case R.id.tv_online_tech:
                // Each tap toggles the online teacher list between shown and hidden.
                if (rvOnlineTeacher.getVisibility() == View.VISIBLE) {
                    rvOnlineTeacher.setVisibility(View.GONE);
                } else {
                    rvOnlineTeacher.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_get_back:
                // Before onMapReady there is no map to redraw yet.
                if (googleMap != null)
                    updateMarker();
                break;
            case R.id.llOther:
                Toast.makeText(context, "ghjjghjghj", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.context = context;
        this.activity = context;
    }

    /**
     * Asks LocationTracker for one location and rebuilds the map in its callback. It also sets a
     * map-loaded callback that draws the teacher and session markers from the current lists.
     */
    private void updateMarker() {
        LocationTracker locationTracker = new LocationTracker(activity, new LocationResult() {
            @Override
            public void gotLocation(Location location) {
                // A null location leaves the map and ripple untouched.
                if (location != null) {
                    // The ripple is stopped before clear() removes the map's overlays. The field
                    // is nulled so that onDestroyView does not stop a discarded ripple.
                    if (mapRipple != null && mapRipple.isAnimationRunning()) {
                        mapRipple.stopRippleMapAnimation();
                    }
                    mapRipple = null;
                    googleMap.clear();
                    // Drawing, upload and the teacher fetch happen only with a location
                    // permission; without one the map is left cleared.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        googleMap.setMyLocationEnabled(true);
                        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 14));
                        googleMap.getUiSettings().setMapToolbarEnabled(false);

                        // The outer test passes on the activity flag or the preference, but the
                        // inner test draws the ripple only when the "ripple_effect" preference is
                        // "1".
                        if (RIPPLE_EFFECT.equals("RIPPLE_EFFECT") || CommonUtils.getPreferences(context, "ripple_effect").equals("1")) {
                            try {
                                if (CommonUtils.getPreferences(context, "ripple_effect").equals("1")) {
                                    // One red ripple at the device position, with distance 1500, a
                                    // 3000 ms duration and transparency 0.5; any exception only
                                    // shows a Toast.
                                    mapRipple = new MapRipple(googleMap, new LatLng(location.getLatitude(), location.getLongitude()), context);
                                    mapRipple.withNumberOfRipples(1);
                                    mapRipple.withFillColor(Color.RED);
                                    mapRipple.withDistance(1500);
                                    mapRipple.withRippleDuration(3000);
                                    mapRipple.withTransparency(0.5f);
                                    mapRipple.startRippleMapAnimation();
                                }
                            } catch (Exception e) {
                                Toast.makeText(context, "out of memory", Toast.LENGTH_SHORT).show();
                            }

                        }


                        if (CommonUtils.isOnline(context)) {
                            // Latitude and longitude are sent as the decimal strings of the
                            // doubles.
                            updateLocationApi(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                        } else {
                            Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                        }
                        // Session markers use the default icon, the session name as title and the
                        // list index as snippet. Both coordinates must be non-empty, and
                        // Double.parseDouble throws on text that is not a number.
                        if (confirmArrayList != null)
                            for (int i = 0;
                                 i < confirmArrayList.size(); i++) {
                                if (confirmArrayList.get(i).latitude != null && confirmArrayList.get(i).latitude.length() > 0 && confirmArrayList.get(i).longitude != null && confirmArrayList.get(i).longitude.length() > 0) {
                                    googleMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(confirmArrayList.get(i).latitude), Double.parseDouble(confirmArrayList.get(i).longitude))).anchor(0.5f, 0.5f).title(confirmArrayList.get(i).name).snippet(String.valueOf(i)).icon(BitmapDescriptorFactory.defaultMarker()));
                                }
                            }
                        // Teachers are fetched 300 ms after the redraw; their callback then adds
                        // teacher markers after another 1000 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (CommonUtils.isOnline(context)) {
                                    onlineTeacherApi();
                                } else {
                                    Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, 300);


                    }

                }
            }
        });
        // Starts the lookup whose result arrives in gotLocation above.
        locationTracker.onUpdateLocation();
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                updateOnlineTeacher();
            }
        });


    }

    /**
     * After 1000 ms, adds a marker for each online teacher with coordinates and each confirmed
     * session. The map is not cleared here, so callers decide when old markers go.
     */
    public void updateOnlineTeacher() {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (onlineTechArrayList != null)
                        for (int i = 0;
                             i < onlineTechArrayList.size(); i++) {
                            if (onlineTechArrayList.get(i).latitude != null && onlineTechArrayList.get(i).longitude != null && onlineTechArrayList.get(i).latitude.length() > 0 && onlineTechArrayList.get(i).longitude.length() > 0) {
                                // The defaults give a radius of 1/2 mile, that is 0.5 × 1609.34 =
                                // 804.67 m.
                                float privacy_miles = 1;
                                float privacy_Last = 2;
                                String privacyRadius = onlineTechArrayList.get(i).privacyRadius;
                                // Only a three-character value is read: the first and third
                                // characters are parsed as numbers and the middle one is skipped.
                                // For example "1/4" gives 1/4 × 1609.34 ≈ 402.3 m.
                                if (privacyRadius != null && privacyRadius.length() == 3) {
                                    privacy_miles = Float.parseFloat(String.valueOf(privacyRadius.charAt(0)));
                                    privacy_Last = Float.parseFloat(String.valueOf(privacyRadius.charAt(2)));
                                }
                                LatLng latLng = getRandomLocation(Double.parseDouble(onlineTechArrayList.get(i).latitude), Double.parseDouble(onlineTechArrayList.get(i).longitude), ((privacy_miles / privacy_Last) * 1609.34));
                                // The "#*#" suffix on the teacher id marks this as a teacher
                                // marker. The snippet is the index into onlineTechArrayList, and
                                // the icon is drawn from the custom marker layout.
                                marker1 = googleMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5f, 0.5f).title(onlineTechArrayList.get(i).id + "#*#").snippet(String.valueOf(i)).icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromViewUser(onlineTechArrayList.get(i).image))));
                            }
                        }
                    // Session markers are added again with the default icon, as updateMarker draws
                    // them.
                    if (confirmArrayList != null)
                        for (int i = 0;
                             i < confirmArrayList.size(); i++) {
                            if (confirmArrayList.get(i).latitude != null && confirmArrayList.get(i).latitude.length() > 0 && confirmArrayList.get(i).longitude != null && confirmArrayList.get(i).longitude.length() > 0) {
                                marker2 = googleMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(confirmArrayList.get(i).latitude), Double.parseDouble(confirmArrayList.get(i).longitude))).anchor(0.5f, 0.5f).title(confirmArrayList.get(i).name).snippet(String.valueOf(i)).icon(BitmapDescriptorFactory.defaultMarker()));
                            }
                        }
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a point spread evenly over a disc of the given radius in metres around lat/lon.
     */
    public static LatLng getRandomLocation(double lat, double lon, Double radius) {
        // Convert radius from meters to degrees
        double radiusInDegrees = radius / 111000f;

        // Random offset factors within the given radius
        double u = RANDOM.nextDouble();
        double v = RANDOM.nextDouble();
        // Taking the square root of u spreads points evenly over the disc's area instead of
        // bunching them near the centre. For 804.67 m, radiusInDegrees is about 0.00725, so w
        // ranges from 0 to 0.00725.
        double w = radiusInDegrees * Math.sqrt(u);
        double t = 2 * Math.PI * v;
        double x = w * Math.cos(t);
        double y = w * Math.sin(t);

        // Adjust the x-coordinate for the shrinking of the east-west distances
        double new_x = x / Math.cos(Math.toRadians(lat));

        double foundLongitude = new_x + lon;
        double foundLatitude = y + lat;

        // Prints every generated position to standard output.
        System.out.println("Longitude: " + foundLongitude + "  Latitude: " + foundLatitude);
        return new LatLng(foundLatitude, foundLongitude);
    }

    /**
     * The map is stored first, and the info window adapter and click listener are set before
     * updateMarker, so every marker it adds uses them.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        loadMap();
        googleMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter());
        googleMap.setOnInfoWindowClickListener(HomeFragment.this);
        updateMarker();
    }

    @Override
    public void gotLocation(Location location) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each location update triggers a full redraw and a new location upload.
        updateMarker();
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }

    /**
     * Posts "pending_request" with the stored user id and session token. A "200" code, compared
     * case-insensitively, replaces the list and shows the profile pictures and the select-teacher
     * text. Any other code leaves the views as they were; failure hides both.
     */
    private void studentPendingReqApi() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "pending_request");
        jsonObject.addProperty("sid", CommonUtils.getPreferences(context, "pre_user_id"));
        jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context, "sessionToken"));

        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://api.sessions.example/admin/service/web_services.php", RequestURL.POST, false, new ServiceStatus() {
            ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object data) {
                servicesResponse = (ServiceResponse) data;
                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0 && servicesResponse.responseCode.equalsIgnoreCase("200")) {
                    imageModelArrayList = new ArrayList<>(servicesResponse.list.size());
                    imageModelArrayList.addAll(servicesResponse.list);
                    rvMProfilePic.setVisibility(View.VISIBLE);
                    setItemsToRecycler();
                    tvSelectTeacher.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailed(Object data) {
                rvMProfilePic.setVisibility(View.GONE);
                tvSelectTeacher.setVisibility(View.GONE);
            }
        });
        serviceAsync.execute("");
    }

    /**
     * Uploads the position with the stored user id and session token; success is only logged and
     * failure is ignored.
     */
    private void updateLocationApi(final String LATITUDE, final String LONGITUDE) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "update_location");
        jsonObject.addProperty("id", CommonUtils.getPreferences(context, "pre_user_id"));
        jsonObject.addProperty("latitude", LATITUDE);
        jsonObject.addProperty("longitude", LONGITUDE);
        jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context, "sessionToken"));

        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://api.sessions.example/admin/service/web_services.php", RequestURL.POST, false, new ServiceStatus() {
            @Override
            public void onSuccess(Object data) {
                Log.d("LAT_LNG-------->", "success");
            }

            @Override
            public void onFailed(Object data) {

            }
        });
        serviceAsync.execute("");
    }

    /**
     * Sends only the action and user id, with no session token. A "200" code replaces the teacher
     * list, rebuilds its adapter and adds teacher markers; failure leaves both the list and the
     * map unchanged.
     */
    private void onlineTeacherApi() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "online_teacher");
        jsonObject.addProperty("sid", CommonUtils.getPreferences(context, "pre_user_id"));

        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://api.sessions.example/admin/service/web_services.php", RequestURL.POST, false, new ServiceStatus() {
            ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object data) {
                servicesResponse = (ServiceResponse) data;
                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0 && servicesResponse.responseCode.equalsIgnoreCase("200")) {
                    onlineTechArrayList = new ArrayList<>(servicesResponse.responseData.size());
                    onlineTechArrayList.addAll(servicesResponse.responseData);
                    rvOnlineTeacher.setLayoutManager(new LinearLayoutManager(context));
                    rvOnlineTeacher.setAdapter(new OnlineTeacherAdapter(context, onlineTechArrayList));
                    updateOnlineTeacher();
                }
            }

            @Override
            public void onFailed(Object data) {

            }
        });

        serviceAsync.execute("");
    }

    /**
     * Renders the custom marker layout to a bitmap for use as a marker icon; an empty or null
     * image URL leaves the layout's own image.
     */
    private Bitmap getMarkerBitmapFromViewUser(String userImage) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customMarkerView = inflater.inflate(R.layout.custom_marker, null);
        ImageView userImageView = (ImageView) customMarkerView.findViewById(R.id.ivProfileImage);
        if (userImage != null && userImage.length() > 0)
            Picasso.with(context).load(userImage).transform(new CircleTransform()).into(userImageView);
        // The view is never attached to a window, so it is measured and laid out by hand before
        // getMeasuredWidth and getMeasuredHeight give the bitmap size.
        customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        customMarkerView.layout(0, 0, customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight());
        customMarkerView.buildDrawingCache();
        Bitmap returnedBitmap = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
        // The background, if any, is drawn first and the view is drawn on top of it.
        Drawable drawable = customMarkerView.getBackground();
        if (drawable != null)
            drawable.draw(canvas);
        customMarkerView.draw(canvas);
        return returnedBitmap;
    }

    public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            if (marker.getTitle() != null && marker.getTitle().trim().length() > 0) {
                View view = null;
                // Teacher marker: the snippet indexes onlineTechArrayList, and newlines are
                // removed from the name.
                if (marker.getTitle().contains("#*#")) {
                    int i = Integer.parseInt(marker.getSnippet());
                    view = getActivity().getLayoutInflater().inflate(R.layout.user_info_window, null);
                    TextView tvName = ((TextView) view.findViewById(R.id.tvName));
                    tvName.setText(onlineTechArrayList.get(i).name.replace("\n", ""));

                } else {
                    int i = Integer.parseInt(marker.getSnippet());
                    // Session marker: the snippet indexes confirmArrayList, and time, teacher,
                    // subject, fare and location fill the window.
                    view = getActivity().getLayoutInflater().inflate(R.layout.confirn_info_window, null);
                    TextView tvSessionTime = ((TextView) view.findViewById(R.id.tvSessionTime));
                    TextView tvTeacher = ((TextView) view.findViewById(R.id.tvTeacher));
                    TextView tvSubject = ((TextView) view.findViewById(R.id.tvSubject));
                    TextView tvFees = ((TextView) view.findViewById(R.id.tvFees));
                    TextView tvLocation = ((TextView) view.findViewById(R.id.tvLocation));

                    tvSessionTime.setText(confirmArrayList.get(i).time);
                    tvTeacher.setText(confirmArrayList.get(i).name.replace("\n", ""));
                    // A non-empty custom_subject is shown instead of subject; custom_subject must
                    // not be null.
                    if (confirmArrayList.get(i).custom_subject.equals("")) {
                        tvSubject.setText(confirmArrayList.get(i).subject);
                    } else {
                        tvSubject.setText(confirmArrayList.get(i).custom_subject);
                    }
                    tvFees.setText(confirmArrayList.get(i).fare);
                    tvLocation.setText(confirmArrayList.get(i).location);
                }
                if (marker.getTitle() != null && marker.getTitle().length() > 0) {
                    return view;
                }
            }
            // Markers with no title or only spaces get no custom window.
            return null;
        }
    }

    /**
     * When a teacher accepts a session, the map is redrawn at once and pending requests reload
     * after 1500 ms. Confirmed sessions are not fetched again here, so session markers still come
     * from the list loaded in onCreateView.
     */
    public BroadcastReceiver teacherAcceptSession = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            updateMarker();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (CommonUtils.isOnline(context)) {
                        studentPendingReqApi();
                    } else {
                        Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }, 1500);
        }
    };

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Only teacher markers open a profile, with the id taken from the title minus its suffix;
        // session marker windows do nothing when clicked.
        if (marker.getTitle() != null && marker.getTitle().trim().length() > 0) {
            // Teacher markers carry the teacher id followed by "#*#"
            if (marker.getTitle().contains("#*#")) {
                Intent intent = new Intent(context, TeacherProfileActivity.class).putExtra("TEACHER_ID", marker.getTitle().replace("#*#", ""));
                startActivity(intent);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the ripple and unregisters the receiver added in onCreateView, so each view
        // creation registers it once and each destruction removes it.
        if (mapRipple != null) {
            mapRipple.stopRippleMapAnimation();
        }
        LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(teacherAcceptSession);
        super.onDestroyView();
    }

    /**
     * Posts "confirm_session" with the user id and session token. A "200" code replaces
     * confirmArrayList, but nothing is redrawn here; the new sessions appear on the next
     * updateMarker or updateOnlineTeacher pass. Failure is ignored.
     */
    private void studentConfirmReqApi() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "confirm_session");
        jsonObject.addProperty("sid", CommonUtils.getPreferences(context, "pre_user_id"));
        jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context, "sessionToken"));

        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://api.sessions.example/admin/service/web_services.php", RequestURL.POST, false, new ServiceStatus() {
            ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object data) {
                servicesResponse = (ServiceResponse) data;
                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0 && servicesResponse.responseCode.equalsIgnoreCase("200")) {
                    confirmArrayList = new ArrayList<>(servicesResponse.list.size());
                    confirmArrayList.addAll(servicesResponse.list);
                }
            }

            @Override
            public void onFailed(Object data) {

            }
        });
        serviceAsync.execute("");

    }

}

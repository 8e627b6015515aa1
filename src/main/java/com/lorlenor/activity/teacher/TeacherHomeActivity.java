/*
 * Runs the teacher's main screen: a left navigation drawer built from two parallel arrays, plus
 * one content container, flHome, whose fragment is swapped either by drawer taps or by a
 * notification action carried in the launching intent. onCreate finds the views, requests
 * fine-location permission on API 23 and above, shows the home fragment on a fresh start, and
 * registers drawer clicks only once that permission is held; a denial sends the user back to
 * LoginActivity. The fields fragment and fragmentTransaction are overwritten by every switch.
 * Logout goes through a confirm dialog, an online check and a POST, and only a "200" response
 * clears the logged-in preference.
 */
package com.lorlenor.activity.teacher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.lorlenor.KipItAplication;
import com.lorlenor.R;
import com.lorlenor.activity.LoginActivity;
import com.lorlenor.activity.NotificationActivity;
import com.lorlenor.activity.RecyclerItemClickListener;
import com.lorlenor.adapter.teacher.DrawerItemAdapter;
import com.lorlenor.fragment.HelpFragment;
import com.lorlenor.fragment.teacher.ConfirmedSessionFragment;
import com.lorlenor.fragment.teacher.PendingRequestFragment;
import com.lorlenor.fragment.teacher.TeacherHomeFragment;
import com.lorlenor.fragment.teacher.TransactionHistoryFragment;
import com.lorlenor.model.DrawerItemModel;
import com.lorlenor.utils.CircleTransform;
import com.lorlenor.utils.CommonUtils;
import com.lorlenor.webservices.RequestURL;
import com.lorlenor.webservices.ServiceAsync;
import com.lorlenor.webservices.ServiceResponse;
import com.lorlenor.webservices.ServiceStatus;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener; setListeners registers the menu icon and the profile picture
 * with it, and onClick dispatches by view id.
 */
public class TeacherHomeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Passed to requestPermission and matched in onRequestPermissionsResult, so the location
     * answer is told apart from other permission results.
     */
    private static final int PERMISSION_REQUEST_CODE_LOCATION = 1;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle actionBarDrawerToggle;
    DrawerItemAdapter drawerItemAdapter;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    LinearLayout llDrawerLeft;
    private RecyclerView rvDrawer;
    /**
     * Drawer rows, filled once by setDummyData and handed to DrawerItemAdapter; the row order sets
     * the positions used in openFragments.
     */
    private List<DrawerItemModel> listDataHeader = new ArrayList<>();
    /**
     * Holds whichever fragment was created last. On a recreated activity it stays null until a
     * drawer tap or a notification action sets it.
     */
    Fragment fragment = null;
    private LinearLayout llParenHome;
    private ImageView ivToolbarLeft, ivToolbarRight, civProfilePic;
    private TextView tvToolbarTitle;

    private Context context;

    /**
     * items and icons are read by the same index in setDummyData, so both arrays must stay the
     * same length and order. The click switch in openFragments depends on this order too: position
     * 0 is "Home" and position 6 is "Log out".
     */
    String items[] = {"Home", "Transaction History", "Pending Requests", "Confirmed Session", "My Profile & Fee", "Help", "Log out"};
    int icons[] = {R.mipmap.home, R.mipmap.history_ico, R.mipmap.pending_ico, R.mipmap.request_ico, R.mipmap.teacherwkip, R.mipmap.help_icon, R.mipmap.logout};

    @Override
    public void onBackPressed() {
        // Back never pops fragments. "Yes" calls moveTaskToBack(true), which sends the whole task
        // to the background without finishing this activity. "No" has a null listener and only
        // dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Exit")
                .setMessage("Do you want to exit from App?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        moveTaskToBack(true);
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home2);
        // Must be set before findIds, because findIds reads preferences through context.
        context = this;
        findIds();
        setListeners();

        // Runtime permission requests exist only from API 23. Below that, checkPermission already
        // returns true, so openFragments runs straight from onCreate.
        if (Build.VERSION.SDK_INT >= 23) {
            checkPermissions();
        }


        // The first fragment is added under tag "x"; every later switch replaces whatever is in
        // flHome and uses tag "x1". A recreated activity keeps the fragment it restored.
        if (savedInstanceState == null) {
            fragment = new TeacherHomeFragment();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.flHome, fragment, "x").commit();
        }
        ivToolbarLeft.setImageResource(R.mipmap.menu_icon);

        setDummyData();


        rvDrawer.setLayoutManager(new LinearLayoutManager(this));
        // The adapter also receives drawerLayout, along with the rows and this activity.
        drawerItemAdapter = new DrawerItemAdapter(listDataHeader, this, drawerLayout);
        rvDrawer.setAdapter(drawerItemAdapter);

        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                supportInvalidateOptionsMenu();
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Runs on every slide step, not once per open. Each step reloads the profile
                // picture and hides the soft keyboard if a view has focus, so the keyboard does
                // not stay over the drawer. bringChildToFront reorders llDrawerLeft's children,
                // and requestLayout makes that new order take effect.
                Picasso.with(context).load(CommonUtils.getPreferences(context, "pre_user_image"))
                        .transform(new CircleTransform()).into(civProfilePic);
                InputMethodManager inputMethodManager = (InputMethodManager)
                        getSystemService(Activity.INPUT_METHOD_SERVICE);
                View currentFocus = getCurrentFocus();
                if (currentFocus != null) {
                    inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
                llDrawerLeft.bringChildToFront(drawerView);
                llDrawerLeft.requestLayout();

            }

            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                // Closes a drawer on the right edge before the toggle's default handling decides
                // whether the item was consumed.
                drawerLayout.closeDrawer(Gravity.RIGHT);
                return super.onOptionsItemSelected(item);
            }


        };
        // Registers the toggle as the drawer's listener, so the slide, open and closed callbacks
        // above fire.
        drawerLayout.setDrawerListener(actionBarDrawerToggle);

        // Without the permission yet, onRequestPermissionsResult registers the drawer's clicks
        // once it is granted, so they are registered only once.
        if (checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, this)) {
            openFragments();
        }

        // An action is present when the activity is launched from a notification. The action
        // string picks the fragment, and the "notificationID" extra (default 0) says which
        // notification to cancel. On a fresh start this replace is committed after the initial
        // add, so the notification's fragment is the one left showing.
        if (getIntent().getAction() != null) {
            doActionOnNotificationRecieve(getIntent().getAction());
            NotificationManager mNotifyManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotifyManager.cancel(getIntent().getIntExtra("notificationID", 0));
        }

    }

    private void checkPermissions() {
        if (!checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, this)) {

            requestPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, PERMISSION_REQUEST_CODE_LOCATION, this);
        }
    }

    //Permissions for Marshmallow and above versions
    public static void requestPermission(String strPermission, int perCode, Activity context) {

        // Both branches request the permission with perCode, and the answer arrives in
        // onRequestPermissionsResult of the given activity.
        if (ActivityCompat.shouldShowRequestPermissionRationale(context, strPermission)) {

            ActivityCompat.requestPermissions(context, new String[]{strPermission}, perCode);

        } else {

            ActivityCompat.requestPermissions(context, new String[]{strPermission}, perCode);
        }


    }

    private boolean checkPermission(String accessFineLocation, Context applicationContext) {

        // Works for any permission string passed in; only PERMISSION_GRANTED yields true.
        int result = ContextCompat.checkSelfPermission(applicationContext, accessFineLocation);

        if (result == PackageManager.PERMISSION_GRANTED) {

            return true;

        } else {

            return false;

        }
    }

    //Callback on Request permissions
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_LOCATION: {

                // An empty grantResults (an interrupted request) counts as a denial and takes the
                // else branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openFragments();

                } else {
                    Toast.makeText(TeacherHomeActivity.this, "Permission Denied, You cannot access location data.", Toast.LENGTH_LONG).show();
                    // Without location the teacher cannot stay here: LoginActivity is started and
                    // this activity is finished.
                    Intent i = new Intent(TeacherHomeActivity.this, LoginActivity.class);
                    startActivity(i);
                    finish();
                }
                break;

            }
        }
    }

    private void setDummyData() {
        // Appends rather than replaces, so a second call would duplicate every row. onCreate calls
        // it once, before the adapter is built.
        for (int i = 0; i < items.length; i++) {
            final DrawerItemModel drawerItemModel = new DrawerItemModel(items[i], icons[i]);
            listDataHeader.add(drawerItemModel);

        }
    }

    private void openFragments() {
        // Every handled position replaces flHome's content under tag "x1", sets the toolbar title
        // and closes the drawers. Logout instead opens a dialog over the open drawer.
        rvDrawer.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Runs before the switch, so the right toolbar icon is hidden for every tapped
                // row, including rows with no case.
                ivToolbarRight.setVisibility(View.INVISIBLE);
                fragmentManager = getSupportFragmentManager();
                switch (position) {
                    case 0:
                        fragment = new TeacherHomeFragment();
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.flHome, fragment, "x1").commit();
                        tvToolbarTitle.setText(R.string.home);
                        drawerLayout.closeDrawers();
                        break;
                    case 1:
                        fragment = new TransactionHistoryFragment();
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.flHome, fragment, "x1").commit();
                        tvToolbarTitle.setText(R.string.transaction_history);
                        drawerLayout.closeDrawers();
                        break;
                    case 2:
                        fragment = new PendingRequestFragment();
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.flHome, fragment, "x1").commit();
                        tvToolbarTitle.setText(R.string.pending_request);
                        drawerLayout.closeDrawers();
                        break;

                    case 3:
                        fragment = new ConfirmedSessionFragment();
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.flHome, fragment, "x1").commit();
                        tvToolbarTitle.setText(R.string.confirmed_session);
                        drawerLayout.closeDrawers();
                        break;

                    case 5:
                        fragment = new HelpFragment();
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.flHome, fragment, "x1").commit();
                        tvToolbarTitle.setText(R.string.help);
                        drawerLayout.closeDrawers();
                        break;

                    case 6:
                        dialogLogout();
                        break;

                }
            }
        }));
    }

    public void dialogLogout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so a back press or an outside tap will not dismiss the dialog; the user
        // must pick OK or Cancel.
        builder.setCancelable(false);
        builder.setMessage("\n Are you sure you want to logout?");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Checks connectivity first. Offline, only a toast appears and the user stays
                // logged in.
                if (CommonUtils.isOnline(context)) {
                    callLogoutApi();
                } else {
                    Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        }).setNegativeButton("Cancel ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        // AlertDialog creates its buttons only during show(), so they are fetched and recoloured
        // after alert.show(). Both buttons get the same colour.
        Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        nbutton.setTextColor(Color.parseColor("#2784f6"));
        Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        pbutton.setTextColor(Color.parseColor("#2784f6"));
    }

    private void setListeners() {
        ivToolbarLeft.setOnClickListener(this);
        civProfilePic.setOnClickListener(this);
    }

    private void findIds() {
        civProfilePic = (ImageView) findViewById(R.id.civ_profile);
        llParenHome = (LinearLayout) findViewById(R.id.ll_parent_home);
        llDrawerLeft = (LinearLayout) findViewById(R.id.ll_drawer_left);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        TextView tvName = (TextView) findViewById(R.id.tv_user_name);
        ivToolbarLeft = (ImageView) findViewById(R.id.iv_toolbar_left);
        rvDrawer = (RecyclerView) findViewById(R.id.rv_drawer);
        ivToolbarRight = (ImageView) findViewById(R.id.iv_toolbar_right);
        // The name from the "pre_name" preference is shown with its newlines removed and its ends
        // trimmed.
        tvName.setText(CommonUtils.getPreferences(context, "pre_name").replace("\n", "").trim());
        // The right icon starts invisible; drawer taps and the two pending-request notification
        // types hide it again.
        ivToolbarRight.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.civ_profile:
                startActivity(new Intent(this, MyProfile.class));
                break;
            case R.id.iv_toolbar_left:
                drawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.iv_toolbar_right:
                startActivity(new Intent(this, NotificationActivity.class));
                break;
        }
    }

    public void doActionOnNotificationRecieve(String type) {
        fragmentManager = getSupportFragmentManager();
        // Actions are compared without regard to case. Request types open Pending Requests.
        // Confirm, cancel, present and start open Confirmed Session. End and additional-session
        // requests open Home. Any other string leaves the current fragment in place.
        if (type.equalsIgnoreCase("request_for_session") || type.equalsIgnoreCase("request_session_fav_teacher")) {
            fragment = new PendingRequestFragment();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.flHome, fragment, "x1").commit();
            tvToolbarTitle.setText(R.string.pending_request);
            ivToolbarRight.setVisibility(View.INVISIBLE);
            drawerLayout.closeDrawers();
        } else if (type.equalsIgnoreCase("student_confirm_session")) {
            fragment = new ConfirmedSessionFragment();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.flHome, fragment, "x1").commit();
            tvToolbarTitle.setText(R.string.confirmed_session);
            ivToolbarRight.setVisibility(View.INVISIBLE);
            drawerLayout.closeDrawers();
        } else if (type.equalsIgnoreCase("student_cancel_session")) {
            fragment = new ConfirmedSessionFragment();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.flHome, fragment, "x1").commit();
            tvToolbarTitle.setText(R.string.confirmed_session);
            drawerLayout.closeDrawers();
        } else if (type.equalsIgnoreCase("teacher_present")) {
            fragment = new ConfirmedSessionFragment();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.flHome, fragment, "x1").commit();
            tvToolbarTitle.setText(R.string.confirmed_session);
            drawerLayout.closeDrawers();
        } else if (type.equalsIgnoreCase("start_session")) {
            fragment = new ConfirmedSessionFragment();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.flHome, fragment, "x1").commit();
            tvToolbarTitle.setText(R.string.confirmed_session);
            drawerLayout.closeDrawers();
        } else if (type.equalsIgnoreCase("end_session")) {
            fragment = new TeacherHomeFragment();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.flHome, fragment, "x1").commit();
            tvToolbarTitle.setText(R.string.home);
            drawerLayout.closeDrawers();
        } else if (type.equalsIgnoreCase("request_for_additional_session")) {
            fragment = new TeacherHomeFragment();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.flHome, fragment, "x1").commit();
            tvToolbarTitle.setText(R.string.home);
            drawerLayout.closeDrawers();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The profile picture is reloaded on every resume, so a picture changed while away, for
        // example in MyProfile, shows on return. activityResumed is paired with activityPaused in
        // onPause.
        Picasso.with(context).load(CommonUtils.getPreferences(context, "pre_user_image"))
                .transform(new CircleTransform()).into(civProfilePic);
        KipItAplication.activityResumed();
    }

    private void callLogoutApi() {
        // The logout body has three fields, action, uid and device_token; uid and device_token are
        // read from stored preferences.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "logout");
        jsonObject.addProperty("uid", CommonUtils.getPreferences(context, "pre_user_id"));
        jsonObject.addProperty("device_token", CommonUtils.getPreferences(context, "device_token"));

        // Posts the JSON string to the web service. The response comes back through onSuccess or
        // onFailed as a ServiceResponse.
        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://www.service-host.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {

            ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object result) {

                servicesResponse = (ServiceResponse) result;

                // Logout only counts when the response code is exactly "200". Then the logged-in
                // flag is cleared and the user returns to LoginActivity. Any other code leaves the
                // user logged in on this screen; a failure also shows the server's message.
                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0) {
                    if (servicesResponse.responseCode.equalsIgnoreCase("200")) {
                        CommonUtils.savePreferencesBoolean(context, "pre_is_loggedin", false);
                        startActivity(new Intent(TeacherHomeActivity.this, LoginActivity.class));
                        finish();
                    }
                }
            }

            @Override
            public void onFailed(Object response) {
                servicesResponse = (ServiceResponse) response;
                CommonUtils.showToast(context, servicesResponse.responseMessage);
            }
        });

        // Starts the request; nothing else happens on this screen until a callback fires.
        serviceAsync.execute("");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with activityResumed in onResume, so each resume has a matching pause call.
        KipItAplication.activityPaused();
    }
}

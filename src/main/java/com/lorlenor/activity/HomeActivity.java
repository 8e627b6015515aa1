/*
 * Hosts the main signed-in screen: a toolbar, a left navigation drawer built from a string array
 * and a parallel icon array, and one container, fl_home, whose fragment is swapped on every
 * navigation. onCreate wires the views, then picks the first fragment from the launching intent
 * (payment, confirmed sessions, ripple effect, a push action, or plain home) before building the
 * drawer list and its touch listener. Every screen change follows the same steps: create a
 * fragment, store it in the shared fragment field, replace it into fl_home under a tag, set the
 * toolbar title and close the drawers. Logout is a confirm dialog followed by a POST to the web
 * service, and a success returns to LoginActivity.
 */
package com.lorlenor.activity;

import android.Manifest;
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
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.lorlenor.activity.teacher.StudentProfile;
import com.lorlenor.adapter.DrawerItemAdapter;
import com.lorlenor.fragment.CardDetailFragment;
import com.lorlenor.fragment.ConfirmedSessionsFragment;
import com.lorlenor.fragment.HelpFragment;
import com.lorlenor.fragment.HomeFragment;
import com.lorlenor.fragment.MyTeachersFragment;
import com.lorlenor.fragment.PaymentFragment;
import com.lorlenor.fragment.PendingRequestFragment;
import com.lorlenor.fragment.RequestSessionFragment;
import com.lorlenor.fragment.SessionHistoryFragment;
import com.lorlenor.fragment.TeachKipFragment;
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
 * Registers itself as the click listener for the toolbar icons and the profile image, which
 * setListeners wires up.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    public static final int REQUEST_HOME_ACTIVITY = 1122;

    public ActionBarDrawerToggle actionBarDrawerToggle;
    private LinearLayout llDrawerLeft, llParenHome;
    private DrawerLayout drawerLayout;
    private ImageView ivToolbarLeft, ivToolbarRight,ivProfile,ivToolbarSearch;
    private TextView tvToolbarTitle,tvName;
    private FragmentTransaction fragmentTransaction;
    private RecyclerView rvDrawer;
    String[] items;
    private String payment = null;
    private String RIPPLE_EFFECT= null;
    /**
     * Drawer icons by position: index i pairs with entry i of R.array.recyclar_items, so that
     * array must have no more than ten entries or the loop in onCreate throws
     * ArrayIndexOutOfBoundsException, and reordering either side shifts the meaning of every case
     * in openFragments.
     */
    int[] icons = {
            R.mipmap.home,
            R.mipmap.request_ico,
            R.mipmap.pending_ico,
            R.mipmap.session_icon,
            R.mipmap.teacher_icon,
            R.mipmap.history_ico,
            R.mipmap.payment_icon,
            R.mipmap.teacherwkip,
            R.mipmap.help_icon,
            R.mipmap.logout};

    private Context context;

    boolean IS_APP_INSTALLED;

    private static final int REQUEST_CODE_PERMISSION = 2;
    private static final int PERMISSION_REQUEST_CODE_LOCATION = 1;

    /**
     * The fragment currently placed in fl_home; every navigation path overwrites it, and being
     * public it is readable outside this class.
     */
    public Fragment fragment = null;
    // The drawer's one click listener; openFragments replaces it, so a second call adds no second one.
    private RecyclerItemClickListener drawerClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        context = this;
        // View lookup must come first because setListeners, updateToolBarUI and every branch below
        // dereference the fields it fills.
        findIds();
        setListeners();
        updateToolBarUI();
        //------call paymnet detail fragment---------
        setPaymentFragment();
        // When GoToPayment is present, this branch commits a second replace after the one
        // setPaymentFragment just committed; transactions run in order, so CardDetailFragment ends
        // up in fl_home whatever the extra's value. For example, the value "x" first shows
        // HomeFragment, which is then replaced.
        if(getIntent().getStringExtra("GoToPayment") != null){
            payment = getIntent().getStringExtra("GoToPayment");

            fragment = new CardDetailFragment();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fl_home, fragment, "x1").commit();

            tvToolbarTitle.setText("Add Account Details");
            drawerLayout.closeDrawers();
        }
        else if(getIntent().getStringExtra("GoToConfirm") != null){

            fragment = new ConfirmedSessionsFragment();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fl_home, fragment, "x1").commit();

            tvToolbarTitle.setText(R.string.home);
            drawerLayout.closeDrawers();
        }
        else if((RIPPLE_EFFECT = getIntent().getStringExtra("RIPPLE_EFFECT")) != null){

            fragment = new HomeFragment();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fl_home, fragment, "x1").commit();
            tvToolbarTitle.setText(R.string.home);
            drawerLayout.closeDrawers();
        }
        else if(getIntent().getAction() != null){

            doActionOnNotificationRecieve(getIntent().getAction());

            NotificationManager notificationManager =
                    (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes the notification that opened the screen; the id defaults to -1 when the
            // extra is missing.
            notificationManager.cancel(getIntent().getIntExtra("notificationID", -1));
        }
        else {
            fragment = new HomeFragment();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fl_home, fragment, "x1").commit();
            tvToolbarTitle.setText(R.string.home);
            drawerLayout.closeDrawers();
        }

        IS_APP_INSTALLED = CommonUtils.getPreferencesBoolean(HomeActivity.this, "FirstTimeRun");

        // Runtime permissions exist only from API 23, so older devices skip the location request
        // entirely.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Log.e("marshmallo----->", "IN");
            checkPermissions();
        }

        List<DrawerItemModel> drawerItems = new ArrayList<>();
        rvDrawer.setLayoutManager(new LinearLayoutManager(this));
        items = getResources().getStringArray(R.array.recyclar_items);

        // Builds one model per drawer string, taking the icon at the same index.
        for (int i = 0; i < items.length; i++) {
            drawerItems.add(new DrawerItemModel(items[i], icons[i]));
        }

        DrawerItemAdapter drawerItemAdapter = new DrawerItemAdapter(drawerItems, this);
        rvDrawer.setAdapter(drawerItemAdapter);
        // Attaches the drawer click handling; onRequestPermissionsResult calls it again after a
        // location grant.
        openFragments();

        // The toggle links the drawer to the toolbar; the two string ids are its open and close
        // descriptions, both set to the app name here.
        actionBarDrawerToggle = new ActionBarDrawerToggle(HomeActivity.this, drawerLayout, R.string.app_name, R.string.app_name) {

            @Override
            public void onDrawerClosed(View drawerView) {
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                supportInvalidateOptionsMenu();
                // Opening the drawer hides the search icon that position 4 of the drawer menu
                // shows.
                ivToolbarSearch.setVisibility(View.GONE);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

                // Any drag of the drawer hides the soft keyboard of whichever view has focus, so
                // the keyboard does not stay open over the menu.
                InputMethodManager inputMethodManager = (InputMethodManager) HomeActivity.this
                        .getSystemService(Activity.INPUT_METHOD_SERVICE);
                View focusedView = HomeActivity.this.getCurrentFocus();
                if (focusedView != null) {
                    inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
                // Moves the drawer view to the top of the left container's children and relayouts,
                // so it draws above the other content.
                llDrawerLeft.bringChildToFront(drawerView);
                llDrawerLeft.requestLayout();

            }

            @Override
            public boolean onOptionsItemSelected(MenuItem item) {

                // Closes a right-side drawer before the default handling of the menu item.
                drawerLayout.closeDrawer(Gravity.RIGHT);

                return super.onOptionsItemSelected(item);
            }
        };
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        // syncState runs after the listener is set so that the toggle's indicator matches the
        // drawer's current open or closed state.
        actionBarDrawerToggle.syncState();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reported to the application class on every resume; onPause makes the matching paused
        // call.
        KipItAplication.activityResumed();
    }


    @Override
    protected void onPause() {
        super.onPause();
        KipItAplication.activityPaused();
    }

    //-------Function to check runtime permissions-------
    private void checkPermissions() {
        try {
            int location = ActivityCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
            // Asks only when fine location is not yet granted; the answer arrives in
            // onRequestPermissionsResult under REQUEST_CODE_PERMISSION.
            if (location != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(HomeActivity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_CODE_PERMISSION);
            }
        } catch (Exception e) {
            // Failures are only printed, so onCreate continues without a permission prompt.
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case (REQUEST_CODE_PERMISSION): {
                // An empty result array, as when the request is interrupted, counts as a denial
                // here.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted

                    openFragments();
                } else {
                    // A denial sends the user to LoginActivity and closes this screen.
                    Intent i = new Intent(HomeActivity.this, LoginActivity.class);
                    startActivity(i);
                    finish();
                }
                return;
            }
        }

    }

    private void updateToolBarUI() {
        ivToolbarLeft.setImageResource(R.mipmap.menu_icon);
        tvToolbarTitle.setText(R.string.home);
        ivToolbarRight.setVisibility(View.VISIBLE);
        // The profile picture URL comes from the pre_user_image preference and is cropped to a
        // circle by CircleTransform before display.
        Picasso.with(context).load(CommonUtils.getPreferences(context, "pre_user_image"))
                .transform(new CircleTransform()).into(ivProfile);

        tvName.setText(CommonUtils.getPreferences(context, "pre_name"));
    }

    private void setPaymentFragment() {
        payment = getIntent().getStringExtra("GoToPayment");
        // Acts only when the GoToPayment extra exists: the exact text "GoToPayment" opens
        // CardDetailFragment, and any other value opens HomeFragment.
        if(payment != null){
            if(payment.equals("GoToPayment")) {
                fragment = new CardDetailFragment();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fl_home, fragment, "x1").commit();

                tvToolbarTitle.setText("Add Account Details");
                drawerLayout.closeDrawers();
            }else{
                fragment = new HomeFragment();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fl_home, fragment, "x1").commit();
                tvToolbarTitle.setText(R.string.home);
                drawerLayout.closeDrawers();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Back never calls super, so it never pops fragments or finishes. "Yes" sends the whole
        // task to the background with moveTaskToBack while the activity stays alive, and "No" just
        // dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit")
                .setMessage("Do you want to exit from App?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        moveTaskToBack(true);
                    }
                })
                .setNegativeButton("No", null)
                .show();

    }

    private void openFragments() {

        // Registers one touch listener that maps drawer positions to screens; positions follow the
        // order of the icons array, with 0 for home and 9 for logout.
        rvDrawer.removeOnItemTouchListener(drawerClickListener);
        rvDrawer.addOnItemTouchListener(drawerClickListener = new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The notification icon is hidden for every choice; only position 0 shows it
                // again, and position 4 hides it with GONE.
                ivToolbarRight.setVisibility(View.INVISIBLE);
                switch (position) {
                    case 0:
                        fragment = new HomeFragment();
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fl_home, fragment, "x1").commit();

                        tvToolbarTitle.setText(R.string.home);
                        ivToolbarRight.setVisibility(View.VISIBLE);
                        drawerLayout.closeDrawers();

                        break;

                    case 1:

                        drawerLayout.closeDrawers();

                        fragment = new RequestSessionFragment();
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fl_home, fragment, "x1").commit();

                        tvToolbarTitle.setText("Request Session");
                        drawerLayout.closeDrawers();

                        break;

                    case 2:

                        //pending request

                        fragment = new PendingRequestFragment();
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fl_home, fragment, "x1").commit();

                        tvToolbarTitle.setText(R.string.pending_request);
                        drawerLayout.closeDrawers();

                        break;

                    case 3:

                        //confirmed sessions

                        fragment = new ConfirmedSessionsFragment();
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fl_home, fragment, "x1").commit();

                        tvToolbarTitle.setText(R.string.confirmed_session);
                        drawerLayout.closeDrawers();

                        break;

                        case 4:
                            fragment = new MyTeachersFragment();
                            fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.fl_home, fragment, "x1").commit();

                        // My Teachers is the only screen that shows the search icon;
                        // onDrawerOpened hides it again.
                        ivToolbarSearch.setImageResource(R.mipmap.search);
                        ivToolbarSearch.setVisibility(View.VISIBLE);
                            ivToolbarRight.setVisibility(View.GONE);
                            tvToolbarTitle.setText(R.string.my_teachers);
                            drawerLayout.closeDrawers();
                        break;

                    case 5:
                        fragment = new SessionHistoryFragment();
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        // Tagged "x", unlike the other screens, which use "x1".
                        fragmentTransaction.replace(R.id.fl_home, fragment, "x").commit();

                        tvToolbarTitle.setText(R.string.session_history);
                        drawerLayout.closeDrawers();
                        break;

                    case 6:

                        //payment

                        fragment = new PaymentFragment();
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fl_home, fragment, "x1").commit();

                        tvToolbarTitle.setText(R.string.payment);
                        drawerLayout.closeDrawers();

                        break;

                    case 7:

                        //teach with kip

                        fragment = new TeachKipFragment();
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fl_home, fragment, "x1").commit();

                        tvToolbarTitle.setText(R.string.teach_w_kip);
                        drawerLayout.closeDrawers();

                        break;
                    case 8:

                        //help

                        fragment = new HelpFragment();
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fl_home, fragment, "x1").commit();

                        tvToolbarTitle.setText(R.string.help);
                        drawerLayout.closeDrawers();

                        break;

                    case 9:

                        // Logout neither swaps fragments nor closes the drawer; it only opens the
                        // confirmation dialog.
                        showSimpleDialog();

                        break;




                }
            }
        }));

    }

    private void setListeners() {
        // All four views report to onClick, which switches on the view id.
        ivToolbarLeft.setOnClickListener(this);
        ivToolbarRight.setOnClickListener(this);
        ivToolbarSearch.setOnClickListener(this);
        ivProfile.setOnClickListener(this);
    }

    private void findIds() {

        llDrawerLeft = (LinearLayout) findViewById(R.id.ll_drawer_left);
        llParenHome = (LinearLayout) findViewById(R.id.ll_parent_home);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        tvName = (TextView) findViewById(R.id.tv_user_name);
        ivToolbarLeft = (ImageView) findViewById(R.id.iv_toolbar_left);
        rvDrawer = (RecyclerView) findViewById(R.id.rv_drawer);
        ivToolbarRight = (ImageView) findViewById(R.id.iv_toolbar_right);
        ivToolbarSearch = (ImageView) findViewById(R.id.iv_toolbar_search);
        ivProfile = (ImageView)findViewById(R.id.civ_profile);
    }

    @Override
    public void onClick(View view) {
        // The profile image opens StudentProfile with the signed-in user's id, the left icon opens
        // the drawer, and the right icon opens NotificationActivity; other ids have no effect.
        switch (view.getId()){
            case R.id.civ_profile:
                startActivity(new Intent(HomeActivity.this, StudentProfile.class)
                        .putExtra("STUDENT_ID", CommonUtils.getPreferences(this, "pre_user_id")));
                break;

            case R.id.iv_toolbar_left:
                drawerLayout.openDrawer(Gravity.LEFT);
                break;

            case R.id.iv_toolbar_right:
                startActivity(new Intent(HomeActivity.this, NotificationActivity.class));
                break;
        }
    }

    public void showSimpleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so back or an outside tap won't dismiss it; the user must choose a
        // button.
        builder.setCancelable(false);
        builder.setMessage("\n Are you sure you want to logout?");
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Without a connection the API is not called and the user stays signed in.
                        if(CommonUtils.isOnline(context)) {
                            callLogoutApi();
                        }
                        else {
                            Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setNegativeButton("Cancel ",
                new DialogInterface.OnClickListener() {
                    // Cancel does nothing beyond the dialog's own dismissal.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });


        AlertDialog alert = builder.create();
        alert.show();

/*creating variable for change button text color and change using that variable*/
        Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        nbutton.setTextColor(Color.parseColor("#2784f6"));

        Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        pbutton.setTextColor(Color.parseColor("#2784f6"));
    }

    private void callLogoutApi() {
        JsonObject jsonObject = new JsonObject();

        // The request body carries the action name, the user id and the push device token, all
        // read from saved preferences.
        jsonObject.addProperty("action", "logout");
        jsonObject.addProperty("uid", CommonUtils.getPreferences(context, "pre_user_id"));
        jsonObject.addProperty("device_token", CommonUtils.getPreferences(context, "device_token"));

        // Posts the JSON asynchronously; results come back through the ServiceStatus callbacks
        // below.
        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://www.tutor-service.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {
            ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object object) {
                servicesResponse = (ServiceResponse) object;

                // Only a non-empty code equal to "200" logs out locally: the logged-in flag is
                // cleared, LoginActivity starts and this screen finishes. Any other code on the
                // success path does nothing visible.
                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0) {
                    if (servicesResponse.responseCode.equalsIgnoreCase("200")) {
                        CommonUtils.savePreferencesBoolean(context, "pre_is_loggedin", false);
                        startActivity(new Intent(HomeActivity.this, LoginActivity.class));
                        finish();
                    }

                }
            }

            @Override
            public void onFailed(Object object) {
                servicesResponse = (ServiceResponse) object;

                // Failures show the server's message and leave the user signed in.
                CommonUtils.showToast(context, servicesResponse.responseMessage);
            }
        });
        serviceAsync.execute("");
    }

    public void doActionOnNotificationRecieve(String pushType){

        // Maps a push type, compared case-insensitively, to a screen: accept and deny both go to
        // pending requests, while confirm and student_present go to confirmed sessions. The
        // notification icon is hidden first for every type, even unmatched ones.
        ivToolbarRight.setVisibility(View.INVISIBLE);
        if (pushType.equalsIgnoreCase("teacher_accept_session")) {
            fragment = new PendingRequestFragment();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fl_home, fragment, "x1").commit();

            tvToolbarTitle.setText(R.string.pending_request);
            drawerLayout.closeDrawers();

        }else if (pushType.equalsIgnoreCase("teacher_deny_session")) {
            fragment = new PendingRequestFragment();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fl_home, fragment, "x1").commit();

            tvToolbarTitle.setText(R.string.pending_request);
            drawerLayout.closeDrawers();

        }else if (pushType.equalsIgnoreCase("teacher_confirm_session")) {
            fragment = new ConfirmedSessionsFragment();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fl_home, fragment, "x1").commit();

            tvToolbarTitle.setText(R.string.confirmed_session);
            drawerLayout.closeDrawers();

        }else if (pushType.equalsIgnoreCase("student_present")) {
            fragment = new ConfirmedSessionsFragment();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fl_home, fragment, "x1").commit();

            tvToolbarTitle.setText(R.string.confirmed_session);
            drawerLayout.closeDrawers();
        }
    }

    public void goToHome() {

        // Public route back to HomeFragment for callers outside this class; unlike drawer position
        // 0, it leaves the notification icon's visibility unchanged.
        fragment = new HomeFragment();
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fl_home, fragment, "x1").commit();
        tvToolbarTitle.setText(R.string.home);
        drawerLayout.closeDrawers();
    }

    public String rippleEffect(){
        // Returns the RIPPLE_EFFECT extra captured in onCreate, or "0" when it was absent or
        // empty. For example, a launch with GoToPayment never reads that extra, so this returns
        // "0".
        if(RIPPLE_EFFECT != null && RIPPLE_EFFECT.length() > 0){
            return RIPPLE_EFFECT;
        }else{
            return "0";
        }
    }
}

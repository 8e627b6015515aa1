/*
 * Shows the signed-in teacher's profile: photo, name, location, subject, contact details, fares,
 * rating and a resume link. Every time the screen resumes it posts a teacherProfile request, so
 * changes made in EditProfileActivity, opened from the toolbar's edit icon, appear on return. A
 * successful reply fills the views and saves the image, name and location to preferences. It also
 * stores the resume URL, which the download row hands to the system DownloadManager, showing a
 * progress dialog and registering a receiver that waits for that download to finish.
 */
package com.lorlenor.activity.teacher;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.lorlenor.KipItAplication;
import com.lorlenor.R;
import com.lorlenor.adapter.teacher.FairAdapter;
import com.lorlenor.model.teacher.FairChecked;
import com.lorlenor.utils.CircleTransform;
import com.lorlenor.utils.CommonUtils;
import com.lorlenor.webservices.RequestURL;
import com.lorlenor.webservices.ServiceAsync;
import com.lorlenor.webservices.ServiceResponse;
import com.lorlenor.webservices.ServiceStatus;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyProfile extends AppCompatActivity implements View.OnClickListener {

    private Context context;
    private ImageView ivToolbarLeft, ivToolbarRight, ivTeacherProfile;
    private RecyclerView rvFair;
    private RatingBar rbRate;
    private LinearLayout llDownloadResume;
    private ProgressDialog ringProgressDialog;
    private TextView tvContactNumber, tvEmailId, tvTeacherName, tvTeacherLocation, tvResumeName, tvSubjectName;
    /**
     * Resume URL from the last successful profile reply; null until then, so a tap on the download
     * row before loading shows "No Resume Available".
     */
    private String SOURCE_URL;
    private ArrayList<FairChecked> fairArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);
        // Relaxes this thread's StrictMode policy so that disk and network calls made on it are
        // not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

        StrictMode.setThreadPolicy(policy);

        gtIds();

        context = this;

        setListeners();
    }

    private void setDataToRecyclar(ArrayList<FairChecked> fairArrayList) {
        rvFair.setLayoutManager(new LinearLayoutManager(context));
        FairAdapter fairAdapter = new FairAdapter(context, fairArrayList);
        rvFair.setAdapter(fairAdapter);

    }

    private void setListeners() {
        ivToolbarLeft.setOnClickListener(this);
        ivToolbarRight.setOnClickListener(this);
        llDownloadResume.setOnClickListener(this);
    }

    private void gtIds() {
        rbRate = (RatingBar) findViewById(R.id.rb_teacher);
        // The rating bar only displays the server's rating; the teacher cannot change it.
        rbRate.setEnabled(false);
        ivToolbarLeft = (ImageView) findViewById(R.id.iv_toolbar_left);
        ivToolbarRight = (ImageView) findViewById(R.id.iv_toolbar_right);
        // The right toolbar icon becomes an edit button that opens the profile editor.
        ivToolbarRight.setVisibility(View.VISIBLE);
        ivToolbarRight.setImageResource(R.mipmap.edit_ic);
        TextView tvTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        tvTeacherName = (TextView) findViewById(R.id.tvTeacherName);
        tvTeacherLocation = (TextView) findViewById(R.id.tvTeacherLocation);
        tvSubjectName = (TextView) findViewById(R.id.tvSubjectName);
        tvResumeName = (TextView) findViewById(R.id.tvResumeName);
        tvContactNumber = (TextView) findViewById(R.id.tvContactNumber);
        tvEmailId = (TextView) findViewById(R.id.tvEmailId);
        TextView tvFareCharge = (TextView) findViewById(R.id.tvFareCharge);
        rvFair = (RecyclerView) findViewById(R.id.rv_fare);
        ivTeacherProfile = (ImageView) findViewById(R.id.ivTeacherProfile);
        llDownloadResume = (LinearLayout) findViewById(R.id.ll_download_resume);
        tvTitle.setText("My Profile");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_right:
                startActivity(new Intent(this, EditProfileActivity.class));
                break;
            case R.id.iv_toolbar_left:
                finish();
                break;
            case R.id.ll_download_resume:
                if (SOURCE_URL != null && !SOURCE_URL.equals("")) {
                    // The resume name turns dark grey once a download has been started.
                    tvResumeName.setTextColor(getResources().getColor(R.color.darkgrey));
                    Log.d("SOURCE_URL------>", SOURCE_URL);
                    String servicestring = Context.DOWNLOAD_SERVICE;
                    DownloadManager downloadmanager = (DownloadManager) getSystemService(servicestring);

                    Uri uri = Uri.parse(SOURCE_URL);
                    DownloadManager.Request request = new DownloadManager.Request(uri);

                    // The id returned by enqueue is what the receiver below compares with the
                    // EXTRA_DOWNLOAD_ID of each completion broadcast.
                    final Long downloadReference = downloadmanager.enqueue(request);

                    IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                    BroadcastReceiver receiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            long reference =
                                    intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                            if (downloadReference == reference) {
                                // Each tap's receiver waits for its own download only.
                                unregisterReceiver(this);
                                ringProgressDialog.dismiss();
                                Toast.makeText(context, "Download complete", Toast.LENGTH_SHORT).show();
                            }
                        }
                    };

                    // A new receiver is registered on every tap, until its download completes.
                    registerReceiver(receiver, filter);

                    // The dialog is kept in a field so the receiver and the timer thread can
                    // dismiss it; because it is cancelable, Back also closes it.
                    ringProgressDialog = ProgressDialog.show(context, "Please wait ...", "Downloading Resume ...", true);
                    ringProgressDialog.setCancelable(true);

                    // Closes the progress dialog after ten seconds even if the download is still running
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(10000);
                            } catch (Exception e) {
                            }

                            ringProgressDialog.dismiss();
                        }
                    }).start();
                }else {
                    Toast.makeText(context, "No Resume Available",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Posts a teacherProfile request with the user id and session token from preferences. Only a
     * "200" reply changes the screen; other successful replies are ignored.
     */
    private void callTeacherProfileApi() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "teacherProfile");
        jsonObject.addProperty("id", CommonUtils.getPreferences(context, "pre_user_id"));
        jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context, "sessionToken"));

        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(),
                "https://api.service.example/admin/service/web_services.php",
                RequestURL.POST, true, new ServiceStatus() {
            ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object responseMessage) {
                servicesResponse = (ServiceResponse) responseMessage;

                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0 &&
                        servicesResponse.responseCode.equalsIgnoreCase("200")) {
                    // A new list is made on each reply, so resuming repeatedly does not stack
                    // duplicate fare rows.
                    fairArrayList = new ArrayList<>();
                    // These three values are saved for use elsewhere in the app before the views
                    // are filled.
                    CommonUtils.savePreferences(context, "pre_user_image", servicesResponse.image);
                    CommonUtils.savePreferences(context, "pre_name", servicesResponse.name);
                    CommonUtils.savePreferences(context, "location", servicesResponse.location);
                    Picasso.with(context).load(servicesResponse.image).transform(new CircleTransform()).into(ivTeacherProfile);
                    SOURCE_URL = servicesResponse.resume;
                    // First and last name are joined with a space, newlines are removed and the
                    // ends trimmed; e.g. a first name "Ann" ending in a newline and a last name
                    // "Lee" give "Ann Lee".
                    tvTeacherName.setText((servicesResponse.first_name+" "+servicesResponse.last_name).replace("\n","").trim());
                    tvTeacherLocation.setText(servicesResponse.location);
                    tvSubjectName.setText(servicesResponse.subject);
                    // The row's label is the full resume URL.
                    tvResumeName.setText(servicesResponse.resume);
                    tvContactNumber.setText(servicesResponse.contact);
                    tvEmailId.setText(servicesResponse.email);
                    // Copies every fare entry from the reply, and the list then gets a new
                    // adapter.
                    fairArrayList.addAll(servicesResponse.fare);
                    setDataToRecyclar(fairArrayList);
                    // The rating arrives as text, e.g. "4.5" gives 4.5 stars. Empty or
                    // non-numeric text leaves the bar as it is.
                    if (servicesResponse.rating != null && servicesResponse.rating.matches("\\d+(\\.\\d+)?")){
                        rbRate.setRating(Float.parseFloat(servicesResponse.rating));
                    }

                }
            }

            // A failure shows the server's message; the views keep whatever they showed before.
            @Override
            public void onFailed(Object error) {
                CommonUtils.showToast(context, ((ServiceResponse) error).responseMessage);
            }
        });

        serviceAsync.execute("");
    }


    /**
     * Reports the resume to KipItAplication and then reloads the profile, so the network call runs
     * each time the screen comes back to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        KipItAplication.activityResumed();
        callTeacherProfileApi();


    }

    /**
     * Reports the pause to KipItAplication, pairing with the call in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        KipItAplication.activityPaused();
    }
}

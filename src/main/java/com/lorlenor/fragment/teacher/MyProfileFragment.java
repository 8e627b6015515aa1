/*
 * Shows the signed-in teacher's profile screen and lets the teacher download the resume or open
 * the profile editor. Views are looked up on the host activity once it is created, and then the
 * click listeners are attached. Each onResume posts a "teacherProfile" request carrying the stored
 * user id and session token. A successful reply fills the text fields, avatar, fare list and
 * rating, saves the image and location to preferences, and stores the resume address in SOURCE_URL
 * for the download click. Until such a reply arrives SOURCE_URL stays null, so a tap on the resume
 * row only shows "No Resume Available".
 */
package com.lorlenor.fragment.teacher;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.lorlenor.R;
import com.lorlenor.activity.teacher.EditProfileActivity;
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

public class MyProfileFragment extends Fragment implements View.OnClickListener {

    /**
     * Activity handed over in onAttach; used for toasts, preferences, the fare adapter, the
     * progress dialog and starting the edit screen.
     */
    private Context context;

    private TextView tvTeacherName, tvTeacherLocation, tvSubjectName, tvResumeName, tvContactNumber, tvEmailId;

    private LinearLayout llDownloadResume;

    private ImageView ivToolbarLeft, ivToolbarRight;

    private RatingBar rbRate;

    /**
     * Resume address from the last successful profile reply; null before that, and the download
     * click checks for null or empty before using it.
     */
    private String SOURCE_URL;

    /**
     * Recreated on every successful reply, so repeated onResume fetches do not pile up duplicate
     * fare rows.
     */
    private ArrayList<FairChecked> fairArrayList;

    /**
     * Replaced on each download tap; the completion receiver and the timeout thread both dismiss
     * whichever dialog the field holds at the moment they run.
     */
    private ProgressDialog ringProgressDialog;

    private RecyclerView rvFair;

    private ImageView ivTeacherProfile;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_profile, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        gtIds();
        setListeners();
    }

    /*
    *@Set Data to recycler view
    */
    private void setDataToRecyclar(ArrayList<FairChecked> fairArrayList) {
        rvFair.setLayoutManager(new LinearLayoutManager(context));
        FairAdapter fairAdapter = new FairAdapter(context, fairArrayList);
        rvFair.setAdapter(fairAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;

    }

    private void setListeners() {
        ivToolbarRight.setOnClickListener(this);
        llDownloadResume.setOnClickListener(this);
    }

    /**
     * Turns the shared toolbar's right icon into a visible edit button, sets the title, and
     * disables the rating bar so it only displays the value.
     */
    private void gtIds() {

        rbRate = (RatingBar) getActivity().findViewById(R.id.rb_teacher);
        rbRate.setEnabled(false);
        ivToolbarRight = (ImageView) getActivity().findViewById(R.id.iv_toolbar_right);
        ivToolbarRight.setVisibility(View.VISIBLE);
        ivToolbarRight.setImageResource(R.mipmap.edit_ic);

        ((TextView) getActivity().findViewById(R.id.tv_toolbar_title)).setText("My Profile");
        tvTeacherName = (TextView) getActivity().findViewById(R.id.tvTeacherName);
        tvTeacherLocation = (TextView) getActivity().findViewById(R.id.tvTeacherLocation);
        tvSubjectName = (TextView) getActivity().findViewById(R.id.tvSubjectName);
        tvResumeName = (TextView) getActivity().findViewById(R.id.tvResumeName);
        tvContactNumber = (TextView) getActivity().findViewById(R.id.tvContactNumber);
        tvEmailId = (TextView) getActivity().findViewById(R.id.tvEmailId);
        TextView tvFareCharge = (TextView) getActivity().findViewById(R.id.tvFareCharge);
        rvFair = (RecyclerView) getActivity().findViewById(R.id.rv_fare);
        ivTeacherProfile = (ImageView) getActivity().findViewById(R.id.ivTeacherProfile);
        llDownloadResume = (LinearLayout) getActivity().findViewById(R.id.ll_download_resume);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_download_resume:
                // Hands the URL to the system DownloadManager, registers a receiver for completion
                // broadcasts, then shows a cancelable indeterminate progress dialog.
                if (SOURCE_URL != null && !SOURCE_URL.equals("")) {
                    tvResumeName.setTextColor(getResources().getColor(R.color.darkgrey));
                    DownloadManager downloadmanager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                    Uri uri = Uri.parse(SOURCE_URL);
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    // The id returned by enqueue is captured so that the receiver can tell its own
                    // download apart from the others, which report on the same
                    // ACTION_DOWNLOAD_COMPLETE broadcast.
                    final long downloadReference = downloadmanager.enqueue(request);
                    IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                    BroadcastReceiver receiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // -1 is the value used when the broadcast carries no download id
                            // extra.
                            long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                            if (downloadReference == reference) {
                                // Each tap's receiver waits for its own download only.
                                context.unregisterReceiver(this);
                                ringProgressDialog.dismiss();
                                Toast.makeText(context, "Download complete", Toast.LENGTH_SHORT).show();

                            }
                        }
                    };
                    // The receiver is registered before the dialog is created, so a completion
                    // broadcast can dismiss the dialog set on the following line.
                    getActivity().registerReceiver(receiver, filter);
                    ringProgressDialog = ProgressDialog.show(context, "Please wait ...", "Downloading Resume ...", true);
                    ringProgressDialog.setCancelable(true);
                    // Dismiss the dialog after a fixed timeout even if no completion broadcast arrives
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Bounds the dialog at ten seconds (10000 ms), whether or not the
                                // download has finished by then.
                                Thread.sleep(10000);
                            } catch (Exception ignored) {
                            }
                            ringProgressDialog.dismiss();
                        }
                    }).start();
                } else
                    Toast.makeText(context, "No Resume Available", Toast.LENGTH_SHORT).show();
                break;
            case R.id.iv_toolbar_right:
                // Opens the edit screen; on return, onResume fetches the profile again, so saved
                // edits show up.
                context.startActivity(new Intent(context, EditProfileActivity.class));
                break;
        }

    }


    /*
    * @CallTeacher Details Api
     */
    private void callTeacherProfileApi() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "teacherProfile");
        jsonObject.addProperty("id", CommonUtils.getPreferences(context, "pre_user_id"));
        jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context, "sessionToken"));
        ServiceAsync serviceAsync = new ServiceAsync(
                context,
                jsonObject.toString(),
                "https://www.tutorsite.example/admin/service/web_services.php",
                RequestURL.POST,
                true,
                new ServiceStatus() {

                    ServiceResponse servicesResponse;

                    @Override
                    public void onSuccess(Object object) {
                        servicesResponse = (ServiceResponse) object;
                        // A reply counts as success only with a non-empty code equal to "200"
                        // (case-insensitive); any other code on this path leaves the screen
                        // unchanged.
                        if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0 && servicesResponse.responseCode.equalsIgnoreCase("200")) {
                            SOURCE_URL = servicesResponse.resume;

                            fairArrayList = new ArrayList<>();
                            // Stores the image URL and location under these preference keys, so
                            // later reads of the keys get this reply's values.
                            CommonUtils.savePreferences(context, "pre_user_image", servicesResponse.image);
                            CommonUtils.savePreferences(context, "location", servicesResponse.location);
                            Picasso.with(context).load(servicesResponse.image).transform(new CircleTransform()).into(ivTeacherProfile);
                            // Newlines are stripped from the name, so "A\nB" is shown as "AB".
                            tvTeacherName.setText(servicesResponse.name.replace("\n", ""));
                            tvTeacherLocation.setText(servicesResponse.location);
                            tvSubjectName.setText(servicesResponse.subject);
                            tvResumeName.setText(servicesResponse.resume);
                            tvContactNumber.setText(servicesResponse.contact);
                            tvEmailId.setText(servicesResponse.email);
                            fairArrayList.addAll(servicesResponse.fare);
                            setDataToRecyclar(fairArrayList);
                            // The rating is only applied when numeric. It is parsed as a float,
                            // e.g. "4.5" gives four and a half stars.
                            if (servicesResponse.rating != null && servicesResponse.rating.matches("\\d+(\\.\\d+)?")) {
                                rbRate.setRating(Float.parseFloat(servicesResponse.rating));
                            }
                        }
                    }

                    @Override
                    public void onFailed(Object object) {
                        // On failure the server's responseMessage is shown as a toast.
                        CommonUtils.showToast(context, ((ServiceResponse) object).responseMessage);
                    }
                });
        serviceAsync.execute("");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume, not only on creation, keeps the screen current after coming
        // back from EditProfileActivity.
        callTeacherProfileApi();
    }
}

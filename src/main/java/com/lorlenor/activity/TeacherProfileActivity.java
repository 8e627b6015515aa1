/*
 * Shows one teacher's profile. onCreate reads the teacher id and a display flag from the launching
 * intent, binds the views and posts a my_teacher_profile request. Its success callback fills the
 * views, the fare list, the testimonial list and the rating, and stores the resume URL in
 * SOURCE_URL. Clicks then act on that loaded state: the resume row downloads SOURCE_URL through
 * DownloadManager behind a progress dialog, tapping the number tries a phone call, and the
 * testimonial link passes the collected list on. Until the response arrives SOURCE_URL is null and
 * list is empty, so those taps fall back to toasts.
 */
package com.lorlenor.activity;

import android.Manifest;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.lorlenor.KipItAplication;
import com.lorlenor.R;
import com.lorlenor.activity.teacher.TestimonialActivity;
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

public class TeacherProfileActivity extends AppCompatActivity implements View.OnClickListener
{
    private RecyclerView rvFair;
    private ImageView ivToolbarLeft;
    private TextView tvRequest, tvShowAll, tvName, tvLocation, tvSubject, tvTestimonial, tvContactNo, tvEmail, tvResumeName;
    private RatingBar rbTeacher;
    private Context context;
    /**
     * Comes from the "TEACHER_ID" intent extra and is null if that extra is absent; it is sent as
     * "tid" in the profile request and forwarded as "FAB_TEACHER_ID" to the session request
     * screen.
     */
    private String TEACHER_ID;
    /**
     * Resume URL taken from the profile response; null until a successful response, and the same
     * text is shown in tvResumeName.
     */
    private String SOURCE_URL;
    private ImageView civProfile;
    private ArrayList<FairChecked> fairArrayList;
    /**
     * Created at construction so the testimonial click can test its size before any response; each
     * successful response appends to it and nothing clears it.
     */
    private ArrayList<String> list = new ArrayList<>();
    private LinearLayout llDownloadsResume, llContactAndEmail;
    /**
     * Set on each resume tap and dismissed by whichever comes first: the completion receiver, the
     * 10 second timer or onDestroy.
     */
    private ProgressDialog ringProgressDialog;
    // The latest download's completion receiver and dialog timer, released in onDestroy.
    private BroadcastReceiver onComplete;
    private Thread dismissTimer;
    /**
     * Raw value of the "showEmailAndPhone" extra; null hides the contact block, otherwise updateUi
     * decides.
     */
    private String showEmailAndPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_profile);
        context = TeacherProfileActivity.this;

        Intent intent = getIntent();
        TEACHER_ID = intent.getStringExtra("TEACHER_ID");
        showEmailAndPhone = intent.getStringExtra("showEmailAndPhone");

        // findIds must run before setListeners and before the request, because both the listeners
        // and the response callback use these view fields.
        findIds();
        setListeners();
        // The request runs asynchronously, so the lines after it run before any profile data is
        // shown.
        callMyTeacherProfileApi();
        // Disabling the bar leaves it display-only: the rating is set from the response, not by
        // the user.
        rbTeacher.setEnabled(false);

        // updateUi calls equals on the flag, so the null case is handled here instead.
        if(showEmailAndPhone != null)
        {
            updateUi();
        }
        else
        {
            llContactAndEmail.setVisibility(View.GONE);
        }
    }

    /**
     * Only the exact, case-sensitive value "showEmailAndPhone" shows the contact and email block;
     * any other non-null value hides it.
     */
    private void updateUi()
    {
        if(showEmailAndPhone.equals("showEmailAndPhone"))
        {
            llContactAndEmail.setVisibility(View.VISIBLE);
        }
        else
        {
            llContactAndEmail.setVisibility(View.GONE);
        }
    }

    /**
     * Creates a new layout manager and adapter on every call; it is called once per successful
     * response, with that response's fresh fare list.
     */
    private void setDataToRecyclar(ArrayList<FairChecked> fairArrayList)
    {
        rvFair.setLayoutManager(new LinearLayoutManager(context));
        FairAdapter fairAdapter = new FairAdapter(context, fairArrayList);
        rvFair.setAdapter(fairAdapter);
    }

    private void setListeners()
    {
        ivToolbarLeft.setOnClickListener(this);
        tvRequest.setOnClickListener(this);
        tvShowAll.setOnClickListener(this);
        llDownloadsResume.setOnClickListener(this);
        tvContactNo.setOnClickListener(this);
        tvTestimonial.setOnClickListener(this);
    }

    private void findIds()
    {
        ivToolbarLeft = findViewById(R.id.iv_toolbar_left);
        tvRequest = findViewById(R.id.tv_request);
        tvShowAll = findViewById(R.id.tv_show_all);

        rbTeacher = findViewById(R.id.rb_teacher);
        tvName = findViewById(R.id.tv_teacher_name);
        tvLocation = findViewById(R.id.tv_teacher_location);
        tvSubject = findViewById(R.id.tv_subject_name);
        tvTestimonial = findViewById(R.id.tv_testimonial);
        tvContactNo = findViewById(R.id.tv_contact_number);
        tvEmail = findViewById(R.id.tv_email_id);
        civProfile = findViewById(R.id.civ_tech_prof);
        rvFair = findViewById(R.id.rv_fare);
        llDownloadsResume = (LinearLayout) findViewById(R.id.ll_download_resume);
        llContactAndEmail = (LinearLayout) findViewById(R.id.llContactAndEmail);
        tvResumeName = (TextView) findViewById(R.id.tvResumeName);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.ll_download_resume:

                // A missing or empty resume URL starts no download and shows a toast instead.
                if (SOURCE_URL != null && !SOURCE_URL.equals(""))
                {
                    // Greying the resume name marks that the download was started.
                    tvResumeName.setTextColor(getResources().getColor(R.color.darkgrey));
                    String servicestring = Context.DOWNLOAD_SERVICE;
                    final DownloadManager downloadmanager = (DownloadManager) getSystemService(servicestring);
                    Uri uri = Uri.parse(SOURCE_URL);
                    DownloadManager.Request request = new DownloadManager.Request(uri);

                    // The id returned by enqueue is what the receiver below compares against the
                    // EXTRA_DOWNLOAD_ID of each completion broadcast.
                    final Long downloadReference = downloadmanager.enqueue(request);

                    // dismiss the progress dialog once the resume download has finished; an earlier
                    // tap's receiver is unregistered first, so only the latest download's stays
                    if (onComplete != null)
                    {
                        unregisterReceiver(onComplete);
                    }
                    onComplete = new BroadcastReceiver()
                    {
                        public void onReceive(Context ctxt, Intent intent)
                        {
                            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                            //check if the broadcast message is for our Enqueued download
                            if (downloadReference == referenceId)
                            {
                                ringProgressDialog.dismiss();
                                Toast.makeText(ctxt, "Download complete", Toast.LENGTH_SHORT).show();
                            }
                        }
                    };
                    registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                    // The dialog is indeterminate and cancelable, so the user can back out while
                    // the download continues in DownloadManager.
                    ringProgressDialog = ProgressDialog.show(context, "Please wait ...", "Downloading Resume ...", true);
                    ringProgressDialog.setCancelable(true);

                    // Fallback for a completion broadcast that never comes: after 10000 ms the
                    // dialog is dismissed whether or not the download has finished. An interrupt
                    // from onDestroy is swallowed by the catch, so sleep ends early and dismiss
                    // still runs.
                    dismissTimer = new Thread(new Runnable()
                    {
                        public void run()
                        {
                            try {
                                Thread.sleep(10000);
                            } catch (Exception e) {
                            }
                            ringProgressDialog.dismiss();
                        }
                    });
                    dismissTimer.start();
                } else {
                    Toast.makeText(context, "No Resume Available", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_contact_number:
                // ACTION_CALL dials directly and needs the CALL_PHONE permission, which is why the
                // branches below check the SDK level.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setPackage("com.android.server.telecom");
                // On API 23 and above, CALL_PHONE is a runtime permission. If it is missing, this
                // tap only requests it and places no call; a later tap after the grant takes the
                // else branch.
                if (Build.VERSION.SDK_INT >= 23)
                {
                    int permissionCheck = ContextCompat.checkSelfPermission(TeacherProfileActivity.this, Manifest.permission.CALL_PHONE);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED)
                    {
                        ActivityCompat.requestPermissions(TeacherProfileActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 123);
                    }
                    else
                    {

                        callIntent.setData(Uri.parse("tel:" + tvContactNo.getText().toString().trim()));
                        startActivity(callIntent);
                    }
                }
                else if (Build.VERSION.SDK_INT >= 21)
                {
                    callIntent.setData(Uri.parse("tel:" + tvContactNo.getText().toString().trim()));
                    startActivity(callIntent);
                }
                break;
            case R.id.tv_request:
                startActivity(new Intent(TeacherProfileActivity.this, RequestSessionActivity.class)
                        .putExtra("FAB_TEACHER_ID", TEACHER_ID));
                break;
            case R.id.tv_show_all:
                Toast.makeText(getApplicationContext(), "Work in progress", Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_testimonial:
                // list is never null here because it is created with the activity; in practice
                // only the size test decides.
                if (list != null && list.size() > 0) {
                    Intent intent = new Intent(context, TestimonialActivity.class);
                    intent.putStringArrayListExtra("testimonial_list", list);
                    startActivity(intent);
                } else {
                    Toast.makeText(context, "No Testimonial", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_toolbar_left:
                finish();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {

    }

    /**
     * The body carries the action name, the signed-in user id saved under "pre_user_id" as "sid",
     * the teacher id as "tid", and the saved session token.
     */
    private void callMyTeacherProfileApi()
    {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "my_teacher_profile");
        jsonObject.addProperty("sid", CommonUtils.getPreferences(context, "pre_user_id"));
        jsonObject.addProperty("tid", TEACHER_ID);
        jsonObject.addProperty("sessionToken",CommonUtils.getPreferences(context,"sessionToken"));

        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(),
                "https://www.learnhub.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus()
        {
            ServiceResponse servicesResponse;
            public void onSuccess(Object data)
            {
                servicesResponse = (ServiceResponse) data;
                // Only a response code equal to "200", ignoring case, fills the screen; any other
                // code leaves the views unchanged without a message.
                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0
                        && servicesResponse.responseCode.equalsIgnoreCase("200"))
                {
                    // A fresh list per response, so the adapter built below never shares rows with
                    // an earlier response.
                    fairArrayList = new ArrayList<>();

                    Picasso.with(context)
                            .load(servicesResponse.image)
                            .transform(new CircleTransform())
                            .into(civProfile);
                    SOURCE_URL = servicesResponse.resume;
                    tvName.setText(servicesResponse.first_name + " " + servicesResponse.last_name);
                    tvLocation.setText(servicesResponse.location);
                    tvSubject.setText(servicesResponse.subject);
                    tvResumeName.setText(servicesResponse.resume);
                    tvContactNo.setText(servicesResponse.contact);
                    tvEmail.setText(servicesResponse.email);
                    fairArrayList.addAll(servicesResponse.fare);
                    setDataToRecyclar(fairArrayList);

                    if(servicesResponse.teacher_testimonial!=null)
                    {
                        for(int i=0;i<servicesResponse.teacher_testimonial.size();i++)
                        {
                            // Blank or whitespace-only testimonials are skipped. Newlines are
                            // removed rather than replaced with spaces, so "Great\nteacher" is
                            // stored as "Greatteacher".
                            if(servicesResponse.teacher_testimonial.get(i).testimonial.trim().length()>0)
                            {
                                list.add(servicesResponse.teacher_testimonial.get(i).testimonial.replace("\n",""));
                            }
                        }
                    }
                    // The teacher's location is saved under the shared preference key "location",
                    // replacing any value already saved there.
                    CommonUtils.savePreferences(context,"location",servicesResponse.location);
                    if(servicesResponse.teacher_rating!=null && servicesResponse.teacher_rating.matches("\\d+(\\.\\d+)?"))
                    {
                        // teacher_rating arrives as text, for example "4.5" gives 4.5 stars; empty
                        // or non-numeric text leaves the bar as it is.
                        rbTeacher.setRating(Float.parseFloat(servicesResponse.teacher_rating));
                    }
                }
            }

            // A failed request only keeps the response; no view changes and no message is shown.
            public void onFailed(Object data)
            {
                servicesResponse = (ServiceResponse) data;
            }
        });
        serviceAsync.execute("");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Paired with activityPaused in onPause, so each resume of this screen is matched by one
        // pause call.
        KipItAplication.activityResumed();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        KipItAplication.activityPaused();
    }

    @Override
    protected void onDestroy()
    {
        // A download still running when the screen closes keeps neither its receiver nor a dialog
        // whose window is gone; the interrupted timer ends at once instead of holding the screen.
        if (onComplete != null)
        {
            unregisterReceiver(onComplete);
        }
        if (ringProgressDialog != null)
        {
            ringProgressDialog.dismiss();
            dismissTimer.interrupt();
        }
        super.onDestroy();
    }
}

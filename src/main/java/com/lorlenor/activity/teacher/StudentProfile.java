/*
 * Shows one student's profile. It reads the student id and a visibility flag from the launching
 * intent, binds the views, posts a "studentProfile" request, and wires up the back button, the
 * testimonial link and tap-to-call. The success callback fills the texts, rating and circular
 * image, and collects non-empty testimonials into testimonialList, which the testimonial click
 * handler later hands to TestimonialActivity. Resume and pause are reported to static hooks on the
 * application class.
 */
package com.lorlenor.activity.teacher;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.lorlenor.KipItAplication;
import com.lorlenor.R;
import com.lorlenor.utils.CircleTransform;
import com.lorlenor.utils.CommonUtils;
import com.lorlenor.webservices.RequestURL;
import com.lorlenor.webservices.ServiceAsync;
import com.lorlenor.webservices.ServiceResponse;
import com.lorlenor.webservices.ServiceStatus;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class StudentProfile extends AppCompatActivity {

    private Context context;
    private ImageView ivToolbarLeft, civProfile;
    private TextView tvName, tvLocation, tvContact, tvEmail, tvTestimonial;
    private RatingBar rbRate;

    /**
     * Filled from the "STUDENT_ID" extra and sent as the request's "id"; stays null when the extra
     * is absent.
     */
    private String STUDENT_ID;
    /**
     * Only the value "showContactDetails", in any letter case, makes findIds reveal the contact
     * and email rows.
     */
    private String showContactDetails;
    /**
     * Written only by the success callback and read by the testimonial click handler, so a tap
     * before the response arrives finds it empty.
     */
    private ArrayList<String> testimonialList = new ArrayList<>();

    private LinearLayout llContact,llEmail;
    private View v_below_contact,v_below_email;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_student_profile);
        context = this;

        // The extras are read before findIds runs because findIds decides row visibility from
        // showContactDetails.
        if (getIntent() != null) {

            Intent intent = getIntent();
            STUDENT_ID = intent.getStringExtra("STUDENT_ID");
            showContactDetails = intent.getStringExtra("showContactDetails");
        }

        // Views must be bound before the request starts, since its callback writes into these
        // fields.
        findIds();
        callStudentProfileApi();
        setListeners();
    }


    private void setListeners() {

        ivToolbarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvTestimonial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list, for example before the response or when every testimonial was
                // blank, shows a toast instead of opening the list screen.
                if (testimonialList != null && testimonialList.size() > 0) {
                    Intent intent = new Intent(context, TestimonialActivity.class);
                    intent.putStringArrayListExtra("testimonial_list", testimonialList);
                    startActivity(intent);
                } else {
                    Toast.makeText(context, "No Testimonial", Toast.LENGTH_SHORT).show();
                }
            }
        });

        tvContact.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials at once rather than opening the dialer, which is why
                // CALL_PHONE is needed; setPackage limits which app may handle the intent.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setPackage("com.android.server.telecom");

                // From API 23 the permission is granted at runtime, so a tap without it only asks
                // for it, and the call starts on a later tap once it is granted.
                if (Build.VERSION.SDK_INT >= 23) {

                    int permissionCheck = ContextCompat.checkSelfPermission(StudentProfile.this, Manifest.permission.CALL_PHONE);

                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(StudentProfile.this,
                                new String[]{
                                        Manifest.permission.CALL_PHONE},
                                123);

                    } else {
                        // The number is the contact text the response set, trimmed, so " 5551234 "
                        // becomes "tel:5551234".
                        callIntent.setData(Uri.parse("tel:" + tvContact.getText().toString().trim()));
                        startActivity(callIntent);
                    }
                } else {
                    // Below API 23 the permission is granted at install. On 21 and 22 the call is
                    // placed directly, and below 21 the tap does nothing.
                    if (Build.VERSION.SDK_INT >= 21) {
                        callIntent.setData(Uri.parse("tel:" + tvContact.getText().toString().trim()));
                        startActivity(callIntent);
                    }
                }
            }
        });
    }


    private void findIds() {

        TextView tv_mid_title = findViewById(R.id.tv_toolbar_title);
        tvTestimonial = findViewById(R.id.tvTestimonial);
        rbRate = findViewById(R.id.rb_teacher);
        // Disabled so the bar only displays the rating and cannot be changed by touch.
        rbRate.setEnabled(false);
        ivToolbarLeft = findViewById(R.id.iv_toolbar_left);
        ImageView ivToolbarRight = findViewById(R.id.iv_toolbar_right);

        civProfile = findViewById(R.id.civ_student_prof);
        tvName = findViewById(R.id.tv_stud_name);
        tvLocation = findViewById(R.id.tv_stud_location);
        tvContact = findViewById(R.id.tv_contact_number);
        tvEmail = findViewById(R.id.tv_email_id);


        llContact=findViewById(R.id.llContact);
        llEmail=findViewById(R.id.llEmail);
        v_below_contact=findViewById(R.id.v_below_contact);
        v_below_email=findViewById(R.id.v_below_email);

        // INVISIBLE hides the right toolbar icon but keeps its space in the layout.
        ivToolbarRight.setVisibility(View.INVISIBLE);

        tv_mid_title.setText("Student Profile");


        // A null flag or any other value hides both rows and their dividers with GONE, so they
        // take no space.
        if (showContactDetails != null && showContactDetails.length() > 0
                && showContactDetails.equalsIgnoreCase("showContactDetails")) {

            llContact.setVisibility(View.VISIBLE);
            v_below_contact.setVisibility(View.VISIBLE);
            llEmail.setVisibility(View.VISIBLE);
            v_below_email.setVisibility(View.VISIBLE);

        } else {

            llContact.setVisibility(View.GONE);
            v_below_contact.setVisibility(View.GONE);
            v_below_email.setVisibility(View.GONE);
            llEmail.setVisibility(View.GONE);
        }
    }


    /* Fetches the student profile and fills the views */
    private void callStudentProfileApi() {
        // The body names the action, the student to fetch, and the logged-in user id and session
        // token read from preferences.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "studentProfile");
        jsonObject.addProperty("id", STUDENT_ID);
        jsonObject.addProperty("loggedinID", CommonUtils.getPreferences(context, "pre_user_id"));
        jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context, "sessionToken"));


        // The request body is sent as a JSON string by POST, and the ServiceStatus callback
        // receives the parsed ServiceResponse.
        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://www.tutoring-portal.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {
            ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object o) {
                servicesResponse = (ServiceResponse) o;

                // Only response code "200" fills the views. Any other code reaching onSuccess
                // leaves them as they are, with no message.
                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0
                        && servicesResponse.responseCode.equalsIgnoreCase("200")) {

                    Picasso.with(context)
                            .load(servicesResponse.image)
                            .transform(new CircleTransform())
                            .into(civProfile);

                    tvName.setText(servicesResponse.name);
                    tvLocation.setText(servicesResponse.location);
                    tvContact.setText(servicesResponse.contact);
                    tvEmail.setText(servicesResponse.email);

                    // Without a numeric rating (none, empty, or text), the bar keeps its layout
                    // default.
                    if (servicesResponse.rating != null && servicesResponse.rating.matches("\\d+(\\.\\d+)?")) {
                        // For example, "4.5" passes the pattern and is set as 4.5f, while "4.",
                        // ".5" and "-1" fail it.
                        rbRate.setRating(Float.parseFloat(servicesResponse.rating));
                    }

                    // Blank testimonial texts are skipped. The rest are appended to
                    // testimonialList in response order.
                    for(int i=0; i<servicesResponse.testimonial.size(); i++) {
                        if(!servicesResponse.testimonial.get(i).testimonial.equalsIgnoreCase("")) {
                            testimonialList.add(servicesResponse.testimonial.get(i).testimonial);
                        }
                    }

                }
            }

            @Override
            public void onFailed(Object o) {
                // On failure the response's own message is shown as a toast, and the views keep
                // their layout defaults.
                servicesResponse = (ServiceResponse) o;
                CommonUtils.showToast(context, servicesResponse.responseMessage);
            }
        });
        serviceAsync.execute("");
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with activityPaused in onPause, so the application class is told each time this
        // screen gains or loses the foreground.
        KipItAplication.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        KipItAplication.activityPaused();
    }
}

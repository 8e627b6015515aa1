/*
 * Collects a tutoring request and posts it as a "request_session" action. On creation it starts a
 * location lookup and loads grades; setting the grade adapter selects a grade, which loads that
 * grade's subjects. The subject list always ends with an "Other" entry that reveals a free-text
 * field. Date and time live in one Calendar shown as text. requestSessionApi sends the displayed
 * strings, the chosen ids, the typed place and the last coordinates. After a successful request it
 * sets a preference flag and returns to HomeActivity.
 */
package com.lorlenor.fragment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonObject;
import com.lorlenor.R;
import com.lorlenor.activity.HomeActivity;
import com.lorlenor.activity.RequestSessionActivity;
import com.lorlenor.location.LocationResult;
import com.lorlenor.location.LocationTracker;
import com.lorlenor.model.Grade;
import com.lorlenor.model.Subjects;
import com.lorlenor.utils.CommonUtils;
import com.lorlenor.webservices.RequestURL;
import com.lorlenor.webservices.ServiceAsync;
import com.lorlenor.webservices.ServiceRequestConstants;
import com.lorlenor.webservices.ServiceResponse;
import com.lorlenor.webservices.ServiceStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The session request form: grade, subject or a custom subject, date, time, length and place (the
 * current position unless another place is typed). Hosted by RequestSessionActivity, which may
 * name one teacher, and by the student drawer, which asks any teacher.
 */
public class RequestSessionFragment extends Fragment implements View.OnClickListener, LocationResult {

    /**
     * Appended after the server's subjects, so its spinner position always equals subjects.size().
     */
    private static final String OTHER_SUBJECT = "Other";
    private static final String URL = "https://www.app-backend.example/admin/service/web_services.php";

    /**
     * Set in onAttach and used for every adapter, dialog, preference read and request in this
     * fragment.
     */
    private Context context;
    private Spinner spGrade, spSubject, spHours;
    private EditText etCustomSubject, etLocation;
    private TextView tvDate, tvTime, tvSendRequest;
    /**
     * Replaced by each server reply. Spinner positions index straight into these lists, so each
     * list must match its spinner's adapter.
     */
    private List<Grade> grades = new ArrayList<>();
    private List<Subjects> subjects = new ArrayList<>();
    /**
     * Holds both the chosen date and the chosen time. It starts at the current moment and is moved
     * one day ahead in onCreateView.
     */
    private Calendar sessionTime = Calendar.getInstance();
    /**
     * Stay 0.0 until gotLocation delivers a fix, and are sent as 0.0 if none arrives.
     */
    private double latitude, longitude;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_request_session, container, false);
        spGrade = (Spinner) view.findViewById(R.id.sp_grade);
        spSubject = (Spinner) view.findViewById(R.id.sp_subject);
        spHours = (Spinner) view.findViewById(R.id.sp_hours);
        etCustomSubject = (EditText) view.findViewById(R.id.et_custom_subject);
        etLocation = (EditText) view.findViewById(R.id.et_location);
        tvDate = (TextView) view.findViewById(R.id.tv_date);
        tvTime = (TextView) view.findViewById(R.id.tv_time);
        tvSendRequest = (TextView) view.findViewById(R.id.tv_send_request);
        tvDate.setOnClickListener(this);
        tvTime.setOnClickListener(this);
        tvSendRequest.setOnClickListener(this);

        // The default is the same clock time tomorrow. For example, a form opened at 3:15 PM on
        // the 10th proposes 3:15 PM on the 11th.
        sessionTime.add(Calendar.DAY_OF_MONTH, 1);
        showDateAndTime();
        // Four entries in hour order, so the selected position plus one gives 1 to 4 hours.
        spHours.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_text, new String[]{"1 Hour", "2 Hours", "3 Hours", "4 Hours"}));
        spGrade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A Spinner reports its first item when an adapter is set. Loading grades
                // therefore also loads the first grade's subjects, and each later grade change
                // fetches them again.
                subjectListApi(grades.get(position).grade_id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Shows the custom subject field only for "Other". For example, with 3 server
                // subjects "Other" is at position 3.
                etCustomSubject.setVisibility(position == subjects.size() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The position comes back through gotLocation below.
        new LocationTracker(context, this).onUpdateLocation();
        // Without a connection no grades load, and sending then stops at the grade check.
        if (CommonUtils.isOnline(context)) {
            gradeListApi();
        } else {
            CommonUtils.showToast(context, getString(R.string.please_check_your_internet_connection));
        }
        return view;
    }

    @Override
    public void gotLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        // Fills the field only while it is blank, so a later fix never overwrites a place the user
        // typed.
        if (etLocation.getText().toString().trim().length() == 0) {
            // Locale.US keeps a dot as the decimal separator. With five decimals, 51.5 prints as
            // 51.50000.
            etLocation.setText(String.format(Locale.US, "Current location (%.5f, %.5f)", latitude, longitude));
        }
    }

    private void showDateAndTime() {
        // requestSessionApi sends these display strings as DATE and TIME, so changing the patterns
        // changes the request.
        tvDate.setText(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(sessionTime.getTime()));
        tvTime.setText(new SimpleDateFormat("hh:mm a", Locale.US).format(sessionTime.getTime()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_date:
                new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // month is zero-based as Calendar expects, and the time of day stays as it
                        // was.
                        sessionTime.set(year, month, day);
                        showDateAndTime();
                    }
                }, sessionTime.get(Calendar.YEAR), sessionTime.get(Calendar.MONTH), sessionTime.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.tv_time:
                new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        // HOUR_OF_DAY takes the 24-hour value the picker delivers. The false
                        // argument below only makes the picker display 12-hour format.
                        sessionTime.set(Calendar.HOUR_OF_DAY, hour);
                        sessionTime.set(Calendar.MINUTE, minute);
                        showDateAndTime();
                    }
                }, sessionTime.get(Calendar.HOUR_OF_DAY), sessionTime.get(Calendar.MINUTE), false).show();
                break;
            case R.id.tv_send_request:
                // Computed before validation. With no subject adapter the position is -1, which
                // never equals the size, so the result is false.
                boolean customSubject = spSubject.getSelectedItemPosition() == subjects.size();
                // The subject position is -1 until the first subject reply sets an adapter.
                if (grades.isEmpty() || spSubject.getSelectedItemPosition() < 0) {
                    CommonUtils.showToast(context, "Please select grade and subject");
                } else if (customSubject && etCustomSubject.getText().toString().trim().length() == 0) {
                    etCustomSubject.setError("Please enter subject");
                    etCustomSubject.requestFocus();
                } else if (etLocation.getText().toString().trim().length() == 0) {
                    // The place text is required; coordinates alone do not pass this check.
                    etLocation.setError("Please enter location");
                    etLocation.requestFocus();
                } else if (CommonUtils.isOnline(context)) {
                    requestSessionApi(customSubject);
                } else {
                    CommonUtils.showToast(context, getString(R.string.please_check_your_internet_connection));
                }
                break;
        }
    }

    /**
     * Fetches grades for the signed-in student. A null grades field leaves the spinner as it was.
     */
    private void gradeListApi() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "grade_list");
        jsonObject.addProperty(ServiceRequestConstants.SID, CommonUtils.getPreferences(context, "pre_user_id"));
        jsonObject.addProperty(ServiceRequestConstants.SESSION_TOKEN, CommonUtils.getPreferences(context, "sessionToken"));
        new ServiceAsync(context, jsonObject.toString(), URL, RequestURL.POST, true, new ServiceStatus() {
            @Override
            public void onSuccess(Object response) {
                ServiceResponse servicesResponse = (ServiceResponse) response;
                // isAdded skips view updates if the fragment was detached while the request ran.
                if (servicesResponse.grades != null && isAdded()) {
                    grades = servicesResponse.grades;
                    List<String> names = new ArrayList<>();
                    for (Grade grade : grades) {
                        names.add(grade.grade_name);
                    }
                    spGrade.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_text, names));
                }
            }

            @Override
            public void onFailed(Object response) {
                CommonUtils.showToast(context, ((ServiceResponse) response).responseMessage);
            }
        }).execute("");
    }

    /**
     * Fetches subjects for one grade. Here the student id goes under the ID key, not the SID key
     * the other requests use.
     */
    private void subjectListApi(String gradeId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "subject_list");
        jsonObject.addProperty(ServiceRequestConstants.ID, CommonUtils.getPreferences(context, "pre_user_id"));
        jsonObject.addProperty(ServiceRequestConstants.GRADE_ID, gradeId);
        jsonObject.addProperty(ServiceRequestConstants.SESSION_TOKEN, CommonUtils.getPreferences(context, "sessionToken"));
        new ServiceAsync(context, jsonObject.toString(), URL, RequestURL.POST, false, new ServiceStatus() {
            @Override
            public void onSuccess(Object response) {
                ServiceResponse servicesResponse = (ServiceResponse) response;
                if (isAdded()) {
                    // A null subject list becomes an empty one, which leaves only "Other"
                    // selectable.
                    subjects = servicesResponse.subjects != null ? servicesResponse.subjects : new ArrayList<Subjects>();
                    List<String> names = new ArrayList<>();
                    for (Subjects subject : subjects) {
                        names.add(subject.subject);
                    }
                    names.add(OTHER_SUBJECT);
                    spSubject.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_text, names));
                }
            }

            @Override
            public void onFailed(Object response) {
                CommonUtils.showToast(context, ((ServiceResponse) response).responseMessage);
            }
        }).execute("");
    }

    /**
     * Reads the current spinner positions. onClick has already checked that grades exist and that
     * a subject is selected.
     */
    private void requestSessionApi(boolean customSubject) {
        Grade grade = grades.get(spGrade.getSelectedItemPosition());
        // A hosting RequestSessionActivity supplies one teacher id; any other host sends "0".
        String teacherId = getActivity() instanceof RequestSessionActivity ? ((RequestSessionActivity) getActivity()).favTeacher() : "0";
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "request_session");
        jsonObject.addProperty(ServiceRequestConstants.SID, CommonUtils.getPreferences(context, "pre_user_id"));
        jsonObject.addProperty(ServiceRequestConstants.TEACHER_ID, teacherId);
        jsonObject.addProperty(ServiceRequestConstants.GRADE, grade.grade_id);
        jsonObject.addProperty(ServiceRequestConstants.GRADE_LEVEL, grade.grade_name);
        // Exactly one of SUBJECT_ID and CUSTOM_SUBJECT carries a value, and the other is an empty
        // string.
        jsonObject.addProperty(ServiceRequestConstants.SUBJECT_ID, customSubject ? "" : subjects.get(spSubject.getSelectedItemPosition()).id);
        jsonObject.addProperty(ServiceRequestConstants.CUSTOM_SUBJECT, customSubject ? etCustomSubject.getText().toString().trim() : "");
        jsonObject.addProperty(ServiceRequestConstants.DATE, tvDate.getText().toString());
        jsonObject.addProperty(ServiceRequestConstants.TIME, tvTime.getText().toString());
        jsonObject.addProperty(ServiceRequestConstants.LOCATION, etLocation.getText().toString().trim());
        // Sent as "0.0" when no location fix has arrived.
        jsonObject.addProperty(ServiceRequestConstants.LATITUDE, String.valueOf(latitude));
        jsonObject.addProperty(ServiceRequestConstants.LONGITUDE, String.valueOf(longitude));
        jsonObject.addProperty(ServiceRequestConstants.NO_OF_SESSION, String.valueOf(spHours.getSelectedItemPosition() + 1));
        jsonObject.addProperty(ServiceRequestConstants.SESSION_TOKEN, CommonUtils.getPreferences(context, "sessionToken"));
        new ServiceAsync(context, jsonObject.toString(), URL, RequestURL.POST, true, new ServiceStatus() {
            @Override
            public void onSuccess(Object response) {
                CommonUtils.showToast(context, ((ServiceResponse) response).responseMessage);
                // The home map shows the searching ripple until a teacher accepts.
                CommonUtils.savePreferences(context, "ripple_effect", "1");
                // CLEAR_TOP returns to an existing HomeActivity in the task, and the RIPPLE_EFFECT
                // extra goes with the intent.
                startActivity(new Intent(context, HomeActivity.class).putExtra("RIPPLE_EFFECT", "RIPPLE_EFFECT")
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }

            @Override
            public void onFailed(Object response) {
                CommonUtils.showToast(context, ((ServiceResponse) response).responseMessage);
            }
        }).execute("");
    }
}

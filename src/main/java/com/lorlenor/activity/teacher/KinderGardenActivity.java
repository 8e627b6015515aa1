/*
 * Edits one grade's subjects and fare for the signed-in teacher. onCreate reads the grade id,
 * name, fare and previously chosen subject ids from the launching intent. It then fetches the
 * grade's subject list from the web service and ticks the subjects whose ids were passed in. The
 * teacher can unlock the price field and toggle subjects in the grid. Save posts the ticked ids
 * and the fare, and only a 200 reply returns the ticked ids, with the caller's position key, as
 * the activity result; Back or the toolbar arrow finish without setting a result.
 */
package com.lorlenor.activity.teacher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorlenor.R;
import com.lorlenor.adapter.teacher.SubjectFeeAdapter;
import com.lorlenor.model.Subjects;
import com.lorlenor.utils.CommonUtils;
import com.lorlenor.webservices.RequestURL;
import com.lorlenor.webservices.ServiceAsync;
import com.lorlenor.webservices.ServiceResponse;
import com.lorlenor.webservices.ServiceStatus;

import java.util.ArrayList;
import java.util.List;

public class KinderGardenActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = KinderGardenActivity.class.getSimpleName();

    private Context context;
    private RecyclerView rvSubjectFee;
    /**
     * Subjects for this grade from the server; stays null until the first successful subject_list
     * reply, and its isToCheck flags are what Save sends.
     */
    public List<Subjects> feelist;
    private SubjectFeeAdapter adapter;
    private TextView tvTitle;
    /**
     * Subject ids chosen before this screen opened, held as strings; may be null if the intent
     * carried none.
     */
    public ArrayList<String> SUBJECTS = new ArrayList<>();
    private String GRADE_ID;
    /**
     * Key from the caller, handed back untouched in the result so the caller can match the result
     * to the row it came from.
     */
    public String positonOfClick;
    private EditText etPrice;
    private ImageView ivEditFee,ivToolbarLeft;
    private Button btnSave;
    private View v;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kinder_garden);

        findIds();
        setListeners();
        context = this;

        Intent intent = getIntent();
        GRADE_ID = intent.getStringExtra("GRADE_ID");
        String GRADE_NAME = intent.getStringExtra("GRADE_NAME");
        // Dollar signs are stripped so the field holds only the number, e.g. "$25" is shown as
        // "25".
        String FARE = intent.getStringExtra("FARE").replace("$","");
        SUBJECTS = (ArrayList<String>) intent.getSerializableExtra("SUBJECTS");
        positonOfClick = intent.getStringExtra("subject_checked_position");

        for (int i = 0; SUBJECTS != null && i < SUBJECTS.size(); i++) {

        }

        tvTitle.setText(GRADE_NAME);
        // The request runs asynchronously, so the price is filled in here while the subject list
        // is still loading.
        callSubjectApi(GRADE_ID);
        etPrice.setText(FARE);
    }

    private void setItemsToRecycler(List<Subjects> feelist) {
        // Two columns, scrolling vertically.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        rvSubjectFee.setLayoutManager(mLayoutManager);
        adapter = new SubjectFeeAdapter(context, feelist, SUBJECTS);
        rvSubjectFee.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void setListeners() {
        ivEditFee.setOnClickListener(this);
        ivToolbarLeft.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    private void findIds() {
        etPrice = (EditText) findViewById(R.id.etPrice);
        ivEditFee = (ImageView) findViewById(R.id.iv_edit_fee);
        ivToolbarLeft = (ImageView) findViewById(R.id.iv_toolbar_left);
        rvSubjectFee = (RecyclerView) findViewById(R.id.rvSubjects);
        tvTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        ImageView ivToolbarRight;
        ivToolbarRight = (ImageView) findViewById(R.id.iv_toolbar_right);
        ivToolbarRight.setVisibility(View.INVISIBLE);
        btnSave = (Button) findViewById(R.id.btnSave);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_edit_fee:
                // The cursor goes to the end of the current text, e.g. after the 5 of "25", so
                // typing appends rather than overwrites.
                etPrice.setSelection(etPrice.getText().length());
                etPrice.setEnabled(true);
                etPrice.requestFocus();
                CommonUtils.showKeyboard(this,etPrice);
                break;
            case R.id.btnSave:
                // Nothing is sent until the subject list has loaded, so no grade is saved with
                // its subjects cleared.
                if (feelist != null) {
                    upadetTeacherSubjectApi();
                }
                break;
            case R.id.iv_toolbar_left:
                finish();
                break;
        }

    }


    /**
     * Posts a subject_list request carrying the user id and session token stored in preferences. A
     * reply counts only if its code is "200" and it has a subjects list; any other successful
     * reply leaves the screen unchanged, and a failure shows the server's message as a toast.
     */
    private void callSubjectApi(String GRADE_ID) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "subject_list");
        jsonObject.addProperty("id", CommonUtils.getPreferences(context, "pre_user_id"));
        jsonObject.addProperty("grade_id", GRADE_ID);
        jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context, "sessionToken"));

        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(),
                "https://api.service.example/admin/service/web_services.php",
                RequestURL.POST, true, new ServiceStatus() {
            ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object responseMessage) {

                servicesResponse = (ServiceResponse) responseMessage;

                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0 &&
                        servicesResponse.responseCode.equalsIgnoreCase("200") && servicesResponse.subjects != null) {

                    // A fresh list is built on each reply, so earlier ticks are replaced rather
                    // than merged.
                    feelist = new ArrayList<>(servicesResponse.subjects.size());
                    feelist.addAll(servicesResponse.subjects);
                    setItemsToRecycler(feelist);
                    if (SUBJECTS != null){
                        for (int i = 0; i < feelist.size(); i++) {
                            if (isContainId(feelist.get(i).id)) {
                                feelist.get(i).isToCheck = true;
                            }
                        }
                    }
                    // The ticks are set after the adapter was created, so it is told to redraw.
                    adapter.notifyDataSetChanged();
                }
            }

            // Compares as integers, so "07" in SUBJECTS matches id "7"; text that is not a whole
            // number makes parseInt throw NumberFormatException.
            private boolean isContainId(String id) {
                int id1 = Integer.parseInt(id);
                boolean isContain = false;
                for (int i = 0; SUBJECTS != null && i < SUBJECTS.size(); i++) {
                    int r_id = Integer.parseInt(SUBJECTS.get(i));
                    if (r_id == id1) {
                        isContain = true;
                        return isContain;
                    }
                }
                return isContain;
            }

            @Override
            public void onFailed(Object error) {
                servicesResponse = (ServiceResponse) error;
                CommonUtils.showToast(context, servicesResponse.responseMessage);
            }
        });

        serviceAsync.execute("");
    }

    /**
     * Posts update_teacher_subject with the teacher id, session token, grade, comma-joined ticked
     * ids and the trimmed fare text. Only a "200" reply closes the screen with a result; a failure
     * shows the server's message and keeps the edits on screen.
     */
    private void upadetTeacherSubjectApi() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "update_teacher_subject");
        jsonObject.addProperty("tid", CommonUtils.getPreferences(context, "pre_user_id"));
        jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context, "sessionToken"));
        String subjects = getDataByChecked(feelist);
        jsonObject.addProperty("subjects_id", subjects);
        jsonObject.addProperty("grade_id", GRADE_ID);
        jsonObject.addProperty("fare", etPrice.getText().toString().trim());

        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(),
                "https://api.service.example/admin/service/web_services.php",
                RequestURL.POST, true, new ServiceStatus() {
            ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object responseMessage) {

                servicesResponse = (ServiceResponse) responseMessage;

                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0 &&
                        servicesResponse.responseCode.equalsIgnoreCase("200")) {
                    perFormBack();
                }
            }

            @Override
            public void onFailed(Object error) {
                servicesResponse = (ServiceResponse) error;
                CommonUtils.showToast(context, servicesResponse.responseMessage);

            }
        });

        serviceAsync.execute("");
    }

    /**
     * Joins the ids of ticked subjects with commas in list order, with no trailing comma. For ids
     * 3, 5 and 7 with 3 and 7 ticked, i=0 sets data to "3", i=1 is skipped, and i=2 appends to
     * give "3,7". No ticks, or an empty list, gives "".
     */
    private String getDataByChecked(List<Subjects> feelist) {
        String data = "";
        if (feelist.size() == 1) {
            if (feelist.get(0).isToCheck){
                data = feelist.get(0).id;
            }
        } else {
            for (int i = 0; i < feelist.size(); i++) {
                if (feelist.get(i).isToCheck) {
                    if (i== (feelist.size()-1) && data.trim().length() != 0){
                        data = data + "," + feelist.get(i).id;
                    }else if(data.trim().length()!= 0){
                        data = data + "," + feelist.get(i).id;

                    }else {
                        data = feelist.get(i).id;

                    }
                }
            }
        }
        return data;
    }

    @Override
    public void onBackPressed() {
        // Finishing without setResult leaves the caller with RESULT_CANCELED, so unsaved changes
        // are dropped.
        finish();
    }

    /**
     * Called only after a successful save. It rebuilds the ticked ids from feelist so the caller
     * gets the same selection that was sent.
     */
    public void perFormBack(){
        Intent intent = new Intent();
        ArrayList<String> localSubject = new ArrayList<>();
        for (int i = 0; i < feelist.size(); i++) {
            if (feelist.get(i).isToCheck){
                localSubject.add(feelist.get(i).id);
            }
        }
        intent.putExtra("subject_checked_position", positonOfClick);
        intent.putExtra("subject_checked", localSubject);
        setResult(RESULT_OK, intent);
        finish();
    }
}

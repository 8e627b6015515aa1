/*
 * Shows the fee list and travel radius for the user id in preferences, and lets the radius be
 * edited and saved. Each onResume posts "fare_list". A "200" reply fills the list through
 * FareAdapter and writes the radius into a text field that starts disabled. Tapping the edit icon
 * enables the field and raises the keyboard. The save button sends "update_travel_radius" only
 * while the field is enabled and non-empty, and a successful save disables the field again. The
 * help icon opens a dimmed dialog that its OK button closes.
 */
package com.lorlenor.fragment.teacher;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.lorlenor.R;
import com.lorlenor.adapter.teacher.FareAdapter;
import com.lorlenor.model.Fair;
import com.lorlenor.utils.CommonUtils;
import com.lorlenor.webservices.RequestURL;
import com.lorlenor.webservices.ServiceAsync;
import com.lorlenor.webservices.ServiceResponse;
import com.lorlenor.webservices.ServiceStatus;

import java.util.ArrayList;
import java.util.List;

public class FragmentFare extends Fragment implements View.OnClickListener {

    private RecyclerView rvFare;
    private List<Fair> feelist;
    private Button btnSave;
    /**
     * Root of the inflated layout. findIds uses it only for the list; the other views are looked
     * up through the activity.
     */
    private View v;
    private Context context;
    private ImageView ivEdit, ivHelp;
    /**
     * Its enabled state acts as edit mode. onClick saves only while the field is enabled, and both
     * findIds and a successful save disable it.
     */
    private TextView etTravelRadius;
    private LinearLayout llTravelRadius;

    public FragmentFare() {

    }

    public static final int REQUEST_CHECK = 1415;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_fare, container, false);
        return v;
    }

    private void setItemsToRecycler(List<Fair> feelist) {
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvFare.setLayoutManager(mLayoutManager);
        // Besides the context and list, the adapter is given this fragment itself.
        FareAdapter adapter = new FareAdapter(context, feelist, FragmentFare.this);
        rvFare.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findIds();
        setListeners();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, so the list and radius are fetched again each time the screen
        // returns to the foreground.
        callFeeApi();

    }

    private void setListeners() {
        btnSave.setOnClickListener(this);
        ivEdit.setOnClickListener(this);
        ivHelp.setOnClickListener(this);
    }

    private void findIds() {
        rvFare = v.findViewById(R.id.rvFare);
        // These views come from the activity rather than from v, so they must already be in the
        // activity's layout when onActivityCreated runs.
        btnSave = getActivity().findViewById(R.id.btnSave);
        TextView tvTitle = getActivity().findViewById(R.id.tv_toolbar_title);
        etTravelRadius = getActivity().findViewById(R.id.etTravelRadius);
        ImageView ivToolbarRight = getActivity().findViewById(R.id.iv_toolbar_right);

        ivEdit = getActivity().findViewById(R.id.ivEdit);
        ivHelp = getActivity().findViewById(R.id.ivHelp);
        llTravelRadius = getActivity().findViewById(R.id.ll_travel_radius);

        ivToolbarRight.setVisibility(View.INVISIBLE);

        tvTitle.setText("Fee & Travel Radius");
        // The field starts read-only, and only the edit icon turns editing on.
        etTravelRadius.setEnabled(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSave:
                // Example: before edit is tapped the field is disabled and nothing is sent. After
                // editing the field to "15", the request carries "15". An empty field sends
                // nothing.
                if (etTravelRadius.isEnabled() && etTravelRadius.length() > 0)
                    callUpdateTravelRadiusApi();

                break;
            case R.id.ivEdit:
                etTravelRadius.setEnabled(true);

                etTravelRadius.requestFocus();
                // requestFocus runs first so that the keyboard attaches to the radius field.
                // SHOW_IMPLICIT asks for the keyboard without forcing it.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etTravelRadius, InputMethodManager.SHOW_IMPLICIT);
                break;

            case R.id.ivHelp:
                dialogRadiousHelp();

                break;
            default:
                break;
        }
    }
    public void dialogRadiousHelp() {
        LayoutInflater inflater = LayoutInflater.from(context);
        final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        // The 0.75 dim only takes effect together with FLAG_DIM_BEHIND, and the changed attributes
        // are written back to the window afterwards.
        lp.dimAmount = 0.75f;
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setAttributes(lp);
        // This later call overrides the true set above, so touching outside does not close the
        // dialog. Because setCancelable(true) is still in effect, the back key can dismiss it.
        mDialog.setCanceledOnTouchOutside(false);


        View dialoglayout = inflater.inflate(R.layout.dialog_fee_save, null);
        mDialog.setContentView(dialoglayout);
        mDialog.show();

        final TextView tvYes = (TextView) dialoglayout.findViewById(R.id.tv_ok);

        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
    }
    // call fee listing api for teacher
    private void callFeeApi() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "fare_list");
        jsonObject.addProperty("tid", CommonUtils.getPreferences(context, "pre_user_id"));
        jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context, "sessionToken"));

        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://www.sample-host.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {
            ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object result) {
                servicesResponse = (ServiceResponse) result;
                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0 && servicesResponse.responseCode.equalsIgnoreCase("200")) {
                    // Replaces the previous list with a copy of the response entries on every
                    // successful load.
                    feelist = new ArrayList<>(servicesResponse.fare_list.size());
                    feelist.addAll(servicesResponse.fare_list);
                    setItemsToRecycler(feelist);
                    // Overwrites any unsaved edit with the server's radius, but does not change
                    // whether the field is enabled.
                    etTravelRadius.setText(servicesResponse.travelRadius);
                }
                // This line sits outside the "200" check. The radius section therefore becomes
                // visible after any success callback, for example one with code "401", even when
                // the field was not filled.
                llTravelRadius.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailed(Object result) {
                servicesResponse = (ServiceResponse) result;
                CommonUtils.showToast(context, servicesResponse.responseMessage);
            }
        });
        serviceAsync.execute("");
    }

    // call update radius api for teacher
    private void callUpdateTravelRadiusApi() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "update_travel_radius");
        jsonObject.addProperty("tid", CommonUtils.getPreferences(context, "pre_user_id"));
        // Sends the field's current text as a string, so "15" goes out as "15" rather than as a
        // number.
        jsonObject.addProperty("travel_radius", etTravelRadius.getText().toString());

        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://www.sample-host.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {
            ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object result) {
                servicesResponse = (ServiceResponse) result;
                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0 && servicesResponse.responseCode.equalsIgnoreCase("200")) {
                    Toast.makeText(context, servicesResponse.responseMessage, Toast.LENGTH_SHORT).show();
                    // Once the field is read-only again, another save needs another tap on the
                    // edit icon.
                    etTravelRadius.setEnabled(false);
                }
            }

            @Override
            public void onFailed(Object result) {
                servicesResponse = (ServiceResponse) result;
                CommonUtils.showToast(context, servicesResponse.responseMessage);
            }
        });
        serviceAsync.execute("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}

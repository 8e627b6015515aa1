/*
 * Shows the signed-in user's confirmed sessions in a list, fetched from the server with action
 * confirm_session. The list loads on every onResume. It loads again whenever a local broadcast
 * with action TEACHER_PRESENT arrives while the view exists. Each 200 response replaces the list
 * and builds a new adapter, and rows are removed through ondelete, which the adapter receives as
 * this fragment acting as its OnDeleteListner.
 */
package com.lorlenor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.lorlenor.R;
import com.lorlenor.adapter.ConfirmSessionAdapter;
import com.lorlenor.model.OnDeleteListner;
import com.lorlenor.model.teacher.PendingRequestModel;
import com.lorlenor.utils.CommonUtils;
import com.lorlenor.webservices.RequestURL;
import com.lorlenor.webservices.ServiceAsync;
import com.lorlenor.webservices.ServiceResponse;
import com.lorlenor.webservices.ServiceStatus;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Passes itself to the adapter as the delete callback, so row removal comes back to ondelete.
 */
public class ConfirmedSessionsFragment extends Fragment implements OnDeleteListner {
    private Context context;
    private TextView tvToolbarTitle;
    private ImageView ivToolbarRight;
    private OnDeleteListner deleteListner;
    private RecyclerView rvConfSession;
    private ConfirmSessionAdapter confirmSessionAdapter;
    /**
     * Holds the rows from the latest 200 response and is null until the first one arrives;
     * ondelete removes from it and then notifies the adapter.
     */
    private ArrayList<PendingRequestModel>sessionModelArrayList;



    /**
     * Refetches with flag false when online; it uses the broadcast's own context for the
     * connectivity check and the toast.
     */
    private BroadcastReceiver teacherPresent = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (CommonUtils.isOnline(context)) {

                studentConfirmReqApi(false);
            } else
                Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();


        }
    };



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(teacherPresent, new IntentFilter("TEACHER_PRESENT"));

        try {
            // A failed registration is caught and printed, so the view still inflates.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Set before any fetch, so setItemsToRecycler always hands the adapter a non-null
        // listener.
        deleteListner = this;
        return inflater.inflate(R.layout.fragment_confirmed_sessions, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        findIds();

    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(teacherPresent);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * The toolbar views belong to the activity, so they are looked up through getActivity().
     */
    private void findIds() {

        rvConfSession = (RecyclerView) getActivity().findViewById(R.id.rvConfirmSession);
        tvToolbarTitle = (TextView) getActivity().findViewById(R.id.tv_toolbar_title);
        ivToolbarRight = (ImageView) getActivity().findViewById(R.id.iv_toolbar_right);

        ivToolbarRight.setVisibility(View.INVISIBLE);
        tvToolbarTitle.setText("Confirmed Sessions");


    }
    /**
     * Creates a new layout manager and adapter on every call, replacing the previous ones.
     */
    private void setItemsToRecycler(ArrayList<PendingRequestModel> sessionModelArrayList) {

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvConfSession.setLayoutManager(mLayoutManager);

        confirmSessionAdapter = new ConfirmSessionAdapter(context,sessionModelArrayList,deleteListner);
        rvConfSession.setAdapter(confirmSessionAdapter);
    }


    /**
     * flag is forwarded to ServiceAsync: onResume passes true and the broadcast receiver passes
     * false. A non-200 code or a failure leaves the current list untouched.
     */
    private void studentConfirmReqApi(Boolean flag) {

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action","confirm_session");
        jsonObject.addProperty("sid",CommonUtils.getPreferences(context,"pre_user_id"));
        jsonObject.addProperty("sessionToken",CommonUtils.getPreferences(context,"sessionToken"));
        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://www.sessions-host.example/admin/service/web_services.php", RequestURL.POST,flag, new ServiceStatus() {
            ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object o) {
                servicesResponse = (ServiceResponse) o;
                if (servicesResponse.responseCode != null)
                    if (servicesResponse.responseCode.length() > 0)
                        if (servicesResponse.responseCode.equalsIgnoreCase("200")) {


                            // Copies the response rows into a new list sized to match, replacing
                            // the old list reference.
                            sessionModelArrayList = new ArrayList<>(servicesResponse.list.size());
                            sessionModelArrayList.addAll(servicesResponse.list);

                            setItemsToRecycler(sessionModelArrayList);



                        }
            }

            @Override
            public void onFailed(Object o) {
            }
        });
        serviceAsync.execute("");

    }

    /**
     * position must be valid in the current list; after removing it, the whole list is redrawn.
     */
    @Override
    public void ondelete(int position) {
        sessionModelArrayList.remove(position);
        confirmSessionAdapter.notifyDataSetChanged();


    }

    /**
     * Fetches on every resume, including the first display after onActivityCreated has bound the
     * views.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (CommonUtils.isOnline(context)) {

            studentConfirmReqApi(true);
        } else
            CommonUtils.showToast(context, getString(R.string.please_check_your_internet_connection));

    }
}

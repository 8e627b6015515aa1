/*
 * Lists confirmed sessions for the user id in preferences and keeps that list fresh. Every
 * onResume reloads it with a "teacher_confirm_session" request. While the view exists, a local
 * "STUDENT_PRESENT" broadcast triggers the same reload, passing false instead of true to
 * ServiceAsync. A "200" reply replaces the list and rebuilds the adapter. The adapter receives
 * this fragment as its delete listener, so ondelete can drop a row and refresh the list. The
 * failure callback does nothing, so a failed load leaves the current list on screen.
 */
package com.lorlenor.fragment.teacher;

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
import com.lorlenor.adapter.teacher.ConfirmedSessionAdapter;
import com.lorlenor.model.OnDeleteListner;
import com.lorlenor.model.teacher.PendingRequestModel;
import com.lorlenor.utils.CommonUtils;
import com.lorlenor.webservices.RequestURL;
import com.lorlenor.webservices.ServiceAsync;
import com.lorlenor.webservices.ServiceResponse;
import com.lorlenor.webservices.ServiceStatus;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ConfirmedSessionFragment extends Fragment implements OnDeleteListner {
    private RecyclerView rvConfSession;
    private Context context;
    private ArrayList<PendingRequestModel> sessionModelArrayList;
    private ConfirmedSessionAdapter confirmSessionAdapter;
    private TextView tvTitle;

    /**
     * Holds this fragment itself, set in onCreateView, and is handed to each new adapter as the
     * callback for row deletion.
     */
    OnDeleteListner onDeleteListner;

    public ConfirmedSessionFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // onAttach runs before onCreateView, so context is already set here. This registration
        // repeats each time the view is created, and onDestroyView undoes it.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(
                studentPresent, new IntentFilter("STUDENT_PRESENT")
        );

        // Any exception from EventBus registration is printed and swallowed, so the layout is
        // still inflated and returned.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        onDeleteListner = this;
        return inflater.inflate(R.layout.fragment_confirmed_session, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findIds();
    }

    @Override
    public void onDestroyView() {
        // Undoes the receiver registration made in onCreateView, so a broadcast sent while no view
        // exists does not trigger a reload.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(studentPresent);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    // initialize the ids of views
    private void findIds() {
        // Views are searched across the whole activity, which lets this fragment reach the shared
        // toolbar title and right icon as well as its own list.
        rvConfSession = getActivity().findViewById(R.id.rvConfirmSession);
        tvTitle = getActivity().findViewById(R.id.tv_toolbar_title);

        ImageView ivToolbarRight = getActivity().findViewById(R.id.iv_toolbar_right);
        ivToolbarRight.setVisibility(View.INVISIBLE);


        tvTitle.setText("Confirmed Sessions");
    }

    private void setItemsToRecycler(ArrayList<PendingRequestModel> sessionModelArrayList) {
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvConfSession.setLayoutManager(mLayoutManager);
        confirmSessionAdapter = new ConfirmedSessionAdapter(context, sessionModelArrayList,onDeleteListner);
        rvConfSession.setAdapter(confirmSessionAdapter);
    }

    /**
     * The online check and the toast use the receiver's own context parameter, not the fragment's
     * field.
     */
    public BroadcastReceiver studentPresent = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (CommonUtils.isOnline(context)) {
                callTeacherConfirmSession(false);
            } else
                Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }
    };


    /**
     * flag is passed unchanged to ServiceAsync. onResume passes true and the broadcast receiver
     * passes false, which is the only difference between the two reloads.
     */
    private void callTeacherConfirmSession(final Boolean flag) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "teacher_confirm_session");
        jsonObject.addProperty("tid", CommonUtils.getPreferences(context, "pre_user_id"));
        jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context, "sessionToken"));

        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://www.sample-host.example/admin/service/web_services.php", RequestURL.POST, flag, new ServiceStatus() {
            ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object result) {
                servicesResponse = (ServiceResponse) result;
                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0 && servicesResponse.responseCode.equalsIgnoreCase("200")) {
                    // Each successful load swaps in a new list and a new adapter, so rows removed
                    // earlier through ondelete are replaced by the server's current data.
                    sessionModelArrayList = new ArrayList<>(servicesResponse.list.size());
                    sessionModelArrayList.addAll(servicesResponse.list);
                    setItemsToRecycler(sessionModelArrayList);
                }
            }

            @Override
            public void onFailed(Object result) {
            }
        });
        serviceAsync.execute("");
    }

    @Override
    public void ondelete(int curposition) {
        // curposition must be a valid index into the list from the last successful load. The
        // adapter was built from this same list object, and notifyDataSetChanged redraws every row
        // rather than animating a single removal.
        sessionModelArrayList.remove(curposition);
confirmSessionAdapter.notifyDataSetChanged();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after creation, so returning to this
        // screen always fetches the list again.
        if (CommonUtils.isOnline(context)) {
            callTeacherConfirmSession(true);
        } else
            CommonUtils.showToast(context, getString(R.string.please_check_your_internet_connection));

    }

}

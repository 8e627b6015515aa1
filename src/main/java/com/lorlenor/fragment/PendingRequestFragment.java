/*
 * Lists the student's pending requests from the web service, and fetches them again when a
 * TeacherAcceptEvent arrives. The fragment registers itself on the default EventBus in
 * onCreateView. In onActivityCreated it finds the RecyclerView through the host activity and, if
 * the device is online, posts a "pending_request" request. A 200 response with a non-empty list
 * builds a new adapter that gets this fragment as its delete listener. ondelete then removes the
 * reported position from the same list the adapter shows.
 */
package com.lorlenor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.lorlenor.R;
import com.lorlenor.adapter.PendingRequestAdapter;
import com.lorlenor.events.TeacherAcceptEvent;
import com.lorlenor.model.OnDeleteListner;
import com.lorlenor.model.teacher.PendingRequestModel;
import com.lorlenor.utils.CommonUtils;
import com.lorlenor.webservices.RequestURL;
import com.lorlenor.webservices.ServiceAsync;
import com.lorlenor.webservices.ServiceResponse;
import com.lorlenor.webservices.ServiceStatus;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PendingRequestFragment extends Fragment implements OnDeleteListner {

    private RecyclerView rvPendingReq;
    private Context context;
    private ArrayList<PendingRequestModel> requestModelArrayList;
    private PendingRequestAdapter requestAdapter;
    /**
     * The attached context cast to AppCompatActivity, so the host must be one. It is passed to the
     * adapter.
     */
    private AppCompatActivity mActivity;
    /**
     * Refers to this fragment. It is set in onCreateView, before any adapter is built, because
     * every adapter receives it.
     */
    OnDeleteListner onDeleteListner;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.mActivity = (AppCompatActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pending_request, container, false);
        onDeleteListner= this;
        // EventBus throws if this instance is already registered, for example when the view is
        // created again. The catch lets that case pass, printing only a stack trace.
        try {
            EventBus.getDefault().register(this);
        }
        catch (Exception e){
            e.printStackTrace();
        }



        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findIds();
        // findIds has to run first, because a response can call setItemsToRecycler, which uses
        // rvPendingReq.
        if (CommonUtils.isOnline(context)) {
            studentPendingReqApi();
        } else {
            CommonUtils.showToast(this.context, "Please check your internet connection");
        }
    }

    private void findIds() {
        rvPendingReq = (RecyclerView) getActivity().findViewById(R.id.rvPendingReq);
    }

    private void setItemsToRecycler(ArrayList<PendingRequestModel> requestModelArrayList) {
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvPendingReq.setLayoutManager(mLayoutManager);

        requestAdapter = new PendingRequestAdapter(mActivity, requestModelArrayList, onDeleteListner);
        rvPendingReq.setAdapter(requestAdapter);

    }

    private void studentPendingReqApi() {

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "pending_request");
        jsonObject.addProperty("sid", CommonUtils.getPreferences(context,"pre_user_id"));
        jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context,"sessionToken"));
        ServiceAsync serviceAsync = new ServiceAsync(this.context, jsonObject.toString(), "https://api.learning-portal.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {
            ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object response) {
                servicesResponse = (ServiceResponse) response;
                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0) {
                    if (servicesResponse.responseCode.equalsIgnoreCase("200")) {
                        // A null or empty list skips the adapter update, so whatever was shown
                        // before stays on screen.
                        if (servicesResponse.list != null && servicesResponse.list.size()>0) {
                            // A fresh list is built on each successful fetch, and the new adapter
                            // below is given this list.
                            requestModelArrayList = new ArrayList<>(servicesResponse.list.size());
                            requestModelArrayList.addAll(servicesResponse.list);

                            setItemsToRecycler(requestModelArrayList);
                        }
                    }
                }
            }

            @Override
            public void onFailed(Object object) {
                servicesResponse = (ServiceResponse) object;
                CommonUtils.showToast(context, servicesResponse.responseMessage);
            }
        });
        serviceAsync.execute("");
    }

    /**
     * A teacher accepted one of the student's requests: the list is fetched again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeacherAcceptEvent event) {
        // Fetches again only while the fragment is attached, since the request needs context and
        // the stored preferences.
        if (isAdded()) {
            studentPendingReqApi();
        }
    }

    @Override
    public void ondelete(int position) {
        // The position comes from the adapter. Removing it changes the list the adapter holds, and
        // notifyDataSetChanged redraws every row.
        requestModelArrayList.remove(position);
        requestAdapter.notifyDataSetChanged();
    }
}

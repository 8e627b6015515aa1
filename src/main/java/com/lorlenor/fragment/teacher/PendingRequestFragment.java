/*
 * Lists the teacher's pending requests in a vertical RecyclerView. On each onResume, if the device
 * is online, it posts a "teacher_pending_request" request with the stored user id and session
 * token. A "200" reply with a non-null list replaces the backing list and builds a fresh adapter.
 * The fragment passes itself to the adapter as its OnDeleteListner, so a row deletion calls
 * ondelete, which drops the row locally and reloads the list from the server. It also registers
 * with the default EventBus when its view is created.
 */
package com.lorlenor.fragment.teacher;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorlenor.R;
import com.lorlenor.adapter.teacher.PendingRequestAdapter;
import com.lorlenor.model.OnDeleteListner;
import com.lorlenor.model.teacher.PendingRequestModel;
import com.lorlenor.utils.CommonUtils;
import com.lorlenor.webservices.RequestURL;
import com.lorlenor.webservices.ServiceAsync;
import com.lorlenor.webservices.ServiceResponse;
import com.lorlenor.webservices.ServiceStatus;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class PendingRequestFragment extends Fragment implements OnDeleteListner {

    RecyclerView rvPendingReq;

    ImageView ivToolbarRight;

    TextView tvToolbarTitle;

    Context context;

    /**
     * Backing list handed to the adapter; each successful fetch replaces it with a new list, so
     * ondelete removes from the list the current adapter was built with.
     */
    ArrayList<PendingRequestModel> pendingRequestModelArrayList = new ArrayList<>();

    PendingRequestAdapter pendingRequestAdapter;

    /**
     * This fragment itself, passed to every new adapter as the deletion callback.
     */
    OnDeleteListner onDeleteListner;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A failed registration is caught and printed so the layout is still inflated.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        onDeleteListner = this;
        return inflater.inflate(R.layout.fragment_pending_request, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findIds();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    /**
     * Sets the shared toolbar's title and hides its right icon; INVISIBLE keeps the icon's space
     * in the layout, unlike GONE.
     */
    private void findIds() {
        rvPendingReq = (RecyclerView) getActivity().findViewById(R.id.rvPendingReq);

        ivToolbarRight = (ImageView) getActivity().findViewById(R.id.iv_toolbar_right);
        tvToolbarTitle = (TextView) getActivity().findViewById(R.id.tv_toolbar_title);
        tvToolbarTitle.setText(R.string.pending_request);
        ivToolbarRight.setVisibility(View.INVISIBLE);
    }

    /*
    *@Set Data to Adapter
    */
    private void setItemsToRecycler(ArrayList<PendingRequestModel> pendingRequestModelArrayList) {
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvPendingReq.setLayoutManager(mLayoutManager);
        pendingRequestAdapter = new PendingRequestAdapter(context, pendingRequestModelArrayList, onDeleteListner);
        rvPendingReq.setAdapter(pendingRequestAdapter);
    }

    /*
   * @callTeacherPendingRequest
    */
    private void callTeacherPendingRequest() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "teacher_pending_request");
        jsonObject.addProperty("tid", CommonUtils.getPreferences(context, "pre_user_id"));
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
                        if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0 && servicesResponse.responseCode.equalsIgnoreCase("200")) {
                            // A reply without a list keeps the rows already shown.
                            if (servicesResponse.list != null) {
                                pendingRequestModelArrayList = new ArrayList<>(servicesResponse.list.size());
                                pendingRequestModelArrayList.addAll(servicesResponse.list);
                                setItemsToRecycler(pendingRequestModelArrayList);
                            }
                        }
                    }

                    @Override
                    public void onFailed(Object object) {

                    }
                });
        serviceAsync.execute("");
    }

    /*
    * @ondelete method
    */
    @Override
    public void ondelete(int position) {
        pendingRequestModelArrayList.remove(position);
        pendingRequestAdapter.notifyDataSetChanged();
        callTeacherPendingRequest();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request is sent only when online; otherwise a toast asks the user to check the
        // connection and the earlier rows stay on screen.
        if (CommonUtils.isOnline(context)) {
            callTeacherPendingRequest();
        } else {
            CommonUtils.showToast(context, getString(R.string.please_check_your_internet_connection));
        }
    }
}

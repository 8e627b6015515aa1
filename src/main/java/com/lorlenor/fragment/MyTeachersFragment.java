/*
 * Shows the student's teachers in a list fetched from the web service, and filters it by name
 * prefix as the user types. onCreateView finds the views and wires the toolbar search icon to show
 * or hide the search field. If the device is online, it then posts a "my_teacher" request with the
 * stored user id and session token. On a 200 response the teacher list is copied into two lists:
 * one that the adapter shows and one that keeps the full result. The text watcher rebuilds the
 * shown list from the full copy on each change, so filtering never loses entries.
 */
package com.lorlenor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.lorlenor.R;
import com.lorlenor.adapter.MyTeacherAdapter;
import com.lorlenor.model.MyTeacherModel;
import com.lorlenor.utils.CommonUtils;
import com.lorlenor.webservices.RequestURL;
import com.lorlenor.webservices.ServiceAsync;
import com.lorlenor.webservices.ServiceResponse;
import com.lorlenor.webservices.ServiceStatus;

import java.util.ArrayList;

public class MyTeachersFragment extends Fragment {
    private RecyclerView rvMyTeacher;
    private Context context;
    /**
     * The list the adapter holds. It is cleared and refilled in place so the adapter's reference
     * stays valid, and it stays null until the first successful response.
     */
    private ArrayList<MyTeacherModel> myTeacherArrayList;
    private MyTeacherAdapter myTeacherAdapter;
    private ImageView ivSearch;
    private EditText etSearch;
    /**
     * The full result, left unchanged. Every filter pass starts from it, and clearing the search
     * text restores the list from it.
     */
    private ArrayList<MyTeacherModel> copyMyTeacherArrayList;
    /**
     * Each tap of the search icon flips this flag. While it is true, the next tap shows the search
     * field; while false, the next tap hides it.
     */
    private boolean flag=true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_teachers, container, false);
        findIds(view);
        setListeners();
        // context is already set here because onAttach runs before onCreateView.
        if (CommonUtils.isOnline(context)) {
            callMyTeacherApi();
        } else {
            Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing before the first successful response does nothing, because both lists are
                // still null.
                if (myTeacherArrayList != null) {
                    if (s.toString().length() == 0) {
                        myTeacherArrayList.clear();
                        myTeacherArrayList.addAll(copyMyTeacherArrayList);
                        myTeacherAdapter.notifyDataSetChanged();
                    } else {
                        // Text made only of spaces is not empty but trims to nothing, so neither
                        // branch runs and the shown list stays as it was.
                        if (s.toString().trim().length() >= 1) {
                            String searchData = etSearch.getText().toString().trim().toLowerCase();
                            ArrayList<MyTeacherModel> local = new ArrayList<>();
                            for (int j = 0; j < copyMyTeacherArrayList.size(); j++) {

                                // A name matches when it starts with the search text, ignoring
                                // case. For example, "jo" matches "John" and "Joan" but not
                                // "Bjorn".
                                if (copyMyTeacherArrayList.get(j).name.toLowerCase().startsWith(searchData)) {
                                    local.add(copyMyTeacherArrayList.get(j));
                                }
                            }
                            // searchData is already known to be non-empty here, so the shown list
                            // is always replaced with the matches, even when there are none.
                            if (!searchData.equalsIgnoreCase("")) {
                                myTeacherArrayList.clear();
                                myTeacherArrayList.addAll(local);
                            }
                            myTeacherAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
    private void setListeners() {
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flag) {
                    etSearch.setVisibility(View.VISIBLE);
                    flag=false;
                }
                else{
                    etSearch.setVisibility(View.GONE);
                    flag=true;
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Creates a new layout manager and adapter on each call. The adapter receives the shown list
     * itself, which the text watcher later changes in place.
     */
    private void setRecyclarItems(ArrayList<MyTeacherModel> myTeacherArrayList) {
        rvMyTeacher.setLayoutManager(new LinearLayoutManager(context));
        myTeacherAdapter = new MyTeacherAdapter(context, myTeacherArrayList);
        rvMyTeacher.setAdapter(myTeacherAdapter);
    }

    private void findIds(View view) {
        rvMyTeacher = (RecyclerView) view.findViewById(R.id.rv_my_teacher);
        // The search icon lives in the host activity's toolbar, so it is found through
        // getActivity(). The list and the search field come from this fragment's own view.
        ivSearch=(ImageView)getActivity().findViewById(R.id.iv_toolbar_search);
        etSearch=(EditText)view.findViewById(R.id.et_search);
    }
    private void callMyTeacherApi() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "my_teacher");
        jsonObject.addProperty("sid", CommonUtils.getPreferences(context,"pre_user_id"));
        jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context,"sessionToken"));
        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://api.learning-portal.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {
            ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object response) {
                servicesResponse = (ServiceResponse) response;
                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0) {
                    if (servicesResponse.responseCode.equalsIgnoreCase("200")) {
                        // Two separate lists are filled from the same response, so filtering the
                        // shown list leaves the full copy intact. Both lists hold the same model
                        // objects.
                        myTeacherArrayList = new ArrayList<>(servicesResponse.teacher.size());
                        copyMyTeacherArrayList = new ArrayList<>(servicesResponse.teacher.size());
                        myTeacherArrayList.addAll(servicesResponse.teacher);
                        copyMyTeacherArrayList.addAll(servicesResponse.teacher);
                        setRecyclarItems(myTeacherArrayList);
                    }

                }
            }

            @Override
            public void onFailed(Object object) {
                // A failed request shows the response message as a toast and leaves any current
                // list in place.
                servicesResponse = (ServiceResponse) object;
                CommonUtils.showToast(context, servicesResponse.responseMessage);
            }
        });
        serviceAsync.execute("");
    }

}

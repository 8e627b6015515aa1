/*
 * Shows a fee screen for one subject group. The title goes to the shared toolbar, a prefilled
 * price field becomes editable when the edit icon is tapped, and a three-column grid lists entries
 * built from the fixed subject array. The title comes in through the one-argument constructor and
 * is also stored in the arguments bundle, which onAttach reads back, so a fragment recreated
 * through the empty constructor keeps it. Views are looked up in onActivityCreated, after
 * onCreateView has stored the inflated root in v.
 */
package com.lorlenor.fragment.teacher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlenor.R;
import com.lorlenor.adapter.teacher.SubjectFeeAdapter;
import com.lorlenor.model.Subjects;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class SubjectFeeFragment extends Fragment implements View.OnClickListener {

    ImageView ivEditFee;

    Context context;

    RecyclerView rvSubjectFee;

    SubjectFeeAdapter adapter;

    /**
     * Rebuilt on each setItemsToRecycler call, so it holds exactly one entry per element of
     * subject.
     */
    List<Subjects> feelist = new ArrayList<>();

    Button btnSave;

    String title;

    TextView tvTitle;

    /**
     * Root of this fragment's layout, kept so that findIds can search it; the toolbar title is the
     * only view looked up on the activity.
     */
    View v;

    EditText etPrice;

    /**
     * Labels for the grid; its 16 entries fill six rows of three, with one entry on the last row.
     */
    String[] subject = {"Subject1", " Subject1", "Subject1", "Subject1", "Subject1"
            , "Subject1", "Subject1", "Subject1"
            , "Subject1", "Subject1", "Subject1"
            , "Subject1", "Subject1", "Subject1"
            , "Subject1", "Subject1"};

    /**
     * The framework recreates the fragment through this constructor, and hands it back the
     * arguments, which keep the title.
     */
    public SubjectFeeFragment() {
    }

    @SuppressLint("ValidFragment")
    public SubjectFeeFragment(String subjects) {
        this.title = subjects;
        Bundle arguments = new Bundle();
        arguments.putString("title", subjects);
        setArguments(arguments);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_subject_fee, container, false);
        return v;
    }


    /*
  *@Set Data to Adapter
  */
    private void setItemsToRecycler() {
        feelist = new ArrayList<>();
        for (int i = 0; i < subject.length; i++) {
            Subjects fare = new Subjects();
            fare.subject = subject[i];
            feelist.add(fare);
        }
        // Three columns, vertical scrolling, not reversed.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        rvSubjectFee.setLayoutManager(mLayoutManager);
        adapter = new SubjectFeeAdapter(getActivity(), feelist, null);
        rvSubjectFee.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Reading the title back from the arguments restores it after the framework recreates the
        // fragment, when only the empty constructor has run.
        if (getArguments() != null)
            title = getArguments().getString("title");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Order matters, because findIds fills the fields that setListeners and setItemsToRecycler
        // then use.
        super.onActivityCreated(savedInstanceState);
        findIds();
        setListeners();
        setItemsToRecycler();
    }

    private void setListeners() {
        ivEditFee.setOnClickListener(this);
    }

    private void findIds() {
        etPrice = (EditText) v.findViewById(R.id.etPrice);
        // Starting value shown in the price field before any edit.
        etPrice.setText("$500");
        ivEditFee = (ImageView) v.findViewById(R.id.iv_edit_fee);
        rvSubjectFee = (RecyclerView) v.findViewById(R.id.rvSubjects);
        tvTitle = (TextView) getActivity().findViewById(R.id.tv_toolbar_title);
        tvTitle.setText(title);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_edit_fee:
                // Putting the cursor at the end before enabling the field lets typing continue
                // after the existing text, for example after "$500".
                etPrice.setSelection(etPrice.getText().length());
                etPrice.setEnabled(true);
                etPrice.requestFocus();
                break;
        }
    }
}

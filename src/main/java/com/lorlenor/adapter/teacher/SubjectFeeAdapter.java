/*
 * Shows a checkbox per subject and keeps each Subjects.isToCheck in step with its box, so the
 * caller reads the choices back from subjectList. The constructor keeps the list by reference and
 * does not store its third argument, SUBJECTS.
 */
package com.lorlenor.adapter.teacher;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lorlenor.R;
import com.lorlenor.model.Subjects;

import java.util.ArrayList;
import java.util.List;

public class SubjectFeeAdapter extends RecyclerView.Adapter<SubjectFeeAdapter.ViewHolder> {
    public List<Subjects> subjectList ;

    private Context context;


    public class ViewHolder extends RecyclerView.ViewHolder {
        private CheckBox cbSubject;

        public ViewHolder(View itemView) {
            super(itemView);
            cbSubject = (CheckBox) itemView.findViewById(R.id.cbSubjects);

        }
    }

    public SubjectFeeAdapter(Context context, List<Subjects> subjectList, ArrayList<String> SUBJECTS) {
        this.context = context;
        this.subjectList = subjectList;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.row_rv_subjects, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.cbSubject.setText(subjectList.get(position).subject);
        // The listener is set before setChecked, so a recycled holder drops the previous row's
        // listener first; the setChecked call below then fires the new one and only writes this
        // row's own value back to it.
        holder.cbSubject.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    subjectList.get(position).isToCheck=true;
                } else {
                    subjectList.get(position).isToCheck=false;
                }
            }
        });
        // The box is always set from the model on bind, so a recycled checkbox never keeps another
        // subject's state.
        if(subjectList.get(position).isToCheck){
            holder.cbSubject.setChecked(true);
        } else {
            holder.cbSubject.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return subjectList.size();
    }
}

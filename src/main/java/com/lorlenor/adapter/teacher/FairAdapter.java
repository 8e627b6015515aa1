/*
 * Shows one row per FairChecked item with its grade name and its fare, writing 0 in place of a
 * fare that is empty or null.
 */
package com.lorlenor.adapter.teacher;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlenor.R;
import com.lorlenor.model.teacher.FairChecked;

import java.util.ArrayList;

public class FairAdapter extends RecyclerView.Adapter<FairAdapter.ViewHolder> {

    Context context;
    /**
     * The caller's list is held, not copied, so changes to it show after a notify call.
     */
    ArrayList<FairChecked> fairArrayList;


    public FairAdapter(Context context, ArrayList<FairChecked> fairArrayList) {
        this.context = context;
        this.fairArrayList = fairArrayList;


    }


    @Override
    public FairAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_teacher_prof_fare, parent, false);
        return new FairAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Comparing with "".equals avoids calling a method on a null fare; both an empty and a
        // null fare show 0, and any other text, including spaces, is shown as it is.
        if ("".equals(fairArrayList.get(position).fare)) {
            holder.tvFair.setText("0");
        } else if (fairArrayList.get(position).fare == null) {
            holder.tvFair.setText("0");
        } else {
            holder.tvFair.setText(fairArrayList.get(position).fare);
        }

        // The grade name is set as given, with no fallback for an empty or null value.
        holder.tvGrade.setText(fairArrayList.get(position).grade_name);

    }

    @Override
    public int getItemCount() {
        return fairArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvFair;
        TextView tvGrade;

        public ViewHolder(View itemView) {
            super(itemView);

            // The views are found once when the holder is made, so binds only set their text.
            findIds();

        }

        private void findIds() {

            tvFair = (TextView) itemView.findViewById(R.id.tv_fare);
            tvGrade = (TextView) itemView.findViewById(R.id.tv_grade);


        }
    }
}

/*
 * Shows one row per grade with its name and fare, and opens KinderGardenActivity when a row is
 * tapped. Binding reads each Fair and copies the ids of its selected subjects into that row's
 * holder. A tap then sends those ids, with the grade's id, fare and name, to the activity. The
 * activity is started through the owning FragmentFare with REQUEST_CHECK, so its result comes back
 * to that fragment.
 */
package com.lorlenor.adapter.teacher;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenor.R;
import com.lorlenor.activity.teacher.KinderGardenActivity;
import com.lorlenor.fragment.teacher.FragmentFare;
import com.lorlenor.model.Fair;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the caller's list by reference, so changes the caller makes show up after a notify call.
 */
public class FareAdapter extends RecyclerView.Adapter<FareAdapter.ViewHolder> {
    public List<Fair> feelist;
    private Context context;
    private FragmentFare fragmentFare;

    public FareAdapter(Context context, List<Fair> feelist, FragmentFare fragmentFare) {
        this.context = context;
        this.feelist = feelist;
        this.fragmentFare = fragmentFare;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_fare, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A null or empty fare shows as "$0"; a fare of "25" shows as "$25".
        if (feelist.get(position).fare == null || feelist.get(position).fare.length() == 0) {
            holder.tvFee.setText("$0");
        } else {
            holder.tvFee.setText("$" + feelist.get(position).fare);
        }

        holder.tvGarde.setText(feelist.get(position).grade_name);
        // Recycled holders keep the previous row's subjects otherwise
        holder.subjects.clear();
        // Only subjects whose isSelected is exactly "1" are collected. For flags "1", "0", "1",
        // the first and third subject ids go into the holder.
        for (int i = 0; i < feelist.get(position).subjects.size(); i++) {
            if (feelist.get(position).subjects.get(i).isSelected.equals("1")) {
                holder.subjects.add(feelist.get(position).subjects.get(i).subject_id);
            }
        }

        // The listener captures the position from bind time, so a tap reads the entry that was at
        // that index when the row was bound.
        holder.llFare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent(context, KinderGardenActivity.class);
                data.putExtra("GRADE_ID", feelist.get(position).grade_id);
                // Sends the raw fare, not the "$0" text shown for an empty fare.
                data.putExtra("FARE", feelist.get(position).fare);
                data.putExtra("GRADE_NAME", feelist.get(position).grade_name);
                data.putExtra("SUBJECTS", holder.subjects);
                // The row index is sent as a string so the returned result can be matched to this
                // row.
                data.putExtra("subject_checked_position", position + "");
                fragmentFare.startActivityForResult(data, FragmentFare.REQUEST_CHECK);

            }
        });
    }

    @Override
    public int getItemCount() {
        return feelist.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvGarde, tvFee;
        private LinearLayout llFare;
        /**
         * Rebuilt on each bind from the bound Fair's selected subjects.
         */
        public ArrayList<String> subjects = new ArrayList<>();

        public ViewHolder(View itemView) {
            super(itemView);
            tvGarde = (TextView) itemView.findViewById(R.id.tvGrade);
            tvFee = (TextView) itemView.findViewById(R.id.tvFees);
            llFare = (LinearLayout) itemView.findViewById(R.id.llFare);
        }
    }
}

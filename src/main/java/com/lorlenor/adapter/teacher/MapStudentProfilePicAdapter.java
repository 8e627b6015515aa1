/*
 * Shows a row of circular student profile pictures and opens StudentDetailActivity for the tapped
 * one. Each image is loaded with Picasso and clipped by CircleTransform. A tap copies the
 * session's location, coordinates, student id, date, time, fare, grade, duration, subject and
 * session id from the model into the intent. It then clears the list and refreshes, so the row is
 * empty after any single tap.
 */
package com.lorlenor.adapter.teacher;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorlenor.R;
import com.lorlenor.activity.teacher.StudentDetailActivity;
import com.lorlenor.model.teacher.PendingRequestModel;
import com.lorlenor.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MapStudentProfilePicAdapter extends RecyclerView.Adapter<MapStudentProfilePicAdapter.ViewHolder> {
    /**
     * The empty list set here is replaced by the constructor's argument.
     */
    public List<PendingRequestModel> imageModelArrayList = new ArrayList<>();

    private Context context;

    /**
     * Keeps the passed list itself, not a copy, so clearing it later also empties the caller's
     * list.
     */
    public MapStudentProfilePicAdapter(Context context, ArrayList<PendingRequestModel> imageModelArrayList) {
        this.context = context;
        this.imageModelArrayList = imageModelArrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_profile_onmap, parent, false);

        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Picasso.with(context).load(imageModelArrayList.get(position).image).transform(new CircleTransform()).into(holder.ivProfile);
        holder.ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Extras are read from the model at tap time. The model is fetched by the position
                // captured when the view was bound.
                Intent i=new Intent(context,StudentDetailActivity.class);
                i.putExtra("LOCATION",imageModelArrayList.get(position).location);
                i.putExtra("LATITUDE",imageModelArrayList.get(position).latitude);
                i.putExtra("LONGITUDE",imageModelArrayList.get(position).longitude);
                i.putExtra("STUDENT_ID",imageModelArrayList.get(position).student_id);
                i.putExtra("DATE",imageModelArrayList.get(position).date);
                i.putExtra("TIME",imageModelArrayList.get(position).time);
                i.putExtra("FARE",imageModelArrayList.get(position).fare);
                i.putExtra("GRADE_LEVEL",imageModelArrayList.get(position).grade_level);
                i.putExtra("GRADE",imageModelArrayList.get(position).grade);
                i.putExtra("duration",imageModelArrayList.get(position).fareduration);

                // A blank custom_subject falls back to the standard subject. For example,
                // custom_subject "" with subject "Math" sends "Math". Any other custom_subject
                // value is sent instead of subject.
                if(imageModelArrayList.get(position).custom_subject.equals("")) {
                    i.putExtra("SUBJECT", imageModelArrayList.get(position).subject);
                }
                else{
                    i.putExtra("SUBJECT", imageModelArrayList.get(position).custom_subject);
                }i.putExtra("SESSION_ID",imageModelArrayList.get(position).id);
                context.startActivity(i);
                // Runs after startActivity, so the extras are already copied. Clearing here
                // removes every picture, and they stay gone until the list is filled again and the
                // adapter is notified.
                imageModelArrayList.clear();
                notifyDataSetChanged();

            }
        });
    }

    @Override
    public int getItemCount() {
        return imageModelArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivProfile;


        public ViewHolder(View itemView) {
            super(itemView);
            ivProfile = (ImageView) itemView.findViewById(R.id.iv_profile_pic);

        }
    }
}

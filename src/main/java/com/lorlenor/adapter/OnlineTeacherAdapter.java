/*
 * Shows teachers as circular profile images from a list of notification-model rows, and a tap on
 * an image opens TeacherProfileActivity with that row's id as TEACHER_ID. The list is shared with
 * the caller by reference, and getItemCount reads its size on each call. Each bind loads the image
 * URL through Picasso with CircleTransform, or the bundled user icon when the URL is null.
 */
package com.lorlenor.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorlenor.R;
import com.lorlenor.activity.TeacherProfileActivity;
import com.lorlenor.model.GetNotification;
import com.lorlenor.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OnlineTeacherAdapter extends RecyclerView.Adapter<OnlineTeacherAdapter.ViewHolher>{
    private Context context;
    /**
     * Rows use GetNotification, the same model NotificationAdapter shows; here only its image and
     * id fields are read.
     */
    private ArrayList<GetNotification> imageModelArrayList;

    public OnlineTeacherAdapter(Context ctx, ArrayList<GetNotification> imageModelArrayList){

        context = ctx;
        this.imageModelArrayList = imageModelArrayList;
    }

    @Override
    public OnlineTeacherAdapter.ViewHolher onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.row_online_teacher, parent, false);
        OnlineTeacherAdapter.ViewHolher viewHolher = new OnlineTeacherAdapter.ViewHolher(view);
        return viewHolher;
    }

    @Override
    public void onBindViewHolder(OnlineTeacherAdapter.ViewHolher holher, final int position) {

        // The image and the listener are set only while the list holds rows.
        if (imageModelArrayList.size()>0){

            if (imageModelArrayList.get(position).image!=null) {
                Picasso.with(context).load(imageModelArrayList.get(position).image).transform(new CircleTransform()).into(holher.ivOnlineProfile);
            }else Picasso.with(context).load(R.mipmap.user_icon).transform(new CircleTransform()).into(holher.ivOnlineProfile);


            // The listener captures the bind-time position, so on a tap it reads the entry at that
            // index; a later bind of the same holder replaces the listener.
            holher.ivOnlineProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, TeacherProfileActivity.class);
                    // The row's id field goes under TEACHER_ID, the same key MyTeacherAdapter uses
                    // when it opens TeacherProfileActivity.
                    intent.putExtra("TEACHER_ID",imageModelArrayList.get(position).id);
                    context.startActivity(intent);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return imageModelArrayList.size();
    }

    public class ViewHolher extends RecyclerView.ViewHolder {

        /**
         * Private, but the outer adapter can still reach it because ViewHolher is an inner class.
         */
        private ImageView ivOnlineProfile;

        public ViewHolher(View itemView) {
            super(itemView);

            ivOnlineProfile = (ImageView) itemView.findViewById(R.id.iv_online_tech_prof);
        }
    }
}

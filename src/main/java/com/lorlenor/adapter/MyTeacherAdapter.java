/*
 * Binds a list of teachers to rows that show a trimmed name and a circular photo, and routes taps
 * to two screens: the photo opens TeacherProfileActivity and the request-session text opens
 * RequestSessionActivity, each given the row's teacher id. Listeners are set in two places: the
 * ViewHolder constructor attaches its own onClick to the name, photo and star, and each bind then
 * replaces the photo's listener and sets the request-session one. The list is kept by reference
 * from the caller.
 */
package com.lorlenor.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlenor.R;
import com.lorlenor.activity.RequestSessionActivity;
import com.lorlenor.activity.TeacherProfileActivity;
import com.lorlenor.model.MyTeacherModel;
import com.lorlenor.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyTeacherAdapter extends RecyclerView.Adapter<MyTeacherAdapter.ViewHolder> {

    Context context;
    ArrayList<MyTeacherModel> myTeacherArrayList;

    public MyTeacherAdapter(Context context,ArrayList<MyTeacherModel> myTeacherModel) {
        this.context = context;
        this.myTeacherArrayList=myTeacherModel;
    }

    @Override
    public MyTeacherAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_my_teacher,parent,false);
        MyTeacherAdapter.ViewHolder viewHolder = new MyTeacherAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyTeacherAdapter.ViewHolder holder, final int position) {

        // Stores the row's id on the holder on every bind, so after recycling it holds the id of
        // the row bound last.
        holder.TEACHER_ID=myTeacherArrayList.get(position).id;


        // Line breaks are removed before trimming, so " x\nY " becomes "xY". A null name clears
        // the text, so a recycled row does not keep another teacher's name.
        if (myTeacherArrayList.get(position).name!=null){
            holder.tvTechName.setText(myTeacherArrayList.get(position).name.replace("\n","").trim());
        }else {
            holder.tvTechName.setText("");
        }
        // A null image loads the bundled user icon instead, so a recycled row gets a fresh picture
        // either way.
        if(myTeacherArrayList.get(position).image!=null){
            Picasso.with(context).load(myTeacherArrayList.get(position).image).transform(new CircleTransform()).into(holder.civTechProfile);

        }else {
            Picasso.with(context).load(R.mipmap.user_icon).transform(new CircleTransform()).into(holder.civTechProfile);

        }

        // This replaces the holder's own listener set on the photo in the constructor; only this
        // one runs on a tap.
        holder.civTechProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            // position is the value captured at bind time, so it indexes the list as it was then;
            // the extra "showEmailAndPhone" carries its own key as its value.
            context.startActivity(new Intent(context, TeacherProfileActivity.class)
            .putExtra("TEACHER_ID",myTeacherArrayList.get(position).id)
            .putExtra("showEmailAndPhone","showEmailAndPhone"));

            }
        });

        // tvRequestSession gets its only listener here, because the constructor's setListeners
        // leaves it out.
        holder.tvRequestSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                context.startActivity(new Intent(context, RequestSessionActivity.class)
                        .putExtra("FAB_TEACHER_ID",myTeacherArrayList.get(position).id));

            }
        });


    }


    @Override
       public int getItemCount() {

        return myTeacherArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView civTechProfile;
        ImageView ivStar;
        TextView tvTechName, tvRequestSession;
        /**
         * Set in onBindViewHolder, not in the constructor, so it is null until the holder's first
         * bind.
         */
        String TEACHER_ID;

        public ViewHolder(View itemView) {
            super(itemView);
            // findIds must run before setListeners, which calls methods on the views that findIds
            // assigns.
            findIds();
            setListeners();
        }

        private void setListeners() {

            tvTechName.setOnClickListener(this);
            civTechProfile.setOnClickListener(this);
            ivStar.setOnClickListener(this);

        }

        private void findIds() {
            tvTechName = (TextView) itemView.findViewById(R.id.tv_myteacher_name);
            civTechProfile = (ImageView) itemView.findViewById(R.id.civ_my_teacher);
            ivStar = (ImageView) itemView.findViewById(R.id.iv_star);
            tvRequestSession=(TextView) itemView.findViewById(R.id.tv_request_session);
        }

        @Override
        public void onClick(View view) {

            // The switch has only a default case, so a tap on the name or the star returns without
            // any action.
            switch (view.getId()){

                default:
                    return;
            }

        }
    }

}

/*
 * Binds a list of pending-request rows to circular profile images in a RecyclerView, and turns a
 * tap on an image into a launch of TeacherDetailActivity that carries that row's fields as extras.
 * The adapter keeps the caller's list by reference, so edits the caller makes and the clear done
 * after a tap affect the same list; the caller must call a notify method after its own edits. Each
 * bind loads the row's image URL through Picasso with CircleTransform, or the bundled user icon
 * when the URL is null.
 */
package com.lorlenor.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorlenor.R;
import com.lorlenor.activity.TeacherDetailActivity;
import com.lorlenor.model.teacher.PendingRequestModel;
import com.lorlenor.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MapProfileImageAdapter extends RecyclerView.Adapter<MapProfileImageAdapter.ViewHolder> {
    private Context context;
    /**
     * This is the same list object the caller passed in; getItemCount reads its size on each call,
     * and a tap on any image empties it.
     */
    private ArrayList<PendingRequestModel> imageModelArrayList;

    public MapProfileImageAdapter(Context ctx, ArrayList<PendingRequestModel> imageModelArrayList){

        context = ctx;
        this.imageModelArrayList = imageModelArrayList;
    }

    @Override
    public MapProfileImageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.row_profile_onmap, parent, false);
        MapProfileImageAdapter.ViewHolder viewHolder = new MapProfileImageAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final MapProfileImageAdapter.ViewHolder holder, final int position) {

        // The image and the tap listener are set only while the list holds rows; with no rows,
        // only a short toast is shown.
        if (imageModelArrayList.size()>0) {

            // A null image URL falls back to the mipmap icon, so a recycled view gets a fresh
            // picture on each bind either way.
            if (imageModelArrayList.get(position).image!=null){
                Picasso.with(context).load(imageModelArrayList.get(position).image).transform(new CircleTransform()).into(holder.ivProfile);

            }else {
                Picasso.with(context).load(R.mipmap.user_icon).transform(new CircleTransform()).into(holder.ivProfile);

            }

            // The listener reads the row at click time, at the holder's current position; a row
            // no longer in the list opens nothing.
            holder.ivProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Intent intent=new Intent(context, TeacherDetailActivity.class);
                    intent.putExtra("IMAGE",imageModelArrayList.get(position).image);
                    intent.putExtra("NAME",imageModelArrayList.get(position).name);
                    intent.putExtra("ADDRESS",imageModelArrayList.get(position).location);
                    intent.putExtra("LATITUDE",imageModelArrayList.get(position).latitude);
                    intent.putExtra("LONGITUDE",imageModelArrayList.get(position).longitude);
                    intent.putExtra("TEACHER_ID",imageModelArrayList.get(position).teacher_id);
                    intent.putExtra("DATE",imageModelArrayList.get(position).date);
                    intent.putExtra("TIME",imageModelArrayList.get(position).time);
                    intent.putExtra("FARE",imageModelArrayList.get(position).fare);
                    intent.putExtra("GRADE",imageModelArrayList.get(position).grade);
                    intent.putExtra("GRADE_LEVEL",imageModelArrayList.get(position).grade_level);
                    intent.putExtra("duration",imageModelArrayList.get(position).fareduration);
                    // An empty subject falls back to custom_subject, so a row with subject "" and
                    // custom_subject "Chess" sends "Chess" under SUBJECT.
                    if (!imageModelArrayList.get(position).subject.equals(""))
                    intent.putExtra("SUBJECT",imageModelArrayList.get(position).subject);
                    else
                        intent.putExtra("SUBJECT",imageModelArrayList.get(position).custom_subject);
                    intent.putExtra("SESSION_ID",imageModelArrayList.get(position).id);
                    intent.putExtra("FAVOURITE_VALUE",imageModelArrayList.get(position).favoriteValue);
                    context.startActivity(intent);
                    // After the launch, the whole list is emptied, not just the tapped row, and
                    // notifyDataSetChanged makes getItemCount return 0, so every image leaves the
                    // screen; because the list is shared, the caller's list is empty as well.
                    imageModelArrayList.clear();
                    notifyDataSetChanged();

                }
            });

        }else{
            Toast.makeText(context,"size",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount() {
        // The count is read live from the shared list, so it drops to 0 right after a tap clears
        // it.
        return imageModelArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivProfile;

        public ViewHolder(View itemView) {
            super(itemView);

            // Looks up the single image view once per holder; each bind reuses it for whatever row
            // the holder shows.
            ivProfile =(ImageView) itemView.findViewById(R.id.iv_profile_pic);
        }
    }
}

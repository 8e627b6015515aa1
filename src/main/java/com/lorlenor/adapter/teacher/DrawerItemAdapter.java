/*
 * Binds the navigation drawer's rows, each a name and an icon from a DrawerItemModel, and at
 * adapter position 4 also shows two nested entries for the profile and fare screens. Touching one
 * of those entries puts the matching fragment into the flHome container through
 * CommonUtils.setFragment and then closes the drawer. The Context passed in must be a
 * FragmentActivity, since the touch handlers cast it to one.
 */
package com.lorlenor.adapter.teacher;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenor.R;
import com.lorlenor.fragment.teacher.FragmentFare;
import com.lorlenor.fragment.teacher.MyProfileFragment;
import com.lorlenor.model.DrawerItemModel;
import com.lorlenor.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class DrawerItemAdapter extends RecyclerView.Adapter<DrawerItemAdapter.ViewHolder> {

    /**
     * Holds the caller's list itself, so getItemCount and every bind read that same list.
     */
    public List<DrawerItemModel> arrayList = new ArrayList<>();
    private Context context;
    /**
     * Kept only so the nested entries can close the drawer after switching screens.
     */
    private DrawerLayout drawerLayout;

    public DrawerItemAdapter(List<DrawerItemModel> arrayList, Context context, DrawerLayout drawerLayout) {
        this.arrayList = arrayList;
        this.context = context;
        this.drawerLayout = drawerLayout;
    }

    @Override
    public DrawerItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.drawer_item_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvName.setText(arrayList.get(position).getNames());
        holder.ivIcons.setImageResource(arrayList.get(position).getIcons());

        // Position 4 is fixed, so the nested entries sit under the fifth row whatever that row
        // holds; every other row hides them, which also resets a recycled holder that last showed
        // position 4.
        if (position == 4) {
            holder.llProfile.setVisibility(View.VISIBLE);
            holder.llFare.setVisibility(View.VISIBLE);
        } else {
            holder.llProfile.setVisibility(View.GONE);
            holder.llFare.setVisibility(View.GONE);
        }
        // Returning true consumes the touch so it is not passed on to the row. Only the finger
        // lifting sets the fragment, once per tap; a drag that the list or drawer takes over ends
        // in a cancel instead and sets nothing. The drawer closes after the fragment is set.
        holder.llFare.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // A new fragment instance is made on every lift, so each tap shows a fresh
                    // screen rather than reusing an earlier one.
                    CommonUtils.setFragment(new FragmentFare(), false, (FragmentActivity) context, R.id.flHome);
                    drawerLayout.closeDrawers();
                }
                return true;
            }
        });
        holder.llProfile.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    CommonUtils.setFragment(new MyProfileFragment(), false, (FragmentActivity) context, R.id.flHome);
                    drawerLayout.closeDrawers();
                }
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llProfilenFare;
        LinearLayout llProfile, llFare;
        TextView tvName, tvProfile, tvFare;
        ImageView ivIcons, ivProfile, ivFare;


        /**
         * Every view is looked up once here, so binds only set text, images and visibility on the
         * stored fields.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            llProfilenFare = (LinearLayout) itemView.findViewById(R.id.llprofilenfare);
            llProfile = (LinearLayout) itemView.findViewById(R.id.ll_profile);
            llFare = (LinearLayout) itemView.findViewById(R.id.ll_fare);
            tvName = (TextView) itemView.findViewById(R.id.tv_request);
            tvProfile = (TextView) itemView.findViewById(R.id.tv_my_profile);
            tvFare = (TextView) itemView.findViewById(R.id.tv_fare);
            ivIcons = (ImageView) itemView.findViewById(R.id.ivRequestIcon);
            ivProfile = (ImageView) itemView.findViewById(R.id.iv_my_profile);
            ivFare = (ImageView) itemView.findViewById(R.id.iv_fare);

        }
    }

}

/*
 * Binds DrawerItemModel entries to drawer_item_row rows, one row per entry, setting the name and
 * icon resource and hiding two layouts on every bind. The ViewHolder looks up the row's views once
 * per inflation, so binding only sets values.
 */
package com.lorlenor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenor.R;
import com.lorlenor.model.DrawerItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the student drawer's rows: a label and an icon each. Taps are handled by the
 * RecyclerItemClickListener the activity adds; the teacher-only sub-links stay hidden.
 */
public class DrawerItemAdapter extends RecyclerView.Adapter<DrawerItemAdapter.ViewHolder> {

    /**
     * Replaced by the list given to the constructor. The adapter reads the caller's list directly,
     * and getItemCount follows its current size.
     */
    public List<DrawerItemModel> arrayList = new ArrayList<>();
    private Context context;

    public DrawerItemAdapter(List<DrawerItemModel> arrayList, Context context) {
        this.arrayList = arrayList;
        this.context = context;
    }

    @Override
    public DrawerItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.drawer_item_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvName.setText(arrayList.get(position).getNames());
        holder.ivIcons.setImageResource(arrayList.get(position).getIcons());
        // Hidden on every bind because rows are recycled, so a reused row never shows these
        // layouts.
        holder.llProfile.setVisibility(View.GONE);
        holder.llFare.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llProfile, llFare;
        TextView tvName;
        ImageView ivIcons;

        public ViewHolder(View itemView) {
            super(itemView);
            llProfile = (LinearLayout) itemView.findViewById(R.id.ll_profile);
            llFare = (LinearLayout) itemView.findViewById(R.id.ll_fare);
            // The entry name goes into tv_request and the icon into ivRequestIcon.
            tvName = (TextView) itemView.findViewById(R.id.tv_request);
            ivIcons = (ImageView) itemView.findViewById(R.id.ivRequestIcon);
        }
    }
}

/*
 * Shows one text row per testimonial string, binding the item at each position into tvTestimonial.
 * The caller's list is kept by reference, so the rows reflect whatever that list holds when
 * RecyclerView binds them.
 */
package com.lorlenor.adapter.teacher;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlenor.R;

import java.util.ArrayList;

public class TestimonialAdapter extends RecyclerView.Adapter<TestimonialAdapter.ViewHolder> {
    private Context context;
    private ArrayList<String> listTestimonial;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTestimonial;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTestimonial = (TextView) itemView.findViewById(R.id.tvTestimonial);

        }
    }

    public TestimonialAdapter(Context context, ArrayList<String> listTestimonial) {
        this.context = context;
        this.listTestimonial = listTestimonial;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_testimonial, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Each row shows the string exactly as stored; an empty string gives an empty row.
        holder.tvTestimonial.setText(listTestimonial.get(position));
    }

    @Override
    public int getItemCount() {
        return listTestimonial.size();
    }
}

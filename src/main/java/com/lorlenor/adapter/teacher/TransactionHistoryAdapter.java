/*
 * Binds a list of PendingRequestModel entries to rows of a RecyclerView. onCreateViewHolder
 * inflates row_transaction_history, and each ViewHolder looks up its widgets once.
 * onBindViewHolder then fills them from the entry at the bound position, using Picasso to load a
 * static map for the entry's coordinates and a circular profile picture. Tapping the picture opens
 * StudentProfile for that entry's student.
 */
package com.lorlenor.adapter.teacher;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlenor.R;
import com.lorlenor.activity.teacher.StudentProfile;
import com.lorlenor.model.teacher.PendingRequestModel;
import com.lorlenor.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link TransactionHistoryAdapter} is used to show transaction history of a teacher.
 */
public class TransactionHistoryAdapter extends RecyclerView.Adapter<TransactionHistoryAdapter.ViewHolder> {
    private Context context;
    public List<PendingRequestModel> transactionhistoryList = new ArrayList<>();

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it show once the
     * adapter is notified. It must not be null, because getItemCount calls size() on it.
     */
    public TransactionHistoryAdapter(Context context, List<PendingRequestModel> transactionhistoryList) {
        this.context = context;
        this.transactionhistoryList = transactionhistoryList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while passing parent
        // still lets the row's layout params resolve.
        View view = LayoutInflater.from(context).inflate(R.layout.row_transaction_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Builds a static map request centred on the entry's latitude and longitude at zoom 14 and
        // 300x250 pixels; for example, latitude 28.6 and longitude 77.2 give center=28.6,77.2.
        String url = "https://maps.google.com/maps/api/staticmap?center=" + transactionhistoryList.get(position).latitude + "," + transactionhistoryList.get(position).longitude + "&zoom=14&size=300x250&sensor=false";
        Picasso.with(context).load(url).into(holder.ivBackMap);
        // The entry's image URL is loaded through Picasso and cropped by CircleTransform before it
        // is shown in ivStudentProfile.
        Picasso.with(context).load(transactionhistoryList.get(position).image).transform(new CircleTransform()).into(holder.ivStudentProfile);
        // Text fields are set from the entry's string fields exactly as given, with no formatting.
        holder.tvStudentName.setText(transactionhistoryList.get(position).name);
        holder.tvStudentAddress.setText(transactionhistoryList.get(position).location);
        holder.tvDate.setText(transactionhistoryList.get(position).date);
        holder.tvTime.setText(transactionhistoryList.get(position).time);
        holder.tvFee.setText(transactionhistoryList.get(position).fare);
        holder.tvSubjects.setText(transactionhistoryList.get(position).subject);
        holder.ivStudentProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads the entry at the position captured when this row was bound
                // and sends its student_id under STUDENT_ID.
                context.startActivity(new Intent(context, StudentProfile.class)
                        .putExtra("STUDENT_ID", transactionhistoryList.get(position).student_id));
            }
        });

    }

    @Override
    public int getItemCount() {
        return transactionhistoryList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView ivStudentProfile;
        private ImageView ivBackMap;
        private TextView tvStudentName;
        private TextView tvStudentAddress;
        private TextView tvDate;
        private TextView tvTime;
        private TextView tvFee;
        private TextView tvSubjects;
        private TextView tvDenyRequest;
        private TextView tvAcceptRequest;
        private boolean check = true;

        public ViewHolder(View itemView) {
            super(itemView);
            /*-----------Declaring IDs of Widget--------*/
            getIds();
        }

        /**
         * Looks each widget up once when the holder is created, so binding reuses the cached
         * references instead of searching the row every time.
         */
        private void getIds() {
            ivStudentProfile = (ImageView) itemView.findViewById(R.id.iv_student_profile);
            ivBackMap = (ImageView) itemView.findViewById(R.id.ivBackMap);
            tvStudentName = (TextView) itemView.findViewById(R.id.tv_student_name);
            tvStudentAddress = (TextView) itemView.findViewById(R.id.tv_student_address);
            tvDate = (TextView) itemView.findViewById(R.id.tv_tech_date);
            tvTime = (TextView) itemView.findViewById(R.id.tv_tech_time);
            tvFee = (TextView) itemView.findViewById(R.id.tv_tech_money);
            tvSubjects = (TextView) itemView.findViewById(R.id.tv_subjects);

        }

        @Override
        public void onClick(View v) {

        }
    }
}

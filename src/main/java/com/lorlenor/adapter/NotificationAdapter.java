/*
 * Binds notification rows to a RecyclerView, filling each row's two text views from the message
 * and created_at fields of one notification. The list is kept by the caller's reference, so
 * changes the caller makes show only after a notify call.
 */
package com.lorlenor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlenor.R;
import com.lorlenor.model.GetNotification;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder>{
    private Context context;
    private ArrayList<GetNotification> notificationArrayList;

    public NotificationAdapter(Context ctx, ArrayList<GetNotification> notificationArrayList) {
        context = ctx;
        this.notificationArrayList = notificationArrayList;
    }

    @Override
    public NotificationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.row_notification, parent, false);
        NotificationAdapter.ViewHolder viewHolder = new NotificationAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(NotificationAdapter.ViewHolder holder, int position) {

        // created_at is shown as given, with no date formatting; the message and the time come
        // from the same list entry at this position.
        holder.tvAvailableTeacher.setText(notificationArrayList.get(position).message);
        holder.tvTechAvailTime.setText(notificationArrayList.get(position).created_at);

    }


    @Override
    public int getItemCount() {
        return notificationArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * All four text views are found once in the constructor; onBindViewHolder sets only the
         * first two, so the other two show whatever the row layout gives them.
         */
        TextView tvAvailableTeacher, tvTechAvailTime, tvAcceptRequest, tvAcceptReqTime;

        public ViewHolder(View itemView) {
            super(itemView);

            tvAvailableTeacher = (TextView) itemView.findViewById(R.id.tv_available_teacher);
            tvTechAvailTime = (TextView) itemView.findViewById(R.id.tv_teach_available_time);
            tvAcceptRequest = (TextView) itemView.findViewById(R.id.tv_accepted_request);
            tvAcceptReqTime = (TextView) itemView.findViewById(R.id.tv_accept_req_time);

        }
    }
}

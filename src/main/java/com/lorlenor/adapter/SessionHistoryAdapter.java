/*
 * Binds a list of PendingRequestModel entries to session history rows. Each row shows a static map
 * centred on the entry's latitude and longitude, the teacher's photo cropped to a circle, and the
 * entry's time, place, date, subject, fare and name. Tapping the photo opens
 * TeacherProfileActivity. Tapping the star posts a favorite toggle through ServiceAsync, and the
 * ViewHolder changes the shared model and the star only after a "200" reply. The adapter reads the
 * list by reference, so a favoriteValue written by the callback is what the next bind or tap sees.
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

import com.google.gson.JsonObject;
import com.lorlenor.R;
import com.lorlenor.activity.TeacherProfileActivity;
import com.lorlenor.model.teacher.PendingRequestModel;
import com.lorlenor.utils.CircleTransform;
import com.lorlenor.utils.CommonUtils;
import com.lorlenor.webservices.RequestURL;
import com.lorlenor.webservices.ServiceAsync;
import com.lorlenor.webservices.ServiceResponse;
import com.lorlenor.webservices.ServiceStatus;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SessionHistoryAdapter extends RecyclerView.Adapter<SessionHistoryAdapter.ViewHolder> {
    private Context context;
    /**
     * Held by reference and never copied; getItemCount and every bind read it live, so code that
     * changes the list must notify the adapter itself.
     */
    private ArrayList<PendingRequestModel> sessionModelArrayList;

    public SessionHistoryAdapter(Context context, ArrayList<PendingRequestModel> sessionModelArrayList) {
        this.context = context;
        this.sessionModelArrayList = sessionModelArrayList;
    }


    @Override
    public SessionHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_session_history, parent, false);
        return new SessionHistoryAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SessionHistoryAdapter.ViewHolder holder, final int position) {
        // The coordinates are joined into the query unchanged, and zoom and size are fixed, so
        // every row requests a 300 by 250 image at zoom 14.
        String getImageURL = "https://maps.google.com/maps/api/staticmap?center=" + sessionModelArrayList.get(position).latitude + "," + sessionModelArrayList.get(position).longitude + "&zoom=14&size=300x250&sensor=false";
        Picasso.with(context).load(getImageURL).into(holder.ivBackMap);
        // A null image falls back to the bundled user icon; both paths go through CircleTransform
        // so the avatar shape is the same.
        if (sessionModelArrayList.get(position).image != null) {
            Picasso.with(context).load(sessionModelArrayList.get(position).image).transform(new CircleTransform()).into(holder.ivTechProfile);
        } else {
            Picasso.with(context).load(R.mipmap.user_icon).transform(new CircleTransform()).into(holder.ivTechProfile);
        }
        holder.tvTechTime.setText(sessionModelArrayList.get(position).time);
        holder.tvTechAddress.setText(sessionModelArrayList.get(position).location);
        holder.tvTechDate.setText(sessionModelArrayList.get(position).date);
        holder.tvSubjects.setText(sessionModelArrayList.get(position).subject);
        holder.tvTechFare.setText(sessionModelArrayList.get(position).fare);
        holder.tvTechName.setText(sessionModelArrayList.get(position).name);

        // single-element array so the click listener can toggle the value
        final int[] FABOURITE_VALUE = {Integer.parseInt(sessionModelArrayList.get(position).favoriteValue)};

        // favoriteValue must parse as an integer, or parseInt throws NumberFormatException during
        // the bind. 0 shows star2 and any other number shows star_icon.
        if (Integer.parseInt(sessionModelArrayList.get(position).favoriteValue) == 0) {
            holder.ivTeachFabourite.setImageResource(R.mipmap.star2);
        } else {

            holder.ivTeachFabourite.setImageResource(R.mipmap.star_icon);
        }

        holder.ivTechProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The teacher id comes from the entry at the bound position; the second extra is a
                // fixed string stored under the key showEmailAndPhone.
                Intent intent = new Intent(context, TeacherProfileActivity.class)
                        .putExtra("TEACHER_ID", sessionModelArrayList.get(position).teacher_id)
                        .putExtra("showEmailAndPhone", "showEmailAndPhone");
                context.startActivity(intent);
            }
        });
        holder.ivTeachFabourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle reads the model's value, flips it locally before the request and sends
                // the new value (0 to 1, or 1 to 0). The star and the model change only once the
                // server answers with code "200".
                FABOURITE_VALUE[0] = Integer.parseInt(sessionModelArrayList.get(position).favoriteValue);
                // Only 0 becomes 1; any other value, for example 2, is treated as a favourite and
                // sent as 0.
                if (FABOURITE_VALUE[0] == 0) {
                    FABOURITE_VALUE[0] = 1;
                    holder.callFabouriteApi(FABOURITE_VALUE[0], sessionModelArrayList.get(position).teacher_id, sessionModelArrayList.get(position));
                } else {
                    FABOURITE_VALUE[0] = 0;
                    holder.callFabouriteApi(FABOURITE_VALUE[0], sessionModelArrayList.get(position).teacher_id, sessionModelArrayList.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return sessionModelArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivTechProfile, ivTeachFabourite, ivBackMap;
        private TextView tvTechName, tvTechAddress, tvTechDate, tvTechTime, tvTechFare, tvMoreDetails, tvSubjects;

        /**
         * getIds must run first, since the fields are null until it assigns them. INVISIBLE hides
         * the details link in every history row but keeps its layout space.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            getIds();
            tvMoreDetails.setVisibility(View.INVISIBLE);
        }

        private void getIds() {
            ivTechProfile = (ImageView) itemView.findViewById(R.id.iv_teacher_profile);
            tvTechName = (TextView) itemView.findViewById(R.id.tv_tech_name);
            tvTechAddress = (TextView) itemView.findViewById(R.id.tv_tech_address);
            tvTechDate = (TextView) itemView.findViewById(R.id.tv_tech_date);
            tvTechTime = (TextView) itemView.findViewById(R.id.tv_tech_time);
            tvTechFare = (TextView) itemView.findViewById(R.id.tv_tech_money);
            tvMoreDetails = (TextView) itemView.findViewById(R.id.tv_more_details);
            ivTeachFabourite = (ImageView) itemView.findViewById(R.id.iv_tech_fabourite);
            tvSubjects = (TextView) itemView.findViewById(R.id.tv_subjects);
            ivBackMap = (ImageView) itemView.findViewById(R.id.ivBackMap);
        }


        /**
         * Builds the JSON body with action user_favorite, the stored user id as sid, the teacher
         * id as tid, the new value as a string (1 becomes "1") and the stored session token. The
         * model is passed along so the success callback can write the confirmed value back.
         */
        private void callFabouriteApi(final int FABOURITE_VALUE, String TEACHER_ID, final PendingRequestModel model) {
            JsonObject requestParameter = new JsonObject();
            requestParameter.addProperty("action", "user_favorite");
            requestParameter.addProperty("sid", CommonUtils.getPreferences(context, "pre_user_id"));
            requestParameter.addProperty("tid", TEACHER_ID);
            requestParameter.addProperty("favorite", String.valueOf(FABOURITE_VALUE));
            requestParameter.addProperty("sessionToken", CommonUtils.getPreferences(context, "sessionToken"));

            //call favourite webservice
            ServiceAsync serviceAsync = new ServiceAsync(context, requestParameter.toString(), "https://www.tutoring-service.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {

                // Only a holder for the cast; each callback reassigns it before use.
                ServiceResponse servicesResponse;

                @Override
                public void onSuccess(Object result) {
                    servicesResponse = (ServiceResponse) result;
                    // A null or empty response code leaves the star unchanged and shows no toast.
                    // Only an exact "200", ignoring case, updates the model and the icon.
                    if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0) {
                        if (servicesResponse.responseCode.equalsIgnoreCase("200")) {
                            // Writing back into the model lets the next tap read the new value, so
                            // a second tap sends the reverse. If the request fails, the model is
                            // unchanged and a repeat tap sends the same value again.
                            model.favoriteValue = String.valueOf(FABOURITE_VALUE);
                            if (FABOURITE_VALUE == 0) {
                                ivTeachFabourite.setImageResource(R.mipmap.star2);
                            } else {
                                ivTeachFabourite.setImageResource(R.mipmap.star_icon);
                            }

                        }
                    }
                }

                @Override
                public void onFailed(Object result) {
                    servicesResponse = (ServiceResponse) result;
                    // A failed request only shows the response message as a toast; the model and
                    // the star stay as they were.
                    CommonUtils.showToast(context, servicesResponse.responseMessage);
                }
            });

            // The request runs asynchronously, and the model changes only later in onSuccess. Taps
            // made before the reply all read the old value, so each one sends the same toggle.
            serviceAsync.execute("");
        }

    }

}

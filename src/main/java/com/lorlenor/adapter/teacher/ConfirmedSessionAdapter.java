/*
 * Binds each confirmed session in a list of PendingRequestModel items to a card row with a static
 * map of the session location, the student's photo and details, and two buttons whose visibility
 * follows the student and teacher presence flags. Binding a row also saves its location,
 * coordinates and subject under fixed preference keys that every row shares. Tapping mark-present
 * posts a student_present action through ServiceAsync and updates the row's model on a 200 reply.
 * Tapping cancel opens a dialog that, once its checkbox is ticked, posts teacher_deny_session and
 * on a 200 reply hands the row's position to the OnDeleteListner. Tapping the card opens the
 * student's profile with contact details shown.
 */
package com.lorlenor.adapter.teacher;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.lorlenor.R;
import com.lorlenor.activity.TermsAndConditionActivity;
import com.lorlenor.activity.teacher.StudentProfile;
import com.lorlenor.model.OnDeleteListner;
import com.lorlenor.model.teacher.PendingRequestModel;
import com.lorlenor.utils.CircleTransform;
import com.lorlenor.utils.CommonUtils;
import com.lorlenor.webservices.RequestURL;
import com.lorlenor.webservices.ServiceAsync;
import com.lorlenor.webservices.ServiceResponse;
import com.lorlenor.webservices.ServiceStatus;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ConfirmedSessionAdapter extends RecyclerView.Adapter<ConfirmedSessionAdapter.ViewHolder> {

    private Context context;
    /**
     * Receives the adapter position of a session the server has accepted as cancelled; the adapter
     * itself does not remove the item from its list, so removing the row and notifying the view is
     * up to the listener.
     */
    private OnDeleteListner onDeleteListner;
    /**
     * The empty list is replaced in the constructor, so getItemCount and every bind read the list
     * the caller passed in, the same object and not a copy, and later changes to it show after a
     * notify call.
     */
    List<PendingRequestModel> confirmedSessionModelList = new ArrayList<>();

    public ConfirmedSessionAdapter(Context context, ArrayList<PendingRequestModel> sessionModelArrayList, OnDeleteListner onDeleteListner) {
        this.confirmedSessionModelList = sessionModelArrayList;
        this.context = context;
        this.onDeleteListner = onDeleteListner;

    }

    @Override
    public ConfirmedSessionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the row take its layout params from the
        // RecyclerView while leaving the attaching to the RecyclerView itself.
        View view = LayoutInflater.from(context).inflate(R.layout.row_confirmed_session, parent, false);
        return new ConfirmedSessionAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {


        // The map request is built from the raw latitude and longitude strings at zoom 14 and 300
        // by 250 pixels; for example latitude 12.5 and longitude 77.1 give center=12.5,77.1 in the
        // query.
        String url = "https://maps.google.com/maps/api/staticmap?center=" + confirmedSessionModelList.get(position).latitude + ","
                + confirmedSessionModelList.get(position).longitude + "&zoom=14&size=300x250&sensor=false";
        // Picasso loads both images and sets them into the views when ready; the student photo
        // passes through CircleTransform before it is set.
        Picasso.with(context).load(url).into(holder.ivBackMap);
        Picasso.with(context).load(confirmedSessionModelList.get(position).image).transform(new CircleTransform()).into(holder.ivStudentProfile);
        holder.tvStudentName.setText(confirmedSessionModelList.get(position).name);
        holder.tvStudentAddress.setText(confirmedSessionModelList.get(position).location);
        holder.tvDate.setText(confirmedSessionModelList.get(position).date);
        holder.tvTime.setText(confirmedSessionModelList.get(position).time);
        holder.tvTechFare.setText(confirmedSessionModelList.get(position).fare);
        holder.tvGrade.setText(confirmedSessionModelList.get(position).grade_level);
        holder.tvDuration.setText(confirmedSessionModelList.get(position).fareduration);


        // Only a non-null location is saved, so a row with a null location leaves session_location
        // holding what an earlier bind stored there.
        if (!(confirmedSessionModelList.get(position).location == null)) {
            CommonUtils.savePreferences(context, "session_location", confirmedSessionModelList.get(position).location);
        }
        // The two coordinates are written only as a pair: if either is null neither key is
        // touched, so lat and lon are never updated from different binds.
        if (!(confirmedSessionModelList.get(position).latitude == null || confirmedSessionModelList.get(position).longitude == null)) {

            CommonUtils.savePreferences(context, "lat", confirmedSessionModelList.get(position).latitude);
            CommonUtils.savePreferences(context, "lon", confirmedSessionModelList.get(position).longitude);
        }

        // An empty custom_subject shows and saves the standard subject; any other value, even
        // spaces, takes its place. custom_subject must be non-null here, since equals is called on
        // it.
        if (confirmedSessionModelList.get(position).custom_subject.equals("")) {
            holder.tvSubject.setText(confirmedSessionModelList.get(position).subject);
            CommonUtils.savePreferences(context, "subject", confirmedSessionModelList.get(position).subject);
        } else {
            holder.tvSubject.setText(confirmedSessionModelList.get(position).custom_subject);
            CommonUtils.savePreferences(context, "subject", confirmedSessionModelList.get(position).custom_subject);
        }

        // Both flags must hold numeric strings because each is parsed as an int. Whenever the
        // student flag is 0 the mark-present button shows, and whenever it is 1 the waiting label
        // shows; the teacher flag does not change the outcome. A value such as 2 matches no branch
        // and leaves the visibility a recycled holder last had.
        if (Integer.parseInt(confirmedSessionModelList.get(position).student_present_status) == 0 && Integer.parseInt(confirmedSessionModelList.get(position).teacher_present_status) == 0) {
            holder.tvWaitingTeacherRespone.setVisibility(View.GONE);
            holder.tvStudentPresent.setVisibility(View.VISIBLE);
        } else if (Integer.parseInt(confirmedSessionModelList.get(position).student_present_status) == 1 && Integer.parseInt(confirmedSessionModelList.get(position).teacher_present_status) == 1) {
            holder.tvWaitingTeacherRespone.setVisibility(View.VISIBLE);
            holder.tvStudentPresent.setVisibility(View.GONE);

        } else if (Integer.parseInt(confirmedSessionModelList.get(position).student_present_status) == 0 && Integer.parseInt(confirmedSessionModelList.get(position).teacher_present_status) == 1) {
            holder.tvWaitingTeacherRespone.setVisibility(View.GONE);
            holder.tvStudentPresent.setVisibility(View.VISIBLE);

        } else if (Integer.parseInt(confirmedSessionModelList.get(position).student_present_status) == 1 && Integer.parseInt(confirmedSessionModelList.get(position).teacher_present_status) == 0) {
            holder.tvWaitingTeacherRespone.setVisibility(View.VISIBLE);
            holder.tvStudentPresent.setVisibility(View.GONE);

        }

        // The status flags are read from the model at tap time. With both flags 0 the buttons swap
        // at once when the request is sent, and back if it fails. With only the teacher flag at 1
        // they swap only when the request returns code 200.
        holder.tvStudentPresent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A student flag of 1 matches neither branch, so once the model is marked present
                // a tap here does nothing.
                if (Integer.parseInt(confirmedSessionModelList.get(position).student_present_status) == 0 && Integer.parseInt(confirmedSessionModelList.get(position).teacher_present_status) == 0) {
                    // Connectivity is checked before any request; when offline only the toast
                    // shows and the buttons keep their state.
                    if (CommonUtils.isOnline(context)) {
                        // The model object itself is passed so a 200 reply can mark it present for
                        // later binds.
                        holder.callStudentPresentApi(confirmedSessionModelList.get(position).id, confirmedSessionModelList.get(position).student_id, confirmedSessionModelList.get(position));
                        holder.tvWaitingTeacherRespone.setVisibility(View.VISIBLE);
                        holder.tvStudentPresent.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                } else if (Integer.parseInt(confirmedSessionModelList.get(position).student_present_status) == 0 && Integer.parseInt(confirmedSessionModelList.get(position).teacher_present_status) == 1) {
                    if (CommonUtils.isOnline(context)) {
                        holder.callStudentPresentApi(confirmedSessionModelList.get(position).id, confirmedSessionModelList.get(position).student_id, confirmedSessionModelList.get(position));
                    } else {
                        Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        holder.tvWaitingTeacherRespone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The waiting label only shows this message; it sends no request and changes no
                // state.
                Toast.makeText(context, "Please wait for student response", Toast.LENGTH_SHORT).show();
            }
        });

        holder.tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The session and student ids are read at tap time from the item at the position
                // captured when the row was bound.
                holder.showCancelSessionDialog(position, confirmedSessionModelList.get(position).id, confirmedSessionModelList.get(position).student_id);

            }
        });
        holder.llMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // StudentProfile receives the student id under STUDENT_ID and a showContactDetails
                // extra whose value repeats its key.
                context.startActivity(new Intent(context,
                        StudentProfile.class).putExtra("STUDENT_ID",confirmedSessionModelList.get(position).student_id)
                        .putExtra("showContactDetails","showContactDetails"));

            }
        });
    }

    @Override
    public int getItemCount() {
        return confirmedSessionModelList.size();
    }

    /**
     * An inner class, not a static one, so every holder reaches the adapter's context, list and
     * listener; it also owns the dialogs and server calls made for its row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout llMain;
        public TextView tvStudentName, tvStudentAddress, tvDate, tvTime;
        public TextView tvTechFare, tvCancel, tvStudentPresent, tvMoreDetails, tvManage, tvGrade, tvSubject, tvDuration, tvWaitingTeacherRespone;
        public ImageView ivStudentProfile, ivTeachFabourite, ivBackMap;

        public ViewHolder(View itemView) {
            super(itemView);

            // Looking up the views in the constructor means each holder finds them once and every
            // later bind reuses them.
            getIds();

        }

        private void getIds() {

            llMain = (LinearLayout) itemView.findViewById(R.id.ll_main);
            ivStudentProfile = (ImageView) itemView.findViewById(R.id.iv_student_profile);
            tvStudentName = (TextView) itemView.findViewById(R.id.tv_student_name);
            tvStudentAddress = (TextView) itemView.findViewById(R.id.tv_student_address);
            tvDate = (TextView) itemView.findViewById(R.id.tv_tech_date);
            tvTime = (TextView) itemView.findViewById(R.id.tv_tech_time);
            tvTechFare = (TextView) itemView.findViewById(R.id.tv_tech_money);
            tvCancel = (TextView) itemView.findViewById(R.id.tv_cancel);
            tvStudentPresent = (TextView) itemView.findViewById(R.id.tv_student_present);
            tvMoreDetails = (TextView) itemView.findViewById(R.id.tv_more_details);
            ivTeachFabourite = (ImageView) itemView.findViewById(R.id.iv_tech_fabourite);
            ivBackMap = (ImageView) itemView.findViewById(R.id.ivBackMap);
            tvManage = (TextView) itemView.findViewById(R.id.tv_manage);
            tvGrade = (TextView) itemView.findViewById(R.id.tvGrade);
            tvWaitingTeacherRespone = (TextView) itemView.findViewById(R.id.tv_waiting_tech_respond);
            tvSubject = (TextView) itemView.findViewById(R.id.tv_subjects);
            tvDuration = (TextView) itemView.findViewById(R.id.tvDuration);

        }

        /**
         * Shows the cancel form in a translucent, centered dialog that dims the screen behind it.
         * Proceed first checks the agreement checkbox: unticked opens the agree dialog and keeps
         * this one open; ticked and online sends the deny request, which closes this dialog only
         * on a 200 reply. Tapping outside, pressing back or tapping the cancel text closes it with
         * no request.
         */
        private void showCancelSessionDialog(final int position, final String SESSION_ID, final String STUDENT_ID) {

            LayoutInflater inflater = LayoutInflater.from(context);
            final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            mDialog.getWindow().setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
            // A dimAmount of 0.75 darkens the screen behind by three quarters; it takes effect
            // only together with FLAG_DIM_BEHIND and once the attributes are set back on the
            // window.
            lp.dimAmount = 0.75f;
            mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Android requires requestWindowFeature before setContentView, so this must stay ahead
            // of the content being set.
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.getWindow().setAttributes(lp);

            View dialoglayout = inflater.inflate(R.layout.dialog_cancel_session, null);
            mDialog.setContentView(dialoglayout);
            mDialog.show();

            // Looking up through the dialog or through the inflated layout reaches the same views,
            // since that layout is the dialog's content.
            final CheckBox cbOk = (CheckBox) mDialog.findViewById(R.id.cbOk);
            final TextView tvCancel = (TextView) dialoglayout.findViewById(R.id.tv_cancel);
            final TextView tvProceed = (TextView) dialoglayout.findViewById(R.id.tv_proceed);
            TextView tvKipDisc = (TextView) dialoglayout.findViewById(R.id.tv_kip_disc);


            // The terms screen opens as a new activity while this dialog stays open beneath it.
            tvKipDisc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context,
                            TermsAndConditionActivity.class));
                }
            });

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            tvProceed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The checkbox is read only when Proceed is tapped, so ticking it has no
                    // effect until then.
                    if (!cbOk.isChecked()) {
                        showAgreeDialog();
                    } else {
                        if (CommonUtils.isOnline(context)) {
                            teacherCancelSessionApi(mDialog, position, SESSION_ID, STUDENT_ID);
                        } else {
                            Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();

                        }
                    }
                }
            });
        }



        /**
         * Uses the same dialog setup as the cancel dialog and opens on top of it; its OK text only
         * dismisses this dialog, leaving the cancel dialog open with the checkbox still unticked.
         */
        private void showAgreeDialog() {

            LayoutInflater inflater = LayoutInflater.from(context);
            final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            mDialog.getWindow().setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
            lp.dimAmount = 0.75f;
            mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.getWindow().setAttributes(lp);

            View dialoglayout = inflater.inflate(R.layout.dialog_not_agree_disclaimer, null);
            mDialog.setContentView(dialoglayout);
            mDialog.show();

            final TextView tvDisclaimerDialog = (TextView) mDialog.findViewById(R.id.tv_disclaimer_ok);

            tvDisclaimerDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }


        private void showDisclaimerPopup(final String STUDENT_ID, final String SESSION_ID) {

            LayoutInflater inflater = LayoutInflater.from(context);
            final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            mDialog.getWindow().setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
            lp.dimAmount = 0.75f;
            mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.getWindow().setAttributes(lp);

            View dialoglayout = inflater.inflate(R.layout.dialog_disclaimer_teacher, null);
            mDialog.setContentView(dialoglayout);
            mDialog.show();

            TextView tvOK = (TextView) dialoglayout.findViewById(R.id.tvOk);
            tvOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }


        /**
         * Reports the student as present for this session. The tid and sessionToken values are
         * read from stored preferences. A 200 also marks the row's model, so a rebind keeps it.
         */
        private void callStudentPresentApi(String SESSION_ID, String STUDENT_ID, final PendingRequestModel model) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("action", "student_present");
            jsonObject.addProperty("session_id", SESSION_ID);
            jsonObject.addProperty("sid", STUDENT_ID);
            jsonObject.addProperty("tid", CommonUtils.getPreferences(context, "pre_user_id"));
            jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context, "sessionToken"));

            ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://www.api-service.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {
                // Holds the cast reply or error so each callback can read its responseCode and
                // responseMessage.
                ServiceResponse servicesResponse;

                @Override
                public void onSuccess(Object response) {
                    servicesResponse = (ServiceResponse) response;
                    // A reply counts as success only when responseCode is a non-empty string equal
                    // to 200, case ignored; any other code changes nothing, so after a both-zero
                    // tap the buttons stay swapped.
                    if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0 && servicesResponse.responseCode.equalsIgnoreCase("200")) {
                        // With the student flag at 1 the next bind of this item takes the
                        // waiting-label branch whatever the teacher flag is, and the mark-present
                        // tap handler ignores it.
                        model.student_present_status = "1";
                        tvStudentPresent.setVisibility(View.GONE);
                        tvWaitingTeacherRespone.setVisibility(View.VISIBLE);

                    }
                }

                @Override
                public void onFailed(Object error) {
                    // A failure shows the server message and brings the mark-present button back.
                    servicesResponse = (ServiceResponse) error;
                    CommonUtils.showToast(context, servicesResponse.responseMessage);
                    tvStudentPresent.setVisibility(View.VISIBLE);
                    tvWaitingTeacherRespone.setVisibility(View.GONE);
                }
            });
            serviceAsync.execute("");
        }


        /**
         * Sends teacher_deny_session for this session and student, with tid and sessionToken from
         * preferences. The cancel dialog stays open until a 200 reply, so a reply with another
         * code changes nothing visible and Proceed can be tapped again.
         */
        private void teacherCancelSessionApi(final Dialog mDialog, final int position, final String SESSION_ID, final String STUDENT_ID) {

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("action", "teacher_deny_session");
            jsonObject.addProperty("sid", STUDENT_ID);
            jsonObject.addProperty("tid", CommonUtils.getPreferences(context, "pre_user_id"));
            jsonObject.addProperty("session_id", SESSION_ID);
            jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context, "sessionToken"));
            Log.e("Json Response--->", "response");

            ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://www.api-service.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {
                ServiceResponse servicesResponse;

                @Override
                public void onSuccess(Object response) {
                    servicesResponse = (ServiceResponse) response;
                    // The same 200 test as the present call; only then is the row reported as
                    // deleted.
                    if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0 && servicesResponse.responseCode.equalsIgnoreCase("200")) {
                        // The listener gets the position captured at bind time, and it is told
                        // before the server message shows and the dialog closes.
                        onDeleteListner.ondelete(position);
                        Toast.makeText(context, servicesResponse.responseMessage, Toast.LENGTH_SHORT).show();
                        mDialog.dismiss();
                    }
                }

                @Override
                public void onFailed(Object error) {
                    servicesResponse = (ServiceResponse) error;
                    // On failure only the server message shows; the dialog stays open and the
                    // listener is not called.
                    CommonUtils.showToast(context, servicesResponse.responseMessage);
                }
            });
            serviceAsync.execute("");
        }
    }
}

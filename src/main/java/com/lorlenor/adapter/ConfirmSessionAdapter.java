/*
 * Binds a student's confirmed tutoring sessions into RecyclerView rows, each with a static map of
 * the session spot, the teacher's photo and details, a favourite star and buttons driven by the
 * two presence flags. onBindViewHolder reads the PendingRequestModel at the position, fills the
 * views and wires click handlers that call into the row's ViewHolher. ViewHolher builds JSON
 * requests for one shared web service endpoint and changes the row and its model only when the
 * reply code is "200". Cancelling runs through a per-holder dialog and studentCancelSessionApi,
 * which reports success to the delete listener; starting a session hands off to DialogActivity.
 * All three requests take the student id and session token from saved preferences.
 */
package com.lorlenor.adapter;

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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.lorlenor.R;
import com.lorlenor.activity.DialogActivity;
import com.lorlenor.activity.TeacherProfileActivity;
import com.lorlenor.activity.TermsAndConditionActivity;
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

/**
 * The list is held by reference and read by index on every bind and every click, so its order and
 * size must stay in step with what the RecyclerView has been told.
 */
public class ConfirmSessionAdapter extends RecyclerView.Adapter<ConfirmSessionAdapter.ViewHolher> {

    /**
     * Used to inflate layouts, load images with Picasso, start activities, read and save
     * preferences and show toasts, for the adapter and every holder.
     */
    private Context context;
    private ArrayList<PendingRequestModel> sessionModelArrayList;
    /**
     * Given the adapter position of a row once the server confirms its cancellation; the adapter
     * itself never removes the item from the list.
     */
    private OnDeleteListner deleteListner;

    public ConfirmSessionAdapter(Context context, ArrayList<PendingRequestModel> sessionModelArrayList, OnDeleteListner deleteListener) {
        this.context = context;
        this.sessionModelArrayList = sessionModelArrayList;
        this.deleteListner = deleteListener;
    }

    @Override
    public ViewHolher onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView attaches the row view itself; the parent
        // is passed only so the row's layout params are resolved.
        View view = LayoutInflater.from(context).inflate(R.layout.row_confirm_session, parent, false);
        return new ViewHolher(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolher holder, final int position) {

        //getting google static map
        final String url = "https://maps.google.com/maps/api/staticmap?center=" + sessionModelArrayList.get(position).latitude + "," + sessionModelArrayList.get(position).longitude + "&zoom=14&size=300x250&sensor=false";
        // The map centre is the raw latitude and longitude strings joined by a comma, so a row at
        // 12.5 and 77.6 asks for a map centred on "12.5,77.6"; Picasso loads it into the
        // background image.
        Picasso.with(context)
                .load(url)
                .into(holder.ivBackMap);

        // Set before the listeners are wired so that callFabouriteApi and callTeacherPresentApi,
        // which read the holder's model, act on the item at this position.
        holder.setModel(sessionModelArrayList.get(position));
        // A null image falls back to the bundled user icon; both paths go through CircleTransform
        // so the photo is always drawn round.
        if (sessionModelArrayList.get(position).image != null) {
            Picasso.with(context)
                    .load(sessionModelArrayList.get(position).image)
                    .transform(new CircleTransform())
                    .into(holder.ivTechProfile);
        } else {
            Picasso.with(context)
                    .load(R.mipmap.user_icon)
                    .transform(new CircleTransform())
                    .into(holder.ivTechProfile);
        }

        // name and location must be non-null; embedded line breaks are removed and outer spaces
        // trimmed so each fits on its line.
        holder.tvTechName.setText(sessionModelArrayList.get(position).name.replace("\n", "").trim());
        holder.tvTechAddress.setText(sessionModelArrayList.get(position).location.replace("\n", "").trim());
        holder.tvTechDate.setText(sessionModelArrayList.get(position).date);
        holder.tvTechTime.setText(sessionModelArrayList.get(position).time);
        holder.tvTechFare.setText(sessionModelArrayList.get(position).fare);
        holder.tvGrade.setText(sessionModelArrayList.get(position).grade_level);
        holder.tvDuration.setText(sessionModelArrayList.get(position).fareduration);

        // A one-element array lets the anonymous favourite listener below write the value;
        // favoriteValue must be a decimal integer string, or parseInt throws here during binding.
        final int[] FABOURITE_VALUE = {Integer.parseInt(sessionModelArrayList.get(position).favoriteValue)};

        //For subject display
        if (sessionModelArrayList.get(position).custom_subject.equals("")) {
            // Reached only when custom_subject is exactly empty; it must be non-null, and a value
            // of spaces counts as set and is shown in place of subject.
            holder.tvSubjects.setText(sessionModelArrayList.get(position).subject);
        } else {
            holder.tvSubjects.setText(sessionModelArrayList.get(position).custom_subject);
        }
        // 0 shows star2 and any other number shows star_icon, the same mapping callFabouriteApi
        // applies after a successful toggle.
        if (Integer.parseInt(sessionModelArrayList.get(position).favoriteValue) == 0) {
            holder.ivTeachFabourite.setImageResource(R.mipmap.star2);
        } else {
            holder.ivTeachFabourite.setImageResource(R.mipmap.star_icon);
        }
        holder.tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position and ids captured at bind time; the prompt is the holder's
                // reusable dialog.
                holder.dialogCancelConfirmSession(position, sessionModelArrayList.get(position).session_id, sessionModelArrayList.get(position).teacher_id);
            }
        });

        //neither student nor teacher present: show teacher present button and hide wait for teacher response text
        if (Integer.parseInt(sessionModelArrayList.get(position).student_present_status) == 0 && Integer.parseInt(sessionModelArrayList.get(position).teacher_present_status) == 0) {
            holder.tvWaitTechRespond.setVisibility(View.GONE);
            holder.tvTeacherPresent.setVisibility(View.VISIBLE);
            holder.tvTeacherPresent.setText("Teacher Present");
            holder.tvManage.setVisibility(View.VISIBLE);
        }
        //student and teacher both present: show start session button and hide wait for teacher response text
        else if (Integer.parseInt(sessionModelArrayList.get(position).student_present_status) == 1 && Integer.parseInt(sessionModelArrayList.get(position).teacher_present_status) == 1) {
            holder.tvWaitTechRespond.setVisibility(View.GONE);
            holder.tvTeacherPresent.setVisibility(View.VISIBLE);
            holder.tvTeacherPresent.setText(context.getString(R.string.start_session));
            holder.tvManage.setVisibility(View.VISIBLE);
        }
        //only student present: show teacher present button and hide wait for teacher response text
        else if (Integer.parseInt(sessionModelArrayList.get(position).student_present_status) == 1 && Integer.parseInt(sessionModelArrayList.get(position).teacher_present_status) == 0) {
            holder.tvWaitTechRespond.setVisibility(View.GONE);
            holder.tvTeacherPresent.setVisibility(View.VISIBLE);
            holder.tvTeacherPresent.setText("Teacher Present");
            holder.tvManage.setVisibility(View.VISIBLE);
        }
        //only teacher present: show wait for teacher response text and hide teacher present button
        else if (Integer.parseInt(sessionModelArrayList.get(position).student_present_status) == 0 && Integer.parseInt(sessionModelArrayList.get(position).teacher_present_status) == 1) {
            holder.tvWaitTechRespond.setVisibility(View.VISIBLE);
            holder.tvTeacherPresent.setVisibility(View.GONE);
        }

        // The flags are read at click time, not bind time, so a teacher_present_status changed by
        // callTeacherPresentApi is seen without a rebind. With both flags "0" the views switch to
        // the waiting text before any reply arrives. With student "1" the request is sent and the
        // start-session screen opens without waiting for the reply; for example student "1" and
        // teacher "1" sends the teacher-present request again and then opens it.
        holder.tvTeacherPresent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sessionModelArrayList.get(position).student_present_status.equalsIgnoreCase("0") && sessionModelArrayList.get(position).teacher_present_status.equalsIgnoreCase("0")) {
                    holder.callTeacherPresentApi(sessionModelArrayList.get(position).session_id, sessionModelArrayList.get(position).teacher_id, true);
                    holder.tvWaitTechRespond.setVisibility(View.VISIBLE);
                    holder.tvTeacherPresent.setVisibility(View.GONE);
                } else if (sessionModelArrayList.get(position).student_present_status.equalsIgnoreCase("1")) {
                    holder.callTeacherPresentApi(sessionModelArrayList.get(position).session_id, sessionModelArrayList.get(position).teacher_id, false);
                    holder.dialogDisclaimerAdvice(sessionModelArrayList.get(position));
                }
            }
        });
        // Only both flags at 1 lead on to the start-session screen; every other combination,
        // including both at 0, shows the same wait toast.
        holder.tvWaitTechRespond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Integer.parseInt(sessionModelArrayList.get(position).student_present_status) == 1 && Integer.parseInt(sessionModelArrayList.get(position).teacher_present_status) == 1) {
                    holder.dialogDisclaimerAdvice(sessionModelArrayList.get(position));
                } else if (Integer.parseInt(sessionModelArrayList.get(position).student_present_status) == 0 && Integer.parseInt(sessionModelArrayList.get(position).teacher_present_status) == 1) {
                    Toast.makeText(context, "Please wait for teacher response", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Please wait for teacher response", Toast.LENGTH_SHORT).show();
                }


            }
        });


        holder.ivTeachFabourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Flips the model's current state before the request is sent, so the value passed
                // is the state being asked for. The star icon and the model change only when
                // callFabouriteApi gets a 200, so a failed request leaves both as they were.
                FABOURITE_VALUE[0] = Integer.parseInt(sessionModelArrayList.get(position).favoriteValue);
                if (FABOURITE_VALUE[0] == 0) {
                    FABOURITE_VALUE[0] = 1;
                    // Example: favoriteValue "0" sends a request for 1; after a 200 the model
                    // holds "1", so the next tap sends 0.
                    holder.callFabouriteApi(FABOURITE_VALUE[0], sessionModelArrayList.get(position).teacher_id);
                } else {
                    FABOURITE_VALUE[0] = 0;
                    holder.callFabouriteApi(FABOURITE_VALUE[0], sessionModelArrayList.get(position).teacher_id);
                }
            }
        });

        holder.ivTechProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The second extra's value is the same text as its key; the teacher id is what
                // picks the profile shown.
                Intent intent = new Intent(context, TeacherProfileActivity.class)
                        .putExtra("TEACHER_ID", sessionModelArrayList.get(position).teacher_id)
                        .putExtra("showEmailAndPhone", "showEmailAndPhone");
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The list size is read live, so the count follows any change the caller makes to the
        // shared list.
        return sessionModelArrayList.size();
    }

    /**
     * Sends the cancel request for one session. Only a non-empty code equal to "200", case
     * ignored, reports the position to the delete listener, shows the server message and closes
     * the dialog; any other code leaves the dialog open with no message, and a failure shows the
     * server message while the dialog stays open so the student can retry.
     */
    private void studentCancelSessionApi(final Dialog mDialog, final int position, final String SESSION_ID, final String TEACHER_ID) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "student_cancel_session");
        jsonObject.addProperty("sid", CommonUtils.getPreferences(context, "pre_user_id"));
        jsonObject.addProperty("tid", TEACHER_ID);
        jsonObject.addProperty("session_id", SESSION_ID);
        jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context, "sessionToken"));
        // Logs only this fixed tag and word, not the request body or reply.
        Log.e("Json Response--->", "response");

        // The request body is the JSON object as a string, posted to the same endpoint the
        // favourite and teacher-present calls use.
        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://www.tutoring-service.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {
            ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object response) {
                servicesResponse = (ServiceResponse) response;
                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0) {
                    if (servicesResponse.responseCode.equalsIgnoreCase("200")) {
                        deleteListner.ondelete(position);
                        Toast.makeText(context, servicesResponse.responseMessage, Toast.LENGTH_SHORT).show();
                        mDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailed(Object response) {
                servicesResponse = (ServiceResponse) response;
                CommonUtils.showToast(context, servicesResponse.responseMessage);
            }
        });
        serviceAsync.execute("");
    }


    /**
     * Caches the row's views and one reusable dialog per holder; its model field is replaced on
     * each bind through setModel, so it always refers to the item most recently bound here.
     */
    public class ViewHolher extends RecyclerView.ViewHolder {

        private ImageView ivTechProfile, ivTeachFabourite, ivBackMap;
        private TextView tvTechName, tvTechAddress, tvTechDate, tvTechTime, tvTechFare, tvCancel,
                tvTeacherPresent, tvManage, tvWaitTechRespond, tvSubjects, tvGrade, tvDuration, tvMoreDetails;
        private LayoutInflater inflater;
        /**
         * Created once in the constructor and reused for every cancel prompt from this row; its
         * content is replaced each time the prompt opens.
         */
        private Dialog mDialog;
        /**
         * Captured into a final local by each request method, so a reply updates the item that was
         * bound when the request was sent.
         */
        private PendingRequestModel pendingRequestModel;
        private View dialoglayout;
        private FrameLayout flBackMap;

        public ViewHolher(View itemView) {
            super(itemView);

            // Views are looked up before the dialog is built; both use the adapter's context,
            // which the adapter constructor has already set.
            getIds();
            addDialog();
        }

        public void setModel(PendingRequestModel model) {
            pendingRequestModel = model;
        }

        private void getIds() {

            ivTechProfile = (ImageView) itemView.findViewById(R.id.iv_teacher_profile);
            tvTechName = (TextView) itemView.findViewById(R.id.tv_tech_name);
            tvTechAddress = (TextView) itemView.findViewById(R.id.tv_tech_address);
            tvTechDate = (TextView) itemView.findViewById(R.id.tv_tech_date);
            tvTechTime = (TextView) itemView.findViewById(R.id.tv_tech_time);
            tvTechFare = (TextView) itemView.findViewById(R.id.tv_tech_money);
            tvCancel = (TextView) itemView.findViewById(R.id.tv_cancel);
            tvTeacherPresent = (TextView) itemView.findViewById(R.id.tv_teacher_present);
            tvMoreDetails = (TextView) itemView.findViewById(R.id.tv_more_details);
            ivTeachFabourite = (ImageView) itemView.findViewById(R.id.iv_tech_fabourite);
            ivBackMap = (ImageView) itemView.findViewById(R.id.ivBackMap);
            tvManage = (TextView) itemView.findViewById(R.id.tv_manage);
            tvWaitTechRespond = (TextView) itemView.findViewById(R.id.tv_waiting_tech_respond);
            tvSubjects = (TextView) itemView.findViewById(R.id.tv_subjects);
            tvGrade = (TextView) itemView.findViewById(R.id.tvGrade);
            tvDuration = (TextView) itemView.findViewById(R.id.tvDuration);
            flBackMap = (FrameLayout) itemView.findViewById(R.id.flBackMap);

        }

        /**
         * Builds the dialog shell without content. requestWindowFeature has to come before any
         * setContentView, which here happens later in dialogCancelConfirmSession, so this order
         * must be kept.
         */
        void addDialog() {
            inflater = LayoutInflater.from(context);
            mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);

            mDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            mDialog.getWindow().setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
            // 0.75 darkens the screen behind by three quarters; it applies together with
            // FLAG_DIM_BEHIND and the setAttributes call below.
            lp.dimAmount = 0.75f;
            mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.getWindow().setAttributes(lp);
        }

        public void dialogCancelConfirmSession(final int position, final String SESSION_ID, final String TEACHER_ID) {

            // A fresh layout is inflated on each call so the listeners below bind to new views
            // rather than to those of an earlier prompt.
            dialoglayout = inflater.inflate(R.layout.dialog_cancel_session, null);
            mDialog.setContentView(dialoglayout);
            mDialog.show();
            // Set after show and never set back, so from the first prompt on outside taps no
            // longer close this dialog, while the back key still does because it stays cancelable.
            mDialog.setCanceledOnTouchOutside(false);

            final TextView tvCancel = (TextView) dialoglayout.findViewById(R.id.tv_cancel);
            TextView tvProceed = (TextView) dialoglayout.findViewById(R.id.tv_proceed);
            final CheckBox cbCheck = (CheckBox) dialoglayout.findViewById(R.id.cbOk);
            TextView tvKipDisc = (TextView) dialoglayout.findViewById(R.id.tv_kip_disc);

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialog.dismiss();
                }
            });

            //If the disclaimer is not accepted, show the disclaimer dialog instead of cancelling
            tvProceed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!cbCheck.isChecked()) {
                        dialogAgreeWithDiscalimer();
                    } else {
                        // The holder's dialog is passed in so it is closed only when the server
                        // confirms the cancellation.
                        studentCancelSessionApi(mDialog, position, SESSION_ID, TEACHER_ID);
                    }
                }
            });

            tvKipDisc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opens the terms screen on top, leaving the cancel prompt and its checkbox as
                    // they were.
                    context.startActivity(new Intent(context, TermsAndConditionActivity.class));
                }
            });


        }

        /**
         * The parameter hides the holder's field of the same name. Coordinates and location are
         * saved to preferences under lat, lon and session_location before DialogActivity starts in
         * "start_session" mode, with fare, ids and location also passed as extras.
         */
        void dialogDisclaimerAdvice(PendingRequestModel pendingRequestModel) {
            Intent intent = new Intent(context, DialogActivity.class);
            intent.putExtra("dialog", "start_session");
            intent.putExtra("fare", pendingRequestModel.fare);
            intent.putExtra("teacherID", pendingRequestModel.teacher_id);
            intent.putExtra("sessionID", pendingRequestModel.session_id);
            intent.putExtra("location", pendingRequestModel.location);
            CommonUtils.savePreferences(context, "lat", pendingRequestModel.latitude);
            CommonUtils.savePreferences(context, "lon", pendingRequestModel.longitude);
            CommonUtils.savePreferences(context, "session_location", pendingRequestModel.location);
            context.startActivity(intent);
        }

        /**
         * Builds a separate dialog on each call rather than reusing the holder's one, so the
         * cancel prompt stays open underneath; the local mDialog hides the holder's field.
         */
        public void dialogAgreeWithDiscalimer() {
            LayoutInflater inflater = LayoutInflater.from(context);

            final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);

            // Overrides the true set just above, so only the OK button or the back key closes this
            // dialog.
            mDialog.setCanceledOnTouchOutside(false);

            mDialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mDialog.getWindow().setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
            lp.dimAmount = 0.75f;
            mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.getWindow().setAttributes(lp);

            View dialoglayout = inflater.inflate(R.layout.dialog_not_agree_disclaimer, null);

            mDialog.setContentView(dialoglayout);
            mDialog.show();

            // Looked up through the dialog after setContentView, since the button lives in the
            // dialog's own view tree.
            TextView tvOk = (TextView) mDialog.findViewById(R.id.tv_disclaimer_ok);
            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialog.dismiss();

                }
            });
        }

        /**
         * FABOURITE_VALUE is the state being requested, 1 or 0. The icon and the row's model are
         * set to match only on a 200 response.
         */
        private void callFabouriteApi(final int FABOURITE_VALUE, String TEACHER_ID) {
            // Captured now so a reply updates the item that was tapped, even if the holder is
            // bound to another item before the reply arrives.
            final PendingRequestModel model = pendingRequestModel;
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("action", "user_favorite");
            jsonObject.addProperty("sid", CommonUtils.getPreferences(context, "pre_user_id"));
            jsonObject.addProperty("tid", TEACHER_ID);
            // Sent as the string "1" or "0"; the same string is stored in the model on success.
            jsonObject.addProperty("favorite", String.valueOf(FABOURITE_VALUE));
            jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context, "sessionToken"));

            ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://www.tutoring-service.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {
                ServiceResponse servicesResponse;

                @Override
                public void onSuccess(Object response) {
                    servicesResponse = (ServiceResponse) response;
                    if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0) {
                        if (servicesResponse.responseCode.equalsIgnoreCase("200")) {

                            // Updating the model keeps a later rebind showing the new star and
                            // makes the next tap request the opposite value.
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
                public void onFailed(Object response) {
                    servicesResponse = (ServiceResponse) response;
                    CommonUtils.showToast(context, servicesResponse.responseMessage);
                }
            });
            serviceAsync.execute("");
        }

        /**
         * On a 200, the row's model marks the teacher present, true hides the manage and present
         * views and shows the waiting text. False shows manage and relabels the button as start
         * session. onFailed shows the message and, for true, brings back the present button that
         * the click handler had swapped out.
         */
        public void callTeacherPresentApi(String SESSION_ID, String TEACHER_ID, final boolean neitherPresent) {
            // Captured now for the same reason as in callFabouriteApi: the reply must update the
            // item whose button was tapped.
            final PendingRequestModel model = pendingRequestModel;
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("action", "teacher_present");
            jsonObject.addProperty("session_id", SESSION_ID);
            jsonObject.addProperty("sid", CommonUtils.getPreferences(context, "pre_user_id"));
            jsonObject.addProperty("tid", TEACHER_ID);
            jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context, "sessionToken"));
            ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://www.tutoring-service.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {
                ServiceResponse servicesResponse;

                @Override
                public void onSuccess(Object response) {
                    servicesResponse = (ServiceResponse) response;
                    if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0) {
                        if (servicesResponse.responseCode.equalsIgnoreCase("200")) {

                            // Set for both modes. Example: student "1" and teacher "0" becomes "1"
                            // and "1" after a 200, so a rebind shows the start-session label and
                            // the waiting text opens the disclaimer screen.
                            model.teacher_present_status = "1";
                            if (neitherPresent) {
                                tvManage.setVisibility(View.GONE);
                                tvTeacherPresent.setVisibility(View.GONE);
                                tvWaitTechRespond.setVisibility(View.VISIBLE);
                            } else {
                                tvManage.setVisibility(View.VISIBLE);
                                tvWaitTechRespond.setVisibility(View.GONE);
                                tvTeacherPresent.setVisibility(View.VISIBLE);
                                tvTeacherPresent.setText(context.getString(R.string.start_session));
                            }
                        }
                    }
                }

                @Override
                public void onFailed(Object response) {
                    servicesResponse = (ServiceResponse) response;
                    CommonUtils.showToast(context, servicesResponse.responseMessage);
                    // Only the mode with neither flag set swapped the views before the request, so
                    // only it is swapped back here; a reply other than 200 reaches neither
                    // callback branch and leaves the views as the click handler set them.
                    if (neitherPresent) {
                        tvWaitTechRespond.setVisibility(View.GONE);
                        tvTeacherPresent.setVisibility(View.VISIBLE);
                    }
                }
            });
            serviceAsync.execute("");
        }

    }
}

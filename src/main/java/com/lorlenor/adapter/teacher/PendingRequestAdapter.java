/*
 * Lists a teacher's pending session requests, one row per PendingRequestModel, and lets the
 * teacher accept, deny, price or open the student behind each one. onBindViewHolder fills a row
 * and wires its buttons: accept goes through dialogConfirm to teacherAcceptSessionApi, deny goes
 * through showConfirmDenyDialog to teacherCancelSessionApi, and a "$0" fare opens
 * AddCustomizedPriceActivity instead of accept. Both API calls post a JSON body with the student
 * id, TEACHER_ID, the session id and the stored session token through ServiceAsync. TEACHER_ID is
 * shared state written on every bind and read by both calls. A successful deny passes the row
 * position to OnDeleteListner.ondelete.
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
import com.lorlenor.activity.teacher.AddCustomizedPriceActivity;
import com.lorlenor.activity.teacher.StudentProfile;
import com.lorlenor.activity.teacher.TeacherHomeActivity;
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

public class PendingRequestAdapter extends RecyclerView.Adapter<PendingRequestAdapter.ViewHolder> {
    private Context context;
    /**
     * Replaced by the constructor argument, so the empty list set here is never used once the
     * adapter is built; the field is public and read by every bind and click.
     */
    public List<PendingRequestModel> pendingList = new ArrayList<PendingRequestModel>();
    private OnDeleteListner onDeleteListner;
    /**
     * TEACHER_ID is overwritten on each bind, so when a call runs it holds the teacher id of the
     * row bound last; SUBJECT_NAME is only set just before building the price intent.
     */
    private String TEACHER_ID, SUBJECT_NAME;

    /**
     * The caller's list is kept by reference, so changes the caller makes to it are what the
     * adapter shows.
     */
    public PendingRequestAdapter(Context context, ArrayList<PendingRequestModel> pendingRequestModelArrayList, OnDeleteListner onDeleteListner) {
        this.context = context;
        this.pendingList = pendingRequestModelArrayList;
        this.onDeleteListner = onDeleteListner;
    }

    /**
     * Looks up every row view once in getIds, so a recycled holder is bound without further
     * findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvStudentName, tvStudentAddress, tvGrade, tvDuration, tvDate, tvTime, tvTechFare, tvSubjects, tvCancel, tvMoreDetails, tvAcceptReq, tvAddCustomizedPrice;
        private ImageView ivStudentProfile, ivTeachFabourite, ivBackMap;
        private LinearLayout llMain;

        public ViewHolder(View itemView) {
            super(itemView);
            getIds();
        }

        private void getIds() {
            ivStudentProfile = (ImageView) itemView.findViewById(R.id.iv_student_profile);
            tvStudentName = (TextView) itemView.findViewById(R.id.tv_student_name);
            tvStudentAddress = (TextView) itemView.findViewById(R.id.tv_student_address);
            tvDate = (TextView) itemView.findViewById(R.id.tv_tech_date);
            tvTime = (TextView) itemView.findViewById(R.id.tv_tech_time);
            tvTechFare = (TextView) itemView.findViewById(R.id.tv_tech_money);
            tvCancel = (TextView) itemView.findViewById(R.id.tv_cancel_requests);
            tvAddCustomizedPrice = (TextView) itemView.findViewById(R.id.addPrice);
            tvMoreDetails = (TextView) itemView.findViewById(R.id.tv_more_details);
            ivTeachFabourite = (ImageView) itemView.findViewById(R.id.iv_tech_fabourite);
            ivBackMap = (ImageView) itemView.findViewById(R.id.ivBackMap);
            tvSubjects = (TextView) itemView.findViewById(R.id.tv_subjects);
            tvAcceptReq = (TextView) itemView.findViewById(R.id.tv_accept_req);
            llMain = (LinearLayout) itemView.findViewById(R.id.ll_main);
            tvGrade = (TextView) itemView.findViewById(R.id.tvGrade);
            tvDuration = (TextView) itemView.findViewById(R.id.tvDuration);
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params while leaving RecyclerView to attach the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.row_pending_requests, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Builds a static map image address centred on the request's latitude and longitude, at
        // zoom 14 and 300x250 pixels, and loads it into the row's background image.
        String url = "https://maps.google.com/maps/api/staticmap?center=" + pendingList.get(position).latitude + "," + pendingList.get(position).longitude + "&zoom=14&size=300x250&sensor=false";
        Picasso.with(context).load(url).into(holder.ivBackMap);
        // Each bind overwrites the shared teacher id used later by the accept and deny calls.
        TEACHER_ID = pendingList.get(position).teacher_id;
        // The student's image is passed through CircleTransform before it reaches the profile
        // view.
        Picasso.with(context).load(pendingList.get(position).image).transform(new CircleTransform()).into(holder.ivStudentProfile);
        holder.tvStudentName.setText(pendingList.get(position).name);
        holder.tvGrade.setText(pendingList.get(position).grade_level);

        // A null duration clears the text, so a recycled row does not keep another request's.
        if (!(pendingList.get(position).fareduration == null)) {
            holder.tvDuration.setText(pendingList.get(position).fareduration);
        } else {
            holder.tvDuration.setText("");
        }

        // A "$0" fare has no price yet, so a customized price is offered instead of accepting
        if (!pendingList.get(position).fare.equals("$0")) {
            holder.tvAcceptReq.setVisibility(View.VISIBLE);
            holder.tvAddCustomizedPrice.setVisibility(View.GONE);
            // An empty custom subject falls back to the standard subject: subject "Math" with
            // custom_subject "" shows "Math"; custom_subject "Piano" shows "Piano".
            if (pendingList.get(position).custom_subject.equals("")) {

                holder.tvSubjects.setText(pendingList.get(position).subject);
            } else {
                holder.tvSubjects.setText(pendingList.get(position).custom_subject);

            }
            // The listener captures the position at bind time but reads the model from pendingList
            // only when tapped.
            holder.tvAcceptReq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogConfirm(position, pendingList.get(position).id, pendingList.get(position).student_id);
                }
            });
        } else {
            holder.tvAddCustomizedPrice.setVisibility(View.VISIBLE);
            holder.tvAcceptReq.setVisibility(View.GONE);

            // A row without a price always shows the custom subject, even when it is empty.
            holder.tvSubjects.setText(pendingList.get(position).custom_subject);

            holder.tvAddCustomizedPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the session id and the row's display fields so the price screen can
                    // show the request without loading it again.
                    SUBJECT_NAME = pendingList.get(position).custom_subject;
                    Intent intent = new Intent(context, AddCustomizedPriceActivity.class);
                    intent.putExtra("SUBJECT_NAME", SUBJECT_NAME);
                    intent.putExtra("SESSION_ID", pendingList.get(position).id);
                    intent.putExtra("IMAGE", pendingList.get(position).image);
                    intent.putExtra("NAME", pendingList.get(position).name);
                    intent.putExtra("LOCATION", pendingList.get(position).location);
                    intent.putExtra("DATE", pendingList.get(position).date);
                    intent.putExtra("TIME", pendingList.get(position).time);
                    intent.putExtra("grade", pendingList.get(position).grade);
                    intent.putExtra("duration", pendingList.get(position).fareduration);

                    context.startActivity(intent);
                }
            });
        }
        // These fields are set in both branches, after the branch has chosen which button is
        // visible.
        holder.tvStudentAddress.setText(pendingList.get(position).location);
        holder.tvDate.setText(pendingList.get(position).date);
        holder.tvTime.setText(pendingList.get(position).time);
        holder.tvTechFare.setText(pendingList.get(position).fare);

        // Denying is never sent at once; it first passes through a confirmation dialog.
        holder.tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDenyDialog(position, pendingList.get(position).id, pendingList.get(position).student_id);
            }
        });

        holder.llMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row body opens the student's profile by STUDENT_ID.
                context.startActivity(new Intent(context, StudentProfile.class).putExtra("STUDENT_ID", pendingList.get(position).student_id));
            }
        });


    }

    @Override
    public int getItemCount() {
        return pendingList.size();
    }


    /**
     * Shows a dimmed, centred deny confirmation that back or an outside tap can close; its OK
     * button is the only control wired here, and the dialog stays open until a "200" reply to the
     * deny call dismisses it.
     */
    private void showConfirmDenyDialog(final int position, final String SESSION_ID, final String STUDENT_ID) {

        LayoutInflater inflater = LayoutInflater.from(context);
        final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        // dimAmount 0.75f darkens the screen behind by three quarters; it only takes effect
        // because FLAG_DIM_BEHIND is added on the next line.
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.dimAmount = 0.75f;
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = mDialog.getWindow();
        window.setAttributes(lp);
        View dialoglayout = inflater.inflate(R.layout.dialog_confirm_deny, null);
        mDialog.setContentView(dialoglayout);
        mDialog.show();

        TextView tvOK = (TextView) dialoglayout.findViewById(R.id.tv_ok);
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline, only a toast is shown and the dialog stays open so the teacher can
                // retry.
                if (CommonUtils.isOnline(context)) {
                    teacherCancelSessionApi(mDialog, position, SESSION_ID, STUDENT_ID);

                } else {
                    Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Shows a full-width summary of the request that an outside tap cannot close; only the cross
     * dismisses it without a call, and confirm sends the accept only when the disclaimer box is
     * ticked and the device is online.
     */
    private void dialogConfirm(final int position, final String ID, final String STUDENT_ID) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        View dialoglayout = inflater.inflate(R.layout.dialog_confirm_pending_session, null);
        mDialog.setContentView(dialoglayout);
        mDialog.show();
        mDialog.setCanceledOnTouchOutside(false);
        ImageView ivProfile = (ImageView) mDialog.findViewById(R.id.iv_profile);
        TextView tvConfirm = (TextView) mDialog.findViewById(R.id.tv_conf_pending_session);
        TextView tvName = (TextView) mDialog.findViewById(R.id.tv_name);
        TextView tvLocation = (TextView) mDialog.findViewById(R.id.tv_location);
        TextView tvDate = (TextView) mDialog.findViewById(R.id.tv_date);
        TextView tvTime = (TextView) mDialog.findViewById(R.id.tv_time);
        TextView tvFare = (TextView) mDialog.findViewById(R.id.tv_fare);
        TextView tvSessionTime = (TextView) mDialog.findViewById(R.id.tvSessionTime);
        TextView tvGrade = (TextView) mDialog.findViewById(R.id.tvGrade);
        TextView tvSubject = (TextView) mDialog.findViewById(R.id.tvSubject);
        // Same subject fallback as the row: an empty custom subject shows the standard subject.
        if (pendingList.get(position).custom_subject.equals("")) {

            tvSubject.setText(pendingList.get(position).subject);
        } else {
            tvSubject.setText(pendingList.get(position).custom_subject);

        }
        // The dialog shows the grade field, while the row shows grade_level.
        tvSessionTime.setText(pendingList.get(position).fareduration);
        tvGrade.setText(pendingList.get(position).grade);
        Picasso.with(context).load(pendingList.get(position).image).transform(new CircleTransform()).into(ivProfile);
        // Newlines and outer spaces are removed so name and location read as one line; both must
        // be non-null here.
        tvName.setText(pendingList.get(position).name.replace("\n", "").trim());
        tvLocation.setText(pendingList.get(position).location.replace("\n", "").trim());
        tvDate.setText(pendingList.get(position).date);
        tvTime.setText(pendingList.get(position).time);
        tvFare.setText(pendingList.get(position).fare);

        final CheckBox cbOk = (CheckBox) mDialog.findViewById(R.id.cbOk);
        final TextView tvCross = (TextView) mDialog.findViewById(R.id.tv_cross);
        // This text opens TermsAndConditionActivity so the teacher can read what the checkbox
        // agrees to.
        TextView tvKipitDisc = (TextView) mDialog.findViewById(R.id.tv_kipit_disc);

        tvKipitDisc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, TermsAndConditionActivity.class));
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unticked box opens the disclaimer notice on top and leaves this dialog open,
                // so the teacher can tick it and confirm again.
                if (!cbOk.isChecked()) {
                    dialogAgreeWithDiscalimer();
                } else {
                    if (CommonUtils.isOnline(context)) {
                        teacherAcceptSessionApi(position, ID, STUDENT_ID, mDialog);
                    } else {
                        Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });
        tvCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * Shows a dimmed notice with one OK button that closes it; the later
     * setCanceledOnTouchOutside(false) overrides the earlier true, so outside taps do not close it
     * while back still does.
     */
    public void dialogAgreeWithDiscalimer() {
        LayoutInflater inflater = LayoutInflater.from(context);
        final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.dimAmount = 0.75f;
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = mDialog.getWindow();
        window.setAttributes(lp);
        View dialoglayout = inflater.inflate(R.layout.dialog_not_agree_disclaimer, null);
        mDialog.setContentView(dialoglayout);
        mDialog.show();

        TextView tvOk = (TextView) mDialog.findViewById(R.id.tv_disclaimer_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

    }



    /**
     * Sends an accept request for a normal session with the stored session token. Only
     * responseCode "200", in any letter case, shows the message, closes the dialog and opens the
     * teacher home screen. Any other code in onSuccess shows nothing.
     */
    private void teacherAcceptSessionApi(final int position, final String SESSION_ID, String STUDENT_ID, final Dialog dialog) {
        // Every accept request is sent with sessiontype "normal"; sid and session_id come from the
        // tapped row and tid from the shared TEACHER_ID.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "teacher_accept_session");
        jsonObject.addProperty("sid", STUDENT_ID);
        jsonObject.addProperty("tid", TEACHER_ID);
        jsonObject.addProperty("session_id", SESSION_ID);
        jsonObject.addProperty("sessiontype", "normal");
        jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context,"sessionToken"));

        Log.e(" SESSION_ID--->", "SESSION_ID");
        // The reply arrives through the ServiceStatus callbacks below; execute starts the request
        // after the callbacks are in place.
        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://www.app-backend.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {
            ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object object) {
                servicesResponse = (ServiceResponse) object;
                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0 && servicesResponse.responseCode.equalsIgnoreCase("200")) {
                    Toast.makeText(context, servicesResponse.responseMessage, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    Intent intent = new Intent(context, TeacherHomeActivity.class);
                    context.startActivity(intent);
                }
            }

            @Override
            public void onFailed(Object object) {
                // onFailed casts the reply to ServiceResponse and shows its message in a toast;
                // the dialog is left open.
                servicesResponse = (ServiceResponse) object;
                CommonUtils.showToast(context, servicesResponse.responseMessage);
            }
        });
        serviceAsync.execute("");

    }

    /**
     * Sends the deny request with the same fields as accept; on a "200" reply it reports the
     * position captured at bind time to OnDeleteListner, shows the server message and closes the
     * deny dialog.
     */
    private void teacherCancelSessionApi(final Dialog mDialog, final int position, String SESSION_ID, String STUDENT_ID) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "teacher_deny_session");
        jsonObject.addProperty("sid", STUDENT_ID);
        jsonObject.addProperty("tid", TEACHER_ID);
        jsonObject.addProperty("session_id", SESSION_ID);
        jsonObject.addProperty("sessiontype", "normal");
        jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context,"sessionToken"));

        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://www.app-backend.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {
            ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object object) {
                servicesResponse = (ServiceResponse) object;
                // Any other response code in onSuccess does nothing, so the row stays and the
                // dialog stays open.
                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0 && servicesResponse.responseCode.equalsIgnoreCase("200")) {
                    onDeleteListner.ondelete(position);
                    Toast.makeText(context, servicesResponse.responseMessage, Toast.LENGTH_SHORT).show();
                    mDialog.dismiss();
                }
            }

            @Override
            public void onFailed(Object object) {
                servicesResponse = (ServiceResponse) object;
                // A failed deny only shows the server message; the row and the dialog are left as
                // they are.
                CommonUtils.showToast(context, servicesResponse.responseMessage);
            }
        });
        serviceAsync.execute("");

    }

}

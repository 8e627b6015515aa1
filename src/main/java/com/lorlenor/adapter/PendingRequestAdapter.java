/*
 * Binds a list of pending session requests to RecyclerView rows, each showing a static map of the
 * request's location, the teacher's photo and details, and a favourite star. Tapping accept opens
 * a confirm dialog that needs a checked disclaimer box before it posts a confirm request. Tapping
 * deny opens a cancel dialog that posts a cancel request and passes the row position to the delete
 * listener. The star posts a favourite toggle, and the photo opens the teacher's profile. All
 * three requests are JSON bodies carrying the stored user id and session token, sent to one
 * endpoint through ServiceAsync, and the holders share one adapter-level dialog and one confirm
 * button field.
 */
package com.lorlenor.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.lorlenor.R;
import com.lorlenor.activity.TeacherProfileActivity;
import com.lorlenor.activity.TermsAndConditionActivity;
import com.lorlenor.fragment.ConfirmedSessionsFragment;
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

public class PendingRequestAdapter extends RecyclerView.Adapter<PendingRequestAdapter.ViewHolder> {
    /**
     * Must be an AppCompatActivity rather than a plain Context, because the confirm callback uses
     * its support fragment manager and the click handlers start activities from it.
     */
    private AppCompatActivity context;
    /**
     * Kept by reference with no copy, so the caller's list and this adapter see the same rows, and
     * getItemCount reads its current size.
     */
    private ArrayList<PendingRequestModel> requestModelArrayList;
    /**
     * One dialog for the whole adapter: each holder's addDialog assigns a new Dialog here, so
     * every holder's confirm and cancel flows use the dialog made by the most recently created
     * holder.
     */
    private Dialog mDialog;
    /**
     * Held at adapter level so studentConfirmSessionApi, which sits outside the holder, can enable
     * the confirm button again when the request fails.
     */
    private TextView tvConfirm;
    /**
     * Told the row position after the server accepts a cancel; what it does with that position is
     * up to the caller.
     */
    private OnDeleteListner onDeleteListner;

    public PendingRequestAdapter(AppCompatActivity context, ArrayList<PendingRequestModel> requestModelArrayList, OnDeleteListner onDeleteListner) {
        this.context = context;
        this.requestModelArrayList = requestModelArrayList;
        this.onDeleteListner = onDeleteListner;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params and leaves attaching it to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.row_pending_request, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Builds a Google Static Maps image request centred on the row's coordinates at zoom 14
        // and 300x250 pixels; for latitude "12.5" and longitude "-3.25" the centre part reads
        // center=12.5,-3.25. The values are joined as text, with no formatting.
        String url = "https://maps.google.com/maps/api/staticmap?center=" + requestModelArrayList.get(position).latitude + "," + requestModelArrayList.get(position).longitude + "&zoom=14&size=300x250&sensor=false";
        Picasso.with(context).load(url).into(holder.ivBackMap);


        // A null image falls back to the bundled user icon; both paths are cropped to a circle by
        // CircleTransform.
        if (requestModelArrayList.get(position).image != null) {
            Picasso.with(context).load(requestModelArrayList.get(position).image).transform(new CircleTransform()).into(holder.ivTechProfile);
        } else {
            Picasso.with(context).load(R.mipmap.user_icon).transform(new CircleTransform()).into(holder.ivTechProfile);
        }
        // Name and location have newlines removed and then edge spaces trimmed, so "Ann\nLee "
        // shows as "AnnLee". Both fields must be non-null, or replace throws.
        holder.tvTechName.setText(requestModelArrayList.get(position).name.replace("\n", "").trim());
        holder.tvTechAddress.setText(requestModelArrayList.get(position).location.replace("\n", "").trim());
        holder.tvTechDate.setText(requestModelArrayList.get(position).date);
        holder.tvTechTime.setText(requestModelArrayList.get(position).time);
        holder.tvTechFare.setText(requestModelArrayList.get(position).fare);
        holder.tvGrade.setText(requestModelArrayList.get(position).grade_level);
        holder.tvDuration.setText(requestModelArrayList.get(position).fareduration);

        // An empty custom_subject falls back to the listed subject, and any other value replaces
        // it; custom_subject must be non-null for equals to be called.
        if (requestModelArrayList.get(position).custom_subject.equals("")) {
            holder.tvSubjects.setText(requestModelArrayList.get(position).subject);
        } else {
            holder.tvSubjects.setText(requestModelArrayList.get(position).custom_subject);
        }

        // favoriteValue must parse as an integer, or parseInt throws NumberFormatException during
        // binding. Only 0 shows the empty star; any other number shows the filled star.
        if (Integer.parseInt(requestModelArrayList.get(position).favoriteValue) == 0) {
            holder.ivTeachFabourite.setImageResource(R.mipmap.star2);
        } else {
            holder.ivTeachFabourite.setImageResource(R.mipmap.star_icon);

        }
        // Each row keeps its own value, so a star tap sends the state of the tapped teacher.
        final int[] FABOURITE_VALUE = {Integer.parseInt(requestModelArrayList.get(position).favoriteValue)};
        // Listeners are set again on every bind, replacing those from the holder's previous row,
        // and they capture this bind's position.
        holder.tvAcceptRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.dialogConfirm(position, requestModelArrayList.get(position).teacher_id);

            }
        });
        // The row's id is passed as the session id and teacher_id as the teacher, both read from
        // the list at tap time.
        holder.tvDenyRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.dialogCancel(position, requestModelArrayList.get(position).id, requestModelArrayList.get(position).teacher_id);

            }
        });
        holder.ivTeachFabourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's value is read from its model and flipped first, and the request carries
                // the new value, so 0 becomes 1 to mark the teacher as a favourite, and 1 becomes 0
                // to unmark. The model takes the new value only after a 200 reply.
                FABOURITE_VALUE[0] = Integer.parseInt(requestModelArrayList.get(position).favoriteValue);
                if (FABOURITE_VALUE[0] == 0) {
                    FABOURITE_VALUE[0] = 1;
                    // When offline nothing is sent and nothing is stored, so the model and the
                    // star keep the state they had before the tap.
                    if (CommonUtils.isOnline(context)) {
                        holder.callFabouriteApi(FABOURITE_VALUE[0], requestModelArrayList.get(position).teacher_id, requestModelArrayList.get(position));
                    } else {
                        Toast.makeText(context, "Check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    FABOURITE_VALUE[0] = 0;

                    if (CommonUtils.isOnline(context)) {
                        holder.callFabouriteApi(FABOURITE_VALUE[0], requestModelArrayList.get(position).teacher_id, requestModelArrayList.get(position));
                    } else {
                        Toast.makeText(context, "Check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Opens the teacher's profile screen, passing the row's teacher_id under the extra key
        // TEACHER_ID.
        holder.ivTechProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, TeacherProfileActivity.class).putExtra("TEACHER_ID", requestModelArrayList.get(position).teacher_id));
            }
        });

    }

    @Override
    public int getItemCount() {
        // Reports the list's size at call time; an empty list shows no rows.
        return requestModelArrayList.size();
    }


    /**
     * A non-static inner class, so each holder reads and writes the adapter's context, list,
     * shared dialog and confirm button directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivTechProfile, ivTeachFabourite, ivBackMap;
        private TextView tvTechName, tvTechAddress, tvTechDate, tvTechTime, tvTechFare, tvDenyRequest, tvAcceptRequest, tvSubjects, tvGrade, tvDuration;
        private LayoutInflater inflater;
        private View dialoglayout;

        /**
         * Views are looked up once per holder, and then addDialog replaces the adapter's shared
         * dialog with a new one.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            getIds();
            addDialog();
        }

        /**
         * Caches every row view once per holder so binding does not search the layout again; the
         * IDs must exist in row_pending_request, or the fields stay null.
         */
        private void getIds() {
            ivTechProfile = (ImageView) itemView.findViewById(R.id.iv_teacher_profile);
            tvTechName = (TextView) itemView.findViewById(R.id.tv_tech_name);
            tvTechAddress = (TextView) itemView.findViewById(R.id.tv_tech_address);
            tvTechDate = (TextView) itemView.findViewById(R.id.tv_tech_date);
            tvTechTime = (TextView) itemView.findViewById(R.id.tv_tech_time);
            tvTechFare = (TextView) itemView.findViewById(R.id.tv_tech_money);
            tvDenyRequest = (TextView) itemView.findViewById(R.id.tv_deny_request);
            tvDuration = (TextView) itemView.findViewById(R.id.tvDuration);
            tvAcceptRequest = (TextView) itemView.findViewById(R.id.tv_accept_request);
            tvGrade = (TextView) itemView.findViewById(R.id.tvGrade);
            tvSubjects = (TextView) itemView.findViewById(R.id.tv_subjects);
            ivTeachFabourite = (ImageView) itemView.findViewById(R.id.iv_tech_fabourite);
            ivBackMap = (ImageView) itemView.findViewById(R.id.ivBackMap);
        }

        // Sets up the shared adapter dialog reused by the confirm and cancel flows
        protected void addDialog() {
            inflater = LayoutInflater.from(context);
            // The translucent, title-less theme plus the dim flag below give an overlay with the
            // screen behind it darkened.
            mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            mDialog.getWindow().setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
            // With FLAG_DIM_BEHIND set, a dimAmount of 0.75 darkens the content behind the dialog
            // to a quarter of its brightness.
            lp.dimAmount = 0.75f;
            mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Android requires window features to be requested before content is set, and this
            // runs before either flow calls setContentView.
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.getWindow().setAttributes(lp);

        }

        private void dialogCancel(final int position, final String SESSION_ID, final String TEACHER_ID) {
            // The cancel dialog shrinks to its content in both directions; because the dialog is
            // shared, dialogConfirm sets the width back to full.
            mDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            mDialog.getWindow().setGravity(Gravity.CENTER);
            mDialog.setCanceledOnTouchOutside(true);
            // A fresh layout is inflated on every call and replaces the dialog's content, so the
            // buttons found below belong to this call and capture this row's position and IDs.
            dialoglayout = inflater.inflate(R.layout.dialog_cancel_pending_req, null);
            mDialog.setContentView(dialoglayout);
            mDialog.show();
            // These lookups search the dialog's current content, so they must follow
            // setContentView.
            TextView tvOk = (TextView) mDialog.findViewById(R.id.tv_ok);
            TextView tvCancel = (TextView) mDialog.findViewById(R.id.tv_cancel);
            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtils.isOnline(context)) {
                        // Passes the shared dialog so the cancel callback can dismiss it on
                        // success; offline taps keep the dialog open and only show a toast.
                        studentCancelSessionApi(mDialog, position, SESSION_ID, TEACHER_ID);
                    } else {
                        Toast.makeText(context, "Check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();

                }
            });

        }

        private void dialogConfirm(final int position, final String TEACHER_ID) {
            // Set back to full width because a previous dialogCancel may have left the shared
            // dialog at WRAP_CONTENT.
            mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialoglayout = inflater.inflate(R.layout.dialog_confirm_pending_session, null);
            mDialog.setContentView(dialoglayout);
            mDialog.show();

            ImageView ivProfile = (ImageView) mDialog.findViewById(R.id.iv_profile);
            // Stored in the adapter field, replacing any earlier confirm button, so a failure
            // callback enables the button shown in this latest dialog.
            tvConfirm = (TextView) mDialog.findViewById(R.id.tv_conf_pending_session);
            TextView tvName = (TextView) mDialog.findViewById(R.id.tv_name);
            TextView tvLocation = (TextView) mDialog.findViewById(R.id.tv_location);
            TextView tvDate = (TextView) mDialog.findViewById(R.id.tv_date);
            TextView tvTime = (TextView) mDialog.findViewById(R.id.tv_time);
            TextView tvFare = (TextView) mDialog.findViewById(R.id.tv_fare);
            TextView tvSubject = (TextView) mDialog.findViewById(R.id.tvSubject);
            TextView tvSessionTime = (TextView) mDialog.findViewById(R.id.tvSessionTime);
            TextView tvGrade = (TextView) mDialog.findViewById(R.id.tvGrade);
            tvSessionTime.setText(requestModelArrayList.get(position).fareduration);
            tvGrade.setText(requestModelArrayList.get(position).grade_level);
            Picasso.with(context).load(requestModelArrayList.get(position).image).transform(new CircleTransform()).into(ivProfile);
            tvName.setText(requestModelArrayList.get(position).name.replace("\n", "").trim());
            tvLocation.setText(requestModelArrayList.get(position).location.replace("\n", "").trim());
            tvDate.setText(requestModelArrayList.get(position).date);
            tvTime.setText(requestModelArrayList.get(position).time);
            tvFare.setText(requestModelArrayList.get(position).fare);
            tvSubject.setText(tvSubjects.getText().toString());

            // The branch sets the final subject text by the same rule as the row: custom_subject
            // when it is non-empty, otherwise subject.
            if (requestModelArrayList.get(position).custom_subject.equals("")) {
                tvSubject.setText(requestModelArrayList.get(position).subject);
            } else {
                tvSubject.setText(requestModelArrayList.get(position).custom_subject);
            }

            // Declared final so the confirm listener can read the box's checked state when it is
            // tapped.
            final CheckBox cbOk = (CheckBox) mDialog.findViewById(R.id.cbOk);
            TextView tvCross = (TextView) mDialog.findViewById(R.id.tv_cross);
            TextView tvKipitDisc = (TextView) mDialog.findViewById(R.id.tv_kipit_disc);
            tvKipitDisc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The disclaimer text opens the terms screen on top and leaves the confirm
                    // dialog in place.
                    context.startActivity(new Intent(context, TermsAndConditionActivity.class));
                }
            });

            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // An unchecked box sends nothing and shows the disclaimer notice; the user
                    // must check it and tap confirm again.
                    if (!cbOk.isChecked()) {
                        dialogAgreeWithDiscalimer();
                    } else {

                        if (CommonUtils.isOnline(context)) {
                            // Disabled before the request so repeated taps do not send a second
                            // confirmation while it is pending. Only the success path dismisses
                            // the dialog; a failure enables it again for a retry.
                            tvConfirm.setEnabled(false);
                            // The row's fare is passed as the amount, and studentConfirmSessionApi
                            // adds it to the request only in the dollar-sign case.
                            studentConfirmSessionApi(requestModelArrayList.get(position).id, requestModelArrayList.get(position).teacher_id, requestModelArrayList.get(position).fare);
                        } else {
                            Toast.makeText(context, "Check your internet connection", Toast.LENGTH_SHORT).show();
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
         * The local dialog shadows the adapter's shared one, so this notice stacks on top of the
         * still-open confirm dialog, and closing it leaves that dialog as it was.
         */
        public void dialogAgreeWithDiscalimer() {
            LayoutInflater inflater = LayoutInflater.from(context);
            final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(true);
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
            TextView tvOk = (TextView) mDialog.findViewById(R.id.tv_disclaimer_ok);
            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }

        /**
         * Shows a separate success notice after a cancel; it also uses a local dialog, and its
         * layout must provide a view with id tv_disclaimer_ok for the OK button.
         */
        public void sessionHasCanceled(int position) {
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
            View dialoglayout = inflater.inflate(R.layout.dialog_session_has_canceled, null);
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
         * Posts the favourite change for the signed-in student (sid from preferences) and the
         * given teacher, and updates the star only when the server answers with code 200.
         */
        private void callFabouriteApi(final int FABOURITE_VALUE, final String TEACHER_ID, final PendingRequestModel model) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("action", "user_favorite");
            jsonObject.addProperty("sid", CommonUtils.getPreferences(context, "pre_user_id"));
            jsonObject.addProperty("tid", TEACHER_ID);
            // The flag is sent as the string "0" or "1", not as a JSON number.
            jsonObject.addProperty("favorite", String.valueOf(FABOURITE_VALUE));
            jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context, "sessionToken"));

            ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://www.lessons-app.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {
                ServiceResponse servicesResponse;

                @Override
                public void onSuccess(Object response) {
                    servicesResponse = (ServiceResponse) response;
                    // A null or empty response code, or any code other than 200, leaves the model
                    // and the star unchanged with no message.
                    if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0) {
                        if (servicesResponse.responseCode.equalsIgnoreCase("200")) {
                            // The icon and the row's model change only after a 200 reply, so a
                            // later rebind shows the same star.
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
                    // On failure the server message is shown and the star and model keep their
                    // previous state, so the next tap tries the same change again.
                    CommonUtils.showToast(context, servicesResponse.responseMessage);
                }
            });
            // execute starts the request; its callbacks then update this holder's views.
            serviceAsync.execute("");
        }

        /**
         * Receives the dialog to close, and the position, session and teacher to cancel. Success
         * is taken only from a 200 code inside onSuccess.
         */
        private void studentCancelSessionApi(final Dialog mDialog, final int position, final String SESSION_ID, final String TEACHER_ID) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("action", "student_cancel_session");
            jsonObject.addProperty("sid", CommonUtils.getPreferences(context, "pre_user_id"));
            jsonObject.addProperty("tid", TEACHER_ID);
            jsonObject.addProperty("session_id", SESSION_ID);
            jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context, "sessionToken"));
            // Logs fixed text only; the request body is not written to the log.
            Log.e("Json Response--->", "response");


            ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://www.lessons-app.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {
                ServiceResponse servicesResponse;

                @Override
                public void onSuccess(Object response) {
                    servicesResponse = (ServiceResponse) response;
                    if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0) {
                        if (servicesResponse.responseCode.equalsIgnoreCase("200")) {
                            // Order on success: close the cancel dialog, report the position to
                            // the delete listener, show the server message, then open the
                            // cancellation notice.
                            mDialog.dismiss();
                            onDeleteListner.ondelete(position);
                            Toast.makeText(context, servicesResponse.responseMessage, Toast.LENGTH_SHORT).show();
                            sessionHasCanceled(position);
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
    }

    /**
     * Sits at adapter level and works through the shared dialog and confirm button fields, not a
     * holder's views.
     */
    private void studentConfirmSessionApi(String SESSION_ID, final String TEACHER_ID, String amount) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "student_confirm_session");
        jsonObject.addProperty("sid", CommonUtils.getPreferences(context, "pre_user_id"));
        jsonObject.addProperty("tid", TEACHER_ID);
        jsonObject.addProperty("session_id", SESSION_ID);
        jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context, "sessionToken"));
        // Amount is only sent when the fare carries a currency sign, which is stripped
        if (amount != null) {
            if (amount.contains("$"))
                jsonObject.addProperty("amount", amount.replace("$", ""));
        }

        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://www.lessons-app.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {
            ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object response) {
                servicesResponse = (ServiceResponse) response;
                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0) {
                    if (servicesResponse.responseCode.equalsIgnoreCase("200")) {
                        Toast.makeText(context, servicesResponse.responseMessage, Toast.LENGTH_SHORT).show();

                        Fragment fragment = new ConfirmedSessionsFragment();
                        // Swaps the host's fl_home container to the confirmed sessions screen, so
                        // the host activity's layout must contain a container with that id.
                        context.getSupportFragmentManager().beginTransaction().replace(R.id.fl_home, fragment).commit();
                        // Closes whichever dialog the shared field holds at reply time.
                        mDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailed(Object response) {
                servicesResponse = (ServiceResponse) response;
                CommonUtils.showToast(context, servicesResponse.responseMessage);
                // Re-enables the button saved in the field so the user can try the confirmation
                // again.
                tvConfirm.setEnabled(true);
            }
        });
        serviceAsync.execute("");

    }
}

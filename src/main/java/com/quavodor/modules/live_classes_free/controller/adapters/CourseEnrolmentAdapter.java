/*
 * Shows upcoming free live classes as enrolment cards and handles enrolling in, sharing and
 * entering a class. The constructor gives each class a gradient colour pair in rotation and tells
 * the host activity, which must implement CallbackListener, whether any class is already enrolled.
 * onBindViewHolder fills a card through setClassMetaData and setClassStatusAndTime, then wires the
 * enrol, share and enter actions. An enrol tap sends a request through FreeLiveClassManager with
 * this adapter as listener, and onAPIResponse marks that item enrolled, reorders the list and
 * redraws it. The enrol button's tag ("Enabled", "Disabled" or "Requested") carries its state from
 * binding to clicks.
 */
package com.quavodor.modules.live_classes_free.controller.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.content.constants.SubjectDesignConstants;
import com.quavodor.modules.live_classes_free.controller.LiveClassUtils;
import com.quavodor.modules.live_classes_free.controller.RedirectToLiveClass;
import com.quavodor.modules.live_classes_free.model.data.EnrollMe;
import com.quavodor.modules.live_classes_free.model.data.FreemiumFreeLiveClassData;
import com.quavodor.modules.live_classes_free.model.data.ProfessorData;
import com.quavodor.modules.live_classes_free.model.manager.FreeLiveClassManager;
import com.quavodor.modules.live_classes_free.model.parser.FreeLiveClassParser;
import com.singular.sdk.Singular;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Acts as its own API listener, so enrol results come back to the adapter that owns the list and
 * can update the tapped item.
 */
public class CourseEnrolmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnAPIResponseListener {
    /**
     * Start and end colours for the card footer gradient; each row is one {start, end} pair, and
     * rows are handed out in turn.
     */
    protected String[][] color = {{"#096BFF", "#75E2FF"} ,{"#009769", "#00F1B4"} ,{"#FF6868", "#FFbd91"} ,{"#E0970c", "#eee850"}};
    /**
     * Index of the last colour pair handed out; it starts at -1 so the first increment selects row
     * 0.
     */
    protected int colorCounter =-1;
    private Context context;
    private List<FreemiumFreeLiveClassData> upComingLiveClassList;
    private CallbackListener callbackListener;
    /**
     * Becomes true once any class is enrolled or an enrol request is sent, and is reported to the
     * host through showProceedBtn.
     */
    private boolean isShowProceedBtn =false;
    /**
     * Shared manager used only for checks while binding, such as isOnGoingClass; enrol requests
     * build their own manager with a parser and a listener.
     */
    private FreeLiveClassManager freeLiveClassManager;

    public CourseEnrolmentAdapter(Context context, List<FreemiumFreeLiveClassData> upComingLiveClassList) {
        // The cast throws ClassCastException if the context does not implement CallbackListener,
        // so the host activity must implement it.
        this.callbackListener = (CallbackListener) context;
        this.context = context;
        this.upComingLiveClassList = upComingLiveClassList;
        freeLiveClassManager =new FreeLiveClassManager();

        // Colours are stored on each item, so onBindViewHolder reads the same gradient every time
        // a card is rebound. Example: with five classes the rows used are 0, 1, 2, 3, 0.
        for (int i = 0; i < upComingLiveClassList.size(); i++) {
            if (upComingLiveClassList.get(i) instanceof FreemiumFreeLiveClassData) {
                FreemiumFreeLiveClassData freemiumFreeLiveClassData = getItem(i);
                if (freemiumFreeLiveClassData != null) {
                    colorCounter++;
                    if (colorCounter >= color.length) {
                        colorCounter = 0;
                    }
                    freemiumFreeLiveClassData.setGrad1Color(color[colorCounter][0]);
                    freemiumFreeLiveClassData.setGrad2Color(color[colorCounter][1]);

                    if(freemiumFreeLiveClassData.getStudentMapToClass()>0){
                        isShowProceedBtn = true;
                    }
                }
            }
        }

        // The host learns the initial enrolled state once, here; later changes come from enrol
        // taps.
        if(callbackListener!=null)
        callbackListener.showProceedBtn(isShowProceedBtn);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout's root params are not applied and are
        // replaced below.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.e_freemium_live_class_course_enroll_card, null);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        // A single class fills the full width; otherwise each card gets the fixed width from the
        // mn_280dp dimension.
        if(upComingLiveClassList!=null && upComingLiveClassList.size()==1){
            layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        }else {
             layoutParams.width = (int)context.getResources().getDimension(R.dimen.mn_280dp);
        }

        view.setLayoutParams(layoutParams);
        return new CourseEnrolmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final CourseEnrolmentViewHolder viewHolder = (CourseEnrolmentViewHolder) holder;
        // getItem returns null only when the list is null or empty.
        FreemiumFreeLiveClassData upComingLiveClass = getItem(position);

        if (upComingLiveClass == null)
            return;

        setClassMetaData(position, viewHolder, upComingLiveClass);
        setClassStatusAndTime(position, viewHolder, upComingLiveClass);

        // tvProgress2 shows the attendee limit, the value the progress bar fills toward.
        String attendeeMinLimitStr = LiveClassUtils.formatNumber(upComingLiveClass.getAttendeeLimit());
        viewHolder.tvProgress2.setText(attendeeMinLimitStr);

        // Share of the limit already interested, using integer division. Example: 37 interested
        // out of a limit of 50 gives 3700 / 50 = 74. A limit of 0 or less leaves 0 and avoids
        // dividing by zero.
        int percentageCompleted = 0;
        if(upComingLiveClass.getAttendeeLimit()>0) {
            percentageCompleted = (upComingLiveClass.getInterestedStudentCount() * 100) / upComingLiveClass.getAttendeeLimit();
        }

        viewHolder.progressbar.setProgress(percentageCompleted);

        // Enrolled cards drop the button background and show a tick. Otherwise the defaults
        // captured in the view holder are restored, because a recycled holder may still carry the
        // enrolled or greyed look from another item.
        if(upComingLiveClass.getStudentMapToClass()>0){
            viewHolder.btnEnrollMe.setTextColor(ContextCompat.getColor(context,R.color.white));
            viewHolder.btnEnrollMe.setBackground(null);
            viewHolder.btnEnrollMe.setText(context.getResources().getString(R.string.enrolled));
            viewHolder.btnEnrollMe.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done_white_24dp_right_tick, 0, 0, 0);
        }else{
            viewHolder.btnEnrollMe.setTextColor(viewHolder.enrollDefaultTextColors);
            viewHolder.btnEnrollMe.setBackground(viewHolder.enrollDefaultBackground);
            Drawable[] d = viewHolder.enrollDefaultDrawables;
            viewHolder.btnEnrollMe.setCompoundDrawables(d[0], d[1], d[2], d[3]);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                viewHolder.btnEnrollMe.setElevation(viewHolder.enrollDefaultElevation);
            }
            viewHolder.btnEnrollMe.setText(context.getResources().getString(R.string.enroll_now));
        }
        // Reset on every bind so that a tag left by a previous item, such as "Requested", does not
        // carry over to this one.
        viewHolder.btnEnrollMe.setTag("Enabled");
        // A full class the student has not joined is greyed out and tagged "Disabled". An enrolled
        // student keeps the enrolled look even when the class is full.
        if(upComingLiveClass.getInterestedStudentCount()>= upComingLiveClass.getAttendeeLimit() && upComingLiveClass.getStudentMapToClass()<=0){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                viewHolder.btnEnrollMe.setElevation(0);
            }
            viewHolder.btnEnrollMe.setBackgroundResource(R.drawable.shape_rounded_corner_borderless_grey);
            viewHolder.btnEnrollMe.setTextColor(Color.parseColor("#9e9e9e"));
            viewHolder.btnEnrollMe.setTag("Disabled");
        }

        viewHolder.btnEnrollMe.setOnClickListener(view -> {
            // Taps do nothing for enrolled or past classes. Only an "Enabled" button sends a
            // request. A "Disabled" button shows the full-class toast, and a "Requested" one
            // ignores repeat taps while the request is pending.
            if(upComingLiveClass.getStudentMapToClass()==0 && !(new FreeLiveClassManager().isPastClass(upComingLiveClass))) {
                if(viewHolder.btnEnrollMe.getTag()!=null && ((String) viewHolder.btnEnrollMe.getTag()).equalsIgnoreCase("Enabled")) {
                    trackFreemiumLiveClassWebEngageEvent("pg_plus_Freemium_Interested", upComingLiveClass);

                    // The parser is given this card's position, and onAPIResponse takes the item
                    // to update from the EnrollMe position; this adapter receives the result.
                    FreeLiveClassManager freeLiveClassManager = new FreeLiveClassManager(new FreeLiveClassParser(position,true), this);
                    freeLiveClassManager.enrollMe(upComingLiveClass.getBatchId(), upComingLiveClass.getClassId(), "req_tag_enroll_me");
                    viewHolder.btnEnrollMe.setTag("Requested");
                    // The proceed button is shown as soon as the request is sent, before the
                    // server answers.
                    isShowProceedBtn =true;
                    if(callbackListener!=null)
                    callbackListener.showProceedBtn(isShowProceedBtn);

                } else if (!"Requested".equals(viewHolder.btnEnrollMe.getTag())) {
                    ((BaseActivity)context).showShortToast("Oops! The class is already full.");
                }
            }
        });

        // The share text and the share icon both lead to onClickShare with the same class.
        viewHolder.tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickShare(upComingLiveClass);
            }
        });

        viewHolder.ivShareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickShare(upComingLiveClass);
            }
        });

        // The count row and the progress area stay hidden until at least one student is
        // interested.
        if (upComingLiveClass.getInterestedStudentCount() <= 0) {
            viewHolder.llStudentsCount.setVisibility(View.GONE);
            viewHolder.fl_stu_cnt_progress.setVisibility(View.GONE);
        } else {
            viewHolder.llStudentsCount.setVisibility(View.VISIBLE);
            viewHolder.fl_stu_cnt_progress.setVisibility(View.VISIBLE);
        }

        if (upComingLiveClass != null) {
            colorCounter++;
            if (colorCounter >= color.length) {
                colorCounter = 0;
            }

            // The gradient is applied only when a start colour is stored on the item;
            // Color.parseColor throws on a string it cannot parse.
            if (!TextUtils.isEmpty(upComingLiveClass.getGrad1Color())) {
                int gra1 = Color.parseColor(upComingLiveClass.getGrad1Color());
                int gra2 = Color.parseColor(upComingLiveClass.getGrad2Color());
                setGradient(viewHolder.gradientFooter, gra1, gra2);
            }
        }

        // llBtn is the enter-class button, which setClassStatusAndTime makes visible only for
        // ongoing classes.
        viewHolder.llBtn.setOnClickListener(view -> {
            if (upComingLiveClass != null)
                enterInLiveClass(upComingLiveClass);
        });
    }

    /**
     * Does nothing when the context is not a BaseActivity.
     */
    private void enterInLiveClass(FreemiumFreeLiveClassData upComingLiveClass) {
        if (context instanceof BaseActivity)
            ((BaseActivity) context).openActivity(RedirectToLiveClass.class, RedirectToLiveClass.getItsBundle(upComingLiveClass));
    }

    /**
     * With the start colour listed twice, GradientDrawable spaces the three colours evenly, so the
     * start colour covers the first half of the bottom-left to top-right sweep and blends into the
     * end colour over the second half.
     */
    private void setGradient(View viewToApply, int startColor, int endColor) {
        int defaultGradientColors[] = {startColor, startColor, endColor};
        viewToApply.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.BL_TR, defaultGradientColors));
    }

    /**
     * Only a successful enrol response changes data. Any failure redraws every card, which rebinds
     * the enrol button, clears its "Requested" tag and lets the user try again.
     */
    @Override
    public void onAPIResponse(final AppData appData, String requestTag) {
        if (appData != null) {
            if (appData.isSucceeded()) {
                switch (requestTag) {
                    case "req_tag_enroll_me":

                        EnrollMe enrollMe = (EnrollMe) appData;
                        FreemiumFreeLiveClassData emFreemiumFreeLiveClassData = getItem(enrollMe.getPosition());
                        // Marks the item enrolled locally and counts this student, so the card
                        // switches to "Enrolled" without a refetch.
                        emFreemiumFreeLiveClassData.setStudentMapToClass(1);
                        emFreemiumFreeLiveClassData.setInterestedStudentCount(emFreemiumFreeLiveClassData.getInterestedStudentCount()+1);
                        notifyItemChanged(enrollMe.getPosition());
                        if(enrollMe.isShowToastMsg())
                        ((BaseActivity)context).showShortToast("Congratulations! You have successfully Registered.");
                        // The list is replaced with what manipulateUpcomingFreemiumClassesList
                        // returns, and then every card is redrawn.
                        upComingLiveClassList = new FreeLiveClassManager().manipulateUpcomingFreemiumClassesList(upComingLiveClassList);
                        notifyDataSetChanged();
                        break;
                }
            } else {
                notifyDataSetChanged();
                if(getBaseActivity()!=null)
                    getBaseActivity().handleCommonErrors(appData);
            }
        }

    }

    /**
     * Casts without a check, so it throws ClassCastException if the context is not a BaseActivity.
     */
    private BaseActivity getBaseActivity() {
        return ((BaseActivity) context);
    }

    /**
     * When the batch has no name, the title falls back to the subject name from
     * SUBJECT_ID_NAME_MAP followed by " Live Course".
     */
    private void setClassMetaData(int position, CourseEnrolmentViewHolder viewHolder, FreemiumFreeLiveClassData upComingLiveClass) {
        String subName = SubjectDesignConstants.SUBJECT_ID_NAME_MAP.get(upComingLiveClass.getSubjectId());
        String batchName = upComingLiveClass.getBatchName();

        if (TextUtils.isEmpty(batchName))
            batchName = subName + " Live Course";

        viewHolder.tvBatchName.setText(batchName);

        // The language row is shown only when the class has a language set.
        if (!TextUtils.isEmpty(upComingLiveClass.getClassLanguage())){
            viewHolder.tvLanguage.setVisibility(View.VISIBLE);
            viewHolder.tvLanguage.setText("Language - " + upComingLiveClass.getClassLanguage());
        }
        else
            viewHolder.tvLanguage.setVisibility(View.GONE);

        String strStudentsCount = " - " + upComingLiveClass.getInterestedStudentCount();
        viewHolder.tvStudentsCount.setText(strStudentsCount);
    }

    private void setClassStatusAndTime(int position, CourseEnrolmentViewHolder viewHolder, FreemiumFreeLiveClassData upComingLiveClass) {

        // Starts every card in the enrol state; the ongoing-class branch below swaps in the enter
        // button.
        viewHolder.btnEnrollMe.setVisibility(View.VISIBLE);
        viewHolder.llBtn.setVisibility(View.GONE);

        // start time used for dummy classes
        if(upComingLiveClass.getStartTime()!=2524663800000L) {

            // The end time is the start plus the duration in minutes converted to milliseconds.
            // Example: a 45-minute class adds 45 × 60000 = 2,700,000 ms. The card shows only
            // classStr, such as "04:00 - 04:45 PM", with AM/PM written once, at the end.
            long millis = upComingLiveClass.getStartTime();
            String monthDateHeader = AppUtils.getFormattedDateTime(millis, "MMM dd, yyyy");
            String timeHeader = AppUtils.getFormattedDateTime(millis, "hh:mm aa");
            long endMillis = upComingLiveClass.getStartTime() + upComingLiveClass.getDuration() * 60000L;
            String endTime = AppUtils.getFormattedDateTime(endMillis, "hh:mm aa");
            String classStr = AppUtils.getFormattedDateTime(upComingLiveClass.getStartTime(), "hh:mm") +" - "+ AppUtils.getFormattedDateTime(endMillis, "hh:mm aa");
            viewHolder.tvClassBatchTime.setVisibility(View.VISIBLE);
            viewHolder.tvClassBatchTime.setText(classStr);

        }else{
            viewHolder.tvClassBatchTime.setVisibility(View.GONE);
        }

            // Ongoing classes hide the enrol button and show the enter button with a Lottie
            // animation and a shimmer. Every other case resets all of these views, because a
            // recycled holder may still show them from an ongoing class.
            if (freeLiveClassManager.isOnGoingClass(upComingLiveClass)) {
                viewHolder.llBtn.setVisibility(View.VISIBLE);
                viewHolder.btnLiveClassStatus.setText("Enter class");
                viewHolder.btnEnrollMe.setVisibility(View.GONE);
                viewHolder.lottie_view.setVisibility(View.VISIBLE);
                viewHolder.lottie_view.playAnimation();
                viewHolder.ivShareIcon.setVisibility(View.GONE);
                viewHolder.tvShare.setVisibility(View.GONE);

                // The shimmer starts on a later frame through post. The visibility check skips it
                // if the holder has since been rebound to a class that is not ongoing. The tag
                // tells onViewAttachedToWindow that this holder should shimmer.
                viewHolder.shimmerViewContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        if (viewHolder.llBtn.getVisibility() != View.VISIBLE)
                            return;
                        viewHolder.shimmerViewContainer.setVisibility(View.VISIBLE);
                        viewHolder.shimmerViewContainer.setTag(position);
                        viewHolder.shimmerViewContainer.startShimmerAnimation();
                    }
                });
            }
            else {
                viewHolder.llBtn.setVisibility(View.GONE);
                viewHolder.lottie_view.setVisibility(View.GONE);
                viewHolder.lottie_view.cancelAnimation();
                viewHolder.btnEnrollMe.setVisibility(View.VISIBLE);
                viewHolder.shimmerViewContainer.setVisibility(View.GONE);
                // A null tag tells onViewAttachedToWindow not to restart the shimmer for this
                // holder.
                viewHolder.shimmerViewContainer.setTag(null);
                viewHolder.shimmerViewContainer.stopShimmerAnimation();
                viewHolder.ivShareIcon.setVisibility(View.GONE);
                viewHolder.tvShare.setVisibility(View.GONE);
            }


    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return (upComingLiveClassList != null) ? upComingLiveClassList.size() : 0 ;
    }

    /**
     * Restarts the animations that onViewDetachedFromWindow stopped. The shimmer tag and the
     * Lottie visibility set in setClassStatusAndTime decide which ones restart.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {

        if (holder instanceof CourseEnrolmentViewHolder) {
            CourseEnrolmentViewHolder vh = ((CourseEnrolmentViewHolder)holder);
            if (vh.shimmerViewContainer.getTag()!=null)
                vh.shimmerViewContainer.startShimmerAnimation();
            else
                vh.shimmerViewContainer.stopShimmerAnimation();

            if(vh.lottie_view.getVisibility() == View.VISIBLE){
                vh.lottie_view.playAnimation();
            }
        }
    }
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof CourseEnrolmentViewHolder) {
            CourseEnrolmentViewHolder vh = ((CourseEnrolmentViewHolder)holder);
            vh.shimmerViewContainer.stopShimmerAnimation();
            if(vh.lottie_view.getVisibility() == View.VISIBLE){
                vh.lottie_view.cancelAnimation();
            }
        }
    }
    /**
     * Caches the card's views, and also the enrol button's original background, text colours,
     * drawables and elevation read from the fresh layout, so onBindViewHolder can restore them
     * after the enrolled or full styling.
     */
    public static class CourseEnrolmentViewHolder extends RecyclerView.ViewHolder {
        public TextView tvBatchName, tvClassBatchTime, tvStudentsCount, tvProgress2, btnEnrollMe , tvShare , btnLiveClassStatus, tvLanguage;
        public ProgressBar progressbar;
        public LinearLayout llStudentsCount ,llBtn;
        public FrameLayout fl_stu_cnt_progress;
        public RelativeLayout gradientFooter;
        public LottieAnimationView lottie_view;
        public ShimmerFrameLayout shimmerViewContainer;
        public ImageView ivShareIcon;
        public Drawable enrollDefaultBackground;
        public ColorStateList enrollDefaultTextColors;
        public Drawable[] enrollDefaultDrawables;
        public float enrollDefaultElevation;

        public CourseEnrolmentViewHolder(View view) {
            super(view);

            tvBatchName = view.findViewById(R.id.tvBatchName);
            tvClassBatchTime = view.findViewById(R.id.tvClassBatchTime);
            tvStudentsCount = view.findViewById(R.id.tvStudentsCount);
            tvProgress2 = view.findViewById(R.id.tvProgress2);
            progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
            btnEnrollMe = (TextView)view.findViewById(R.id.btnEnrollMe);
            enrollDefaultBackground = btnEnrollMe.getBackground();
            enrollDefaultTextColors = btnEnrollMe.getTextColors();
            enrollDefaultDrawables = btnEnrollMe.getCompoundDrawables();
            // Elevation exists only from API 21; on older versions the stored value stays 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                enrollDefaultElevation = btnEnrollMe.getElevation();
            }
            tvShare = (TextView)view.findViewById(R.id.tvShare);
            ivShareIcon = (ImageView)view.findViewById(R.id.ivShareIcon);
            fl_stu_cnt_progress = view.findViewById(R.id.fl_stu_cnt_progress);
            llStudentsCount = view.findViewById(R.id.llStudentsCount);
            gradientFooter = view.findViewById(R.id.rlFooter);
            tvLanguage = view.findViewById(R.id.tvLanguage);
            lottie_view = view.findViewById(R.id.lottie_view);
            btnLiveClassStatus = view.findViewById(R.id.btnLiveClassStatus);
            llBtn = view.findViewById(R.id.llBtn);
            shimmerViewContainer = (ShimmerFrameLayout) view.findViewById(R.id.shimmerViewContainer);
        }
    }

    /**
     * Returns null for a null or empty list; any other position outside the list still throws from
     * List.get.
     */
    public FreemiumFreeLiveClassData getItem(int position) {
        if (upComingLiveClassList == null || upComingLiveClassList.size() <= 0)
            return null;

        return upComingLiveClassList.get(position);
    }

    /**
     * A parsing failure redraws every card, which puts a "Requested" button back to its bound
     * state so it can be tapped again.
     */
    @Override
    public void onAPIParsingException(JSONException jsonException, String str) {
        notifyDataSetChanged();
    }

    /**
     * A server error is handled the same way: a full redraw re-enables the pending enrol button.
     */
    @Override
    public void onInternalServerError(String requestTag, String internalServerErrorMsg) {
        notifyDataSetChanged();
    }

    /**
     * Builds a plain-text message with a link made from the course id, the subject id, two fixed
     * zeros and the class id, then opens the system chooser.
     */
    protected void onClickShare(FreemiumFreeLiveClassData freemiumFreeLiveClassData) {

        trackFreemiumLiveClassWebEngageEvent("pg_plus_Freemium_Share", freemiumFreeLiveClassData);

        String msg = " Hi, I found this Live Class on StudyHub worth attending. Check it out \n"
                + "https://www.learning-portal.example/free-live-classes/" + freemiumFreeLiveClassData.getCourseId() + "_" + freemiumFreeLiveClassData.getSubjectId() + "_" + 0 + "_" + 0 + "_"
                +  freemiumFreeLiveClassData.getClassId();

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, msg);
        share.putExtra(Intent.EXTRA_EMAIL, "");
        share.putExtra(Intent.EXTRA_SUBJECT, " Hi, I found this Live Class on StudyHub worth attending. Check it out \n");
        share.setType("text/plain");
        context.startActivity(Intent.createChooser(share, "Share with"));

    }

    /**
     * Sends an analytics event with the class details. For the interest and enter-class event
     * names it also adds a source field and sends matching events through
     * sendFireBaseAnalyticsEvent and the Singular SDK.
     */
    protected void trackFreemiumLiveClassWebEngageEvent(String event_name, FreemiumFreeLiveClassData freemiumFreeLiveClassData) {
        Map<String, Object> mapData = new HashMap<>();
        mapData.put("ClassId", freemiumFreeLiveClassData.getClassId());
        mapData.put("Title", freemiumFreeLiveClassData.getTitle());
        mapData.put("GuestURL", freemiumFreeLiveClassData.getGuestUrl());
        mapData.put("SubjectName", SubjectDesignConstants.SUBJECT_ID_NAME_MAP.get(freemiumFreeLiveClassData.getSubjectId()));
        mapData.put("SubjectId", freemiumFreeLiveClassData.getSubjectId());

        ProfessorData professorData = freemiumFreeLiveClassData.getProfessorData();
        mapData.put("Teacher", (professorData != null ? professorData.getTeacherName() : " "));

        // StartTime and EndTime are sent as Date values, and the end is the start plus the
        // duration in minutes. Example: 60 minutes adds 3,600,000 ms.
        long startTiming = freemiumFreeLiveClassData.getStartTime();
        Calendar startCal = Calendar.getInstance();
        startCal.set(Calendar.HOUR_OF_DAY, 0);
        startCal.set(Calendar.MINUTE, 0);
        startCal.set(Calendar.SECOND, 0);
        startCal.set(Calendar.MILLISECOND, 0);
        startCal.setTimeInMillis(startTiming);
        Date startDate = startCal.getTime();

        long endTiming = startDate.getTime() + freemiumFreeLiveClassData.getDuration() * 60 * 1000;
        Calendar endCal = Calendar.getInstance();
        endCal.set(Calendar.HOUR_OF_DAY, 0);
        endCal.set(Calendar.MINUTE, 0);
        endCal.set(Calendar.SECOND, 0);
        endCal.set(Calendar.MILLISECOND, 0);
        endCal.setTimeInMillis(endTiming);
        Date endTimeDate = endCal.getTime();

        mapData.put("StartTime", startDate);
        mapData.put("Duration", freemiumFreeLiveClassData.getDuration());
        mapData.put("EndTime", endTimeDate);

        // The source field is added only for these two event names and is compared without regard
        // to case.
        if(event_name.equalsIgnoreCase("pg_plus_Freemium_Interested")) {
            mapData.put("InterestShownFrom", "OnBoarding");
        }

        if(event_name.equalsIgnoreCase("pg_plus_Freemium_Enter_Class")) {
            mapData.put("EnteredFrom", "OnBoarding");
        }

        AppUtils.trackWebEngageEvent(event_name, mapData);

        // Exceptions from the extra analytics calls are caught and printed, so they do not reach
        // the click handler.
        try {
            if (context instanceof BaseActivity) {
                if (event_name.equalsIgnoreCase("pg_plus_Freemium_Interested")) {
                    ((BaseActivity) context).sendFireBaseAnalyticsEvent("Interest_Free_Live_Class");
                    logSubscribeEvent("order_101","INR", 50.0);
                    Singular.event("Interest_Free_Live_Class");
                } else if (event_name.equalsIgnoreCase("pg_plus_Freemium_Enter_Class")) {
                    ((BaseActivity) context).sendFireBaseAnalyticsEvent("Attended_Free_Live_Class");
                    Singular.event("Attended_Free_Live_Class");
                    logStartTrialEvent("order_101","INR", 500.0);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    public void logSubscribeEvent(String orderId, String currency, double price) {
    }public void logStartTrialEvent(String orderId, String currency, double price) {
    }

    /**
     * Implemented by the host activity, which is told whether to show its proceed button.
     */
    public interface CallbackListener {
        public void showProceedBtn(boolean isShowProceedBtn);
    }
}

/*
 * Turns a list of free live class items into RecyclerView cards: one card per class, plus a
 * view-all card. Each class card shows subject, teacher, enrolment progress and a status footer.
 * The footer state comes from comparing the class start and end instants with server time.
 * Countdown timers from CountDownTimerHelper call back into this adapter when a class starts or
 * ends; that toggles the item's started flag, rebinds the row and sends a broadcast. Enrolling
 * calls FreeLiveClassManager with this adapter as listener, and onAPIResponse updates the shared
 * list in place. Most actions cast the context to BaseActivity.
 */
package com.quavodor.modules.live_classes_free.controller.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.ServerTimerHelper;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.utilities.FileDownloadHelper;
import com.quavodor.application.utilities.FileUtils;
import com.quavodor.application.utilities.MLog;
import com.quavodor.application.widgets.CircleImageView;
import com.quavodor.modules.content.constants.SubjectDesignConstants;
import com.quavodor.modules.doc.controller.AppNotificationBridgeBroadcastReceiver;
import com.quavodor.modules.live_classes_free.controller.AllFreemimumLiveclassActivity;
import com.quavodor.modules.live_classes_free.controller.AllFreemimumLiveclassActivity.LiveClassFreemiumItemType;
import com.quavodor.modules.live_classes_free.controller.CountDownTimerHelper;
import com.quavodor.modules.live_classes_free.controller.FreeLiveClassDetailActivity;
import com.quavodor.modules.live_classes_free.controller.LiveClassUtils;
import com.quavodor.modules.live_classes_free.controller.RedirectToLiveClass;
import com.quavodor.modules.live_classes_free.controller.SessionVideoActivity;
import com.quavodor.modules.live_classes_free.model.data.EnrollMe;
import com.quavodor.modules.live_classes_free.model.data.FreeLiveClassItem;
import com.quavodor.modules.live_classes_free.model.data.FreemiumFreeLiveClassData;
import com.quavodor.modules.live_classes_free.model.data.MySpannable;
import com.quavodor.modules.live_classes_free.model.data.ProfessorData;
import com.quavodor.modules.live_classes_free.model.manager.FreeLiveClassManager;
import com.quavodor.modules.live_classes_free.model.parser.FreeLiveClassParser;
import com.singular.sdk.Singular;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Serves as the API listener for enrolment requests. It also serves as the listener for both timer
 * kinds: the start countdown and the class-end countdown.
 */
public class LiveClassFreemiumDashboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements OnAPIResponseListener, CountDownTimerHelper.TimerFinishListener, CountDownTimerHelper.LiveClassEndTimerFinishListener {
    private Context context;
    /**
     * Put first in the list handed to the detail screen by navigateToTeacherProfile; may be null.
     */
    private FreemiumFreeLiveClassData selectedLiveClass;
    /**
     * When non-null, this is appended after selectedLiveClass in the detail screen's list; when
     * null, the whole adapter list is used instead.
     */
    private ArrayList<FreeLiveClassItem> upComingLiveClassList;
    /**
     * Backing list shared with the caller and changed in place: the constructor writes gradient
     * colors into its items, enrolment marks items as enrolled, and refreshList can remove items
     * from it.
     */
    private ArrayList<FreeLiveClassItem> freeLiveClassItemList;
    /**
     * Chooses between the dashboard layout and the detail layout for class cards in
     * onCreateViewHolder.
     */
    private boolean isNavigatedFromDashboard;
    /**
     * Timer callbacks post their list updates through this view so they run on its message queue.
     * Only the full constructor sets it, so invalidateData and invalidateAdapterData need an
     * adapter built that way.
     */
    private RecyclerView rcvSessionSummary;
    /**
     * Sent as InterestShownFrom or EnteredFrom in analytics parameters; keeps "Dashboard" unless
     * the full constructor overrides it.
     */
    private String interestShownFromForWebEngage = "Dashboard";

    /**
     * Leaves the item list null, so getItemCount returns 0 and nothing is bound until a list
     * exists.
     */
    public LiveClassFreemiumDashboardAdapter(Context mContext) {
        this.context = mContext;
    }

    /**
     * The list must be non-null because its size is read here. Each class item gets a gradient
     * pair in turn, cycling through the four pairs in color; non-class items are skipped and do
     * not advance the counter. Example: class, view-all, class, class, class, class receive pairs
     * 0, none, 1, 2, 3, 0. Colors are stored on the items, so a card keeps its color across
     * rebinds.
     */
    public LiveClassFreemiumDashboardAdapter(String interestShownFromForWebEngage, RecyclerView rv, Context context, ArrayList<FreeLiveClassItem> freeLiveClassItemList, boolean isNavigatedFromDashboard, boolean isShowCardAnimation, FreemiumFreeLiveClassData selectedLiveClass, ArrayList<FreeLiveClassItem> upComingLiveClassList) {
        this.context = context;
        this.interestShownFromForWebEngage = interestShownFromForWebEngage;
        this.selectedLiveClass = selectedLiveClass;
        this.freeLiveClassItemList = freeLiveClassItemList;
        this.isNavigatedFromDashboard = isNavigatedFromDashboard;
        this.rcvSessionSummary = rv;
        this.isShowCardAnimation = isShowCardAnimation;
        this.upComingLiveClassList = upComingLiveClassList;
        colorCounter = -1;

        for (int i = 0; i < freeLiveClassItemList.size(); i++) {
            if (freeLiveClassItemList.get(i) instanceof FreemiumFreeLiveClassData) {
                // getItem(i) returns the same element just checked with instanceof, so this cast
                // cannot fail.
                FreemiumFreeLiveClassData freemiumFreeLiveClassData = (FreemiumFreeLiveClassData) getItem(i);
                if (freemiumFreeLiveClassData != null) {
                    colorCounter++;
                    // Wraps the counter back to the first pair after the fourth.
                    if (colorCounter >= color.length) {
                        colorCounter = 0;
                    }
                    freemiumFreeLiveClassData.setGrad1Color(color[colorCounter][0]);
                    freemiumFreeLiveClassData.setGrad2Color(color[colorCounter][1]);
                }

            }
        }


    }
    /**
     * When true, onBindViewHolder runs the activity's card entry animation on rows not yet
     * animated.
     */
    private boolean isShowCardAnimation;
    /**
     * Start and end hex colors for a card footer gradient; setClassStatusAndTime parses them with
     * Color.parseColor, so each entry must be a valid color string.
     */
    protected String[][] color = new String[][]{
            {"#096BFF", "#75E2FF"},
            {"#009769", "#00F1B4"},
            {"#FF6868", "#FFbd91"},
            {"#E0970c", "#eee850"},
    };

    /**
     * Index of the last gradient pair handed out; -1 means none yet, so the first increment lands
     * on 0.
     */
    protected int colorCounter = -1;
    /**
     * Highest position animated so far. A row animates only when it is bound beyond this mark, so
     * scrolling back up or rebinding does not replay the animation.
     */
    private int lastPosition = -1;
    /**
     * Makes refreshList act at most once for the life of this adapter.
     */
    private boolean executedOnce = false;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        View v = null;

        // Any view type other than these two cases returns null from this method.
        switch (viewType) {
            // live class card
            case LiveClassFreemiumItemType.LIVE_CLASS_CARD_DASHBOARD:
                if (isNavigatedFromDashboard)
                    v = LayoutInflater.from(context).inflate(R.layout.view_freemium_live_class_dashboard_card, parent, false);
                else v = LayoutInflater.from(context).inflate(R.layout.view_freemium_live_class_dashboard_detail_card, parent, false);
                vh = new LiveClassDashboardViewHolder(v);
                break;

            // "view all" card
            case LiveClassFreemiumItemType.LIVE_CLASS_VIEW_ALL_CARD_DASHBOARD:
                v = LayoutInflater.from(context).inflate(R.layout.view_freemium_live_class_view_all_card, parent, false);
                vh = new LiveClassDashboardViewAllHolder(v);
                break;
        }


        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        // getItemViewType returns -1 when the item cannot be read, which matches neither case, so
        // nothing is bound for that row.
        switch (getItemViewType(position)) {
            case LiveClassFreemiumItemType.LIVE_CLASS_CARD_DASHBOARD:

                setLiveClassCardData(viewHolder, position);
                break;
            case LiveClassFreemiumItemType.LIVE_CLASS_VIEW_ALL_CARD_DASHBOARD:
                LiveClassDashboardViewAllHolder liveClassDashboardViewAllHolder = (LiveClassDashboardViewAllHolder) viewHolder;
                // A tap on the view-all card opens the activity that lists all free live classes.
                liveClassDashboardViewAllHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle b = new Bundle();
                     b.putSerializable("FREEMIUM_LIVE_CLASS_LIST", freeLiveClassItemList);
                        ((BaseActivity)context).openActivity(AllFreemimumLiveclassActivity.class, null);


                    }
                });

                break;
        }
        // lastPosition only grows, so each position animates at most once while the user scrolls
        // down.
        if (isShowCardAnimation && position > lastPosition) {
            ((BaseActivity)context). animateCard(viewHolder.itemView);
            lastPosition = position;
        }
    }

    /**
     * Binding order matters. Text and button styling are set first, then listeners, then
     * setClassStatusAndTime, which decides whether the enter-class holder or the enroll button
     * shows. The final capacity block reads that visibility, so it must run after the status is
     * set.
     */
    public void setLiveClassCardData(RecyclerView.ViewHolder rvHolder, final int position) {


        LiveClassDashboardViewHolder viewHolder = (LiveClassDashboardViewHolder) rvHolder;
        FreeLiveClassItem item = getItem(position);
        // A row typed as a class card whose item is not class data, or is null, is left as it was.
        if (!(item instanceof FreemiumFreeLiveClassData))
            return;
        final FreemiumFreeLiveClassData data =(FreemiumFreeLiveClassData) item;


        // Looks up the subject name by id in a fixed map; the same lookup labels the teacher's
        // expertise below.
        String subjectName = SubjectDesignConstants.SUBJECT_ID_NAME_MAP.get(data.getSubjectId());
        viewHolder.tvSubjectName.setText(subjectName);
        viewHolder.tvClassTitle.setText(data.getTitle());


        String batchName = data.getBatchName();
        // Without a batch name, the label is built from the subject name plus " Live Course".
        if (TextUtils.isEmpty(batchName)) {
            batchName = subjectName + " " + "Live Course";
        }
        viewHolder.tvBatchName.setText(batchName);

        if (!TextUtils.isEmpty(data.getClassLanguage())) {
            viewHolder.tvLanguage.setVisibility(View.VISIBLE);
            viewHolder.tvLanguage.setText("Language" + " - " + data.getClassLanguage());
        } else {
            viewHolder.tvLanguage.setVisibility(View.GONE);
        }

        // HTML tags are stripped and percent signs dropped before Html.fromHtml decodes what
        // remains into display text.
        String classDescriptionn = CommonUtils.removeHTMLTags(data.getDescription());
        classDescriptionn =classDescriptionn.replaceAll("%","");
        viewHolder.tvClassDescription.setText(Html.fromHtml(classDescriptionn));
        makeTextViewResizable(data, viewHolder.tvClassDescription, 3, "...KNOW MORE", true);

        ProfessorData professorData = data.getProfessorData();
        if (professorData != null) {
            viewHolder.tvProfileName.setText(professorData.getTeacherName());
            String expertIn = SubjectDesignConstants.SUBJECT_ID_NAME_MAP.get(professorData.getProfExpertInSubject());

            // Gives a mapped subject name followed by " Faculty" when the expertise id is in the
            // map, and just "Faculty" otherwise.
            viewHolder.tvProfession.setText((!TextUtils.isEmpty(expertIn) ? expertIn + " " : "") + "Faculty");
            viewHolder.ivTeacherProfilePic.setImageUrl(professorData.getTeacherProfileImage(), QuavodorApplication.getInstance().getImageLoader());

        } else {
            // Without professor data the name is cleared and the role falls back to the plain
            // "Faculty" label.
            viewHolder.tvProfileName.setText("");
            viewHolder.tvProfession.setText("Faculty");
        }


        viewHolder.tvStudentsCount.setText("- " + data.getInterestedStudentCount());
        String studentsCapacity = LiveClassUtils.formatNumber(data.getAttendeeLimit());
        viewHolder.tvProgress2.setText(studentsCapacity);
        int progress = 0;
        // Integer percentage of capacity, guarded so a zero limit gives 0 instead of dividing by
        // zero. Example: 45 interested of a 60 limit gives 45*100/60 = 75. An over-full 70 of 60
        // gives 116, which ProgressBar clamps to its maximum.
        if (data.getAttendeeLimit() > 0) {
            progress = data.getInterestedStudentCount() * 100 / data.getAttendeeLimit();
        }
        viewHolder.progressbar.setProgress(progress);
        // A positive studentMapToClass means the current student is enrolled: white text, no
        // background and a tick icon. Otherwise the button gets black text on the rounded
        // background with no icon.
        if (data.getStudentMapToClass() > 0) {
            viewHolder.btnEnrollMe.setTextColor(ContextCompat.getColor(context, R.color.white));
            viewHolder.btnEnrollMe.setBackground(null);
            viewHolder.btnEnrollMe.setText(context.getResources().getString(R.string.enrolled));
            viewHolder.btnEnrollMe.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done_white_24dp_right_tick, 0, 0, 0);

        } else {
            viewHolder.btnEnrollMe.setTextColor(Color.parseColor("#000000"));
            viewHolder.btnEnrollMe.setBackgroundResource(R.drawable.shape_rounded_corner_borderless);
            viewHolder.btnEnrollMe.setText(context.getResources().getString(R.string.enroll_now));
            viewHolder.btnEnrollMe.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // A tap acts only for a class the student has not joined that is not yet past. The tag,
        // reset at the end of each bind, separates open classes from full ones. The parser is
        // given the adapter position at tap time, and onAPIResponse uses it to find the row again
        // under the "req_tag_enroll_me" tag.
        viewHolder.btnEnrollMe.setOnClickListener(v -> {
            if (data.getStudentMapToClass() == 0 && !new FreeLiveClassManager().isPastClass(data)) {
                if (viewHolder.btnEnrollMe.getTag() != null && ((String) viewHolder.btnEnrollMe.getTag()).equalsIgnoreCase("Enabled")) {
                            trackFreemiumLiveClassWebEngageEvent("pg_plus_Freemium_Interested", data);
                            new FreeLiveClassManager(new FreeLiveClassParser(viewHolder.getAdapterPosition(), true), LiveClassFreemiumDashboardAdapter.this).enrollMe(data.getBatchId(), data.getClassId(), "req_tag_enroll_me");

                } else {
                   ((BaseActivity)context).showShortToast("Oops! The class is already full.");

                }

            }
        });
        // Reads the item again by current adapter position instead of the captured data, so the
        // tap follows the row if items were moved or removed since binding.
        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FreeLiveClassItem item = getItem(viewHolder.getAdapterPosition());
                if (!(item instanceof FreemiumFreeLiveClassData))
                    return;
                FreemiumFreeLiveClassData data =(FreemiumFreeLiveClassData) item;

                navigateToTeacherProfile(data);
            }
        });

        // Tapping the description text opens the same detail screen as tapping the card.
        viewHolder.tvClassDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FreeLiveClassItem item = getItem(viewHolder.getAdapterPosition());
                if (!(item instanceof FreemiumFreeLiveClassData))
                    return;
                FreemiumFreeLiveClassData data =(FreemiumFreeLiveClassData) item;
                navigateToTeacherProfile(data);
            }
        });

        // The share label and the share icon both start the same share flow.
        viewHolder.tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickShare(data);
            }
        });
        viewHolder.ivShareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickShare(data);
            }
        });
        viewHolder.ivDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // This must run before the block below, because it decides whether the enter-class holder
        // is visible.
        setClassStatusAndTime(position, viewHolder, data);

        // The tag is reset on every bind because holders are recycled; otherwise a Disabled tag
        // from a full class would stick to the next class shown in this holder.
        viewHolder.btnEnrollMe.setTag("Enabled");
        // When the class is in progress or ended, the enter-class holder replaces the enroll
        // button.
        if (viewHolder.ll_enter_class_holder.getVisibility() == View.VISIBLE) {
            viewHolder.btnEnrollMe.setVisibility(View.GONE);
        } else {
            viewHolder.btnEnrollMe.setVisibility(View.VISIBLE);
            // A class is full when interest has reached the limit and the student is not already
            // in it. The button turns grey and is tagged Disabled, so a tap shows the "already
            // full" toast. Example: 60 interested with a limit of 60 is full. A limit of 0 also
            // counts as full, even with no interest.
            if (data.getInterestedStudentCount() >= data.getAttendeeLimit() && data.getStudentMapToClass() <= 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    viewHolder.btnEnrollMe.setElevation(0);
                }
                viewHolder.btnEnrollMe.setBackgroundResource(R.drawable.shape_rounded_corner_borderless_grey);
                viewHolder.btnEnrollMe.setTextColor(Color.parseColor("#9e9e9e"));
                viewHolder.btnEnrollMe.setTag("Disabled");
            }
        }

        // The count row and progress bar are hidden when no one has shown interest yet.
        if (data.getInterestedStudentCount() <= 0) {
            viewHolder.llStudentsCount.setVisibility(View.GONE);
            viewHolder.fl_stu_cnt_progress.setVisibility(View.GONE);
        } else {
            viewHolder.llStudentsCount.setVisibility(View.VISIBLE);
            viewHolder.fl_stu_cnt_progress.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Opens FreeLiveClassDetailActivity with the class, course, subject and batch ids. It also
     * passes a list that starts with selectedLiveClass, then either the upcoming list or, when
     * that is null, the whole adapter list, which can include view-all items.
     */
    private void navigateToTeacherProfile(FreemiumFreeLiveClassData data) {
        Bundle b = new Bundle();
        b.putInt("classId", data.getClassId());
        b.putInt("courseId", data.getCourseId());
        b.putInt("subjectId", data.getSubjectId());
        ArrayList<FreeLiveClassItem> list = new ArrayList<>();
        if (selectedLiveClass != null)
            list.add(selectedLiveClass);

        if (upComingLiveClassList != null)
            list.addAll(upComingLiveClassList);
        else list.addAll(freeLiveClassItemList);
        // ArrayList is serializable, but its elements must be serializable too for the bundle to
        // be written.
        b.putSerializable("FREEMIUM_LIVE_CLASS_LIST", list);
        b.putInt("batchId", data.getBatchId());
        ((BaseActivity)context).openActivity(FreeLiveClassDetailActivity.class, b);
    }

    /**
     * Puts the card into one of four states: ended, in progress, starting later today, or anything
     * else (a later day or no schedule). Each state sets the status texts, the enter-class holder,
     * the enroll button, the animation and the footer gradient. Holders are recycled, so every
     * visibility is reset first. The click listener is attached at the end.
     */
    private void setClassStatusAndTime(int position, final LiveClassDashboardViewHolder viewHolder, FreemiumFreeLiveClassData freemiumFreeLiveClassData) {

        // Cancels the start countdown from this holder's previous binding so it stops ticking into
        // the reused time TextView.
        if (viewHolder.countDownTimer != null) {
            viewHolder.countDownTimer.cancel();
        }
        TextView tvClassStatus = viewHolder.tvClassStatus;
        TextView tvClassTime = viewHolder.tvClassTime;
        viewHolder.btnEnrollMe.setVisibility(View.VISIBLE);
        viewHolder.ll_enter_class_holder.setVisibility(View.GONE);
        // this start time marks a class without a schedule to show
        if (freemiumFreeLiveClassData.getStartTime() != 2524663800000l) {
            tvClassStatus.setVisibility(View.VISIBLE);
            tvClassTime.setVisibility(View.VISIBLE);

            // The date and the start time go into separate TextViews, formatted as "MMM dd, yyyy"
            // and "hh:mm aa".
            String dayMonth = AppUtils.getFormattedDateTime(freemiumFreeLiveClassData.getStartTime(), "MMM dd, yyyy");
            String time = AppUtils.getFormattedDateTime(freemiumFreeLiveClassData.getStartTime(), "hh:mm aa");
            tvClassStatus.setText(dayMonth);
            // Duration is in minutes. Example: a 10:00 start with 90 minutes adds 90*60000 =
            // 5,400,000 ms, so the class ends at 11:30.
            long endTime = freemiumFreeLiveClassData.getStartTime() + freemiumFreeLiveClassData.getDuration() * 60000L;
            String time2 = AppUtils.getFormattedDateTime(endTime, "hh:mm aa");
            tvClassTime.setText(time);

            // Range label with the period shown only after the end time. For the example above it
            // reads "10:00 - 11:30 AM".
            String batchTime = AppUtils.getFormattedDateTime(freemiumFreeLiveClassData.getStartTime(), "hh:mm") + " - " + AppUtils.getFormattedDateTime(endTime, "hh:mm aa");
            viewHolder.tvClassBatchTime.setVisibility(View.VISIBLE);
            viewHolder.tvClassBatchTime.setText(batchTime);
        } else {
            // INVISIBLE keeps the space of the date and time views in the layout, while the batch
            // time row collapses.
            tvClassStatus.setVisibility(View.INVISIBLE);
            tvClassTime.setVisibility(View.INVISIBLE);
            viewHolder.tvClassBatchTime.setVisibility(View.GONE);
        }

        long startTime = freemiumFreeLiveClassData.getStartTime();

        // dOfDayStart and dOfDayEnd bracket the current server day, from 00:00:00 to just before
        // midnight. They are used only to test whether the class starts today.
        Calendar dayStartCalendar = Calendar.getInstance();
        // Now is taken from ServerTimerHelper rather than the device clock, so every comparison
        // below uses server time.
        dayStartCalendar.setTimeInMillis(ServerTimerHelper.getInstance().getCurrentTimeInMillis());
        dayStartCalendar.set(Calendar.HOUR_OF_DAY, 0); //anything 0 - 23
        dayStartCalendar.set(Calendar.MINUTE, 0);
        dayStartCalendar.set(Calendar.SECOND, 0);
        dayStartCalendar.set(Calendar.MILLISECOND, 0);
        Date dOfDayStart = dayStartCalendar.getTime();

        Calendar dayEndCalendar = Calendar.getInstance();
        dayEndCalendar.setTimeInMillis(ServerTimerHelper.getInstance().getCurrentTimeInMillis());
        dayEndCalendar.set(Calendar.HOUR_OF_DAY, 23); //anything 0 - 23
        dayEndCalendar.set(Calendar.MINUTE, 59);
        dayEndCalendar.set(Calendar.SECOND, 59);
        dayEndCalendar.set(Calendar.MILLISECOND, 59);
        Date dOfDayEnd = dayEndCalendar.getTime();

        // setTimeInMillis runs after the field sets, so dOfSession is the exact start instant, not
        // midnight of that day. The same holds for dOfSessionEnd and dOfCurrentTime below.
        Calendar sessionStartCalendar = Calendar.getInstance();
        sessionStartCalendar.set(Calendar.HOUR_OF_DAY, 0); //anything 0 - 23
        sessionStartCalendar.set(Calendar.MINUTE, 0);
        sessionStartCalendar.set(Calendar.SECOND, 0);
        sessionStartCalendar.set(Calendar.MILLISECOND, 0);
        sessionStartCalendar.setTimeInMillis(startTime);
        Date dOfSession = sessionStartCalendar.getTime();

        // The same end instant as above. It is used for the ended test and as the target of the
        // class-end timer.
        long endTime = startTime + (freemiumFreeLiveClassData.getDuration() * 60 * 1000);
        Calendar sessionEndCalendar = Calendar.getInstance();
        sessionEndCalendar.set(Calendar.HOUR_OF_DAY, 0); //anything 0 - 23
        sessionEndCalendar.set(Calendar.MINUTE, 0);
        sessionEndCalendar.set(Calendar.SECOND, 0);
        sessionEndCalendar.set(Calendar.MILLISECOND, 0);
        sessionEndCalendar.setTimeInMillis(endTime);
        Date dOfSessionEnd = sessionEndCalendar.getTime();

        Calendar currentTimeCalendar = Calendar.getInstance();
        currentTimeCalendar.set(Calendar.HOUR_OF_DAY, 0); //anything 0 - 23
        currentTimeCalendar.set(Calendar.MINUTE, 0);
        currentTimeCalendar.set(Calendar.SECOND, 0);
        currentTimeCalendar.set(Calendar.MILLISECOND, 0);
        currentTimeCalendar.setTimeInMillis(ServerTimerHelper.getInstance().getCurrentTimeInMillis());
        Date dOfCurrentTime = currentTimeCalendar.getTime();

        // The shimmer and the download icon start hidden; only the in-progress branch shows the
        // shimmer again.
        viewHolder.shimmerViewContainer.setVisibility(View.GONE);
        viewHolder.ivDownload.setVisibility(View.GONE);
        // Uses exact instants: dOfSessionEnd is the class end (start + duration)
        // and dOfCurrentTime is now by server time. The class counts as ended once its end instant
        // has passed.
        if (dOfSessionEnd.getTime() < dOfCurrentTime.getTime()) {

            // Ended branch. Example: a class starting at 10:00 with 60 minutes, viewed at 11:05
            // server time, ends at 11:00 and lands here. The action caption becomes the recording
            // caption and the footer turns grey.
            tvClassTime.setVisibility(View.VISIBLE);
            tvClassTime.setText("CLASS\n ALREADY ENDED ");
            tvClassStatus.setVisibility(View.GONE);
            viewHolder.ivDownload.setVisibility(View.GONE);
            viewHolder.ll_enter_class_holder.setVisibility(View.VISIBLE);
            viewHolder.btnEnrollMe.setVisibility(View.GONE);
            viewHolder.btnLiveClassStatus.setText(LiveClassViewCaptions.VIEW_RECORDING);
            viewHolder.lottie_view.setVisibility(View.GONE);
            viewHolder.lottie_view.cancelAnimation();
            setGradient(viewHolder.gradientFooter, Color.parseColor("#8b8b8b"), Color.parseColor("#c5c5c5"));

        } else if (dOfCurrentTime.getTime() >= dOfSession.getTime() && dOfCurrentTime.getTime() < dOfSessionEnd.getTime()) {

            tvClassStatus.setVisibility(View.GONE);
            tvClassTime.setVisibility(View.VISIBLE);
            tvClassTime.setText("CLASS IN\nPROGRESS ");
            viewHolder.ll_enter_class_holder.setVisibility(View.VISIBLE);
            viewHolder.btnLiveClassStatus.setText(LiveClassViewCaptions.ENTER_CLASS);
            viewHolder.btnEnrollMe.setVisibility(View.GONE);
            viewHolder.lottie_view.setVisibility(View.VISIBLE);
            viewHolder.lottie_view.playAnimation();

            // When the item is already flagged as started, the shimmer start is posted to run on a
            // later message loop pass rather than inside this bind. Otherwise it starts at once.
            if (freemiumFreeLiveClassData.isClassStared()) {
                viewHolder.shimmerViewContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.shimmerViewContainer.setVisibility(View.VISIBLE);
                        // A non-null tag marks this holder's shimmer as active;
                        // onViewAttachedToWindow restarts the shimmer whenever the tag is set.
                        viewHolder.shimmerViewContainer.setTag(position);
                        viewHolder.shimmerViewContainer.startShimmerAnimation();
                    }
                });
            } else {
                viewHolder.shimmerViewContainer.setVisibility(View.VISIBLE);
                viewHolder.shimmerViewContainer.setTag(position);
                viewHolder.shimmerViewContainer.startShimmerAnimation();
            }

            // Only one end timer may tick per holder, so the old one is cancelled. The new one
            // runs for the time left until the end and carries the class id, which invalidateData
            // matches when onClassEnd fires.
            if (viewHolder.liveClassEndCountDownTimer != null) {
                viewHolder.liveClassEndCountDownTimer.cancel();
            }
            CountDownTimerHelper cdth = new CountDownTimerHelper(((BaseActivity) context));
            cdth.setColor(Color.WHITE);
            cdth.setLiveClassEndTimer(this);
            viewHolder.liveClassEndCountDownTimer = cdth.setClassEndTimerTic(endTime - ServerTimerHelper.getInstance().getCurrentTimeInMillis(), freemiumFreeLiveClassData.getClassId());

        } else if ((dOfCurrentTime.getTime() < dOfSession.getTime()) && dOfDayStart.getTime() < dOfSession.getTime() && dOfSession.getTime() < dOfDayEnd.getTime()) {
            if (viewHolder.countDownTimer != null) {
                viewHolder.countDownTimer.cancel();
            }
            CountDownTimerHelper cdth = new CountDownTimerHelper(((BaseActivity) context));
            cdth.setColor(Color.WHITE);
            cdth.setStartTimer(this);
            viewHolder.countDownTimer = cdth.setTimerForTextView(startTime - ServerTimerHelper.getInstance().getCurrentTimeInMillis(), tvClassTime, freemiumFreeLiveClassData.getClassId());

            if (viewHolder.liveClassEndCountDownTimer != null) {
                viewHolder.liveClassEndCountDownTimer.cancel();
            }
            CountDownTimerHelper cdth1 = new CountDownTimerHelper(((BaseActivity) context));
            cdth1.setColor(Color.WHITE);
            cdth1.setLiveClassEndTimer(this);
            viewHolder.liveClassEndCountDownTimer = cdth1.setClassEndTimerTic(endTime - ServerTimerHelper.getInstance().getCurrentTimeInMillis(), freemiumFreeLiveClassData.getClassId());


            tvClassStatus.setText("Starts in");
            viewHolder.ll_enter_class_holder.setVisibility(View.GONE);
            viewHolder.lottie_view.setVisibility(View.GONE);
            viewHolder.lottie_view.cancelAnimation();
            viewHolder.btnEnrollMe.setVisibility(View.VISIBLE);
            tvClassStatus.setVisibility(View.VISIBLE);
            tvClassTime.setVisibility(View.VISIBLE);
            if (freemiumFreeLiveClassData != null) {
                // The footer uses the gradient stored on the item by the constructor, so a card
                // keeps its color no matter how often it is rebound.
                colorCounter++;
                if (colorCounter >= color.length) {
                    colorCounter = 0;
                }
                if (!TextUtils.isEmpty(freemiumFreeLiveClassData.getGrad1Color())) {
                    int color1 = Color.parseColor(freemiumFreeLiveClassData.getGrad1Color());
                    int color2 = Color.parseColor(freemiumFreeLiveClassData.getGrad2Color());
                    setGradient(viewHolder.gradientFooter, color1, color2);
                }
            }
        } else {
            if (freemiumFreeLiveClassData != null) {
                colorCounter++;
                if (colorCounter >= color.length) {
                    colorCounter = 0;
                }
                if (!TextUtils.isEmpty(freemiumFreeLiveClassData.getGrad1Color())) {
                    int color1 = Color.parseColor(freemiumFreeLiveClassData.getGrad1Color());
                    int color2 = Color.parseColor(freemiumFreeLiveClassData.getGrad2Color());
                    setGradient(viewHolder.gradientFooter, color1, color2);
                }
                viewHolder.ll_enter_class_holder.setVisibility(View.GONE);
                viewHolder.btnEnrollMe.setVisibility(View.VISIBLE);
                viewHolder.lottie_view.setVisibility(View.GONE);
                viewHolder.lottie_view.cancelAnimation();
            }
        }


        // Attached on every bind because the listener closes over this binding's data.
        setLiveClassActionBtnClickListener(position, freemiumFreeLiveClassData, viewHolder.btnLiveClassStatus, viewHolder.ll_enter_class_holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Restarts the animations that onViewDetachedFromWindow stopped, but only for a row whose
        // shimmer was tagged active or whose animation view is visible.
        if (holder instanceof LiveClassDashboardViewHolder) {
            LiveClassDashboardViewHolder liveClassDashboardViewHolder = (LiveClassDashboardViewHolder) holder;
            if (liveClassDashboardViewHolder.shimmerViewContainer.getTag() != null) {
                liveClassDashboardViewHolder.shimmerViewContainer.startShimmerAnimation();
            } else liveClassDashboardViewHolder.shimmerViewContainer.stopShimmerAnimation();
            if (liveClassDashboardViewHolder.lottie_view.getVisibility() == View.VISIBLE) {
                liveClassDashboardViewHolder.lottie_view.playAnimation();
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Stops both animations while the row is off screen; onViewAttachedToWindow starts them
        // again.
        if (holder instanceof LiveClassDashboardViewHolder) {
            LiveClassDashboardViewHolder liveClassDashboardViewHolder = (LiveClassDashboardViewHolder) holder;
            liveClassDashboardViewHolder.shimmerViewContainer.stopShimmerAnimation();
            if (liveClassDashboardViewHolder.lottie_view.getVisibility() == View.VISIBLE) {
                liveClassDashboardViewHolder.lottie_view.cancelAnimation();
            }
        }
    }

    /**
     * The action is chosen from the caption text at tap time, so it follows later rebinds. "Enter
     * class" opens RedirectToLiveClass with a bundle built from the class. "Watch Recording" opens
     * the recording. Any other caption does nothing. The comparison ignores case.
     */
    private void setLiveClassActionBtnClickListener(final int position, final FreemiumFreeLiveClassData data, final TextView viewById, LinearLayout llEnterClass) {

        llEnterClass.setClickable(true);
        llEnterClass.setOnClickListener(v -> {

            String value = viewById.getText().toString();
            if (value.equalsIgnoreCase(LiveClassViewCaptions.ENTER_CLASS)) {
                if (context instanceof BaseActivity) {

                    ((BaseActivity) context).openActivity(RedirectToLiveClass.class, RedirectToLiveClass.getItsBundle(data));
                }

            } else if (value.equalsIgnoreCase(LiveClassViewCaptions.VIEW_RECORDING)) {
                onClickViewRecording(data);
            }
        });
    }

    /**
     * Tries sources in order. A guest URL containing the fixed host string opens in a browser tab.
     * Next comes a recording URL, preferring getResRecordingUrl and falling back to
     * getMnRecordingUrl; it plays in SessionVideoActivity when isMp4VideoUrl agrees, and opens in
     * a browser tab otherwise. With no URL at all, a toast says the recording will come later.
     */
    public void onClickViewRecording(FreemiumFreeLiveClassData data) {
        trackFreemiumLiveClassWebEngageEvent("pg_plus_Freemium_Watch_Recording",data);
        HashMap<String, String> property = new HashMap<>();
        property.put("ua_activity_type", "4");
        property.put("ua_time_spent", "0");

        if(data.getGuestUrl() != null && data.getGuestUrl().contains("learnhub.example")){
            openLiveClassRecording(data, data.getGuestUrl());

        } else if (!TextUtils.isEmpty(data.getResRecordingUrl()) || !TextUtils.isEmpty(data.getMnRecordingUrl())) {
            String recordingUrl = TextUtils.isEmpty(data.getResRecordingUrl()) ? data.getMnRecordingUrl() : data.getResRecordingUrl();
            if (TextUtils.isEmpty(recordingUrl)) {
                Toast.makeText(context, "Recording of this class will be available shortly", Toast.LENGTH_LONG).show();
            } else if (isMp4VideoUrl(data, recordingUrl)) {
                // The player receives the URL, the class id as sessionId and the hasMnRecording
                // flag.
                Intent intent = new Intent(context, SessionVideoActivity.class);
                intent.putExtra("videoUrl", recordingUrl);
                intent.putExtra("sessionId", data.getClassId());
                intent.putExtra("hasMnRecording", data.getHasMnRecording());
                context.startActivity(intent);

            } else {
                openLiveClassRecording(data, recordingUrl);
            }
        } else {
            Toast.makeText(context, "Recording of this class will be available shortly", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Any exception from opening the custom tab falls back to the in-app web view activity with
     * the same URL.
     */
    private void openLiveClassRecording(FreemiumFreeLiveClassData data, String recordingUrl) {
        try {
            LiveClassUtils.openCustomTabs(context,recordingUrl);
        } catch (Exception e) {
            LiveClassUtils.goToWebViewActivity(context, data, false, recordingUrl);
        }
    }

    /**
     * Returns true whenever the class has an Mn recording. Otherwise it needs both an mp4
     * extension and a non-empty Mn URL. Example: a recording URL ending in ".mp4" with an empty Mn
     * URL returns false and opens in a browser tab.
     */
    private boolean isMp4VideoUrl(FreemiumFreeLiveClassData data, String recordingURl) {
        if (data.getHasMnRecording()) return true;
        String fileExtention = FileUtils.getFileExtension(recordingURl);
        if (!TextUtils.isEmpty(fileExtention) && fileExtention.equalsIgnoreCase(FileUtils.VideoFileType.MP4)) {
            if (!TextUtils.isEmpty(data.getMnRecordingUrl()) ) {
                return true;
            }
        }
        return false;

    }

    /**
     * Public entry point for the enter-class analytics event; that event also records EnteredFrom.
     */
    public void trackFreeLiveClassEvent(FreemiumFreeLiveClassData data) {
        trackFreemiumLiveClassWebEngageEvent("pg_plus_Freemium_Enter_Class", data);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return freeLiveClassItemList == null ? 0 : freeLiveClassItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // Any failure reading the item, such as a null list or an out-of-range position, is
            // sent to Crashlytics and the type becomes -1.
            return freeLiveClassItemList.get(position).getLiveClassItemType();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return -1;
        }
    }

    /**
     * Returns null for a null or empty list, and for an out-of-range position after logging it.
     * Callers test instanceof, which is false for null.
     */
    public FreeLiveClassItem getItem(int position) {
        try {
            if (freeLiveClassItemList != null && freeLiveClassItemList.size() > 0) {
                return freeLiveClassItemList.get(position);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    @Override
    public void onAPIResponse(AppData result, String tag) {
        if (result != null) {
            if (result.isSucceeded()) {
                int i = -1;
                switch (tag) {
                    case "req_tag_enroll_me":
                        i = 0;
                        break;

                }
                switch (i) {

                    case 0:
                        // EnrollMe carries the row position the parser was given at tap time.
                        EnrollMe enrollMe = (EnrollMe) result;

                        final FreeLiveClassItem enrolledItem = getItem(enrollMe.getPosition());
                        if (!(enrolledItem instanceof FreemiumFreeLiveClassData))
                            break;
                        final FreemiumFreeLiveClassData item = (FreemiumFreeLiveClassData) enrolledItem;

                        // The item is updated locally without reloading: it is marked enrolled,
                        // its interest count goes up by one, and the row is rebound so the button
                        // shows Enrolled.
                        item.setStudentMapToClass(1);
                        item.setInterestedStudentCount(item.getInterestedStudentCount() + 1);
                        notifyItemChanged(enrollMe.getPosition());

                        if (enrollMe.isShowToastMsg()) {
                            ((BaseActivity) context).showShortToast("Congratulations! You have successfully Registered.");
                        }
                        // Runs before the delayed broadcast, so same-subject items are already
                        // updated or removed when the broadcast is sent.
                        refreshList(item.getSubjectId(), item.getBatchId());

                        // The broadcast is sent 1000 ms later on the UI thread, with no status
                        // string.
                        QuavodorApplication.getInstance().runOnUiThreadDelay(new Runnable() {
                            @Override
                            public void run() {
                                triggerBroadcast(item, null);
                            }
                        }, 1000L);

                        break;
                }
            } else {
                if (getBaseActivity() != null) {
                    getBaseActivity().handleCommonErrors(result);
                }
            }
        }
    }

    /**
     * Acts once per adapter. For each class item of the given subject that the student has not
     * joined: the same batch is marked enrolled with a full rebind, and any other batch is
     * removed. Example: [A(s1,b1), B(s1,b2), C(s2,b2)] after enrolling in A removes B, and C of
     * another subject stays.
     */
    public void refreshList(int subjectId, int batchId) {
        if (executedOnce) return;
        executedOnce = true;
        try {
            for (int i = 0; i < freeLiveClassItemList.size(); i++) {
                FreeLiveClassItem item = freeLiveClassItemList.get(i);
                if (item instanceof FreemiumFreeLiveClassData) {
                    FreemiumFreeLiveClassData data = (FreemiumFreeLiveClassData) item;
                    if (data.getSubjectId() == subjectId && data.getBatchId() == batchId) {
                        if (data.getStudentMapToClass() == 0) {
                            data.setStudentMapToClass(1);
                            notifyDataSetChanged();
                        }
                    } else if (data.getSubjectId() == subjectId && data.getBatchId() != batchId) {
                        if (data.getStudentMapToClass() == 0) {
                            freeLiveClassItemList.remove(i);
                            notifyItemRemoved(i);
                            // Stepping back keeps the element that shifted into slot i from being
                            // skipped.
                            i--;
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any failure inside the loop is logged to Crashlytics and printed, and the rest of
            // the loop is abandoned.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Sends an explicit broadcast to AppNotificationBridgeBroadcastReceiver with the card-update
     * action. The class goes in as "LiveClassData", and the status is added only when it is
     * non-empty.
     */
    public void triggerBroadcast(FreemiumFreeLiveClassData data, String liveClassStatus) {
        Intent intent = new Intent("study.aakash.digital.ACTION_UPDATE_LIVE_CLASS_CARD");
        intent.setClass(this.context, AppNotificationBridgeBroadcastReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("LiveClassData", data);
        if (!TextUtils.isEmpty(liveClassStatus))
            bundle.putSerializable("liveClassStatus", liveClassStatus);
        intent.putExtras(bundle);

        context.sendBroadcast(intent);
    }

    @Override
    public void onAPIParsingException(JSONException ex, String tag) {
    }

    @Override
    public void onInternalServerError(String tag, String message) {
    }


    private BaseActivity getBaseActivity() {
        // Throws ClassCastException if the context is not a BaseActivity.
        return (BaseActivity) context;
    }

    @Override
    public void onFinishTimer(int classId) {
        invalidateData(classId, LiveClassViewCaptions.ENTER_CLASS);
    }

    @Override
    public void onClassEnd(int classId) {
        invalidateData(classId, LiveClassViewCaptions.VIEW_RECORDING);
        MLog.d("onClassEnd", "onClassEnd" + classId);
    }

    /**
     * Posted to the RecyclerView so the update runs on its message queue. Only the first item with
     * the class id is changed. Its started flag is flipped, not set, so a start followed by an end
     * goes false, true, false. The rebind makes setClassStatusAndTime check the times again, and a
     * broadcast carries the new status.
     */
    private void invalidateData(int classId, String liveClassStatus) {
        rcvSessionSummary.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < freeLiveClassItemList.size(); i++) {
                    FreeLiveClassItem item = getItem(i);
                    if (item instanceof FreemiumFreeLiveClassData) {
                        FreemiumFreeLiveClassData data = (FreemiumFreeLiveClassData) item;
                        if (data.getClassId() == classId) {
                            data.setClassStared(!data.isClassStared());
                            notifyItemChanged(i);
                            triggerBroadcast(data, liveClassStatus);
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * For callers outside the adapter. It marks the matching class enrolled, adds one to its
     * interest count, flips its started flag and rebinds it. No broadcast is sent, and only the
     * first match is changed.
     */
    public void invalidateAdapterData(int classId) {
        rcvSessionSummary.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < freeLiveClassItemList.size(); i++) {
                    FreeLiveClassItem item = getItem(i);
                    if (item instanceof FreemiumFreeLiveClassData) {
                        FreemiumFreeLiveClassData data = (FreemiumFreeLiveClassData) item;
                        if (data.getClassId() == classId) {
                            data.setStudentMapToClass(1);
                            data.setInterestedStudentCount(data.getInterestedStudentCount() + 1);
                            data.setClassStared(!data.isClassStared());
                            notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Draws the gradient bottom-left to top-right. The three stops are evenly spaced and the first
     * color is repeated, so the lower half is solid color1 and the upper half blends into color2.
     */
    private void setGradient(View view, int color1, int color2) {
        GradientDrawable gradientDrawable = new GradientDrawable(
                GradientDrawable.Orientation.BL_TR, new int[]{color1, color1, color2});
        view.setBackgroundDrawable(gradientDrawable);
    }

    /**
     * A plain two-stop gradient in the given direction.
     */
    private void setGradient(View view, int color1, int color2, GradientDrawable.Orientation orientation) {
        GradientDrawable gradientDrawable = new GradientDrawable(orientation, new int[]{color1, color2});
        view.setBackgroundDrawable(gradientDrawable);
    }

    private void makeTextViewResizable(final FreemiumFreeLiveClassData data, final TextView tv, final int maxLine, final String expandText, final boolean viewMore) {

        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                ViewTreeObserver obs = tv.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);
                // Without a layout the text has not been measured, so no line positions can be
                // read.
                if (tv == null || tv.getLayout() == null) {
                    return;
                }
                if (tv.getLayout().getLineCount() <= 2) {
                    return;
                }
                String text;
                int lineEndIndex;
                if (maxLine == 0) {
                    lineEndIndex = tv.getLayout().getLineEnd(0);
                    text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(data, Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText,
                                    viewMore), TextView.BufferType.SPANNABLE);
                } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                    lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                    text = tv.getText().subSequence(0, lineEndIndex - expandText.length() * 2 + 1) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(data, Html.fromHtml(tv.getText().toString()), tv, maxLine, expandText,
                                    viewMore), TextView.BufferType.SPANNABLE);
                } else {
                    lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                    text = tv.getText().subSequence(0, lineEndIndex) + " " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(data, Html.fromHtml(tv.getText().toString()), tv, lineEndIndex, expandText,
                                    viewMore), TextView.BufferType.SPANNABLE);
                }
            }
        });

    }

    /**
     * Only the first occurrence of the expand text gets a span. The span starts 3 characters in,
     * so only "KNOW MORE" is tappable and the leading dots are not. Example: expand text at index
     * 128 gives a span from 131 to 140. A tap opens the detail screen.
     */
    private SpannableStringBuilder addClickablePartTextViewResizable(final FreemiumFreeLiveClassData data, final Spanned strSpanned, final TextView tv, final int maxLine, final String spanableText, final boolean viewMore) {
        String str = strSpanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

        if (str.contains(spanableText)) {
            ssb.setSpan(new MySpannable(true) {
                            @Override
                            public void onClick(View widget) {
                                navigateToTeacherProfile(data);
                            }
                        }, str.indexOf(spanableText) + 3, str.indexOf(spanableText) + spanableText.length(), 0
            );

        }
        return ssb;

    }

    /**
     * Holder for the view-all card; its root view takes the click.
     */
    public static class LiveClassDashboardViewAllHolder extends RecyclerView.ViewHolder {
        private TextView ivViewAllClasses;
        private View cardView;

        public LiveClassDashboardViewAllHolder(View cardView) {
            super(cardView);
            this.cardView = cardView;
            ivViewAllClasses = cardView.findViewById(R.id.ivViewAllClasses);

        }
    }

    /**
     * Inner class, so each holder is tied to its adapter. The holder keeps its own timers so a
     * rebind can cancel them.
     */
    public class LiveClassDashboardViewHolder extends RecyclerView.ViewHolder {
        public TextView btnEnrollMe;
        public TextView btnLiveClassStatus, tvClassTitle, tvStudentsCount, tvClassBatchTime, tvBatchName, tvLanguage;
        public TextView tvClassStatus, tvClassTime, tvShare;
        public TextView tvClassDescription, tvProfileName,
                tvProfession, tvSubjectName, tvProgress2;
        public CircleImageView ivTeacherProfilePic;
        /**
         * countDownTimer counts down to the start, and liveClassEndCountDownTimer counts down to
         * the end.
         */
        public CountDownTimer countDownTimer, liveClassEndCountDownTimer;
        public ImageView ivShareIcon;
        public RelativeLayout gradientFooter;
        public ImageView ivDownload;
        public ProgressBar progressbar;
        public LinearLayout ll_enter_class_holder;
        public LottieAnimationView lottie_view;
        public LinearLayout llStudentsCount;
        public FrameLayout fl_stu_cnt_progress;
        public ShimmerFrameLayout shimmerViewContainer;
        public View cardView;

        public LiveClassDashboardViewHolder(View v) {
            super(v);
            cardView = v;
            tvSubjectName = v.findViewById(R.id.tvSubjectName);
            tvClassTitle = v.findViewById(R.id.tvClassTitle);
            tvProfileName = v.findViewById(R.id.tvProfileName);
            tvProfession = v.findViewById(R.id.tvProfession);
            tvClassStatus = v.findViewById(R.id.tvClassStatus);
            tvClassTime = v.findViewById(R.id.tvClassTime);
            btnEnrollMe = v.findViewById(R.id.btnEnrollMe);
            tvClassDescription = v.findViewById(R.id.tvClassDescription);
            ivTeacherProfilePic = v.findViewById(R.id.ivTeacherProfilePic);
            tvStudentsCount = v.findViewById(R.id.tvStudentsCount);
            tvProgress2 = v.findViewById(R.id.tvProgress2);
            progressbar = v.findViewById(R.id.progressbar);
            ivShareIcon = v.findViewById(R.id.ivShareIcon);
            ivDownload = v.findViewById(R.id.ivDownload);
            tvShare = v.findViewById(R.id.tvShare);
            tvShare = v.findViewById(R.id.tvShare);
            // The footer whose background gets the gradient has the id rlFooter.
            gradientFooter = v.findViewById(R.id.rlFooter);
            btnLiveClassStatus = v.findViewById(R.id.btnLiveClassStatus);
            ll_enter_class_holder = v.findViewById(R.id.ll_enter_class_holder);
            shimmerViewContainer = v.findViewById(R.id.shimmerViewContainer);
            lottie_view = v.findViewById(R.id.lottie_view);
            llStudentsCount = v.findViewById(R.id.llStudentsCount);
            fl_stu_cnt_progress = v.findViewById(R.id.fl_stu_cnt_progress);
            tvBatchName = v.findViewById(R.id.tvBatchName);
            tvClassBatchTime = v.findViewById(R.id.tvClassBatchTime);
            tvLanguage = v.findViewById(R.id.tvLanguage);


        }
    }

    /**
     * The captions are shown on btnLiveClassStatus and read back in the click listener to choose
     * an action. The visible text therefore acts as state, and changing a caption changes both
     * what is shown and which action matches.
     */
    public interface LiveClassViewCaptions {
        String ENTER_CLASS = "Enter class";
        String VIEW_RECORDING = "Watch Recording";
        String CLASS_STARTS_IN_TIMER = "class_starts_in_timer";
    }

    /**
     * Shares plain text through a chooser. The link path holds the course, subject, a fixed "0_0"
     * and the class id. Example: course 12, subject 3 and class 450 give the segment 12_3_0_0_450.
     */
    protected void onClickShare(FreemiumFreeLiveClassData data) {
        trackFreemiumLiveClassWebEngageEvent("pg_plus_Freemium_Share",data);
        StringBuilder description = new StringBuilder(" Hi, I found this Live Class on LearnHub worth attending. Check it out \n");
        description.append("https://www.learnhub.example/free-live-classes/").append(data.getCourseId()).append("_").append(data.getSubjectId()).append("_0_0_").append(data.getClassId());
        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_SEND);

        intent.putExtra(Intent.EXTRA_TEXT, description.toString());

        intent.putExtra(Intent.EXTRA_EMAIL, "");

        intent.putExtra(Intent.EXTRA_SUBJECT, (" Hi, I found this Live Class on LearnHub worth attending. Check it out \n"));

        intent.setType("text/plain");

        context.startActivity(Intent.createChooser(intent, "Share with"));
    }


    protected void onClickDownload(FreemiumFreeLiveClassData data) {
        // Treats an empty notes URL, or the literal text "null", as missing. A valid URL first
        // tries the local copy and downloads only if opening it fails. Anything else shows a
        // generic error toast.
        trackFreemiumLiveClassWebEngageEvent("pg_plus_Freemium_Board_Download",data);
        String pdf_url = data.getNotesUrl();

        if (TextUtils.isEmpty(pdf_url) || pdf_url.equalsIgnoreCase("null")) {
            ((BaseActivity)context).showLongToast("Class notes not available ");
            return;
        }
        if (URLUtil.isValidUrl(pdf_url)) {
            if (!openPdfFile(data.getTitle(), data.getClassId())) {
                downloadPdfFile(data);
            }

        } else {
            ((BaseActivity)context). showLongToast("Sorry! Something went wrong. Please try again later.");
        }


    }

    /**
     * Looks for title_classId.pdf in the app's external Documents folder on KitKat and later, and
     * in a ".temp" folder under external storage before that. Returns false when the file is
     * missing or no PDF viewer exists. Otherwise it shares the file through the FileProvider
     * authority, which is the package name plus ".provider", and grants the viewer read access.
     */
    private boolean openPdfFile(String title, int classId) {

        String directory = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            directory = QuavodorApplication.getInstance().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).toString();
        } else {
            directory = Environment.getExternalStorageDirectory() + "/.temp";
        }


        File imagesFolder = new File(directory);
        // Example: title "Cell Notes" with class 450 gives "Cell Notes_450.pdf". That is the name
        // downloadPdfFile writes, so a later tap opens the saved copy.
        File file = new File(imagesFolder, title + "_" + classId + ".pdf");
        if (!imagesFolder.exists() || !file.exists()) {
            return false;
        }
        Uri photoURI = FileProvider.getUriForFile(
                context,
                context.getApplicationContext().getPackageName() + ".provider", file);

        Intent target = new Intent(Intent.ACTION_VIEW);
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        target.setDataAndType(photoURI, "application/pdf");

        try {
            context.startActivity(target);

            return true;

        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(context, "No PDF Viewer Installed", Toast.LENGTH_SHORT).show();

            return false;
        }

    }

    /**
     * On a successful download it calls openPdfFile with the same title and class id. The file
     * name passed to download must therefore match the name openPdfFile builds.
     */
    private void downloadPdfFile(FreemiumFreeLiveClassData liveClassData) {
        String pdfUrl = liveClassData.getNotesUrl();
        String pdfTitle = liveClassData.getTitle();

        String fileName = pdfTitle;
        String destinationDirectory = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            destinationDirectory = Environment.DIRECTORY_DOCUMENTS;
        } else {
            destinationDirectory = Environment.getExternalStorageDirectory() + "/.temp";
        }

        try {
            FileDownloadHelper downloadHelper = new FileDownloadHelper("") {

                FreemiumFreeLiveClassData liveClassDataInner = liveClassData;

                @Override
                public void postSuccessfulDownload(int downloadId) {
                    openPdfFile(liveClassDataInner.getTitle(), liveClassDataInner.getClassId());
                }

                @Override
                public void publishDownloadProgress(int progress, int max) {

                }

                @Override
                public void postSuccessfulFailed() {

                }

                @Override
                public boolean verifyDownloadCancel() {
                    return false;
                }

            };

            // The target name, title_classId.pdf, must match the name openPdfFile looks for.
            downloadHelper.download(0, pdfUrl, context, destinationDirectory, fileName + "_" + liveClassData.getClassId() + ".pdf", fileName, "Downloading Pdf file");

        } catch (Exception e) {
            ((BaseActivity)context).showShortToast(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Builds the event parameters: class id, title, guest URL, subject name and id, teacher (a
     * single space when there is no professor), start, duration and end. The interest and
     * enter-class events also get their source. Those two events are additionally sent to Firebase
     * Analytics and the Singular SDK, with the log hooks called using fixed arguments.
     */
    protected void trackFreemiumLiveClassWebEngageEvent(String eventName, FreemiumFreeLiveClassData freemiumFreeLiveClassData) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("ClassId", freemiumFreeLiveClassData.getClassId());
        parameters.put("Title", freemiumFreeLiveClassData.getTitle());
        parameters.put("GuestURL", freemiumFreeLiveClassData.getGuestUrl());
        parameters.put("SubjectName", SubjectDesignConstants.SUBJECT_ID_NAME_MAP.get(freemiumFreeLiveClassData.getSubjectId()));
        parameters.put("SubjectId", freemiumFreeLiveClassData.getSubjectId());

        ProfessorData professorData = freemiumFreeLiveClassData.getProfessorData();
        parameters.put("Teacher", professorData != null ? professorData.getTeacherName() : " ");

        long startTime = freemiumFreeLiveClassData.getStartTime();

        // setTimeInMillis comes after the field sets, so both dates are the exact start and end
        // instants.
        Calendar sessionStartCalendar = Calendar.getInstance();
        sessionStartCalendar.set(Calendar.HOUR_OF_DAY, 0); //anything 0 - 23
        sessionStartCalendar.set(Calendar.MINUTE, 0);
        sessionStartCalendar.set(Calendar.SECOND, 0);
        sessionStartCalendar.set(Calendar.MILLISECOND, 0);
        sessionStartCalendar.setTimeInMillis(startTime);
        Date dOfSession = sessionStartCalendar.getTime();

        long endTime = startTime + (freemiumFreeLiveClassData.getDuration() * 60 * 1000);
        Calendar sessionEndCalendar = Calendar.getInstance();
        sessionEndCalendar.set(Calendar.HOUR_OF_DAY, 0); //anything 0 - 23
        sessionEndCalendar.set(Calendar.MINUTE, 0);
        sessionEndCalendar.set(Calendar.SECOND, 0);
        sessionEndCalendar.set(Calendar.MILLISECOND, 0);
        sessionEndCalendar.setTimeInMillis(endTime);
        Date dOfSessionEnd = sessionEndCalendar.getTime();

        parameters.put("StartTime", dOfSession);
        parameters.put("Duration", freemiumFreeLiveClassData.getDuration());
        parameters.put("EndTime", dOfSessionEnd);

        if (eventName.equalsIgnoreCase("pg_plus_Freemium_Interested")) {
            parameters.put("InterestShownFrom", interestShownFromForWebEngage);
        }
        if (eventName.equalsIgnoreCase("pg_plus_Freemium_Enter_Class")) {
            parameters.put("EnteredFrom", interestShownFromForWebEngage);
        }

        AppUtils.trackWebEngageEvent(eventName, parameters);
        // An error while sending the extra analytics events is printed and does not stop the
        // caller.
        try {
            if (context instanceof BaseActivity) {
                if (eventName.equalsIgnoreCase("pg_plus_Freemium_Interested")) {
                    ((BaseActivity) context).sendFireBaseAnalyticsEvent("Interest_Free_Live_Class");
                    Singular.event("Interest_Free_Live_Class");
                    logSubscribeEvent("order_101", "INR", 50.00);
                } else if (eventName.equalsIgnoreCase("pg_plus_Freemium_Enter_Class")) {
                    ((BaseActivity) context).sendFireBaseAnalyticsEvent("Attended_Free_Live_Class");
                    Singular.event("Attended_Free_Live_Class");

                    logStartTrialEvent("order_101", "INR", 500.00);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void logStartTrialEvent(String orderId, String currency, double amount) {
    }

    public void logSubscribeEvent(String orderId, String currency, double amount) {
    }
}

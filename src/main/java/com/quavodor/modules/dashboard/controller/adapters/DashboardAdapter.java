/*
 * Builds the dashboard as one vertical RecyclerView of cards. onCreateViewHolder picks a layout
 * and holder from each item's card type. onBindViewHolder then casts the item at that position to
 * the model that type implies, and fills the holder, often by giving a nested list its own layout
 * manager and adapter. The adapter and its helpers work on the item list passed in, and only
 * refreshRecentStudied changes that list, sending the matching insert or change notification. Taps
 * start a share chooser, the app's store listing, StoreActivity, the doubts screen, a custom tab
 * or the host's attendance-report callback. The question card puts a fragment into its container
 * through the activity's fragment manager.
 */
package com.quavodor.modules.dashboard.controller.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.utilities.DateTimeUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.application.widgets.CircleImageView;
import com.quavodor.modules.app_init_auth.model.data.ImageLoadResponse;
import com.quavodor.modules.content.constants.SubjectDesignConstants;
import com.quavodor.modules.content.model.data.Subject;
import com.quavodor.modules.dashboard.constants.DashboardConstants.DashboardItemType;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.dashboard.model.data.AttendanceCard;
import com.quavodor.modules.dashboard.model.data.AttendanceData;
import com.quavodor.modules.dashboard.model.data.SectionCard;
import com.quavodor.modules.live_classes.model.data.LiveClassData;
import com.quavodor.modules.live_classes.model.data.LiveClassProfessor;
import com.quavodor.modules.live_classes.model.manager.LiveClassManager;
import com.quavodor.modules.live_classes_free.controller.adapters.LiveClassFreemiumDashboardAdapter;
import com.quavodor.modules.live_classes_free.model.data.FreeLiveClassItem;
import com.quavodor.modules.quicklinks.model.data.QuickLinkData;
import com.quavodor.modules.quicklinks.model.manager.QuickLinkManager;
import com.quavodor.modules.store.controller.DashboardPremiumCardsAdapter;
import com.quavodor.modules.store.controller.StoreActivity;
import com.quavodor.modules.test.main_test.controller.fragments.DashboardTestQuestionFragment;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for the dashboard's vertical list. Each AppData item's card type is also its view type,
 * and most cards hold a nested horizontal list built at bind time. The context must be a
 * BaseActivity for several cards, and a DashboardActivity for the subjects card (SUBJECT).
 */
public class DashboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for inflation, resources and navigation. Sharing and rating cast it to Activity, and
     * the toast, store and fragment paths cast it to BaseActivity, so it must be an activity of
     * the matching type.
     */
    private Context context;
    /**
     * Held by reference, not copied, so refreshRecentStudied changes the caller's list. Any change
     * the caller makes itself still needs its own notify call.
     */
    private List<AppData> dashboardItemsList;
    /**
     * Receives taps on the attendance card's report button.
     */
    private AttendanceReportListener attendanceReportListener;


    /**
     * Only stores the three references; nothing is loaded or bound until RecyclerView asks for
     * holders.
     */
    public DashboardAdapter(Context context, List<AppData> dashboardItemsList, AttendanceReportListener attendanceReportListener) {
        this.context = context;
        this.dashboardItemsList = dashboardItemsList;
        this.attendanceReportListener = attendanceReportListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // view types are the card types returned by AppData.getMnCardType()
        RecyclerView.ViewHolder holder = null;
        View view = null;
        // Every card type that can appear in the list needs a case here. An unlisted type leaves
        // holder null, which RecyclerView cannot use. The live-class, recently-studied, premium,
        // active-test and popular-video types share the section card layout; the bind step

        // decides the title and inner adapter from the type.
        switch (viewType) {
            case DashboardItemType.LIVE_CLASS_LOADER:
                view = LayoutInflater.from(context).inflate(R.layout.view_live_class_placeholder, parent, false);
                holder = new LiveClassPlaceHolder(view);
                break;
            // The ongoing class has its own banner layout rather than the section card, because it
            // shows one class in detail instead of a horizontal list.
            case DashboardItemType.PAID_ONGOING_LIVE_CLASS:
                view = LayoutInflater.from(context).inflate(R.layout.view_dashboard_top_ongoing_live_class, parent, false);
                holder = new DashboardLiveClassCardViewHolder(view);
                break;

            case DashboardItemType.PAID_UPCOMING_LIVE_CLASS:
                view = LayoutInflater.from(context).inflate(R.layout.dashboard_section_card, parent, false);
                holder = new SectionCardViewHolder(view);
                break;

            // Free upcoming classes reuse the section card layout, but the bind step fills it with
            // a different inner adapter and item model.
            case DashboardItemType.FREE_UPCOMING_LIVE_CLASS:
                view = LayoutInflater.from(context).inflate(R.layout.dashboard_section_card, parent, false);
                holder = new SectionCardViewHolder(view);
                break;

            case DashboardItemType.ACTIVE_TESTS_SHIMMER_LOADER:
                view = LayoutInflater.from(context).inflate(R.layout.view_dashboard_test_adapter_item_place_holder, parent, false);
                holder = new ActiveTestsPlaceHolder(view);
                break;

            case DashboardItemType.RECENTLY_STUDIED:
            case DashboardItemType.ACTIVE_TESTS:
            case DashboardItemType.PREMIUM_COURSES:
                view = LayoutInflater.from(context).inflate(R.layout.dashboard_section_card, parent, false);
                holder = new SectionCardViewHolder(view);
                break;

            // Subjects use a separate layout whose holder also carries an inner list. It is filled
            // from AppData.getData rather than from section items.
            case DashboardItemType.SUBJECT:
                view = LayoutInflater.from(context).inflate(R.layout.e_subject_recycler_view, parent, false);
                holder = new InnerRecyclerViewHolder(view);
                break;

            case DashboardItemType.POPULAR_VIDEOS_LOADER:
                view = LayoutInflater.from(context).inflate(R.layout.popular_videos_placeholder, parent, false);
                holder = new PopularVideosPlaceHolder(view);
                break;


            case DashboardItemType.POPULAR_VIDEOS:
                view = LayoutInflater.from(context).inflate(R.layout.dashboard_section_card, parent, false);
                holder = new SectionCardViewHolder(view);
                break;

            // All four header types share one holder with a single text view; the bind step sets
            // the text for each type.
            case DashboardItemType.SUBJECT_HEADER:
            case DashboardItemType.ON_DEMAND_FEATURE_HEADER:
            case DashboardItemType.MORE_FEATURE_HEADER:
            case DashboardItemType.POPULAR_VIDEOS_HEADER:
                view = LayoutInflater.from(context).inflate(R.layout.m_db_rows_header_layout, parent, false);
                holder = new RowHeaderViewHolder(view);
                break;

            // Share and rate use the same layout and holder class; only the bound texts, icon,
            // gradient and click action differ.
            case DashboardItemType.MORE_FEATURE_SHARE:
            case DashboardItemType.MORE_FEATURE_RATE:
                view = LayoutInflater.from(context).inflate(R.layout.dashboard_view_more_card, parent, false);
                holder = new MoreFeatureViewHolder(view);
                break;

            // Same layout as the share and rate cards, but its own holder class, so it is pooled
            // separately from them.
            case DashboardItemType.ON_DEMAND_FEATURE:
                view = LayoutInflater.from(context).inflate(R.layout.dashboard_view_more_card, parent, false);
                holder = new OnDemandFeatureViewHolder(view);
                break;

            case DashboardItemType.ATTENDANCE_SHIMMER_LOADER:
                view = LayoutInflater.from(context).inflate(R.layout.view_dashboard_attendace_item_place_holder, parent, false);
                holder = new AttendancePlaceHolder(view);
                break;

            case DashboardItemType.ATTENDANCE:
                view = LayoutInflater.from(context).inflate(R.layout.dashboard_attendance_layout, parent, false);
                holder = new AttendanceViewHolder(view);
                break;

            case DashboardItemType.TOP_HEADER_FREE_TRIAl:
                view = LayoutInflater.from(context).inflate(R.layout.view_top_header_free_trial_cards, parent, false);
                holder = new TopHeaderFreeTrialCardViewHolder(view);
                break;

            // This layout is only a container; binding commits a fragment into it.
            case DashboardItemType.QUESTION_OF_THE_DAY:
                view = LayoutInflater.from(context).inflate(R.layout.view_dashboard_test_question_container, parent, false);
                holder = new QuestionOfTheDayCardViewHolder(view);
                break;
        }
        return holder;
    }

    /**
     * Dispatches on the item's card type, and each branch casts the holder to the class
     * onCreateViewHolder made for that same type. The two switches must stay in step, or the cast
     * throws ClassCastException.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Placeholder types (the loaders) only start their shimmer; they carry no data.
        switch (getItemViewType(position)) {
            case DashboardItemType.LIVE_CLASS_LOADER:
                ((LiveClassPlaceHolder) holder).shimmer_view_container.startShimmerAnimation();
                break;
            case DashboardItemType.PAID_ONGOING_LIVE_CLASS:
                setOnGoingLiveClassData(holder, position);
                break;
            case DashboardItemType.RECENTLY_STUDIED:
                setRecentStudiedData(holder, position);
                break;

            case DashboardItemType.PAID_UPCOMING_LIVE_CLASS:
                SectionCardViewHolder sectionCardViewHolder = (SectionCardViewHolder) holder;
                sectionCardViewHolder.tvViewAll.setVisibility(View.GONE);
                sectionCardViewHolder.tvTitle.setText("Upcoming live classes");

                // Unchecked cast: a PAID_UPCOMING_LIVE_CLASS item must be a SectionCard of


                // LiveClassData, or the first element access throws ClassCastException.
                SectionCard<LiveClassData> sectionCard = (SectionCard<LiveClassData>) getItem(position);
                List<LiveClassData> liveClassDataList = sectionCard.getSectionItems();
                // An empty list skips setup, so the inner list keeps whatever layout manager and
                // adapter it had from an earlier bind.
                if (!liveClassDataList.isEmpty()) {
                    RecyclerView recyclerView = sectionCardViewHolder.innerRecyclerView;
                    // Tells the inner list that its own size doesn't change with adapter content,
                    // so item changes don't force a relayout of the card.
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                    // Turns off nested scrolling so drags on the horizontal inner list are not
                    // passed up to the outer dashboard list.
                    recyclerView.setNestedScrollingEnabled(false);
                    recyclerView.setAdapter(new UpcomingLiveClassAdapter(context, liveClassDataList));
                }

                break;

            case DashboardItemType.FREE_UPCOMING_LIVE_CLASS:
                SectionCardViewHolder sectionCardViewHolderFree = (SectionCardViewHolder) holder;
                sectionCardViewHolderFree.tvViewAll.setVisibility(View.GONE);
                sectionCardViewHolderFree.tvTitle.setText("FREE LIVE COURSES");

                // Unchecked cast: the section items must be FreeLiveClassItem objects, or the
                // inner adapter fails when it reads them.
                SectionCard<FreeLiveClassItem> sectionCardPrem = (SectionCard<FreeLiveClassItem>) getItem(position);
                List<FreeLiveClassItem> liveClassFreeList = sectionCardPrem.getSectionItems();
                if (!liveClassFreeList.isEmpty()) {
                    RecyclerView recyclerView = sectionCardViewHolderFree.innerRecyclerView;
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                    recyclerView.setNestedScrollingEnabled(false);
                    // The items go in as a new ArrayList, so the inner adapter holds its own list,
                    // separate from the card's.
                    recyclerView.setAdapter(new LiveClassFreemiumDashboardAdapter("Dashboard", recyclerView, context, new ArrayList<>(liveClassFreeList), true, false, null, null));
                }

                break;

            case DashboardItemType.PREMIUM_COURSES:
                SectionCardViewHolder sectionCardViewHolder1 = (SectionCardViewHolder) holder;
                sectionCardViewHolder1.tvViewAll.setVisibility(View.GONE);
                sectionCardViewHolder1.tvTitle.setText("OFFERS AND MORE");

                // Raw SectionCard: its items must be an ArrayList at runtime for the cast passed
                // to DashboardPremiumCardsAdapter.
                SectionCard sectionCardOffers = (SectionCard) getItem(position);
                List premiumCoursesDataList = sectionCardOffers.getSectionItems();
                if (!premiumCoursesDataList.isEmpty()) {
                    RecyclerView recyclerView = sectionCardViewHolder1.innerRecyclerView;
                    recyclerView.setHasFixedSize(true);
                    // A horizontal grid with span 1 gives a single row that scrolls sideways.
                    GridLayoutManager manager = new GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false);
                    recyclerView.setLayoutManager(manager);
                    DashboardPremiumCardsAdapter dashboardPremiumCardAdapter = new DashboardPremiumCardsAdapter(context, (ArrayList) premiumCoursesDataList);
                    recyclerView.setAdapter(dashboardPremiumCardAdapter);
                }
                break;

            case DashboardItemType.SUBJECT:
                setSubjectRecyclerViewData(holder, position);
                break;

            case DashboardItemType.ACTIVE_TESTS:
                setTestRecyclerViewData(holder, position);
                break;

            case DashboardItemType.SUBJECT_HEADER:
                ((RowHeaderViewHolder) holder).rowHeaderTv.setText("SUBJECTS");
                break;

            case DashboardItemType.ON_DEMAND_FEATURE:
                setOnDemandFeatureData(holder);
                break;


            case DashboardItemType.MORE_FEATURE_SHARE:
                setMoreFeatureShareData(holder);
                break;

            case DashboardItemType.POPULAR_VIDEOS_HEADER:
                ((RowHeaderViewHolder) holder).rowHeaderTv.setText(context.getResources().getString(R.string.popular_videos_text));
                break;

            case DashboardItemType.POPULAR_VIDEOS_LOADER:
                ((PopularVideosPlaceHolder) holder).shimmer_view_container.startShimmerAnimation();
                break;

            case DashboardItemType.POPULAR_VIDEOS:
                SectionCardViewHolder sectionCardViewHolderVideos = (SectionCardViewHolder) holder;
                sectionCardViewHolderVideos.tvViewAll.setVisibility(View.GONE);
                sectionCardViewHolderVideos.tvTitle.setText((context.getString(R.string.popular_videos_text)));
                // Raw cast again: the section items must be an ArrayList for the
                // PopularVideosAdapter argument.
                SectionCard sectionCardPopularVids = (SectionCard) getItem(position);
                List dashboardPopularCardsInfoList = sectionCardPopularVids.getSectionItems();
                if (!dashboardPopularCardsInfoList.isEmpty()) {
                    RecyclerView recyclerView = sectionCardViewHolderVideos.innerRecyclerView;
                    recyclerView.setHasFixedSize(true);
                    // Span 2 with horizontal orientation fills two rows, then adds columns. For
                    // example, 6 videos take 3 columns and 7 take 4.
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2, GridLayoutManager.HORIZONTAL, false);
                    recyclerView.setLayoutManager(gridLayoutManager);
                    recyclerView.setAdapter(new PopularVideosAdapter(context, (ArrayList) dashboardPopularCardsInfoList));
                }
                break;
            // The header titles for on-demand and more features are fixed text; the popular-videos
            // header comes from a string resource.
            case DashboardItemType.ON_DEMAND_FEATURE_HEADER:
                ((RowHeaderViewHolder) holder).rowHeaderTv.setText("On Demand Features");
                break;
            case DashboardItemType.MORE_FEATURE_HEADER:
                ((RowHeaderViewHolder) holder).rowHeaderTv.setText("MORE");
                break;

            case DashboardItemType.MORE_FEATURE_RATE:
                setMoreFeatureRateData(holder);
                break;

            case DashboardItemType.ACTIVE_TESTS_SHIMMER_LOADER:
                ((ActiveTestsPlaceHolder) holder).shimmer_view_container_active_test.startShimmerAnimation();
                break;

            case DashboardItemType.ATTENDANCE_SHIMMER_LOADER:
                ((AttendancePlaceHolder) holder).shimmer_view_container.startShimmerAnimation();
                break;
            case DashboardItemType.ATTENDANCE:
                setAttendancData(holder, position);
                break;

            case DashboardItemType.TOP_HEADER_FREE_TRIAl:
                setTopHeaderFreeTrialData(holder);
                break;

            case DashboardItemType.QUESTION_OF_THE_DAY:
                setQuestionOfTheDayData(holder, position);
                break;
        }

    }

    /**
     * Shows only the first class of the section: its title, its start date and start time, and its
     * professor, looked up by id. With an empty list nothing is set, and the holder keeps what it
     * showed before.
     */
    private void setOnGoingLiveClassData(RecyclerView.ViewHolder holder, int position) {

        SectionCard<LiveClassData> sectionCard = (SectionCard<LiveClassData>) getItem(position);
        List<LiveClassData> liveClassDataList = sectionCard.getSectionItems();
        if (!liveClassDataList.isEmpty()) {

            LiveClassData liveClassData = liveClassDataList.get(0);

            DashboardLiveClassCardViewHolder dashboardLiveClassCardViewHolder = (DashboardLiveClassCardViewHolder) holder;

            dashboardLiveClassCardViewHolder.tvTitle.setText(liveClassData.getClassTitle());
            // Date and time come from the same start time with two patterns: month, day and year
            // for the date, and a 12-hour clock with an AM/PM marker for the time.
            dashboardLiveClassCardViewHolder.tvDate.setText("" + AppUtils.getFormattedDateTime(liveClassData.getStartTime(), "MMM dd, yyyy"));
            String formattedStartTime = AppUtils.getFormattedDateTime(liveClassData.getStartTime(), "hh:mm aa");
            AppUtils.getFormattedDateTime(liveClassData.getEndTime(), "hh:mm aa");
            dashboardLiveClassCardViewHolder.tvTime.setText("" + formattedStartTime);


            LiveClassManager liveClassManager = new LiveClassManager();
            // A fresh LiveClassManager is created on each bind. A null result leaves the name and
            // picture as the layout or an earlier bind left them.
            LiveClassProfessor professorData = liveClassManager.getProfessorData(liveClassData.getProfessorId());
            if (professorData != null) {
                dashboardLiveClassCardViewHolder.tvProfessorName.setText(professorData.getName());
                dashboardLiveClassCardViewHolder.ivTeacherProfilePic.setImageUrl(professorData.getProfilePicUrl(), QuavodorApplication.getInstance().getImageLoader());
            }

            // The listener is replaced on every bind, so a tap always opens the attendee URL of
            // the class bound last into this holder.
            dashboardLiveClassCardViewHolder.btnEnterClass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.openCustomTabs(liveClassData.getsMapAttendeeURL(), context);
                }
            });

        }
    }

    private void setThumbnail(final ImageView imageView, final String thumbnailPath) {

        if (QuavodorApplication.getInstance().getLruBitmapCache().getBitmap(thumbnailPath) == null) {


            QuavodorApplication.getInstance().loadImage(thumbnailPath, new ImageLoadResponse() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                        QuavodorApplication.getInstance().getLruBitmapCache().putBitmap(thumbnailPath, bitmap);
                    }
                }
            });
        } else {
            imageView.setImageBitmap(QuavodorApplication.getInstance().getLruBitmapCache().getBitmap(thumbnailPath));
        }

    }

    /**
     * Fills both blocks of the attendance card from one AttendanceData: the current-month summary
     * first, then the overall per-subject list. Each block reads its own maps, which hold a
     * "total" entry alongside the other entries.
     */
    private void setAttendancData(RecyclerView.ViewHolder holder, int position) {
        AttendanceViewHolder attendanceViewHolder = (AttendanceViewHolder) holder;
        attendanceViewHolder.tvTitle.setText("Study Analytics");
        attendanceViewHolder.tvViewAll.setVisibility(View.GONE);


        AttendanceCard attendanceCard = (AttendanceCard) getItem(position);
        AttendanceData attendanceData = attendanceCard.getAttendanceData();
        setCurrentMonthAttendanceData(attendanceViewHolder, attendanceData);
        seTotalAttendanceData(attendanceViewHolder, attendanceData);


        attendanceViewHolder.btnViewAttendacneReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called without a null check, so the constructor must get a
                // non-null listener whenever an ATTENDANCE card can appear.
                attendanceReportListener.getAttendanceReport();

            }
        });


        // The info icon shows a toast through BaseActivity, so this card also needs a BaseActivity
        // context.
        attendanceViewHolder.imgvInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) context).showLongToast("This shows you the number of classes you have attended out of total classes happened");
            }
        });

    }


    /**
     * Builds the current-month block from the "total" entries of two maps: one for the whole month
     * and one for the month up to today. Both maps must be non-null, because get is called on them
     * directly.
     */
    private void setCurrentMonthAttendanceData(AttendanceViewHolder attendanceViewHolder, AttendanceData attendanceData) {
        // The title is built from the current month and year on every bind, not from the data.
        attendanceViewHolder.tvAttendanceTitle.setText("Attendance (" + DateTimeUtils.getCurrentMonth() + "'" + DateTimeUtils.getCurrentYear() + ")");
        LinkedHashMap<String, AttendanceData> currentMontAttendnaceDataLinkedHaspMap = attendanceData.getCurrentMonthAttendanceDataHashMap();
        LinkedHashMap<String, AttendanceData> currentMontAttendnaceTillTodatDataLinkedHaspMap = attendanceData.getCurrentMonthAttendanceTillDateDataHashMap();


        AttendanceData tottalAttendancData = currentMontAttendnaceDataLinkedHaspMap.get("total");
        AttendanceData totatAttendanceTillDateData = currentMontAttendnaceTillTodatDataLinkedHaspMap.get("total");

        // Both counts default to 0 when the matching total entry is missing.
        int toatalClass = 0;
        int totalClassTillDate = 0;

        if (tottalAttendancData != null)
            toatalClass = tottalAttendancData.getTotalClasses();
        if (totatAttendanceTillDateData != null)
            totalClassTillDate = totatAttendanceTillDateData.getTotalClasses();

        int classHeld = 0;

        if (tottalAttendancData != null) {

            // Classes held is the month total minus the classes still to come (total minus
            // till-date), which reduces to the till-date total. For example, 20 in the month and
            // 12 till date give 20 - (20 - 12) = 12. With no till-date entry it gives 20 - (20 -
            // 0) = 0, which shows 0%.
            classHeld = tottalAttendancData.getTotalClasses() - (toatalClass - totalClassTillDate);
            attendanceViewHolder.tvTotalClass.setText("" + tottalAttendancData.getTotalClasses());
            attendanceViewHolder.tvClasseHeld.setText("" + classHeld);
            attendanceViewHolder.tvClassAttended.setText("" + tottalAttendancData.getAttendedClasses());

            float per = 0f;
            // Guards the division: with float math a zero divisor would give Infinity or NaN
            // rather than throw.
            if (classHeld != 0) {
                // Attendance is against the classes held so far, as the info button says. For
                // example, 7 of 12 gives 58.333…, shown as "58.33", and the ring is set to 58.
                per = tottalAttendancData.getAttendedClasses() * 100f / classHeld;
                // "##.##" prints at most two decimals and drops trailing zeros, so 3 of 4 classes
                // gives 75.0 and shows "75%".
                DecimalFormat df2 = new DecimalFormat("##.##");
                String dx = df2.format(per);
                attendanceViewHolder.tvAttendancePer.setText(dx + "%");
                // The cast truncates, so 66.67 puts the ring at 66.
                attendanceViewHolder.circularProgressbar.setProgress((int) per);

                // Reached when no classes were attended (0 × 100 / held = 0). The text is forced
                // to "0%".
                if (per <= 0) {
                    attendanceViewHolder.tvAttendancePer.setText("0%");
                    attendanceViewHolder.circularProgressbar.setSecondaryProgress(0);
                }

            } else {
                attendanceViewHolder.tvAttendancePer.setText("0%");
                attendanceViewHolder.circularProgressbar.setSecondaryProgress(0);

            }

            // A maximum of 100 matches the percent scale used for the progress value.
            attendanceViewHolder.circularProgressbar.setMax(100);

        } else {
            // With no month total at all, only the percentage text and the secondary progress are
            // reset; the count views keep their earlier text.
            attendanceViewHolder.tvAttendancePer.setText("0%");
            attendanceViewHolder.circularProgressbar.setSecondaryProgress(0);
        }
    }

    /**
     * Overall block: every entry except "total" becomes a row in the nested per-subject list, in
     * the map's insertion order because it is a LinkedHashMap. The "total" entry fills the two
     * overall counts. A null map gives an empty list and leaves the counts as they were.
     */
    private void seTotalAttendanceData(AttendanceViewHolder attendanceViewHolder, AttendanceData attendanceData) {
        LinkedHashMap<String, AttendanceData> attendnaceDataLinkedHaspMap = attendanceData.getTotalAttendanceDataHashMap();

        ArrayList<AttendanceData> attendanceDataArrayList = new ArrayList<>();

        if (attendnaceDataLinkedHaspMap != null) {
            for (Map.Entry<String, AttendanceData> entry : attendnaceDataLinkedHaspMap.entrySet()) {
                String key = entry.getKey();
                AttendanceData value = entry.getValue();
                // Null keys and any letter case of "total" are skipped, so "TOTAL" is excluded
                // here too. The totals lookup below matches only the exact lowercase key.
                if (key != null && !key.equalsIgnoreCase("total")) {
                    attendanceDataArrayList.add(value);

                }
                System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
            }
        }

        // A new nested adapter and layout manager are set on each bind, so the rows always reflect
        // the item being bound.
        SubjectAttendanceDetailsAdapter subjectAttendanceDetailsAdapter = new SubjectAttendanceDetailsAdapter(context, attendanceDataArrayList);

        attendanceViewHolder.rvSubjectAttendanceDetails.setLayoutManager(new LinearLayoutManager(context));
        attendanceViewHolder.rvSubjectAttendanceDetails.setAdapter(subjectAttendanceDetailsAdapter);

        AttendanceData tottalAttendancData = attendnaceDataLinkedHaspMap != null ? attendnaceDataLinkedHaspMap.get("total") : null;
        if (tottalAttendancData != null) {
            attendanceViewHolder.tvTotalClassesNo.setText("" + tottalAttendancData.getTotalClasses());
            attendanceViewHolder.tvAttendedClassesNo.setText("" + tottalAttendancData.getAttendedClasses());
        }
    }

    /**
     * Share card: a blue gradient behind the share icon, and a tap that opens the system share
     * sheet.
     */
    private void setMoreFeatureShareData(RecyclerView.ViewHolder holder) {
        MoreFeatureViewHolder moreFeatureViewHolder = (MoreFeatureViewHolder) holder;
        // Three stops from bottom-left to top-right; the first two are the same color, so the
        // first half of the gradient is solid.
        setGradient(moreFeatureViewHolder.lottieAnimationView, Color.parseColor("#1BB7FF"), Color.parseColor("#1BB7FF"), Color.parseColor("#01579B"));
        moreFeatureViewHolder.tvTitle.setText("Share with Friends");
        moreFeatureViewHolder.tvSubTitle.setText("Be a friend indeed");
        moreFeatureViewHolder.lottieAnimationView.setImageResource(R.drawable.ic_share);
        moreFeatureViewHolder.rlContentHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleShareWithFrdnsClick();
            }
        });
    }

    /**
     * Logs an analytics event, then sends plain text through the system chooser. The context is
     * cast to Activity to build the share text, so it must be one.
     */
    private void handleShareWithFrdnsClick() {
        AppUtils.trackWebEngageEvent("pg_plus_Dashboard_Share");
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        String shareAppText = AppUtils.getShareAppText((Activity) context);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareAppText);
        shareIntent.putExtra(Intent.EXTRA_EMAIL, "");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.share_subject));

        shareIntent.setType("text/plain");
        // createChooser shows the app picker on every tap instead of reusing a default share
        // target.
        context.startActivity(Intent.createChooser(shareIntent, "Share with"));
    }

    /**
     * Logs an analytics event, then opens the app's store page by package name with the market
     * scheme. If no installed app handles that scheme, startActivity throws
     * ActivityNotFoundException and the web URL from AppUtils opens instead. A failure on that
     * second start is not caught.
     */
    private void handleRateClick() {
        AppUtils.trackWebEngageEvent("pg_plus_Dashboard_Rate");

        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(AppUtils.getAppPlayStoreUrl((Activity) context))));
        }
    }

    /**
     * Rate card: a green gradient behind the store icon, a title built with the app_name string,
     * and a tap that goes to handleRateClick.
     */
    private void setMoreFeatureRateData(RecyclerView.ViewHolder holder) {
        MoreFeatureViewHolder moreFeatureViewHolder = (MoreFeatureViewHolder) holder;
        setGradient(moreFeatureViewHolder.lottieAnimationView, Color.parseColor("#00C99B"), Color.parseColor("#00C99B"), Color.parseColor("#01F4DE"));
        moreFeatureViewHolder.tvTitle.setText("Enjoying " + context.getResources().getString(R.string.app_name) + " by BRIGHTPATH ?");
        moreFeatureViewHolder.tvSubTitle.setText("Rate us 5 Star on Playstore");
        moreFeatureViewHolder.lottieAnimationView.setImageResource(R.drawable.ic_playstore);
        moreFeatureViewHolder.rlContentHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleRateClick();
            }
        });
    }

    /**
     * RECENTLY_STUDIED card; its items must be an ArrayList of QuickLinkData for the cast below.
     */
    private void setRecentStudiedData(RecyclerView.ViewHolder holder, int position) {
        SectionCardViewHolder sectionCardViewHolder = (SectionCardViewHolder) holder;
        sectionCardViewHolder.tvViewAll.setVisibility(View.GONE);
        sectionCardViewHolder.tvTitle.setText(context.getString(R.string.recently_study_text));

        SectionCard<QuickLinkData> sectionCard = (SectionCard<QuickLinkData>) getItem(position);
        List<QuickLinkData> quickLinkDataList = sectionCard.getSectionItems();

        // An empty list skips setup, leaving the inner list as an earlier bind set it.
        if (!quickLinkDataList.isEmpty()) {
            RecyclerView recyclerView = sectionCardViewHolder.innerRecyclerView;
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            // The items must be an ArrayList of QuickLinkData at runtime for this cast.
            recyclerView.setAdapter(new RecentStudiedAdapter(context, (ArrayList<QuickLinkData>) quickLinkDataList));
        }
    }

    /**
     * Builds the subjects grid and, while the hint is still allowed, plays a short scroll hint.
     * getData must return an ArrayList of Subject for the cast.
     */
    private void setSubjectRecyclerViewData(RecyclerView.ViewHolder holder, int position) {


        ArrayList<Subject> subjectArrayList = (ArrayList<Subject>) getItem(position).getData();

        InnerRecyclerViewHolder innerRecyclerViewHolder = (InnerRecyclerViewHolder) holder;
        final RecyclerView recyclerView = innerRecyclerViewHolder.innerRecyclerView;
        recyclerView.setHasFixedSize(true);
        // Span 2 with horizontal orientation gives two rows that scroll sideways; for example, 10
        // subjects fill 5 columns.
        GridLayoutManager manager = new GridLayoutManager(context, 2);
        manager.setOrientation(GridLayoutManager.HORIZONTAL);
        manager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setNestedScrollingEnabled(false);
        SubjectAdapter subjectAdapter = new SubjectAdapter(context, subjectArrayList);

        // Draws the scrollbar outside the list's padding and fades it 200 ms after scrolling
        // stops.
        recyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);

        recyclerView.setScrollBarDefaultDelayBeforeFade(200);


        recyclerView.setAdapter(subjectAdapter);



        // A custom scroller is used so the hint moves at a set pace rather than at the default
        // smooth-scroll speed.
        final LinearSmoothScroller linearSmoothScroller =
                new LinearSmoothScroller(recyclerView.getContext()) {
                    private static final float SPEED = 300f;

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Returns milliseconds per pixel. For example, 300 / 480 = 0.625 ms per
                        // pixel on a 480 dpi screen, so a 1000-pixel scroll takes about 625 ms
                        // before deceleration.
                        return SPEED / displayMetrics.densityDpi;
                    }
                };


        // scroll the subjects forward and back once as a hint, at most three times in total
        if (!((DashboardActivity) context).subjectAnimation && SharedPrefUtils.getSubjectsAnimationCount() < 3) {
            // Both runnables are posted together on the inner list. The first runs after 500 ms
            // and heads to position 9; the second runs after 1000 ms and returns to 0, reusing the
            // same scroller with a new target.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Lists of 8 or fewer items are not scrolled, since they have nothing past
                    // position 8 to reveal.
                    if (recyclerView == null || recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() <= 8)
                        return;

                    linearSmoothScroller.setTargetPosition(9);

                    recyclerView.getLayoutManager().startSmoothScroll(linearSmoothScroller);
                }
            }, 500);

            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((DashboardActivity) context).subjectAnimation = true;
                    // The activity flag stops replays on later binds in this activity, while the
                    // stored count limits replays across launches. Both are raised even when the
                    // list was too short to scroll.
                    SharedPrefUtils.setSubjectsAnimationCount(SharedPrefUtils.getSubjectsAnimationCount() + 1);

                    if (recyclerView == null || recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() <= 8)
                        return;

                    linearSmoothScroller.setTargetPosition(0);

                    recyclerView.getLayoutManager().startSmoothScroll(linearSmoothScroller);


                }
            }, 1000);

        }
    }

    private void playSubjectHint(RecyclerView recyclerView, ArrayList<Subject> subjectArrayList) {
        QuavodorApplication.getInstance().runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                recyclerView.smoothScrollToPosition(subjectArrayList.size() - 4);

                QuavodorApplication.getInstance().runOnUiThreadDelay(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.smoothScrollToPosition(0);
                    }
                }, 1000);
            }
        }, 2000);
    }


    private void setPopularVideosData(RecyclerView.ViewHolder holder) {
        PremiumCoursesRecyclerViewHolder popularVideosRecyclerView = (PremiumCoursesRecyclerViewHolder) holder;
        popularVideosRecyclerView.tvTitle.setText(context.getString(R.string.popular_videos_text));

        RecyclerView recyclerView = popularVideosRecyclerView.innerRecyclerView;
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(new PopularVideosAdapter(context, null));
    }


    /**
     * ACTIVE_TESTS card; its section items must be an ArrayList for the raw cast.
     */
    private void setTestRecyclerViewData(RecyclerView.ViewHolder holder, int position) {
        SectionCardViewHolder testRecyclerViewHolder = (SectionCardViewHolder) holder;
        testRecyclerViewHolder.tvViewAll.setVisibility(View.GONE);
        testRecyclerViewHolder.tvTitle.setText(context.getString(R.string.test_text));

        SectionCard sectionCard = (SectionCard) getItem(position);
        List testList = sectionCard.getSectionItems();

        // An empty test list skips setup, so the inner list keeps its earlier adapter.
        if (!testList.isEmpty()) {
            RecyclerView recyclerView = testRecyclerViewHolder.innerRecyclerView;
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            // The items must be an ArrayList at runtime for this raw cast.
            recyclerView.setAdapter(new ActiveTestsAdapter(context, (ArrayList) testList));
        }
    }


    /**
     * A tap records the event and opens the doubts tab.
     */
    private void setOnDemandFeatureData(RecyclerView.ViewHolder holder) {
        OnDemandFeatureViewHolder onDemandFeatureViewHolder = (OnDemandFeatureViewHolder) holder;
        // The icon sits on a three-stop blue gradient, from dark at the bottom left to light at
        // the top right.
        onDemandFeatureViewHolder.lottieAnimationView.setImageResource(R.drawable.ic_expert_help);
        setGradient(onDemandFeatureViewHolder.lottieAnimationView, Color.parseColor("#01AEF0"), Color.parseColor("#2BBBF3"), Color.parseColor("#ADE3FB"));
        onDemandFeatureViewHolder.tvTitle.setText("Expert Help available 24x7");
        onDemandFeatureViewHolder.tvSubTitle.setText("Clear your doubts via chat within minutes");
        onDemandFeatureViewHolder.rlContentHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.trackWebEngageEvent("pg_plus_Dashboard_DOC");
                // Passes the doubts menu item id, which DashboardActivity uses to choose the
                // screen.
                onClickeOnDemandFeatureCard(R.id.menu_doubts);
            }
        });
    }

    /**
     * Acts only when the context is a DashboardActivity. Anywhere else the tap only logs the
     * event.
     */
    private void onClickeOnDemandFeatureCard(int goToExpertHelp) {
        if (context instanceof DashboardActivity) {
            ((DashboardActivity) context).moveToFragment(goToExpertHelp);
        }
    }

    private void setPopularCardsData(RecyclerView.ViewHolder holder) {
        InnerRecyclerViewHolder innerRecyclerViewHolder = (InnerRecyclerViewHolder) holder;
        innerRecyclerViewHolder.tvTitle.setText("SUBJECTS");
        RecyclerView recyclerView = innerRecyclerViewHolder.innerRecyclerView;
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(new PopularVideosAdapter(context, null));
    }

    /**
     * Header card for the free trial: a tap opens StoreActivity, the title shows the days left
     * until the stored trial end date, and the call text is turned into phone links.
     */
    private void setTopHeaderFreeTrialData(RecyclerView.ViewHolder holder) {
        TopHeaderFreeTrialCardViewHolder onDemandFeatureViewHolder = (TopHeaderFreeTrialCardViewHolder) holder;
        onDemandFeatureViewHolder.itemView.setOnClickListener(view -> {
            ((BaseActivity)context).openActivity(StoreActivity.class);
        });

        try{
            // Dates are parsed with day precision in the device's default time zone, so each
            // becomes midnight of its day.
            SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
            String startDateStr = SharedPrefUtils.getFreeTrialStartTime();
            // A start date that is missing or fails to parse throws here as well, which skips the
            // expiry text just as a bad end date would.
            Date startDate = formater.parse(startDateStr);

            String endDateStr = SharedPrefUtils.getFreeTrialEndTime();
            Date endDate = formater.parse(endDateStr);

            // Formatting today and parsing it back drops the time of day, so today is compared at
            // midnight like the stored dates.
            String currentDateStr = formater.format(new Date());
            Date currentDate = formater.parse(currentDateStr);

            long currentDateMilli = currentDate.getTime();
            long endDateMilli = endDate.getTime();

            long diff = endDateMilli - currentDateMilli;
            String expiryText = " ";
            if(diff > 0) {
                // One is added to the whole days left. With the end date 3 days after today, diff
                // is 3 × 86,400,000 ms, giving 3 + 1 = 4 days; with 1 day left it gives 2.
                long expiresInDays = (diff / (1000L * 60 * 60 * 24)) + 1;
                expiryText = "Your free trial will expire in "+Long.toString(expiresInDays) + " days.";
            }else{
                // A diff of exactly zero means the end date is today; a negative diff means it has
                // passed.
                if(diff == 0){
                    expiryText = "Your free trial will expire today.";
                }else{
                    expiryText = "Your free trial has expired.";
                }
            }

            onDemandFeatureViewHolder.tvTitle.setText(expiryText);

        }catch(Exception ex){
            // Any parse or lookup failure is reported to Crashlytics and the title keeps its
            // earlier text. The phone-link setup below still runs.
            FirebaseCrashlytics.getInstance().recordException(ex);
        }


        // Phone numbers in tvCall's text become white links. LinkMovementMethod makes them respond
        // to taps, which open a dial intent.
        onDemandFeatureViewHolder.tvCall.setAutoLinkMask(Linkify.PHONE_NUMBERS);

        onDemandFeatureViewHolder.tvCall.setLinkTextColor(Color.parseColor("#ffffff"));

        onDemandFeatureViewHolder.tvCall.setLinksClickable(true);

        onDemandFeatureViewHolder.tvCall.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private String getColoredSpannedText(){
        String videosString = "Free Videos";
        String videoColor = "#FFF34F";
        String videosInfoString = "in all subjects";
        String videosInfoString2 = "Last Minute Revision notes";
        String lastMinuteNotesString = "free for every chapter";
        String videosInfoStringFirstPart = CommonUtils.getColoredSpanned(videosString,videoColor);
        String videosInfoStringSecondPart = CommonUtils.getColoredSpanned(videosInfoString2,videoColor);
        String fullText = videosInfoStringFirstPart+ " " + videosInfoString+",<br/>"+
                videosInfoStringSecondPart+"  "+lastMinuteNotesString+"";
        return fullText;
    }

    /**
     * Replaces the view's background with a linear gradient from bottom-left to top-right with
     * start, center and end colors; setBackgroundDrawable is the older name for setBackground.
     */
    private void setGradient(View view, int color1, int color2, int color3) {
        GradientDrawable shader;
        shader = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[]{color1, color2, color3});
        view.setBackgroundDrawable(shader);
    }

    private void setGradientTL_BR(View view, int color1, int color2, int color3) {
        GradientDrawable shader;
        shader = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{color1, color2});
        view.setBackgroundDrawable(shader);
    }

    @Override
    public int getItemCount() {
        // A null or empty list counts as zero, so RecyclerView does not call getItemViewType or
        // getItem on a null list.
        return dashboardItemsList == null || dashboardItemsList.isEmpty() ? 0 : dashboardItemsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The card type doubles as the view type, so holders are pooled and reused only among
        // items of the same type.
        return dashboardItemsList.get(position).getMnCardType();
    }

    public AppData getItem(int position) {
        // Returns null for a null or empty list; otherwise List.get throws for an out-of-range
        // position.
        return dashboardItemsList == null || dashboardItemsList.isEmpty() ? null : dashboardItemsList.get(position);
    }


    /**
     * Holds only the shimmer container that the bind step starts.
     */
    public static class LiveClassPlaceHolder extends RecyclerView.ViewHolder {

        public ShimmerFrameLayout shimmer_view_container;

        public LiveClassPlaceHolder(@NonNull View itemView) {
            super(itemView);
            shimmer_view_container = itemView.findViewById(R.id.shimmer_view_container);

        }
    }

    /**
     * Views for the ongoing-class banner; all are filled in setOnGoingLiveClassData.
     */
    public static class DashboardLiveClassCardViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private TextView tvDate;
        private TextView tvTime;
        private TextView tvProfessorName;
        private CircleImageView ivTeacherProfilePic;
        private RecyclerView innerRecyclerView;
        private Button btnEnterClass;


        public DashboardLiveClassCardViewHolder(@NonNull View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.chapterNameBannerTv);
            tvDate = itemView.findViewById(R.id.dateBannerTv);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvProfessorName = itemView.findViewById(R.id.tvProfileName);
            btnEnterClass =  itemView.findViewById(R.id.btnEnterClass);
            ivTeacherProfilePic = itemView.findViewById(R.id.ivTeacherProfilePic);

        }
    }

    /**
     * Shared by every section-style card: a title, a View all link that each branch hides, and the
     * inner list each branch fills.
     */
    public static class SectionCardViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private TextView tvViewAll;
        private RecyclerView innerRecyclerView;


        public SectionCardViewHolder(@NonNull View itemView) {
            super(itemView);

            innerRecyclerView = itemView.findViewById(R.id.innerRecyclerView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvViewAll = itemView.findViewById(R.id.tvViewAll);

        }
    }

    public static class ActiveTestsRecyclerViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private RecyclerView innerRecyclerView;

        public ActiveTestsRecyclerViewHolder(@NonNull View itemView) {
            super(itemView);

            innerRecyclerView = itemView.findViewById(R.id.innerRecyclerView);
            tvTitle = itemView.findViewById(R.id.tvTitle);

        }
    }

    /**
     * Holds the active-tests shimmer container, started on bind.
     */
    public static class ActiveTestsPlaceHolder extends RecyclerView.ViewHolder {

        public ShimmerFrameLayout shimmer_view_container_active_test;


        public ActiveTestsPlaceHolder(@NonNull View view) {
            super(view);

            shimmer_view_container_active_test = view.findViewById(R.id.shimmer_view_container_active_test);

        }
    }

    /**
     * Holds the popular-videos shimmer container, started on bind.
     */
    public static class PopularVideosPlaceHolder extends RecyclerView.ViewHolder {

        public ShimmerFrameLayout shimmer_view_container;


        public PopularVideosPlaceHolder(@NonNull View view) {
            super(view);

            shimmer_view_container = view.findViewById(R.id.shimmer_view_container);
        }
    }

    /**
     * Holds the attendance shimmer container, started on bind.
     */
    public static class AttendancePlaceHolder extends RecyclerView.ViewHolder {

        public ShimmerFrameLayout shimmer_view_container;


        public AttendancePlaceHolder(@NonNull View view) {
            super(view);

            shimmer_view_container = view.findViewById(R.id.shimmer_view_container);
        }
    }


    public static class PremiumCoursesRecyclerViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private RecyclerView innerRecyclerView;

        public PremiumCoursesRecyclerViewHolder(@NonNull View itemView) {
            super(itemView);

            innerRecyclerView = itemView.findViewById(R.id.innerRecyclerView);
            tvTitle = itemView.findViewById(R.id.tvTitle);

        }
    }

    /**
     * One text view for all four row-header types; its text is set per type on bind.
     */
    private class RowHeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView rowHeaderTv;

        public RowHeaderViewHolder(View itemView) {

            super(itemView);
            rowHeaderTv = itemView.findViewById(R.id.rowHeaderTv);
        }
    }


    /**
     * Used by the SUBJECT card; setSubjectRecyclerViewData fills innerRecyclerView with the
     * subjects grid.
     */
    public static class InnerRecyclerViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private RecyclerView innerRecyclerView;

        public InnerRecyclerViewHolder(@NonNull View itemView) {
            super(itemView);

            innerRecyclerView = itemView.findViewById(R.id.innerRecyclerView);
            tvTitle = itemView.findViewById(R.id.tvTitle);

        }
    }


    /**
     * Views for the on-demand feature card. The image view gets both an icon and a gradient
     * background.
     */
    public static class OnDemandFeatureViewHolder extends RecyclerView.ViewHolder {

        ImageView lottieAnimationView;
        TextView tvTitle;
        TextView tvSubTitle;
        RelativeLayout rlContentHolder;

        public OnDemandFeatureViewHolder(@NonNull View itemView) {
            super(itemView);

            lottieAnimationView = itemView.findViewById(R.id.lottieAnimationView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvSubTitle = itemView.findViewById(R.id.tvSubTitle);
            rlContentHolder = itemView.findViewById(R.id.rlContentHolder);

        }
    }

    /**
     * Views for the share and rate cards; rlContentHolder takes the click listener for each.
     */
    public static class MoreFeatureViewHolder extends RecyclerView.ViewHolder {

        private ImageView lottieAnimationView;
        private TextView tvTitle;
        private TextView tvSubTitle;
        private RelativeLayout rlContentHolder;

        public MoreFeatureViewHolder(@NonNull View itemView) {
            super(itemView);

            lottieAnimationView = itemView.findViewById(R.id.lottieAnimationView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvSubTitle = itemView.findViewById(R.id.tvSubTitle);
            rlContentHolder = itemView.findViewById(R.id.rlContentHolder);

        }
    }

    private GridLayoutManager initializeLayoutManager() {
        return new GridLayoutManager(context, 4);
    }

    /**
     * Reloads recently studied links and puts them in the RECENTLY_STUDIED card: it replaces an

     * existing card, or inserts a new one. With no recent links the list is left unchanged.
     */
    public void refreshRecentStudied() {
        ArrayList<QuickLinkData> recentStudiedLinks = getRecentStudied();
        if (recentStudiedLinks != null && recentStudiedLinks.size() > 0) {
            // An empty or null dashboard list is left alone even when there are recent links.
            if (dashboardItemsList != null && dashboardItemsList.size() > 0) {
                int recentStudyIndex = -1;
                for (int i = 0; i < dashboardItemsList.size(); i++) {
                    // Only a SectionCard of that type counts; another item with the type is not
                    // replaced.
                    if (dashboardItemsList.get(i) instanceof SectionCard && dashboardItemsList.get(i).getMnCardType() == DashboardItemType.RECENTLY_STUDIED) {
                        recentStudyIndex = i;
                        break;
                    }
                }
                if (recentStudyIndex == -1) {
                    // insert just before the subjects card
                    int subjectCardIndex = getIndexOfCard(DashboardItemType.SUBJECT);
                    // The card goes in one slot before the subjects card's index. For example,
                    // with the subjects card at 4 it is added at 3, moving the items at 3 and 4
                    // down to 4 and 5. With no subjects card (-1) or one at 0, it is added at 0.
                    recentStudyIndex = subjectCardIndex > 0 ? subjectCardIndex - 1 : 0;
                    SectionCard section = new SectionCard();
                    section.setMnCardType(DashboardItemType.RECENTLY_STUDIED);
                    section.setSectionItems(recentStudiedLinks);
                    dashboardItemsList.add(recentStudyIndex, section);
                    notifyItemInserted(recentStudyIndex);
                } else {
                    // A new card replaces the old one instead of changing its items, and
                    // notifyItemChanged rebinds that position.
                    SectionCard section = new SectionCard();
                    section.setMnCardType(DashboardItemType.RECENTLY_STUDIED);
                    section.setSectionItems(recentStudiedLinks);
                    dashboardItemsList.set(recentStudyIndex, section);
                    notifyItemChanged(recentStudyIndex);
                }
            }
        }
    }

    /**
     * Returns the first index whose card type matches, or -1 when there is none or the list is
     * null. Unlike the search in refreshRecentStudied, any item class counts here.
     */
    private int getIndexOfCard(int cardId) {
        int cardIndex = -1;

        if (dashboardItemsList != null) {
            for (int i = 0; i < dashboardItemsList.size(); i++) {
                if (dashboardItemsList.get(i).getMnCardType() == cardId) {
                    cardIndex = i;
                    break;
                }
            }
        }

        return cardIndex;
    }

    /**
     * Asks a new QuickLinkManager for recent links, passing 5L. A non-null result must be an
     * ArrayList at runtime, or the cast throws; null passes through as null.
     */
    private ArrayList<QuickLinkData> getRecentStudied() {
        QuickLinkManager quickLinkManager = new QuickLinkManager();
        ArrayList<QuickLinkData> recentStudied = null;
        List<QuickLinkData> quickLinkData = quickLinkManager.getRecentStudied(5L);
        if (quickLinkData != null) {
            recentStudied = (ArrayList<QuickLinkData>) quickLinkData;
        }
        return recentStudied;
    }

    /**
     * Implemented by the host to show the attendance report; the report button calls its single
     * method on each tap.
     */
    public interface AttendanceReportListener {
        public void getAttendanceReport();
    }

    private class TopHeaderFreeContentInfoViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private RelativeLayout rlParent;

        public TopHeaderFreeContentInfoViewHolder(View view){
            super(view);
            tvTitle = view.findViewById(R.id.tvTitle);
            rlParent = view.findViewById(R.id.rlParent);
        }
    }

    /**
     * tvTitle takes the trial expiry text and tvCall the phone links; the whole item view opens
     * the store.
     */
    private class TopHeaderFreeTrialCardViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private RelativeLayout rlParent;
        private TextView tvCall;

        public TopHeaderFreeTrialCardViewHolder(View view) {
            super(view);
            rlParent = view.findViewById(R.id.rlParent);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvCall = view.findViewById(R.id.tvCall);
        }
    }

    /**
     * Views for both attendance blocks: the current-month ring and counts, the overall counts, the
     * nested per-subject list, the report button and the info icon.
     */
    private class AttendanceViewHolder extends RecyclerView.ViewHolder {
        private TextView tvMathName, tvMathAttendance;
        private TextView tvScienceName, tvScienceAttendance;
        private TextView tvTitle, tvViewAll;


        private TextView tvAttendanceTitle, tvAttendancePer;
        private TextView tvTotalClass, tvClasseHeld, tvClassAttended;
        private TextView tvAttendedClassesNo, tvTotalClassesNo;
        private Button btnViewAttendacneReport;

        private ProgressBar circularProgressbarInner, circularProgressbar;
        private RecyclerView rvSubjectAttendanceDetails;
        private ImageView imgvInfo;


        public AttendanceViewHolder(@NonNull View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvViewAll = itemView.findViewById(R.id.tvViewAll);

            tvAttendanceTitle = itemView.findViewById(R.id.tvAttendanceTitle);
            tvAttendancePer = itemView.findViewById(R.id.tvAttendancePer);
            tvTotalClass = itemView.findViewById(R.id.tvTotalClass);
            tvClasseHeld = itemView.findViewById(R.id.tvClasseHeld);
            tvClassAttended = itemView.findViewById(R.id.tvClassAttended);
            tvAttendedClassesNo = itemView.findViewById(R.id.tvAttendedClassesNo);
            tvTotalClassesNo = itemView.findViewById(R.id.tvTotalClassesNo);
            btnViewAttendacneReport = itemView.findViewById(R.id.btnViewAttendacneReport);
            circularProgressbarInner = itemView.findViewById(R.id.circularProgressbarInner);
            circularProgressbar = itemView.findViewById(R.id.circularProgressbar);
            rvSubjectAttendanceDetails = itemView.findViewById(R.id.rvSubjectAttendanceDetails);
            imgvInfo = itemView.findViewById(R.id.imgvInfo);


        }
    }


    /**
     * Vertical per-subject list inside the attendance card, built fresh on each bind of that card.
     * It uses the context passed to it rather than the outer field.
     */
    public class SubjectAttendanceDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context mContext;
        private ArrayList<AttendanceData> attendanceDataArrayList;


        public SubjectAttendanceDetailsAdapter(Context mContext, ArrayList<AttendanceData> attendanceDataArrayList) {
            this.mContext = mContext;
            this.attendanceDataArrayList = attendanceDataArrayList;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.subject_attendance_layout, parent, false);
            return new SubjectAttendanceDetailsAdapter.SubjectAttendanceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            SubjectAttendanceViewHolder subjectAttendanceViewHolder = (SubjectAttendanceViewHolder) holder;

            AttendanceData attendanceData = attendanceDataArrayList.get(position);
            // Rows whose subject id is 0 get no text or color set, so they show what the layout or
            // an earlier bind left.
            if (attendanceData.getSubjectId() != 0) {

                LiveClassManager liveClassManager = new LiveClassManager();
                // The subject name is looked up by id through a new LiveClassManager on each bind.
                String subjectName = liveClassManager.getSubjectName(attendanceData.getSubjectId());
                subjectAttendanceViewHolder.tvSubjectName.setText(subjectName);
                // Shows attended over total after a colon, e.g. ": 7/12".
                subjectAttendanceViewHolder.tvSubjectAttendance.setText(": " + attendanceData.getAttendedClasses() + "/" + attendanceData.getTotalClasses());

                // The color is looked up by row position in SUBJECT_ID_GRADIENT_1. Positions not
                // in that map keep their current background.
                if (SubjectDesignConstants.SUBJECT_ID_GRADIENT_1.containsKey(position)) {
                    String colorCode = SubjectDesignConstants.SUBJECT_ID_GRADIENT_1.get(position);
                    int color = Color.parseColor(colorCode);
                    subjectAttendanceViewHolder.subjectView.setBackgroundColor(color);
                }

            }


        }

        @Override
        public int getItemCount() {
            // The list must be non-null; seTotalAttendanceData always passes a newly built list,
            // empty when there is no data.
            return attendanceDataArrayList.size();
        }

        private class SubjectAttendanceViewHolder extends RecyclerView.ViewHolder {
            private TextView tvSubjectName;
            private TextView tvSubjectAttendance;
            private View subjectView;

            public SubjectAttendanceViewHolder(View view) {
                super(view);
                tvSubjectName = view.findViewById(R.id.tvSubjectName);
                tvSubjectAttendance = view.findViewById(R.id.tvSubjectAttendance);
                subjectView = view.findViewById(R.id.subjectView);
            }
        }
    }


    /**
     * The QUESTION_OF_THE_DAY item is the question itself; it is passed to the fragment under

     * "questionData".
     */
    private void setQuestionOfTheDayData(RecyclerView.ViewHolder holder, int position){

        QuestionOfTheDayCardViewHolder questionOfTheDayCardViewHolder = (QuestionOfTheDayCardViewHolder) holder;
        TestQuestionData testQuestionData = (TestQuestionData) getItem(position);
        Bundle bundle = new Bundle();
        bundle.putParcelable("questionData",testQuestionData);
        // Each bind commits a new fragment instance, replacing whatever fragment was in the
        // container with that id.
        commitFragment(DashboardTestQuestionFragment.newInstance(bundle),questionOfTheDayCardViewHolder.rlQuestionContainer.getId());
    }

    /**
     * rlQuestionContainer's id is the container id for the question fragment.
     */
    private class QuestionOfTheDayCardViewHolder extends RecyclerView.ViewHolder{
        private RelativeLayout rlQuestionContainer;
        public QuestionOfTheDayCardViewHolder(View view){
            super(view);
            rlQuestionContainer = view.findViewById(R.id.rlQuestionContainer);
        }
    }

    /**
     * Replaces the fragment in the given container through the activity's support fragment
     * manager, so the context must be a BaseActivity. A null fragment does nothing.
     */
    private void commitFragment(Fragment fragment, int containerId) {
        if (fragment != null) {
            BaseActivity baseActivity = ((BaseActivity)context);
            FragmentTransaction fragmentTransaction = baseActivity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(containerId, fragment);
            try {
                // commitAllowingStateLoss lets the commit go through even after the activity has
                // saved its state, at the cost that this change may be lost on restore. Any
                // exception thrown here is printed and ignored.
                fragmentTransaction.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}

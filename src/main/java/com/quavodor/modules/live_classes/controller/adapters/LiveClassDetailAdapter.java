/*
 * Turns a list of typed cards into the detail screen for one live class: a chapter hotness rating,
 * the session card with its schedule, countdown and teacher, nested test lists, study material, a
 * notes download card, and shimmer placeholders shown while each section loads. Each item's card
 * type picks its view holder and binder. Binding the session card resets and may set the shared
 * isLiveClassOver flag, which test rows read both when bound and when tapped. A countdown that
 * reaches zero calls back into the adapter, which marks the class started and rebinds its card so
 * the timer state is worked out again. Recording playback, class entry and notes PDFs are sent on
 * to other activities, custom tabs or a download helper.
 */
package com.quavodor.modules.live_classes.controller.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.ServerTimerHelper;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.utilities.DateTimeUtils;
import com.quavodor.application.utilities.FileDownloadHelper;
import com.quavodor.application.utilities.FileUtils;
import com.quavodor.application.widgets.CircleImageView;
import com.quavodor.application.widgets.GridSpaceItemDecoration;
import com.quavodor.modules.content.constants.SubjectDesignConstants;
import com.quavodor.modules.content.controller.activities.ChapterDetailActivity;
import com.quavodor.modules.content.model.data.ChapterData;
import com.quavodor.modules.live_classes.controller.LiveClassDetailActivity.LiveClassDetailItemType;
import com.quavodor.modules.live_classes.model.data.LiveClassData;
import com.quavodor.modules.live_classes.model.data.LiveClassProfessor;
import com.quavodor.modules.live_classes.model.data.LiveClassSLOData;
import com.quavodor.modules.live_classes.model.manager.LiveClassManager;
import com.quavodor.modules.live_classes_free.controller.CountDownTimerHelper;
import com.quavodor.modules.live_classes_free.controller.LiveClassUtils;
import com.quavodor.modules.live_classes_free.controller.SessionVideoActivity;
import com.quavodor.modules.product.model.manager.ProductManager;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.data.TestListingData;
import com.quavodor.modules.test.main_test.utils.TestConstants;
import com.quavodor.modules.test.main_test.utils.TestUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Serves as its own countdown listener: setTimerInView registers this adapter with each
 * CountDownTimerHelper it creates, so onStartTimerFinish runs when a class start time is reached.
 */
public class LiveClassDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CountDownTimerHelper.FinishStartTimer {
    /**
     * Cast to BaseActivity in several places and to the test callback interface in the
     * constructor, so the activity passed in must be both.
     */
    private Activity context;
    /**
     * Each entry's card type picks the view holder, and its data object is cast to whatever that
     * card expects: ChapterData, LiveClassData, LiveClassSLOData, or an ArrayList of
     * TestListingData.
     */
    List<AppData> liveClassDetailList;
    /**
     * Kept only so onStartTimerFinish can post work onto the list's UI thread.
     */
    private RecyclerView rvLiveClassDetail;
    /**
     * Assigned only in onStartTimerFinish, to the class entry that was marked as started.
     */
    private LiveClassData liveClassData;
    /**
     * Written by setDateInView and setTimerInView while the session card binds, and read by
     * setTestData, so test rows follow whichever session bind ran most recently.
     */
    private boolean isLiveClassOver;
    private Bundle bundle;
    /**
     * Receives the report and start-test actions from test cards; it is null-checked again before
     * each call.
     */
    private TestConstants.TestActionBtnCallbackListener testActionBtnCallbackListener;

    /**
     * The cast on the last line throws ClassCastException at construction if the activity does not
     * implement TestActionBtnCallbackListener.
     */
    public LiveClassDetailAdapter(Activity context, List<AppData> liveClassDetailList, RecyclerView rvLiveClassDetail) {
        this.context = context;
        this.liveClassDetailList = liveClassDetailList;
        this.rvLiveClassDetail = rvLiveClassDetail;
        testActionBtnCallbackListener = (TestConstants.TestActionBtnCallbackListener) context;
    }

    /**
     * Inflates a layout and holder for each known card type; for any other view type the holder
     * stays null and null is returned.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = null;
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case LiveClassDetailItemType.HOTNESS_METER_SHIMMER_LOADER:
                view = LayoutInflater.from(context).inflate(R.layout.view_chapter_hotness_item_place_holder, viewGroup, false);
                holder = new HotnessPlaceHolder(view);
                break;

            case LiveClassDetailItemType.HOTNESS_METER_CARD:
                view = LayoutInflater.from(context).inflate(R.layout.view_live_class_detail_hotness_meter_card, viewGroup, false);
                holder = new ChapterHotnessViewHolder(view);
                break;

            case LiveClassDetailItemType.LIVE_CLASS_CARD: // session
                view = LayoutInflater.from(context).inflate(R.layout.view_live_class_detail_card, viewGroup, false);
                holder = new SessionViewHolder(view);
                break;
            case LiveClassDetailItemType.TESTS_SHIMMER_LOADER:
                view = LayoutInflater.from(context).inflate(R.layout.view_test_item_place_holder, viewGroup, false);
                holder = new TestsPlaceHolder(view);
                break;
            case LiveClassDetailItemType.TEST_CARD:
                view = LayoutInflater.from(context).inflate(R.layout.e_recycler_view, viewGroup, false);
                holder = new InnerRecyclerViewHolder(view);
                break;

            case LiveClassDetailItemType.CONCEPTS_SHIMMER_LOADER:
                view = LayoutInflater.from(context).inflate(R.layout.view_study_material_item_place_holder, viewGroup, false);
                holder = new ConceptlPlaceHolder(view);
                break;

            case LiveClassDetailItemType.CONCEPTS_CARD: // study material
                view = LayoutInflater.from(context).inflate(R.layout.view_live_class_detail_study_material_card, viewGroup, false);
                holder = new StudyMaterialViewHolder(view);
                break;

            case LiveClassDetailItemType.DOWNLOAD_NOTES:
                view = LayoutInflater.from(context).inflate(R.layout.view_freemium_live_class_card_download_notes, viewGroup, false);
                holder = new LiveClassDownloadNotesViewHolder(view);
                break;
        }

        return holder;
    }

    /**
     * Dispatches on the card type at the position. Shimmer holders only start their animation, and
     * the download card only gets a click listener that keeps this position's LiveClassData.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {

            case LiveClassDetailItemType.HOTNESS_METER_CARD:
                setChapterHotnessData((ChapterHotnessViewHolder) holder, position);
                break;

            case LiveClassDetailItemType.HOTNESS_METER_SHIMMER_LOADER:
                ((HotnessPlaceHolder) holder).shimmer_view_container_hotness.startShimmerAnimation();
                break;

            case LiveClassDetailItemType.LIVE_CLASS_CARD:
                SessionViewHolder sessionViewHolder = (SessionViewHolder) holder;
                // Both the schedule binder and the teacher binder read the same LiveClassData;
                // setLiveClassData runs first because it is the one that sets the date and timer
                // views.
                LiveClassData sessionData = (LiveClassData) getItem(position).getData();
                setLiveClassData(sessionViewHolder, sessionData);
                setTeacherProfileData(sessionViewHolder, sessionData);
                break;

            case LiveClassDetailItemType.CONCEPTS_SHIMMER_LOADER:
                ((ConceptlPlaceHolder) holder).shimmer_view_container_concept.startShimmerAnimation();

                break;
            case LiveClassDetailItemType.CONCEPTS_CARD:
                setStudyMaterialData((StudyMaterialViewHolder) holder, position);
                break;

            case LiveClassDetailItemType.TESTS_SHIMMER_LOADER:
                ((TestsPlaceHolder) holder).shimmer_view_container_test.startShimmerAnimation();
                break;

            case LiveClassDetailItemType.TEST_CARD:
                setTestRecyclerViewData((InnerRecyclerViewHolder) holder, position);
                break;

            case LiveClassDetailItemType.DOWNLOAD_NOTES:
                LiveClassDownloadNotesViewHolder downloadNotesviewHolder = (LiveClassDownloadNotesViewHolder) holder;
                LiveClassData downloadNotesData = (LiveClassData) getItem(position).getData();
                downloadNotesviewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickDownload(downloadNotesviewHolder, downloadNotesData);
                    }
                });

                break;
        }
    }


    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero, so neither getItemViewType nor getItem is
        // called on them.
        return (liveClassDetailList != null && !liveClassDetailList.isEmpty()) ? liveClassDetailList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return liveClassDetailList.get(position).getMnCardType();
    }


    /**
     * Returns null for a null or empty list; callers here call getData() on the result straight
     * away, so they depend on the position being valid.
     */
    public AppData getItem(int position) {
        return (liveClassDetailList != null && !liveClassDetailList.isEmpty()) ? liveClassDetailList.get(position) : null;
    }

    /**
     * Fills the hotness stars from the chapter's hotness value; if the data is null the rating bar
     * keeps whatever a recycled holder last showed.
     */
    private void setChapterHotnessData(ChapterHotnessViewHolder chapterHotnessViewHolder, int position) {
        ChapterData chapterData = (ChapterData) getItem(position).getData();
        if (chapterData != null) {
            chapterHotnessViewHolder.ratingBar.setRating((float) chapterData.getChapterHotness());
        }
    }

    /**
     * The description goes through three steps: HTML tags are stripped, every '%' is removed, and
     * what is left is parsed with Html.fromHtml, so entities such as &amp; still render as
     * characters.
     */
    private void setLiveClassData(SessionViewHolder holder, LiveClassData sessionData) {

        holder.tvTopicName.setText(sessionData.getChapterName());
        String classDescription = sessionData.getClassDescription();
        classDescription = CommonUtils.removeHTMLTags(classDescription);
        classDescription = classDescription.replaceAll("%", "");
        holder.tvTopicDescription.setText(Html.fromHtml(classDescription));
        // Sets the date, timer, button caption and isLiveClassOver before the professor check
        // below, so that check can hide the date row afterwards.
        setDateInView(holder, sessionData);

        // A professor id of zero or less hides the date-time row and shows the schedule block,
        // title and updated label instead, overriding what setDateInView just made visible.
        if (sessionData.getProfessorId() <= 0) {
            holder.llDateTime.setVisibility(View.GONE);
            holder.llClassSchedule.setVisibility(View.VISIBLE);
            holder.tvTitle.setVisibility(View.VISIBLE);
            holder.tvUpdated.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty thumbnail string gives the bundled fallback image with no play icon, and any other
     * value is loaded from the network with the play icon shown. A tap always opens the chapter
     * screen and does not depend on which material was tapped.
     */
    private void setStudyMaterialData(StudyMaterialViewHolder holder, int position) {
        LiveClassSLOData studyMaterialData = (LiveClassSLOData) getItem(position).getData();
        holder.tvConceptName.setText(studyMaterialData.getName());
        holder.tvConceptFeature.setText(studyMaterialData.getDescription());
        if (!studyMaterialData.getVideoThumbnail().isEmpty()) {
            String videoThumbnailUrl = studyMaterialData.getVideoThumbnail();
            AppUtils.fetchImageFromNetwork(videoThumbnailUrl, holder.imgvVideoThumb);
            holder.imgvVideoPlayIcon.setVisibility(View.VISIBLE);
        } else {
            holder.imgvVideoThumb.setImageDrawable(context.getResources().getDrawable(R.drawable.fallback_popular_video));
            holder.imgvVideoPlayIcon.setVisibility(View.GONE);
        }
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchChapterFeaturesActivity();
            }
        });
    }

    /**
     * Scans the whole list and keeps the last item whose view type is 2, then reads that item's
     * data as LiveClassData to build the chapter screen's bundle. If no such item exists nothing
     * is opened.
     */
    private void launchChapterFeaturesActivity() {
        LiveClassData liveClassdata = null;
        for (int i = 0; i < liveClassDetailList.size(); i++) {
            if (getItemViewType(i) == 2) {
                liveClassdata = (LiveClassData) getItem(i).getData();
            }
        }

        if (liveClassdata != null) {
            Bundle bundle = new Bundle();
            ArrayList<String> chapterFeaturelist = new ArrayList<>();
            // Only the "VIDEOS" feature is passed to the chapter screen, and hasAccess is always
            // 1.
            chapterFeaturelist.add("VIDEOS");
            bundle.putStringArrayList("ChapterFeaturekey", chapterFeaturelist);
            bundle.putInt("subjectId", liveClassdata.getSubjectId());
            // The key "chapter1d" is written as it stands, so the receiving screen must read
            // exactly this key.
            bundle.putInt("chapter1d", liveClassdata.getChapterId());
            bundle.putInt("boardId", QuavodorApplication.getInstance().getNewProfileData().getBoardId());
            bundle.putInt("gradeId", QuavodorApplication.getInstance().getNewProfileData().getGradeId());
            bundle.putInt("hasAccess", 1);
            bundle.putString("CHAPTER_NAME", liveClassdata.getChapterName());
            bundle.putInt("courseId", QuavodorApplication.getInstance().getCourseId());
            ((BaseActivity) context).openActivity(ChapterDetailActivity.class, bundle);
        }
    }

    /**
     * Each bind makes a new single-column vertical grid and a new TestListAdapter over this card's
     * list. Nested scrolling is turned off so the outer list does the scrolling.
     */
    private void setTestRecyclerViewData(InnerRecyclerViewHolder holder, int position) {
        ArrayList<TestListingData> testDetailDataList = (ArrayList<TestListingData>) getItem(position).getData();
        RecyclerView recyclerView = holder.innerRecyclerView;
        recyclerView.setHasFixedSize(true);
        recyclerView.setPadding(0, 0, 0, 0);
        RecyclerView.LayoutManager gridLayoutManager = new GridLayoutManager(context, 1);
        ((GridLayoutManager) gridLayoutManager).setOrientation(GridLayoutManager.VERTICAL);
        int spacing = (int) context.getResources().getDimension(R.dimen.mn_4dp);
        GridSpaceItemDecoration gridSpaceItemDecoration = new GridSpaceItemDecoration(spacing);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        // Holders are recycled, and item decorations pile up on each add, so the spacing
        // decoration is added only on the first bind of this inner RecyclerView.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(gridSpaceItemDecoration);
        }
        TestListAdapter testListAdapter = new TestListAdapter(testDetailDataList);
        recyclerView.setAdapter(testListAdapter);
    }

    /**
     * Builds one test row. The button caption comes from TestUtils, and the literal "View Report"
     * both switches the row to its score layout and decides what a tap does, so a change in that
     * caption text changes this behaviour.
     */
    private void setTestData(TestViewHolder testViewHolder, TestListingData testDetailData, int position) {
        String formmatedDuration = testDetailData.getDuration() + " Minutes";


        testViewHolder.tvTestDuration.setText("Duration:  " + formmatedDuration);
        int testType = AppUtils.parseInt(testDetailData.getTestType(), 0);
        // The clicked position is reset to -1 on every bind and set to the real position only when
        // the card is tapped, so the listener sees which row started the action.
        testDetailData.setClickedItemPosition(-1);
        testViewHolder.tvTestTypeLabel.setText(testTypeLabel(testType));
        testViewHolder.tvNoOfQuestions.setText("No. of Questions: " + testDetailData.getNoOfQuestions());
        testViewHolder.tvTestType.setText("Test Type: " + TestUtils.getTestTypeLabel(testType + ""));
        testViewHolder.btnTakeTest.setText(TestUtils.getTestViewCaption(testType + "", testDetailData));

        // Once the class is over, the button's drawable and the lock label are removed. A row
        // bound while the flag is false keeps them until it is bound again.
        if (isLiveClassOver) {
            testViewHolder.btnTakeTest.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            testViewHolder.tvTestLockLabel.setVisibility(View.GONE);
        }

        // Taps do nothing unless isLiveClassOver is true when the tap happens. A "View Report"
        // caption opens the report and any other caption starts the test.
        testViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLiveClassOver) {
                    if ("View Report".equals(testViewHolder.btnTakeTest.getText().toString())) {
                        testDetailData.setClickedItemPosition(position);
                        if (testActionBtnCallbackListener != null) {
                            testActionBtnCallbackListener.openTestReportScreen(testDetailData);
                        }
                    } else {
                        testDetailData.setClickedItemPosition(position);
                        if (testActionBtnCallbackListener != null) {
                            testActionBtnCallbackListener.startTest(testDetailData);
                        }
                    }
                }
            }
        });

        // In report mode the star rating takes the place of the test type, and the duration line
        // becomes a "Taken on" date.
        if ("View Report".equals(testViewHolder.btnTakeTest.getText().toString())) {
            testViewHolder.ratingBar.setVisibility(View.VISIBLE);
            testViewHolder.tvTestType.setVisibility(View.GONE);
            // The test end date is applied first, but the attempt history check right after sets
            // the final visibility and text, so the first attempt's date wins whenever there is
            // one.
            if (TextUtils.isEmpty(testDetailData.getTestEndDate())) {
                testViewHolder.tvTestDuration.setVisibility(View.GONE);
            } else {
                testViewHolder.tvTestDuration.setVisibility(View.VISIBLE);
                testViewHolder.tvTestDuration.setText("Taken on  " + DateTimeUtils.getFormattedDate(testDetailData.getTestEndDate()));
            }

            List<AttemptHistoryData> attemptHistoryDataList = testDetailData.getAttemptsList();
            // A zero attempt date counts the same as having no attempts: the date line is hidden.
            if (attemptHistoryDataList == null || attemptHistoryDataList.isEmpty() || attemptHistoryDataList.get(0).getAttempDate() == 0l) {
                testViewHolder.tvTestDuration.setVisibility(View.GONE);
            } else {
                testViewHolder.tvTestDuration.setVisibility(View.VISIBLE);
                String moca = CommonUtils.getDate(attemptHistoryDataList.get(0).getAttempDate(), "dd MMM yyyy");
                testViewHolder.tvTestDuration.setText("Taken on  " + moca);
            }


            // Total marks are parsed from the trimmed string; Float.valueOf throws
            // NumberFormatException on text that is not a number. The score uses the first attempt
            // only.
            float totalMarks = Float.valueOf(testDetailData.getTestmarks().trim());
            float marksSecured = testDetailData.getAttemptsList().get(0).getMarksSecured();
            float percentage = getPercentage(totalMarks,marksSecured);
            testViewHolder.tvNoOfQuestions.setText("Score- " + percentage + "%");
            // Stars are the score out of five, for example 30 of 40 marks gives 30 × 5 / 40 =
            // 3.75.
            float rating = testDetailData.getAttemptsList().get(0).getMarksSecured() * 5.0f / totalMarks;
            testViewHolder.ratingBar.setRating(rating);
        } else {
            testViewHolder.ratingBar.setVisibility(View.GONE);
        }
    }
    /**
     * Rounds the percentage to two decimals: 20 of 30 gives 66.666…, times 100 is 6666.67, which
     * rounds to 6667 and divides back to 66.67. Any score of zero or less returns 0 without
     * dividing.
     */
    private float getPercentage(float totalMarks, float marksSecured) {
        if (marksSecured > 0)
            return Math.round(marksSecured * 100f / totalMarks * 100f) / 100f;
        else
            return 0;
    }

    /**
     * Looks up the professor by id. When found, shows photo, name and "<Subject> Professor", or
     * just "Professor" when the subject id has no entry in the subject map. When not found, the
     * name and profession are made INVISIBLE so they still take up their space.
     */
    private void setTeacherProfileData(SessionViewHolder sessionViewHolder, LiveClassData sessionData) {
        LiveClassManager liveClassManager = new LiveClassManager();
        LiveClassProfessor liveClassProfessor = liveClassManager.getProfessorData(sessionData.getProfessorId());
        if (liveClassProfessor != null) {
            sessionViewHolder.imgvTeacherProfilePic.setImageUrl(liveClassProfessor.getProfilePicUrl(), QuavodorApplication.getInstance().getImageLoader());
            sessionViewHolder.tvProfileName.setText(liveClassProfessor.getName());

            int subjectId = sessionData.getSubjectId();
            String subjectName = SubjectDesignConstants.SUBJECT_ID_NAME_MAP.get(subjectId);
            String professorSubjectName;
            if (TextUtils.isEmpty(subjectName)) {
                professorSubjectName = "Professor";
            } else {
                professorSubjectName = subjectName + " Professor";
            }
            sessionViewHolder.tvProfession.setText(professorSubjectName);
        } else {
            sessionViewHolder.tvProfession.setVisibility(View.INVISIBLE);
            sessionViewHolder.tvProfileName.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Clears isLiveClassOver before working out the state again, so a recycled holder does not
     * carry over an earlier class's "over" flag. A start time of -1 means no schedule and hides
     * both the date row and the timer label.
     */
    private void setDateInView(SessionViewHolder holder, LiveClassData sessionData) {
        isLiveClassOver = false;
        if (sessionData.getStartTime() != -1) {
            holder.tvDate.setVisibility(View.VISIBLE);
            String mstartDate = AppUtils.getFormattedDateTime(sessionData.getStartTime(), "MMM dd, yyyy");
            String mstartTime = AppUtils.getFormattedDateTime(sessionData.getStartTime(), "hh:mm aa");

            holder.tvDate.setText(mstartDate + ",");
            holder.tvTime.setText("" + mstartTime);
            holder.llDateTime.setVisibility(View.VISIBLE);

            setTimerInView(holder, sessionData);
        } else {
            holder.llDateTime.setVisibility(View.INVISIBLE);
            holder.llLiveClassTimeLabelParent.setVisibility(View.GONE);
        }

        // The whole card acts on the button's current caption, not on a stored state, so whatever
        // setTimerInView last wrote decides whether a tap enters the class, opens the recording or
        // does nothing.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String eventText =holder.btnEnterClassandReminder.getText().toString();
                switch (eventText) {
                    case LiveClassViewCaptions.ENTER_CLASS:
                        handleStartClassButtonClick(sessionData);
                        break;
                    case LiveClassViewCaptions.VIEW_RECORDING:
                        onClickViewRecording(sessionData);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Chooses between ended, in progress and countdown by comparing server time with the class
     * times. todayStart and todayEnd bound the current day in the device's default time zone, with
     * the end set to 23:59:59 and 59 milliseconds.
     */
    private void setTimerInView(SessionViewHolder holder, LiveClassData sessionData) {
        long currentTime = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
        long mStartTime = sessionData.getStartTime();
        long mEndTime = sessionData.getEndTime();

        Calendar calendarToday = Calendar.getInstance();
        calendarToday.setTimeInMillis(currentTime);
        calendarToday.set(Calendar.HOUR_OF_DAY, 0);
        calendarToday.set(Calendar.MINUTE, 0);
        calendarToday.set(Calendar.SECOND, 0);
        calendarToday.set(Calendar.MILLISECOND, 0);
        Date todayStart = calendarToday.getTime();

        calendarToday.setTimeInMillis(currentTime);
        calendarToday.set(Calendar.HOUR_OF_DAY, 23);
        calendarToday.set(Calendar.MINUTE, 59);
        calendarToday.set(Calendar.SECOND, 59);
        calendarToday.set(Calendar.MILLISECOND, 59);
        Date todayEnd = calendarToday.getTime();

        // setTimeInMillis runs after the field sets, so startDate, endDate and currentDate each
        // hold the exact instant rather than midnight of that day.
        Calendar calendarStartTime = Calendar.getInstance();
        calendarStartTime.set(Calendar.HOUR_OF_DAY, 0);
        calendarStartTime.set(Calendar.MINUTE, 0);
        calendarStartTime.set(Calendar.SECOND, 0);
        calendarStartTime.set(Calendar.MILLISECOND, 0);
        calendarStartTime.setTimeInMillis(mStartTime);
        Date startDate = calendarStartTime.getTime();

        Calendar calendarEndTime = Calendar.getInstance();
        calendarEndTime.set(Calendar.HOUR_OF_DAY, 0);
        calendarEndTime.set(Calendar.MINUTE, 0);
        calendarEndTime.set(Calendar.SECOND, 0);
        calendarEndTime.set(Calendar.MILLISECOND, 0);
        calendarEndTime.setTimeInMillis(mEndTime);
        Date endDate = calendarEndTime.getTime();

        Calendar calendarCurrentTime = Calendar.getInstance();
        calendarCurrentTime.set(Calendar.HOUR_OF_DAY, 0);
        calendarCurrentTime.set(Calendar.MINUTE, 0);
        calendarCurrentTime.set(Calendar.SECOND, 0);
        calendarCurrentTime.set(Calendar.MILLISECOND, 0);
        calendarCurrentTime.setTimeInMillis(currentTime);
        Date currentDate = calendarCurrentTime.getTime();

        // The same-day check uses strict before and after, so a class starting exactly at
        // todayStart is handled by the other branch.
        if ((startDate.after(todayStart)) && startDate.before(todayEnd)) {
            // Once the end time has passed, the button switches to the recording caption, the text
            // switcher is hidden and the class counts as over, which test rows then read.
            if (currentDate.after(endDate)) {
                holder.btnEnterClassandReminder.setVisibility(View.VISIBLE);
                holder.llLiveClassTimeLabelParent.setVisibility(View.VISIBLE);
                holder.tvLiveClassTimeLabel.setText("The class has already ended ");
                holder.btnEnterClassandReminder.setText(LiveClassViewCaptions.VIEW_RECORDING);
                holder.llTextSwitcherParent.setVisibility(View.GONE);
                isLiveClassOver = true;
            } else if (currentDate.after(startDate)) {
                holder.btnEnterClassandReminder.setVisibility(View.VISIBLE);
                holder.llLiveClassTimeLabelParent.setVisibility(View.VISIBLE);
                holder.llTextSwitcherParent.setVisibility(View.GONE);
                holder.tvLiveClassTimeLabel.setText("Your live class is in progress ");
                holder.btnEnterClassandReminder.setText(LiveClassViewCaptions.ENTER_CLASS);
            } else {
                // A recycled holder may still own a running timer from an earlier bind; cancelling
                // it keeps two timers from writing to the same switchers.
                if (holder.countDownTimer != null) {
                    holder.countDownTimer.cancel();
                }
                CountDownTimerHelper countDownTimerHelper = new CountDownTimerHelper((BaseActivity) context);
                countDownTimerHelper.setColor(Color.WHITE);
                countDownTimerHelper.setStartTimer(this);
                // Remaining time is measured against a fresh server time reading, not the
                // currentTime taken at the top of the method.
                holder.countDownTimer = countDownTimerHelper.setTimer(mStartTime - ServerTimerHelper.getInstance().getCurrentTimeInMillis(), holder.tvSeconds, holder.tvMinute, holder.tvhours);
                holder.btnEnterClassandReminder.setVisibility(View.GONE);
                holder.llLiveClassTimeLabelParent.setVisibility(View.VISIBLE);
                holder.tvLiveClassTimeLabel.setText("Starting in ");
            }
        } else {
            if (currentDate.after(endDate)) {
                holder.llLiveClassTimeLabelParent.setVisibility(View.VISIBLE);
                holder.tvLiveClassTimeLabel.setText("The class has already ended ");
                holder.btnEnterClassandReminder.setVisibility(View.VISIBLE);
                holder.btnEnterClassandReminder.setText(LiveClassViewCaptions.VIEW_RECORDING);
                holder.llTextSwitcherParent.setVisibility(View.GONE);
                isLiveClassOver = true;
            } else {
                holder.llLiveClassTimeLabelParent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posted to the RecyclerView so the change and notifyItemChanged run on its UI thread after
     * any layout pass in progress. Only the first item whose data is a LiveClassData is marked
     * started and rebound.
     */
    @Override
    public void onStartTimerFinish() {
        rvLiveClassDetail.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < liveClassDetailList.size(); i++) {
                    if (liveClassDetailList.get(i).getData() instanceof LiveClassData) {
                        liveClassData = (LiveClassData) liveClassDetailList.get(i).getData();
                        liveClassData.setClassStared(true);
                        notifyItemChanged(i);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Payment is checked for the app's current course, with the subject id passed as a string.
     */
    private boolean isUserPaid(int paidSubjectId) {
        ProductManager productManager = new ProductManager();
        return productManager.isPaidForCourseLiveSubjectId(QuavodorApplication.getInstance().getCourseId(), (paidSubjectId + ""));
    }

    public void onClickViewRecording(LiveClassData liveClassData) {


        // An attendee URL on quavodor.com is opened directly as the recording. Otherwise the
        // res recording URL is preferred over the mn recording URL, and a toast is shown when both
        // are empty.
        if(liveClassData.getsMapAttendeeURL().contains("quavodor.com")) {
            openLiveClassRecording(liveClassData,liveClassData.getsMapAttendeeURL());
        }else {



            if (TextUtils.isEmpty(liveClassData.getResRecordingURL()) && TextUtils.isEmpty(liveClassData.getMnRecordingURL())) {
                Toast.makeText(context, "Recording of this class will be available shortly", Toast.LENGTH_LONG).show();
            } else {
                String recordingURl;
                if (TextUtils.isEmpty(liveClassData.getResRecordingURL())) {
                    recordingURl = liveClassData.getMnRecordingURL();
                } else {
                    recordingURl = liveClassData.getResRecordingURL();
                }

                // MP4-style recordings play in SessionVideoActivity with the URL, class id and the
                // mn-recording flag as extras; anything else opens in a custom tab.
                if (isMp4VideoUrl(liveClassData, recordingURl)) {
                    Intent recordingIntent = new Intent(context, SessionVideoActivity.class);
                    recordingIntent.putExtra("videoUrl", recordingURl);
                    recordingIntent.putExtra("sessionId", liveClassData.getClassId());
                    recordingIntent.putExtra("hasMnRecording", liveClassData.isHasMnRecordingURL());
                    context.startActivity(recordingIntent);
                } else {
                    openLiveClassRecording(liveClassData,recordingURl);
                }
            }
        }
    }

    /**
     * Any exception from opening a custom tab falls back to the in-app web view, passing false as
     * the flag and the recording URL itself.
     */
    private void openLiveClassRecording(LiveClassData liveClassData,String recordingURl) {
        try {
            LiveClassUtils.openCustomTabs(context, recordingURl);
        } catch (Exception e) {
            LiveClassUtils.goToWebViewActivity(context,liveClassData,false, recordingURl);
        }
    }

    /**
     * The mn-recording flag alone is enough to return true. Without it, the URL must end in the
     * MP4 extension and an mn recording URL must also exist; for example, a res URL ending in .mp4
     * with an empty mn URL returns false.
     */
    private boolean isMp4VideoUrl(LiveClassData liveClassData, String recordingURl) {

        if(liveClassData.isHasMnRecordingURL()){
            return true;
        }else{
            String fileExtn = FileUtils.getFileExtension(recordingURl);
            if (!TextUtils.isEmpty(fileExtn) && fileExtn.equalsIgnoreCase(FileUtils.VideoFileType.MP4) && !TextUtils.isEmpty(liveClassData.getMnRecordingURL())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Access comes first: an unpaid subject that is not a free class shows the paid alert and goes
     * no further. After that, an attendee URL that is empty or the literal text "null" shows the
     * centered "Class link not generated." toast.
     */
    public void handleStartClassButtonClick(LiveClassData liveClassData) {
        if (!isUserPaid(liveClassData.getSubjectId()) && !liveClassData.isFreeClass()) {
            CommonUtils.paidAlert(((BaseActivity) context).getSupportFragmentManager());
        } else if (liveClassData!= null && !liveClassData.getsMapAttendeeURL().isEmpty() && !liveClassData.getsMapAttendeeURL().equalsIgnoreCase("null")) {
            if(liveClassData.getsMapAttendeeURL().contains("quavodor.com")){

                // For links on quavodor.com, a custom tab is tried first; if it throws, the web
                // view opens with the join flag set to true and an empty URL.
                try {
                    LiveClassUtils.openCustomTabs(context, liveClassData.getsMapAttendeeURL());
                } catch (Exception e) {
                    LiveClassUtils.goToWebViewActivity(context,liveClassData,true, "");
                }

            }else {
                // Links not on quavodor.com always go to the web view, which receives an empty
                // URL argument.
                LiveClassUtils.goToWebViewActivity(context,liveClassData,true, "");
            }

        } else {
            Toast toast = Toast.makeText(context, "Class link not generated.", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

        }
    }

    /**
     * Empty notes URLs and the literal "null" show a toast. For a valid URL a copy already on the
     * device is opened if possible, and only when that fails is a download started. A URL that
     * URLUtil rejects gets a generic error toast.
     */
    protected void onClickDownload(final LiveClassDownloadNotesViewHolder holder, final LiveClassData liveClassData) {
        String notesURL = liveClassData.getNotesURL();
        if (TextUtils.isEmpty(notesURL) || notesURL.equalsIgnoreCase("null")) {
            ((BaseActivity) context).showLongToast("Class notes not available ");
        } else {
            if (URLUtil.isValidUrl(notesURL)) {
                boolean isPdfFileOpen = openPdfFile(liveClassData.getChapterName(), liveClassData.getClassId());
                if (!isPdfFileOpen) {
                    downloadPdfFile(holder, liveClassData);
                }
            } else {
                ((BaseActivity) context).showLongToast("Sorry! Something went wrong. Please try again later.");
            }
        }
    }

    /**
     * Looks for "<chapter>_<classId>.pdf", for example "Optics_42.pdf", in the app's external
     * documents folder (or external storage "/.temp" before KitKat). Returns true only when a
     * viewer was actually launched, so a missing file or a missing viewer both lead the caller to
     * download.
     */
    private boolean openPdfFile(String chapterName, long classId) {
        String folder_main = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            folder_main = QuavodorApplication.getInstance().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).toString();
        } else {
            folder_main = Environment.getExternalStorageDirectory() + "/.temp";
        }
        File f = new File(folder_main);
        File file = new File(f, chapterName + "_" + classId + ".pdf");
        if (f.exists() && file.exists()) {
            // The authority is the package name plus ".provider", which must match a FileProvider
            // entry in the manifest or getUriForFile throws. The read grant lets the outside
            // viewer open the file.
            Uri fileUri = FileProvider.getUriForFile(context, context.getApplicationContext()
                    .getPackageName() + ".provider", file);
            String mimeType = "application/pdf";
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(fileUri, mimeType);
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "No PDF Viewer Installed", Toast.LENGTH_SHORT).show();
                return false;
            }

        }
        return false;
    }

    /**
     * Shows the progress bar and starts a download under the same file name pattern that
     * openPdfFile reads. On KitKat and later it passes the DIRECTORY_DOCUMENTS name, while
     * openPdfFile looks in getExternalFilesDir of that name, so both must point to the same folder
     * for the open after download to find the file.
     */
    private void downloadPdfFile(LiveClassDownloadNotesViewHolder holder, LiveClassData liveClassData) {
        String downloadURl = liveClassData.getNotesURL();
        String chapterName = liveClassData.getChapterName();
        holder.pbDownloadNotes.setVisibility(View.VISIBLE);
        String folder_main = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            folder_main = Environment.DIRECTORY_DOCUMENTS;
        } else {
            folder_main = Environment.getExternalStorageDirectory() + "/.temp";
        }

        try {
            // The instance initializer copies the class data into a field of the anonymous helper;
            // success opens the PDF from that copy, and every other end result hides the progress
            // bar.
            FileDownloadHelper fileDownloadHelper = new FileDownloadHelper("") {
                LiveClassData liveClassDataInner;
                {
                    liveClassDataInner = liveClassData;
                }
                @Override
                public void postSuccessfulDownload(int requestId) {
                    holder.pbDownloadNotes.setVisibility(View.GONE);
                    openPdfFile(liveClassDataInner.getChapterName(), liveClassDataInner.getClassId());
                }

                @Override
                public void postSuccessfulFailed() {
                    holder.pbDownloadNotes.setVisibility(View.GONE);
                }

                @Override
                public void publishDownloadProgress(int progressArg, int requestId) {

                }

                // Hides the progress bar and returns false each time it is called.
                @Override
                public boolean verifyDownloadCancel() {
                    holder.pbDownloadNotes.setVisibility(View.GONE);
                    return false;
                }
            };
            fileDownloadHelper.download(0,downloadURl, context, folder_main, chapterName + "_" + liveClassData.getClassId() + ".pdf", chapterName, "Downloading Pdf file");

        } catch (Exception e) {
            ((BaseActivity) context).showShortToast(e.getMessage());
            holder.pbDownloadNotes.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Inner, not static, because each row is bound by the outer adapter's setTestData and inflated
     * with the outer context. The list it gets must not be null, since getItemCount calls size()
     * on it directly.
     */
    public class TestListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<TestListingData> testListingDataList;

        public TestListAdapter(List<TestListingData> testListingDataList) {
            this.testListingDataList = testListingDataList;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_live_class_detail_test_card, parent, false);
            TestViewHolder testViewHolder = new TestViewHolder(view);
            return testViewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TestViewHolder testViewHolder = (TestViewHolder) holder;
            TestListingData testListingData = testListingDataList.get(position);
            setTestData(testViewHolder, testListingData, position);
        }

        @Override
        public int getItemCount() {
            return testListingDataList.size();
        }
    }

    /**
     * The whole item view is the click target; the button's caption is read back on both bind and
     * tap.
     */
    public class TestViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTestDuration;
        private TextView tvTestType;
        private TextView tvNoOfQuestions;
        private TextView tvTestLockLabel;
        private Button btnTakeTest;
        private TextView tvTestTypeLabel;
        private View cardView;
        private RatingBar ratingBar;
        private ImageView imgvVideoThumb;
        private ImageView imgvVideoPlayIcon;



        public TestViewHolder(View itemView) {
            super(itemView);
            cardView = itemView;
            tvTestDuration = (TextView) itemView.findViewById(R.id.tvTestDuration);
            tvTestType = (TextView) itemView.findViewById(R.id.tvTestType);
            tvNoOfQuestions = (TextView) itemView.findViewById(R.id.tvNoOfQuestions);
            tvTestLockLabel = (TextView) itemView.findViewById(R.id.tvTestLockLabel);
            btnTakeTest = (Button) itemView.findViewById(R.id.btnTakeTest);
            tvTestTypeLabel = itemView.findViewById(R.id.tvTestTypeLabel);
            ratingBar=itemView.findViewById(R.id.ratingBar);
        }
    }

    /**
     * All three placeholder holders look up the same shimmer id, so each of their layouts must
     * contain a view with that id for the animation call in onBindViewHolder to work.
     */
    public static class TestsPlaceHolder extends RecyclerView.ViewHolder {
        public ShimmerFrameLayout shimmer_view_container_test;

        public TestsPlaceHolder(View view) {
            super(view);
            shimmer_view_container_test = view.findViewById(R.id.shimmer_view_container_active_test);
        }
    }

    public static class HotnessPlaceHolder extends RecyclerView.ViewHolder {
        public ShimmerFrameLayout shimmer_view_container_hotness;

        public HotnessPlaceHolder(View view) {
            super(view);
            shimmer_view_container_hotness = view.findViewById(R.id.shimmer_view_container_active_test);
        }
    }

    public static class ConceptlPlaceHolder extends RecyclerView.ViewHolder {
        public ShimmerFrameLayout shimmer_view_container_concept;

        public ConceptlPlaceHolder(View view) {
            super(view);
            shimmer_view_container_concept = view.findViewById(R.id.shimmer_view_container_active_test);
        }
    }

    /**
     * Holds the nested list that setTestRecyclerViewData sets up again on every bind.
     */
    public static class InnerRecyclerViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView innerRecyclerView;
        private TextView tvTitle;

        public InnerRecyclerViewHolder(View itemView) {
            super(itemView);
            innerRecyclerView = itemView.findViewById(R.id.innerRecyclerView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
        }
    }

    public class ChapterHotnessViewHolder extends RecyclerView.ViewHolder {
        private RatingBar ratingBar;
        private View cardView;

        public ChapterHotnessViewHolder(View itemView) {
            super(itemView);
            cardView = itemView;
            ratingBar = itemView.findViewById(R.id.ratingBar);
        }
    }

    public class StudyMaterialViewHolder extends RecyclerView.ViewHolder {
        private View cardView;
        private TextView tvConceptName;
        private TextView tvConceptFeature;
        private ImageView imgvVideoThumb;
        private ImageView imgvVideoPlayIcon;

        public StudyMaterialViewHolder(View itemView) {
            super(itemView);
            cardView = itemView;
            tvConceptName = itemView.findViewById(R.id.tvConceptName);
            tvConceptFeature = itemView.findViewById(R.id.tvConceptFeature);
            imgvVideoThumb = itemView.findViewById(R.id.imgvVideoThumb);
            imgvVideoPlayIcon = itemView.findViewById(R.id.imgvVideoPlayIcon);
        }
    }

    public class LiveClassDownloadNotesViewHolder extends RecyclerView.ViewHolder {
        private View cardView;
        private ProgressBar pbDownloadNotes;

        public LiveClassDownloadNotesViewHolder(View itemView) {
            super(itemView);
            cardView = itemView;
            pbDownloadNotes = itemView.findViewById(R.id.pbDownloadNotes);
        }
    }

    /**
     * Holds the session card's views and, in countDownTimer, the timer started for this holder, so
     * that a later bind can cancel it.
     */
    public class SessionViewHolder extends RecyclerView.ViewHolder {
        private View mView;
        private TextView tvTopicName;
        private TextView tvTopicDescription;
        private TextView tvTime;

        private TextView tvTitle;
        private TextView tvUpdated;
        private TextView tvDate;
        private LinearLayout llDateTime;
        private RelativeLayout llLiveClassTimeLabelParent;
        private LinearLayout llTextSwitcherParent;
        private LinearLayout llClassSchedule;
        private CircleImageView imgvTeacherProfilePic;
        private TextView tvProfileName;
        private TextView tvProfession;
        private TextView tvLiveClassTimeLabel;
        private TextSwitcher tvhours;
        private TextSwitcher tvMinute;
        private TextSwitcher tvSeconds;
        private Button btnEnterClassandReminder;
        private CountDownTimer countDownTimer;


        public SessionViewHolder(View view) {
            super(view);
            mView = view;
            tvTopicName = mView.findViewById(R.id.tvTopicName);
            tvTopicDescription = mView.findViewById(R.id.tvTopicDescription);
            tvTime = mView.findViewById(R.id.tvTime);

            tvTitle = mView.findViewById(R.id.tvTitle);
            tvUpdated = mView.findViewById(R.id.tvUpdated);
            tvDate = mView.findViewById(R.id.tvDate);
            llDateTime = mView.findViewById(R.id.llDateTime);
            llLiveClassTimeLabelParent = mView.findViewById(R.id.llLiveClassTimeLabelParent);
            llTextSwitcherParent = mView.findViewById(R.id.llTextSwitcherParent);
            llClassSchedule = mView.findViewById(R.id.llClassSchedule);
            imgvTeacherProfilePic = mView.findViewById(R.id.imgvTeacherProfilePic);
            tvProfileName = mView.findViewById(R.id.tvProfileName);
            tvProfession = mView.findViewById(R.id.tvProfession);
            tvLiveClassTimeLabel = mView.findViewById(R.id.tvLiveClassTimeLabel);
            tvhours = itemView.findViewById(R.id.tvhours);
            tvMinute = itemView.findViewById(R.id.tvMinute);
            tvSeconds = itemView.findViewById(R.id.tvSeconds);
            btnEnterClassandReminder = itemView.findViewById(R.id.btnEnterClassandReminder);
        }
    }

    /**
     * Maps numeric test types to display names; for example 8 gives "Practice Test". Any unlisted
     * type, including the 0 that setTestData uses when parsing fails, gives an empty label.
     */
    private String testTypeLabel(int testType){
        String label="";
        switch (testType) {
            case 1:
                label = "Chapter Test";
                break;
            case 8:
                label = "Practice Test";
                break;
            case 10:
                label = "Mock Test";
                break;
            case 7:
                label = "Unit Test";
                break;
            case 9:
                label = "Class Test";
                break;
            case 12:
                label = "Slo Test";
                break;
            default:
                label = "";
                break;
        }
        return label;

    }
    /**
     * These strings are both the button text and the keys the session card's click handler
     * switches on, so changing a caption here also changes the dispatch.
     */
    public interface LiveClassViewCaptions {
        String ENTER_CLASS = "Enter class";
        String VIEW_RECORDING = "View Recording";

    }
}

/*
 * Binds a mixed RecyclerView list for one free live class: a teacher detail card with an enrol
 * button and countdowns, a teacher profile card with testimonials, and description, quiz result,
 * header, enter-class, notes and course-enrolment cards, while plain class cards are left to the
 * parent dashboard adapter. Cards take their data from the item list passed in, and each item
 * names its own view type; the enter-class and notes cards read position 0 instead of their own.
 * Enrol buttons send a request through FreeLiveClassManager with this adapter as listener, and
 * onAPIResponse then updates the cached item, rebinds it and broadcasts the change. Timer
 * callbacks, onClassEnd, refreshData and invalidateAdapter change the same items from a post on
 * the RecyclerView and rebind the matching rows, so the item list is state shared by binding,
 * network responses and timers.
 */
package com.quavodor.modules.live_classes_free.controller.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.ServerTimerHelper;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.widgets.CircleImageView;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.content.constants.SubjectDesignConstants;
import com.quavodor.modules.live_classes_free.controller.AllFreemimumLiveclassActivity.LiveClassFreemiumItemType;
import com.quavodor.modules.live_classes_free.controller.CountDownTimerHelper;
import com.quavodor.modules.live_classes_free.controller.FreeLiveClassDetailActivity;
import com.quavodor.modules.live_classes_free.controller.LiveClassUtils;
import com.quavodor.modules.live_classes_free.controller.RedirectToLiveClass;
import com.quavodor.modules.live_classes_free.model.data.EnrollMe;
import com.quavodor.modules.live_classes_free.model.data.FreeLiveClassItem;
import com.quavodor.modules.live_classes_free.model.data.FreemiumFreeLiveClassData;
import com.quavodor.modules.live_classes_free.model.data.ProfessorData;
import com.quavodor.modules.live_classes_free.model.data.TestimonialsData;
import com.quavodor.modules.live_classes_free.model.manager.FreeLiveClassManager;
import com.quavodor.modules.live_classes_free.model.parser.FreeLiveClassParser;
import com.quavodor.modules.test.main_test.model.data.TestListingData;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Builds on the dashboard adapter, which supplies the class-card holder, the color table and
 * counter, and the share, recording, broadcast and tracking helpers used below. It registers
 * itself for the enrol response and for both countdown events, the class start and the class end.
 */
public class LiveClassFreemiumAdapter extends LiveClassFreemiumDashboardAdapter implements OnAPIResponseListener, CountDownTimerHelper.TimerFinishListener, CountDownTimerHelper.LiveClassEndTimerFinishListener {
    /**
     * The list this adapter fills. Timer and broadcast callbacks post their item changes to it so
     * that rebinds run on its message queue.
     */
    private final RecyclerView rcvLiveClassDetail;
    private final boolean isShowCardAnimation;
    /**
     * Positions in this list are the adapter positions that getItem, the enrol parser and
     * notifyItemChanged use. The same reference is passed to the parent constructor.
     */
    private ArrayList<FreeLiveClassItem> freeLiveClassItemList;
    private Context context;
    /**
     * Highest position animated so far. Starting at -1 lets position 0 animate on its first bind.
     */
    int lastPosition = -1;
    private FreemiumFreeLiveClassData selectedLiveClass;
    /**
     * Shared by the teacher profile card's inner horizontal list. A null or empty list hides that
     * list.
     */
    private ArrayList<TestimonialsData> testimonialsDataArrayList;
    private FreemiumFreeLiveClassData whatYouWillLearnData;

    public LiveClassFreemiumAdapter(String status, RecyclerView rcvLiveClassDetail, Context context, ArrayList<FreeLiveClassItem> liveClassItemlists, boolean isShowCardAnimation, FreemiumFreeLiveClassData selectedLiveClass, ArrayList<TestimonialsData> testimonialsDataArrayList, FreemiumFreeLiveClassData whatYouWillLearnData) {
        super(status, rcvLiveClassDetail, context, liveClassItemlists, false, isShowCardAnimation, selectedLiveClass, null);
        this.context = context;
        this.rcvLiveClassDetail = rcvLiveClassDetail;
        this.isShowCardAnimation = isShowCardAnimation;
        freeLiveClassItemList = liveClassItemlists;
        this.selectedLiveClass = selectedLiveClass;
        this.testimonialsDataArrayList = testimonialsDataArrayList;
        this.whatYouWillLearnData = whatYouWillLearnData;
        // The counter is reset to -1 so the first class item receives row 0 of the inherited color
        // table.
        colorCounter = -1;
        for (int i = 0; i < liveClassItemlists.size(); i++) {
            if (liveClassItemlists.get(i) instanceof FreemiumFreeLiveClassData) {
                // Colors are assigned round robin and only to class-data items. With a 3-row table
                // and five class items, the items get rows 0, 1, 2, 0, 1, and each row holds a
                // start and an end gradient color.
                FreemiumFreeLiveClassData freemiumFreeLiveClassData = (FreemiumFreeLiveClassData) getItem(i);
                if (freemiumFreeLiveClassData != null) {
                    colorCounter++;
                    if (colorCounter >= color.length)
                        colorCounter = 0;
                    freemiumFreeLiveClassData.setGrad1Color(color[colorCounter][0]);
                    freemiumFreeLiveClassData.setGrad2Color(color[colorCounter][1]);
                }
            }

        }
    }

    /**
     * Sends each position to a binder chosen by the item's view type. Types without a case here,
     * such as attend, not-attend and quiz-result header, show their inflated layout with no data
     * bound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (getItemViewType(position)) {

            // setLiveClassCardData is inherited and fills the holder that the parent created in
            // onCreateViewHolder.
            case LiveClassFreemiumItemType.LIVE_CLASS_CARD_DASHBOARD:
                setLiveClassCardData(holder, position);
                break;

            case LiveClassFreemiumItemType.TEACHER_PROFILE_DETAIL_CARD:
                setProfileDetailCardData(holder, position);
                break;

            case LiveClassFreemiumItemType.TEACHER_PROFILE_TOP_CARD:
                setTopProfileCardData(holder, position);
                break;

            case LiveClassFreemiumItemType.LIVE_CLASS_QUIZ_RESULT:
                setTestData(holder, position);
                break;

            case LiveClassFreemiumItemType.LIVE_CLASS_DESCRIPTION:
                setWhatYouWillLearnCardData(holder, position);
                break;

            case LiveClassFreemiumItemType.LIVE_CLASS_CARD_HEADER:
                LiveClassFreemiumAdapter.LiveClassHeaderViewHolder liveClassHeaderViewHolder = (LiveClassFreemiumAdapter.LiveClassHeaderViewHolder) holder;
                NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
                // Returning here, rather than breaking, also skips the card animation step at the
                // end for this position.
                if (newProfileData == null) return;
                liveClassHeaderViewHolder.tvFreeimumLiveClassGrade.setText("For Class " + newProfileData.getGradeName());
                break;

            case LiveClassFreemiumItemType.LIVE_CLASS_ENTER_CLASS_CARD:
                handleEnterClassCard((EnterClassCardViewHolder) holder);
                break;

            case LiveClassFreemiumItemType.LIVE_CLASS_DOWNLOADS_NOTES:
                LiveClassFreemiumAdapter.LiveClassDownloadNotesViewHolder liveClassDownloadNotesViewHolder = (LiveClassFreemiumAdapter.LiveClassDownloadNotesViewHolder) holder;
                liveClassDownloadNotesViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The notes card ignores its own position and downloads for the item at
                        // index 0. This requires the first list item to be class data, or the cast
                        // fails.
                        FreemiumFreeLiveClassData freemiumInstamojoData = (FreemiumFreeLiveClassData) getItem(0);
                        onClickDownload(freemiumInstamojoData);
                    }
                });
                break;
            case LiveClassFreemiumItemType.LIVE_CLASS_COURSE_ENROLMENT_CARD:
                liveClassCourseEnrolmentCardData(holder, position);
                break;

        }

        // Only positions beyond the last animated one animate, so a card animates on its first
        // appearance while scrolling down and not again when scrolled back into view. The context
        // must be a BaseActivity for the cast.
        if (isShowCardAnimation && position > lastPosition) {
            ((BaseActivity) context).animateCard(holder.itemView);
            lastPosition = position;
        }

    }

    /**
     * Reads the class from index 0 no matter where the enter card sits. When that item is not
     * class data, the click listener is still set but does nothing.
     */
    private void handleEnterClassCard(EnterClassCardViewHolder holder) {
        FreeLiveClassItem liveClassItem = getItem(0);
        FreemiumFreeLiveClassData freemiumFreeLiveClassData = liveClassItem instanceof FreemiumFreeLiveClassData ? (FreemiumFreeLiveClassData) liveClassItem : null;
        holder.cvLiveClassFreemium.setOnClickListener(view -> {
            if(freemiumFreeLiveClassData != null)
                enterInLiveClass(freemiumFreeLiveClassData);
        });
        // The animation is loaded from the assets path on every bind and played. onViewRecycled
        // stops it and drops the composition when the holder leaves the screen.
        holder.lottie_view.setAnimation("lottie/live_streaming.json");
        holder.lottie_view.playAnimation();
    }

    /**
     * Opens the redirect screen with the class bundle. When the context is not a BaseActivity,
     * nothing happens.
     */
    private void enterInLiveClass(FreemiumFreeLiveClassData data){
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).openActivity(RedirectToLiveClass.class, RedirectToLiveClass.getItsBundle(data));
        }
    }

    /**
     * Stops the enter-class animation and clears its loaded composition, so a recycled holder does
     * not keep animating or holding the animation data off-screen.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if(holder instanceof EnterClassCardViewHolder){
            EnterClassCardViewHolder viewHolder = (EnterClassCardViewHolder) holder;
            viewHolder.lottie_view.cancelAnimation();
            Drawable drawable = viewHolder.lottie_view.getDrawable();
            if (drawable instanceof LottieDrawable) {
                ((LottieDrawable) drawable).clearComposition();
            }
        }
    }

    /**
     * Fills the quiz result card from a test listing item. When there is at least one attempt, the
     * first attempt in the list supplies the score; otherwise the score views are hidden and a
     * not-attended label is shown.
     */
    private void setTestData(RecyclerView.ViewHolder holder, int position) {
        LiveClassFreemiumAdapter.LiveClassQuizViewHolder viewHolder = (LiveClassFreemiumAdapter.LiveClassQuizViewHolder) holder;
        TestListingData testListingData = (TestListingData) getItem(position);

        if (testListingData == null) return;

        // The maximum marks arrive as a string and are trimmed and parsed. A non-numeric value
        // makes Float.valueOf throw NumberFormatException.
        float max = Float.valueOf(testListingData.getTestmarks().trim());

        if (testListingData.getAttemptsList() != null && !testListingData.getAttemptsList().isEmpty()) {
            float score = testListingData.getAttemptsList().get(0).getMarksSecured();
            // The score is scaled to the 5-star rating bar. For example, 8 out of 20 gives 8 * 5 /
            // 20 = 2.0 stars.
            float rating = score * 5 / max;
            // The int casts truncate the values, so a score of 7.5 out of 20 is shown as "7/20".
            String value = (int) score + "/" + (int) max;
            viewHolder.tvScore.setText(" " + value);
            viewHolder.ratingBar.setRating(rating);
            viewHolder.tvQuizName.setText("" + testListingData.getTestDisplayName());
            viewHolder.tvQuizNotAttended.setVisibility(View.GONE);
            viewHolder.tvScoreLabel.setVisibility(View.VISIBLE);
            viewHolder.tvScore.setVisibility(View.VISIBLE);
            viewHolder.ratingBar.setVisibility(View.VISIBLE);
            viewHolder.tvTakeTest.setVisibility(View.VISIBLE);

            viewHolder.tvTakeTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

        } else {
            // No attempt recorded: every score-related view is hidden and only the name and the
            // not-attended text remain.
            viewHolder.tvScoreLabel.setVisibility(View.GONE);
            viewHolder.tvScore.setVisibility(View.GONE);
            viewHolder.ratingBar.setVisibility(View.GONE);
            viewHolder.tvQuizNotAttended.setVisibility(View.VISIBLE);
            viewHolder.tvTakeTest.setVisibility(View.GONE);
            viewHolder.tvQuizName.setText("" + testListingData.getTestDisplayName());
        }
    }

    private void setWhatYouWillLearnCardData(RecyclerView.ViewHolder holder, int position) {
        LiveClassFreemiumAdapter.LiveClassDescriptionViewHolder liveClassDescriptionViewHolder = (LiveClassFreemiumAdapter.LiveClassDescriptionViewHolder) holder;
        // The item at this position supplies the text; the field of the same name is not read
        // here.
        FreemiumFreeLiveClassData whatYouWillLearnData = (FreemiumFreeLiveClassData) getItem(position);
        // Tags are stripped by CommonUtils, then every percent sign is removed. Html.fromHtml then
        // decodes whatever entities remain into display text.
        String htmlDescription = CommonUtils.removeHTMLTags(whatYouWillLearnData.getDescription());
        htmlDescription = htmlDescription.replaceAll("%", "");
        liveClassDescriptionViewHolder.tvClassDescription.setText(Html.fromHtml(htmlDescription));
    }

    /**
     * Binds the teacher detail card in three steps. First the class status text, then the action
     * button state, and finally the student count, progress, header image and click handlers. The
     * button's text and tag, set during binding, are what the click listener reads later.
     */
    private void setProfileDetailCardData(RecyclerView.ViewHolder holder, final int position) {
        final FreemiumFreeLiveClassData liveClassData = (FreemiumFreeLiveClassData) getItem(position);
        LiveClassFreemiumAdapter.TeacherProfileDetailViewHolder viewHolder = (LiveClassFreemiumAdapter.TeacherProfileDetailViewHolder) holder;
        viewHolder.tvClassTitle.setText(liveClassData.getTitle());
        FreeLiveClassManager freeLiveClassManager = new FreeLiveClassManager();
        // The manager writes the default status and time texts first; the status cases below
        // overwrite them.
        freeLiveClassManager.setLiveClassDateTime(liveClassData, viewHolder.tvClassStatus, viewHolder.tvClassTime);
        // Clearing the button first means a recycled holder's old label cannot reach the text
        // check that follows the switch.
        viewHolder.btnLiveClassAction.setText("");
        // Three status values are handled. For any other value, and in the timer case, the button
        // keeps the empty text and falls through to the enrolment styling below.
        String classStatus = freeLiveClassManager.getLiveClassStatus(liveClassData);
        if(!TextUtils.isEmpty(classStatus)) {
            switch (classStatus) {
                case "Watch Recording":
                    viewHolder.tvClassStatus.setText("CLASS\n ALREADY ENDED ");
                    viewHolder.tvClassStatus.setVisibility(View.VISIBLE);
                    viewHolder.tvClassTime.setVisibility(View.GONE);
                    viewHolder.btnLiveClassAction.setText("Watch Recording");
                    viewHolder.btnLiveClassAction.setBackgroundResource(R.drawable.shape_rounded_corner_transparent_grey);
                    viewHolder.btnLiveClassAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    break;

                case "Enter class":
                    viewHolder.tvClassStatus.setText("CLASS IN\nPROGRESS");
                    viewHolder.tvClassStatus.setVisibility(View.VISIBLE);
                    viewHolder.tvClassTime.setVisibility(View.GONE);
                    viewHolder.btnLiveClassAction.setText("Enter class");
                    viewHolder.btnLiveClassAction.setBackgroundResource(R.drawable.shape_rounded_corner_transparent_grey);
                    viewHolder.btnLiveClassAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    break;

                // Countdowns live on the holder, so the previous one is cancelled before a new one
                // is created. Without this, a recycled holder would keep ticking into a view now
                // showing another class.
                case "class_starts_in_timer":
                    if (viewHolder.countDownTimer != null)
                        viewHolder.countDownTimer.cancel();
                    CountDownTimerHelper timerHelper = new CountDownTimerHelper((BaseActivity) context);
                    timerHelper.setColor(Color.WHITE);
                    timerHelper.setStartTimer(this);
                    // The remaining time uses the server clock from ServerTimerHelper rather than
                    // the device clock. When it runs out, onFinishTimer is called with the class
                    // id.
                    viewHolder.countDownTimer = timerHelper.setTimerForTextView(liveClassData.getStartTime() - ServerTimerHelper.getInstance().getCurrentTimeInMillis(), viewHolder.tvClassTime, liveClassData.getClassId());
                    if (viewHolder.liveClassEndCountDownTimer != null)
                        viewHolder.liveClassEndCountDownTimer.cancel();
                    // This is the absolute end time, not a remaining time. For example, a
                    // 45-minute class ends at startTime + 45 * 60 * 1000 = startTime + 2,700,000
                    // ms. Server time is subtracted on the next call, and onClassEnd fires at
                    // zero.
                    long millisUntilFinished = liveClassData.getStartTime() + liveClassData.getDuration() * 60 * 1000;
                    CountDownTimerHelper countDownTimerHelper = new CountDownTimerHelper((BaseActivity) context);
                    countDownTimerHelper.setColor(Color.WHITE);
                    countDownTimerHelper.setLiveClassEndTimer(this);
                    viewHolder.liveClassEndCountDownTimer = countDownTimerHelper.setClassEndTimerTic(millisUntilFinished - ServerTimerHelper.getInstance().getCurrentTimeInMillis(), liveClassData.getClassId());
                    break;
            }
        } else
            viewHolder.btnLiveClassAction.setText("");

        // The enrolment styling below runs only when the switch did not set one of the two
        // class-action labels.
        String classAction = viewHolder.btnLiveClassAction.getText().toString();
        if (!classAction.equalsIgnoreCase("Watch Recording") &&
                !(classAction.equalsIgnoreCase("Enter class"))) {
            // A value of 0 or less means the student is not mapped to the class. Enrolled students
            // get the tick icon and lose the button background.
            if (liveClassData.getStudentMapToClass() <= 0) {
                viewHolder.btnLiveClassAction.setText(context.getResources().getString(R.string.enroll_now));
            } else {
                viewHolder.btnLiveClassAction.setBackground(null);
                viewHolder.btnLiveClassAction.setText(context.getResources().getString(R.string.enrolled));
                viewHolder.btnLiveClassAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done_white_24dp_right_tick, 0, 0, 0);
            }
            // The tag carries the enabled state to the click handler. It is reset on every bind so
            // a recycled holder does not keep "Disabled".
            viewHolder.btnLiveClassAction.setTag("Enabled");
            // The class counts as full when interested students reach the limit. A limit of 0 with
            // 0 interested counts as full, because 0 >= 0.
            if (liveClassData.getInterestedStudentCount() >= liveClassData.getAttendeeLimit()) {
                if (liveClassData.getStudentMapToClass() > 0) {
                    viewHolder.btnLiveClassAction.setVisibility(View.VISIBLE);
                    if (viewHolder.btnLiveClassAction.getBackground() != null) {
                        viewHolder.btnLiveClassAction.getBackground().setAlpha(255);
                    }
                } else {
                    if (viewHolder.btnLiveClassAction.getBackground() != null) {
                        viewHolder.btnLiveClassAction.getBackground().setAlpha(128);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        viewHolder.btnLiveClassAction.setElevation(0f);
                    }
                    viewHolder.btnLiveClassAction.setTag("Disabled");
                    viewHolder.btnLiveClassAction.setTextColor(Color.parseColor("#AAFFFFFF"));
                }
            } else {
                viewHolder.btnLiveClassAction.setVisibility(View.VISIBLE);
            }

        }

        viewHolder.tvStudentsCount.setText(" -  " + liveClassData.getInterestedStudentCount());
        String attendeeLimit = LiveClassUtils.formatNumber(liveClassData.getAttendeeLimit());
        viewHolder.tvProgress2.setText(attendeeLimit);
        // Integer percentage of seats taken. For example, 37 of 150 gives 3700 / 150 = 24. A limit
        // of 0 leaves the progress at 0 and avoids dividing by zero.
        int progress = 0;
        if (liveClassData.getAttendeeLimit() > 0)
            progress = liveClassData.getInterestedStudentCount() * 100 / liveClassData.getAttendeeLimit();
        viewHolder.progressbar.setProgress(progress);
        // 10-inch tablets use the desktop thumbnail and other devices use the regular image. When
        // the chosen URL is empty, the image view is not set on this bind.
        if (((BaseActivity) context).checkIsTablet10Inch()) {
            if (!TextUtils.isEmpty(liveClassData.getDesktopThumbnailUrl())) {
                String imageUrl = "";
                if (liveClassData.getDesktopThumbnailUrl().startsWith("https://")) {
                    imageUrl = liveClassData.getDesktopThumbnailUrl();
                } else {
                    imageUrl = "https://media.brightpath.example" + liveClassData.getDesktopThumbnailUrl();
                }
                viewHolder.imgvHeaderbg.setImageUrl(imageUrl, QuavodorApplication.getInstance().getImageLoader());
            }
        } else {
            if (!TextUtils.isEmpty(liveClassData.getImage())) {
                String imageUrl = "";
                if (liveClassData.getImage().startsWith("https://")) {
                    imageUrl = liveClassData.getImage();
                } else {
                    imageUrl = "https://media.brightpath.example" + liveClassData.getImage();
                }
                viewHolder.imgvHeaderbg.setImageUrl(imageUrl, QuavodorApplication.getInstance().getImageLoader());
            }
        }

        viewHolder.llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickShare(liveClassData);
            }
        });
        // The back arrow closes the host screen, which requires the context to be a
        // FreeLiveClassDetailActivity.
        viewHolder.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FreeLiveClassDetailActivity) context).finish();
            }
        });

        // The click handler reads the button's label and tag at click time, as set by the last
        // bind, rather than the status computed earlier.
        viewHolder.btnLiveClassAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String buttonText = viewHolder.btnLiveClassAction.getText().toString();
                switch (buttonText) {
                    case "Watch Recording":
                        // A throwaway dashboard adapter is built from the context just to reuse
                        // its recording flow. Because this case uses break, not return, the
                        // enrolment check below still runs.
                        LiveClassFreemiumDashboardAdapter liveClassFreemiumDashboardAdapter = new LiveClassFreemiumDashboardAdapter(context);
                        liveClassFreemiumDashboardAdapter.onClickViewRecording(liveClassData);
                        break;
                    case "Enter class":
                        enterInLiveClass(liveClassData);
                        return;
                }
                // Enrolling requires a student not yet mapped to the class and a class that the
                // manager does not consider past. An already enrolled card ignores the tap.
                if (liveClassData.getStudentMapToClass() == 0 && !(new FreeLiveClassManager().isPastClass(liveClassData))) {
                    if (viewHolder.btnLiveClassAction.getTag() != null && ((String) viewHolder.btnLiveClassAction.getTag()).equalsIgnoreCase("Enabled")) {
                        // The parser is given this card's bind-time position. onAPIResponse reads
                        // the position back from the EnrollMe result to find the card to update.
                        FreeLiveClassParser freeLiveClassParser = new FreeLiveClassParser(position, true);
                        new FreeLiveClassManager(freeLiveClassParser, LiveClassFreemiumAdapter.this).enrollMe(liveClassData.getBatchId(), liveClassData.getClassId(), "req_tag_enroll_me");
                        trackFreemiumLiveClassWebEngageEvent("pg_plus_Freemium_Interested", liveClassData);
                    } else {
                        ((BaseActivity) context).showShortToast("Oops! The class is already full.");
                    }
                }
            }
        });
        // The count and progress row is hidden until at least one student is interested.
        if (liveClassData.getInterestedStudentCount() <= 0) {
            viewHolder.ll_student_cnt_prgrss.setVisibility(View.GONE);
        } else {
            viewHolder.ll_student_cnt_prgrss.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the teacher profile card from the class item's professor data and sets up the
     * testimonial list. When the professor data is null, the text fields are reset to blanks with
     * the fixed caption.
     */
    private void setTopProfileCardData(RecyclerView.ViewHolder holder, int position) {
        LiveClassFreemiumAdapter.TeacherProfileOnTopDetailViewHolder viewHolder = (LiveClassFreemiumAdapter.TeacherProfileOnTopDetailViewHolder) holder;
        ProfessorData professorData = ((FreemiumFreeLiveClassData) getItem(position)).getProfessorData();
        if (professorData != null) {
            viewHolder.tvProfileName.setText(professorData.getTeacherName());
            // The subject id is looked up in a fixed map. A found name such as "Physics" becomes
            // "Physics " in front of the caption, and a missing name leaves the caption on its
            // own.
            String subjectNeme = SubjectDesignConstants.SUBJECT_ID_NAME_MAP.get(professorData.getProfExpertInSubject());
            subjectNeme = TextUtils.isEmpty(subjectNeme) ? "" : subjectNeme + " ";
            viewHolder.tvProfession.setText(subjectNeme + "faculty at Brightpath");
            viewHolder.tvQualification.setText(professorData.getTeacherQualification());
            viewHolder.ivTeacherProfilePic.setImageUrl(professorData.getTeacherProfileImage(), QuavodorApplication.getInstance().getImageLoader());
            viewHolder.tvConnectTeacher.setText("Attend the class and connect with\n" + professorData.getTeacherName());
            // The about text goes through the same path as the description card: tags stripped,
            // percent signs removed, then Html.fromHtml.
            if (!TextUtils.isEmpty(professorData.getProfAbout())) {
                String htmlDescription = CommonUtils.removeHTMLTags(professorData.getProfAbout());
                htmlDescription = htmlDescription.replaceAll("%", "");
                viewHolder.tvClassDescription.setText(Html.fromHtml(htmlDescription));
            } else
                viewHolder.tvClassDescription.setText("");
        } else {
            viewHolder.tvProfileName.setText("");
            viewHolder.tvProfession.setText(" Faculty at Brightpath");
            viewHolder.tvQualification.setText("");
            viewHolder.tvConnectTeacher.setText("Attend the class and connect with\n");
        }

        // Both the caption and the icon open the store listing for the same companion package id.
        viewHolder.tvConnectTeacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openPlayStore(context, "com.quavodor.teacher_connect");
            }
        });
        viewHolder.ivDownloadTcApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openPlayStore(context, "com.quavodor.teacher_connect");
            }
        });

        // A new layout manager and adapter are created on every bind. Nested scrolling is turned
        // off so the horizontal inner list does not take part in the outer vertical list's nested
        // scrolling.
        RecyclerView rvTestimonials = viewHolder.rcvTestimonial;
        if (testimonialsDataArrayList != null && !testimonialsDataArrayList.isEmpty()) {
            LinearLayoutManager layoutManager
                    = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            rvTestimonials.setHasFixedSize(true);
            rvTestimonials.setNestedScrollingEnabled(false);
            rvTestimonials.setLayoutManager(layoutManager);
            NewTestimonialAdapter testimonialAdapter
                    = new NewTestimonialAdapter(testimonialsDataArrayList);
            rvTestimonials.setAdapter(testimonialAdapter);
        } else {
            // With no testimonials, both the list and its spacer view are hidden.
            rvTestimonials.setVisibility(View.GONE);
            viewHolder.blankView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reads as an empty adapter instead of throwing.
        if (freeLiveClassItemList == null)
            return 0;
        return freeLiveClassItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the item itself, so the list's contents decide which holder and
        // binder each position gets.
        return freeLiveClassItemList.get(position).getLiveClassItemType();
    }

    @Override
    public FreeLiveClassItem getItem(int position) {
        // Returns null for a null or empty list. For a non-empty list, a position out of range
        // still throws IndexOutOfBoundsException from ArrayList.
        if (freeLiveClassItemList != null && freeLiveClassItemList.size() > 0)
            return freeLiveClassItemList.get(position);
        return null;
    }

    /**
     * @see OnAPIResponseListener
     */
    @Override
    public void onAPIResponse(AppData data, String responseTag) {
        if (data != null) {
            if (data.isSucceeded()) {
                switch (responseTag) {
                    case "req_tag_enroll_me":
                        EnrollMe enrollMe = (EnrollMe) data;
                        // The card at the position carried back in the result is marked enrolled.
                        FreemiumFreeLiveClassData freemiumFreeLiveClassData = (FreemiumFreeLiveClassData) getItem(enrollMe.getPosition());
                        freemiumFreeLiveClassData.setStudentMapToClass(1);
                        // notifyItemChanged only requests a rebind on a later layout pass, so the
                        // count increment on the next line still shows in that rebind.
                        notifyItemChanged(enrollMe.getPosition());
                        freemiumFreeLiveClassData.setInterestedStudentCount(freemiumFreeLiveClassData.getInterestedStudentCount() + 1);
                        // When the teacher detail card was enrolled, the card at index 1 is
                        // updated to match if it is the course enrolment card. getItem(1) requires
                        // the list to hold a second item.
                        if (isHeaderProfileCard(freemiumFreeLiveClassData)) {
                            FreemiumFreeLiveClassData enrolmentCardData = (FreemiumFreeLiveClassData) getItem(1);
                            if (enrolmentCardData.getCardType() == LiveClassFreemiumItemType.LIVE_CLASS_COURSE_ENROLMENT_CARD) {
                                enrolmentCardData.setStudentMapToClass(1);
                                enrolmentCardData.setInterestedStudentCount(enrolmentCardData.getInterestedStudentCount() + 1);
                                notifyItemChanged(1);
                            }
                        }
                        // The toast is shown only when the result carries its show-toast flag. The
                        // broadcast below runs either way.
                        if (enrollMe.isShowToastMsg())
                            ((BaseActivity) context).showShortToast("Congratulations! You have successfully Registered.");
                        triggerBroadcast(freemiumFreeLiveClassData, null);
                        break;
                }
            } else {
                ((BaseActivity) context).handleCommonErrors(data);

            }
        }
    }

    @Override
    public void onAPIParsingException(JSONException jsonxc, String requestTag) {

    }

    @Override
    public void onInternalServerError(String requestTag, String message) {

    }

    /**
     * Called when a start countdown reaches zero. It finds the first class item with that id,
     * flips its started flag, broadcasts "Enter class" and rebinds that row. The flag is toggled
     * rather than set, so a second call for the same class flips it back.
     */
    @Override
    public void onFinishTimer(final int classId) {
        // Posting defers the item change to the list's message queue, so notifyItemChanged does
        // not run while RecyclerView is in a layout pass.
        rcvLiveClassDetail.post(new Runnable() {
            public void run() {
                for (int i = 0; i < freeLiveClassItemList.size(); i++) {
                    if (freeLiveClassItemList.get(i) instanceof FreemiumFreeLiveClassData) {
                        FreemiumFreeLiveClassData freemiumFreeLiveClassData = (FreemiumFreeLiveClassData) getItem(i);
                        if (freemiumFreeLiveClassData.getClassId() == (classId)) {
                            freemiumFreeLiveClassData.setClassStared(!freemiumFreeLiveClassData.isClassStared());
                            triggerBroadcast(freemiumFreeLiveClassData, "Enter class");
                            notifyItemChanged(i);
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * Marks as enrolled, with one more interested student, each card type that carries an enrol
     * button, that is, the teacher detail and course enrolment cards. It then broadcasts the given
     * status, rebinds the card and records the interest event.
     */
    public void refreshData(final int classId, String status) {
        rcvLiveClassDetail.post(new Runnable() {
            public void run() {
                for (int i = 0; i < freeLiveClassItemList.size(); i++) {
                    if (freeLiveClassItemList.get(i) instanceof FreemiumFreeLiveClassData) {
                        FreemiumFreeLiveClassData freemiumFreeLiveClassData = (FreemiumFreeLiveClassData) getItem(i);
                        if (hasEnrollBtnOnCard(freemiumFreeLiveClassData)) {
                            freemiumFreeLiveClassData.setStudentMapToClass(1);
                            freemiumFreeLiveClassData.setInterestedStudentCount(freemiumFreeLiveClassData.getInterestedStudentCount() + 1);
                            triggerBroadcast(freemiumFreeLiveClassData, status);
                            notifyItemChanged(i);
                            trackFreemiumLiveClassWebEngageEvent("pg_plus_Freemium_Interested", freemiumFreeLiveClassData);
                        }
                    }
                }
            }
        });
    }

    /**
     * Rebinds every card of this class after a live-class broadcast. A card not yet enrolled is
     * marked enrolled with one more interested student, as the dashboard list does; a card this
     * adapter already enrolled (its own enrol broadcast) keeps its count.
     */
    public void invalidateAdapter(final int classId) {
        // The work is posted for the same reason as in onFinishTimer: to keep the change out of a
        // layout pass.
        rcvLiveClassDetail.post(new Runnable() {
            public void run() {
                for (int i = 0; i < freeLiveClassItemList.size(); i++) {
                    if (freeLiveClassItemList.get(i) instanceof FreemiumFreeLiveClassData) {
                        FreemiumFreeLiveClassData data = (FreemiumFreeLiveClassData) getItem(i);
                        // Unlike onFinishTimer, this does not stop at the first match, so every
                        // card with the class id is updated.
                        if (data.getClassId() == classId) {
                            if (data.getStudentMapToClass() == 0) {
                                data.setStudentMapToClass(1);
                                data.setInterestedStudentCount(data.getInterestedStudentCount() + 1);
                            }
                            // Matching rows are rebound even when no count changed, so they pick
                            // up any other state changed before the broadcast.
                            notifyItemChanged(i);
                        }
                    }
                }
            }
        });
    }

    // teacher profile detail card (1) or course enrolment card (12)
    private boolean hasEnrollBtnOnCard(FreemiumFreeLiveClassData cardData) {

        int cardType = cardData.getCardType();
        return (cardType == LiveClassFreemiumItemType.TEACHER_PROFILE_DETAIL_CARD ||
                cardType == LiveClassFreemiumItemType.LIVE_CLASS_COURSE_ENROLMENT_CARD);
    }

    /**
     * onAPIResponse uses this to decide whether the course enrolment card at index 1 should mirror
     * a new enrolment.
     */
    private boolean isHeaderProfileCard(FreemiumFreeLiveClassData cardData) {

        int cardType = cardData.getCardType();
        return cardType == LiveClassFreemiumItemType.TEACHER_PROFILE_DETAIL_CARD;
    }

    /**
     * Inflates the layout matching the view type, with parent passed and attachToRoot false so
     * layout params come from the list. A view type with no case here returns a null holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        switch (viewType) {

        /**
         * 1) Normal Live Class view
         */
            case LiveClassFreemiumItemType.LIVE_CLASS_CARD_DASHBOARD:
                // Plain class cards use the parent's holder and layout, matching the inherited
                // binder called in onBindViewHolder.
                viewHolder = super.onCreateViewHolder(parent, viewType);
                break;

            case LiveClassFreemiumItemType.TEACHER_PROFILE_DETAIL_CARD:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.view_freemium_live_class_teacher_detail_card, parent, false);
                viewHolder = new LiveClassFreemiumAdapter.TeacherProfileDetailViewHolder(view);
                break;

            case LiveClassFreemiumItemType.TEACHER_PROFILE_TOP_CARD:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.view_freemium_live_class_card_detail_card_top_profile_picture, parent, false);
                viewHolder = new LiveClassFreemiumAdapter.TeacherProfileOnTopDetailViewHolder(view);
                break;


            case LiveClassFreemiumItemType.LIVE_CLASS_QUIZ_RESULT:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.view_freemium_live_class_quiz_result, parent, false);
                viewHolder = new LiveClassFreemiumAdapter.LiveClassQuizViewHolder(view);
                break;


            case LiveClassFreemiumItemType.LIVE_CLASS_ATTEND:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.view_freemium_live_class_card_class_attendend, parent, false);
                viewHolder = new LiveClassFreemiumAdapter.LiveClassAttendViewHolder(view);
                break;

            case LiveClassFreemiumItemType.LIVE_CLASS_NOT_ATTEND:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.view_freemium_live_class_card_class_not_attendend, parent, false);
                viewHolder = new LiveClassFreemiumAdapter.LiveClassNotAttendViewHolder(view);
                break;

            case LiveClassFreemiumItemType.LIVE_CLASS_DESCRIPTION:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.view_freemium_live_class_card_class_description, parent, false);
                viewHolder = new LiveClassFreemiumAdapter.LiveClassDescriptionViewHolder(view);
                break;

            case LiveClassFreemiumItemType.LIVE_CLASS_QUIZ_RESULT_HEADER:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.view_freemium_live_class_quiz_result_header, parent, false);
                viewHolder = new LiveClassFreemiumAdapter.LiveClassQuizResultViewHolder(view);
                break;

            case LiveClassFreemiumItemType.LIVE_CLASS_CARD_HEADER:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.view_more_free_live_class_freemium_header, parent, false);
                viewHolder = new LiveClassFreemiumAdapter.LiveClassHeaderViewHolder(view);
                break;

            case LiveClassFreemiumItemType.LIVE_CLASS_ENTER_CLASS_CARD:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.view_freemium_live_class_card_enter_class, parent, false);
                viewHolder = new LiveClassFreemiumAdapter.EnterClassCardViewHolder(view);
                break;

            case LiveClassFreemiumItemType.LIVE_CLASS_DOWNLOADS_NOTES:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.view_freemium_live_class_card_download_notes, parent, false);
                viewHolder = new LiveClassFreemiumAdapter.LiveClassDownloadNotesViewHolder(view);
                break;
            case LiveClassFreemiumItemType.LIVE_CLASS_COURSE_ENROLMENT_CARD:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.view_freemium_live_class_teacher_detail, parent, false);
                // The course enrolment card reuses CourseEnrolmentAdapter's holder class, and
                // liveClassCourseEnrolmentCardData casts to that same class.
                viewHolder = new CourseEnrolmentAdapter.CourseEnrolmentViewHolder(view);
                break;
        }
        return viewHolder;
    }

    /**
     * Holds the tappable card and the animation view. The animation is started in
     * handleEnterClassCard and released in onViewRecycled.
     */
    public class  EnterClassCardViewHolder extends RecyclerView.ViewHolder{
       public CardView cvLiveClassFreemium;
        public LottieAnimationView lottie_view;
        public EnterClassCardViewHolder(View view) {
            super(view);
          cvLiveClassFreemium =view.findViewById(R.id.cvLiveClassFreemium);
          lottie_view =view.findViewById(R.id.lottie_view);
        }
    }
    /**
     * Header card whose grade line is filled from the application's profile data.
     */
    public class LiveClassHeaderViewHolder extends RecyclerView.ViewHolder {
        private View cardView;
        private TextView tvClassHeaderTitle;
        private TextView tvFreeimumLiveClassGrade;

        public LiveClassHeaderViewHolder(View itemView) {
            super(itemView);
            cardView = itemView;
            tvClassHeaderTitle = (TextView) itemView.findViewById(R.id.tvClassHeaderTitle);
            tvFreeimumLiveClassGrade = (TextView) itemView.findViewById(R.id.tvFreeimumLiveClassGrade);
        }
    }

    public class LiveClassDownloadNotesViewHolder extends RecyclerView.ViewHolder {
        private View cardView;

        public LiveClassDownloadNotesViewHolder(View itemView) {
            super(itemView);
            cardView = itemView;
        }
    }

    /**
     * The take-test view is bound to the btnTakeTest id and handled as a TextView.
     */
    public class LiveClassQuizViewHolder extends RecyclerView.ViewHolder {
        private View cardView;
        private TextView tvQuizName;
        private RatingBar ratingBar;
        private TextView tvScore;
        private TextView tvScoreLabel;
        private TextView tvTakeTest;
        private TextView tvTitle;
        private TextView tvQuizNotAttended;

        public LiveClassQuizViewHolder(View itemView) {
            super(itemView);
            cardView = itemView;
            ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
            tvTakeTest = (TextView) itemView.findViewById(R.id.btnTakeTest);
            tvScore = (TextView) itemView.findViewById(R.id.tvScore);
            tvScoreLabel = (TextView) itemView.findViewById(R.id.tvScoreLabel);
            tvQuizName = (TextView) itemView.findViewById(R.id.tvQuizName);
            tvQuizNotAttended = (TextView) itemView.findViewById(R.id.tvQuizNotAttended);
        }
    }

    public class TeacherProfileOnTopDetailViewHolder extends RecyclerView.ViewHolder {
        TextView tvProfileName;
        TextView tvQualification;
        TextView tvProfession;
        TextView tvExperience;
        TextView tvStrengths;
        TextView tvDownloadTcApp;
        TextView tvClassDescription;

        private View cardView;
        private CircleImageView ivTeacherProfilePic;
        private ImageView ivDownloadTcApp;
        private RecyclerView rcvTestimonial;
        private TextView tvConnectTeacher;
        private View blankView;

        public TeacherProfileOnTopDetailViewHolder(View itemView) {
            super(itemView);
            cardView = itemView;
            tvProfileName = (TextView) itemView.findViewById(R.id.tvProfileName);
            tvQualification = (TextView) itemView.findViewById(R.id.tvQualification);
            tvProfession = (TextView) itemView.findViewById(R.id.tvProfession);
            tvExperience = (TextView) itemView.findViewById(R.id.tvExperience);
            tvStrengths = (TextView) itemView.findViewById(R.id.tvStrengths);
            tvDownloadTcApp = (TextView) itemView.findViewById(R.id.tvDownloadTcApp);
            tvClassDescription = (TextView) itemView.findViewById(R.id.tvClassDescription);
            ivTeacherProfilePic = (CircleImageView) itemView.findViewById(R.id.ivTeacherProfilePic);
            ivDownloadTcApp = (ImageView) itemView.findViewById(R.id.ivDownloadTcApp);
            rcvTestimonial = (RecyclerView) itemView.findViewById(R.id.rcvTestimonial);
            tvConnectTeacher = (TextView) itemView.findViewById(R.id.tvConnectTeacher);
            blankView = itemView.findViewById(R.id.blankView);

        }
    }

    public class LiveClassDescriptionViewHolder extends RecyclerView.ViewHolder {
        private View cardView;
        private TextView tvClassDescription;
        private RecyclerView rcvTestimonial;

        public LiveClassDescriptionViewHolder(View itemView) {
            super(itemView);
            cardView = itemView;
            tvClassDescription = (TextView) itemView.findViewById(R.id.tvClassDescription);
            rcvTestimonial = (RecyclerView) itemView.findViewById(R.id.rcvTestimonial);
        }
    }

    public class LiveClassNotAttendViewHolder extends RecyclerView.ViewHolder {
        private View cardView;
        private RatingBar ratingBar;

        public LiveClassNotAttendViewHolder(View itemView) {
            super(itemView);
            cardView = itemView;
        }
    }

    public class LiveClassAttendViewHolder extends RecyclerView.ViewHolder {
        private View cardView;
        private RatingBar ratingBar;

        public LiveClassAttendViewHolder(View itemView) {
            super(itemView);
            cardView = itemView;
        }
    }

    public class LiveClassQuizResultViewHolder extends RecyclerView.ViewHolder {
        private View cardView;
        private RatingBar ratingBar;

        public LiveClassQuizResultViewHolder(View itemView) {
            super(itemView);
            cardView = itemView;
        }
    }

    /**
     * Holder for the teacher detail card. It keeps both countdown timers, so a later bind of the
     * same holder can cancel them before starting new ones.
     */
    public class TeacherProfileDetailViewHolder extends RecyclerView.ViewHolder {

        private View cardView;
        private TextView tvClassTitle;
        private TextView tvClassStatus;
        private TextView tvClassTime;
        private TextView btnLiveClassAction;
        private TextView tvStudentsCount;
        private TextView tvProgress2;
        private ProgressBar progressbar;
        private LinearLayout llShare;
        private LinearLayout rlHeaderbg;
        private NetworkImageView imgvHeaderbg;
        private ImageView ivBack;
        /**
         * Start and end timers are public so the binder can cancel and replace them on rebind.
         * They stay null until the timer status case has run once.
         */
        public CountDownTimer countDownTimer;
        public CountDownTimer liveClassEndCountDownTimer;
        private LinearLayout ll_student_cnt_prgrss;

        public TeacherProfileDetailViewHolder(View itemView) {
            super(itemView);
            cardView = itemView;
            tvClassTitle = (TextView) itemView.findViewById(R.id.tvClassTitle);
            tvClassStatus = (TextView) itemView.findViewById(R.id.tvClassStatus);
            tvClassTime = (TextView) itemView.findViewById(R.id.tvClassTime);
            btnLiveClassAction = (TextView) itemView.findViewById(R.id.btnLiveClassAction);
            tvStudentsCount = (TextView) itemView.findViewById(R.id.tvStudentsCount);
            tvProgress2 = (TextView) itemView.findViewById(R.id.tvProgress2);
            progressbar = (ProgressBar) itemView.findViewById(R.id.progressbar);
            llShare = (LinearLayout) itemView.findViewById(R.id.llShare);
            rlHeaderbg = (LinearLayout) itemView.findViewById(R.id.rlHeaderbg);
            imgvHeaderbg = (NetworkImageView) itemView.findViewById(R.id.imgvHeaderbg);
            ivBack = (ImageView) itemView.findViewById(R.id.ivBack);
            ll_student_cnt_prgrss = itemView.findViewById(R.id.ll_student_cnt_prgrss);
        }


    }

    /**
     * Called when the end countdown for a class finishes. It flips the started flag of the first
     * matching item, rebinds it and broadcasts "Watch Recording". The work runs one second after
     * the call through postDelayed.
     */
    @Override
    public void onClassEnd(int classId) {
        rcvLiveClassDetail.postDelayed(new Runnable() {
            public void run() {
                for (int i = 0; i < freeLiveClassItemList.size(); i++) {
                    if (freeLiveClassItemList.get(i) instanceof FreemiumFreeLiveClassData) {
                        FreemiumFreeLiveClassData freeLiveClassData = (FreemiumFreeLiveClassData) getItem(i);
                        if (freeLiveClassData.getClassId() == (classId)) {
                            // Toggling the flag relies on it having been set by onFinishTimer; the
                            // new status itself is computed again by FreeLiveClassManager when the
                            // row rebinds.
                            freeLiveClassData.setClassStared(!freeLiveClassData.isClassStared());
                            notifyItemChanged(i);
                            triggerBroadcast(freeLiveClassData, "Watch Recording");
                            return;
                        }
                    }
                }
            }
        }, 1000);
    }

    /**
     * Binds the course enrolment card: batch name, language, schedule, seats and progress, enrol
     * button state and share targets. The footer gradient uses the colors stored on the item by
     * the constructor.
     */
    private void liveClassCourseEnrolmentCardData(RecyclerView.ViewHolder holder, final int position) {
        final FreemiumFreeLiveClassData freemiumFreeLiveClassData = (FreemiumFreeLiveClassData) getItem(position);
        if (freemiumFreeLiveClassData == null) return;
        CourseEnrolmentAdapter.CourseEnrolmentViewHolder viewHolder = (CourseEnrolmentAdapter.CourseEnrolmentViewHolder) holder;

        String subjectName = SubjectDesignConstants.SUBJECT_ID_NAME_MAP.get(freemiumFreeLiveClassData.getSubjectId());

        String batchName = freemiumFreeLiveClassData.getBatchName();
        // An empty batch name falls back to the subject name looked up by id, followed by " Live
        // Course".
        if (TextUtils.isEmpty(batchName)) batchName = subjectName + " Live Course";
        viewHolder.tvBatchName.setText(batchName);
        viewHolder.tvStudentsCount.setText("- " + freemiumFreeLiveClassData.getInterestedStudentCount());

        if (!TextUtils.isEmpty(freemiumFreeLiveClassData.getClassLanguage())) {
            viewHolder.tvLanguage.setVisibility(View.VISIBLE);
            viewHolder.tvLanguage.setText("Language - " + freemiumFreeLiveClassData.getClassLanguage());
        } else {
            viewHolder.tvLanguage.setVisibility(View.GONE);
        }

        // this start time marks a course without a fixed schedule
        if (freemiumFreeLiveClassData.getStartTime() != 2524663800000L) {
            // The duration is in minutes and is multiplied as a long. For example, 90 minutes adds
            // 5,400,000 ms, so a 10:00 start gives a 11:30 end. Only the end pattern includes the
            // am/pm field.
            long endDate = freemiumFreeLiveClassData.getStartTime() + freemiumFreeLiveClassData.getDuration() * 60000L;
            String batchTime = AppUtils.getFormattedDateTime(freemiumFreeLiveClassData.getStartTime(), "hh:mm") + " - "
                    + AppUtils.getFormattedDateTime(endDate, "hh:mm aa");
            viewHolder.tvClassBatchTime.setVisibility(View.VISIBLE);
            viewHolder.tvClassBatchTime.setText(batchTime);
        } else {
            viewHolder.tvClassBatchTime.setVisibility(View.GONE);
        }

        // Seat progress uses the same integer percentage as the teacher card: 37 of 150 gives 24.
        // A limit of 0 leaves the progress at 0.
        String batchSize = LiveClassUtils.formatNumber(freemiumFreeLiveClassData.getAttendeeLimit());
        viewHolder.tvProgress2.setText(batchSize);
        int progress = 0;
        if (freemiumFreeLiveClassData.getAttendeeLimit() > 0)
            progress = freemiumFreeLiveClassData.getInterestedStudentCount() * 100 / freemiumFreeLiveClassData.getAttendeeLimit();
        viewHolder.progressbar.setProgress(progress);


        // Enrolled cards get white text, no background and the tick icon. Other cards get the
        // enroll-now label.
        if (freemiumFreeLiveClassData.getStudentMapToClass() > 0) {
            viewHolder.btnEnrollMe.setTextColor(ContextCompat.getColor(context, R.color.white));
            viewHolder.btnEnrollMe.setBackground(null);
            viewHolder.btnEnrollMe.setText(context.getResources().getString(R.string.enrolled));
            viewHolder.btnEnrollMe.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done_white_24dp_right_tick, 0, 0, 0);
        } else {
            viewHolder.btnEnrollMe.setText(context.getResources().getString(R.string.enroll_now));
        }
        // Tagged "Enabled" on every bind, then tagged "Disabled" only when the class is full and
        // the student is not enrolled. An enrolled student on a full class keeps the enabled tag,
        // and the click check on the mapping flag still ignores the tap.
        viewHolder.btnEnrollMe.setTag("Enabled");
        if (freemiumFreeLiveClassData.getInterestedStudentCount() >= freemiumFreeLiveClassData.getAttendeeLimit() && freemiumFreeLiveClassData.getStudentMapToClass() <= 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                viewHolder.btnEnrollMe.setElevation(0f);
            viewHolder.btnEnrollMe.setBackgroundResource(R.drawable.shape_rounded_corner_borderless_grey);
            viewHolder.btnEnrollMe.setTextColor(Color.parseColor("#9e9e9e"));
            viewHolder.btnEnrollMe.setTag("Disabled");
        }

        // Same enrol flow as the teacher card, except the interest event is recorded before the
        // request is sent. Inside this lambda, this refers to the adapter, so the response reaches
        // onAPIResponse.
        viewHolder.btnEnrollMe.setOnClickListener(v -> {
            if (freemiumFreeLiveClassData.getStudentMapToClass() == 0 && !(new FreeLiveClassManager().isPastClass(freemiumFreeLiveClassData))) {
                if (viewHolder.btnEnrollMe.getTag() != null && ((String) viewHolder.btnEnrollMe.getTag()).equalsIgnoreCase("Enabled")) {
                    trackFreemiumLiveClassWebEngageEvent("pg_plus_Freemium_Interested", freemiumFreeLiveClassData);
                    FreeLiveClassParser freeLiveClassParser = new FreeLiveClassParser(position, true);
                    new FreeLiveClassManager(freeLiveClassParser, this).enrollMe(freemiumFreeLiveClassData.getBatchId(),
                            freemiumFreeLiveClassData.getClassId(), "req_tag_enroll_me");

                } else {
                    ((BaseActivity) context).showShortToast("Oops! The class is already full.");
                }
            }
        });

        viewHolder.tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickShare(freemiumFreeLiveClassData);
            }
        });

        viewHolder.ivShareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickShare(freemiumFreeLiveClassData);
            }
        });

        // Both the count row and the progress frame are hidden until someone is interested.
        if (freemiumFreeLiveClassData.getInterestedStudentCount() <= 0) {
            viewHolder.llStudentsCount.setVisibility(View.GONE);
            viewHolder.fl_stu_cnt_progress.setVisibility(View.GONE);
        } else {
            viewHolder.llStudentsCount.setVisibility(View.VISIBLE);
            viewHolder.fl_stu_cnt_progress.setVisibility(View.VISIBLE);
        }
        // The counter advances on each bind and wraps at the table length, but this card's
        // gradient comes from the two colors saved on the item. It is drawn bottom-left to
        // top-right only when a start color is present, and Color.parseColor throws on a malformed
        // color string.
        if (freemiumFreeLiveClassData != null) {
            colorCounter++;
            if (colorCounter >= color.length)
                colorCounter = 0;
            if (!TextUtils.isEmpty(freemiumFreeLiveClassData.getGrad1Color())) {
                int startColor = Color.parseColor(freemiumFreeLiveClassData.getGrad1Color());
                int endColor = Color.parseColor(freemiumFreeLiveClassData.getGrad2Color());
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[]{startColor, endColor});
                viewHolder.gradientFooter.setBackgroundDrawable(gradientDrawable);
            }
        }

    }
}

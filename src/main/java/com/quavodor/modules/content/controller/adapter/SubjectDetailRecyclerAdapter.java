/*
 * Renders the subject detail screen as one vertical list, where each AppData item carries a card
 * type from getMnCardType that decides both its layout and how it is filled. getItemViewType
 * returns that card type. onCreateViewHolder inflates a layout and picks a holder for it, and
 * onBindViewHolder sends each type to a setter or an inline block. Section cards host a nested
 * horizontal RecyclerView with a fresh child adapter built on every bind. Feature tiles and the
 * "View all" link read courseId and subjectId from the screen bundle when clicked and open
 * SubjectFeaturesActivity. refreshRecentStudied reloads recent items later and replaces or inserts
 * that one card in the shared item list.
 */
package com.quavodor.modules.content.controller.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.widgets.CircleImageView;
import com.quavodor.modules.content.constants.SubjectDesignConstants;
import com.quavodor.modules.content.controller.activities.SubjectDetailActivity;
import com.quavodor.modules.content.controller.activities.SubjectDetailActivity.SubjectScreenItemType;
import com.quavodor.modules.content.controller.activities.SubjectFeaturesActivity;
import com.quavodor.modules.content.model.data.Subject;
import com.quavodor.modules.content.model.data.Textbook;
import com.quavodor.modules.dashboard.controller.adapters.ActiveTestsAdapter;
import com.quavodor.modules.dashboard.controller.adapters.PopularVideosAdapter;
import com.quavodor.modules.dashboard.controller.adapters.RecentStudiedAdapter;
import com.quavodor.modules.dashboard.model.data.SectionCard;
import com.quavodor.modules.live_classes.controller.LiveClassDetailActivity;
import com.quavodor.modules.live_classes.model.data.LiveClassData;
import com.quavodor.modules.live_classes.model.data.LiveClassProfessor;
import com.quavodor.modules.live_classes.model.manager.LiveClassManager;
import com.quavodor.modules.live_classes_free.controller.adapters.LiveClassFreemiumDashboardAdapter;
import com.quavodor.modules.live_classes_free.model.data.FreeLiveClassItem;
import com.quavodor.modules.quicklinks.model.data.QuickLinkData;
import com.quavodor.modules.quicklinks.model.manager.QuickLinkManager;
import com.quavodor.modules.test.main_test.utils.TestConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubjectDetailRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Screen arguments. The click handlers read "courseId" and "subjectId" from it as strings at
     * click time, not at bind time, and getRecentStudied returns null when it is null.
     */
    private Bundle bundle;
    /**
     * Used for inflation and resources, and cast in click handlers: navigation needs it to be a
     * BaseActivity, and the header back button needs a SubjectDetailActivity.
     */
    private Context context;
    private boolean isShowCardAnimation;
    /**
     * Backing rows, held by reference, so the set and add calls in refreshRecentStudied change the
     * caller's list as well. The list must therefore be mutable, and each position's card type
     * decides its view type.
     */
    private List<AppData> subjectDetailItemList;
    /**
     * Feeds the header subtitle counts and the speciality row adapter. May be null, in which case
     * the header hides its subtitle.
     */
    private ArrayList<Textbook> textbookArrayList;

    /**
     * Keys "0" and "7" both map to "SUN", so a day number on either a 0-based or a 7-based Sunday
     * gives the same label.
     */
    private Map<String, String> DayMap = new HashMap<>();


    public SubjectDetailRecyclerAdapter(Context context, List<AppData> subjectDetailItemList, ArrayList<Textbook> textbookArrayList, boolean isShowCardAnimation, Bundle bundle) {
        this.bundle = bundle;
        this.isShowCardAnimation = isShowCardAnimation;
        this.context = context;
        this.subjectDetailItemList = subjectDetailItemList;
        this.textbookArrayList = textbookArrayList;
        DayMap.put("0", "SUN");
        DayMap.put("1", "MON");
        DayMap.put("2", "TUE");
        DayMap.put("3", "WED");
        DayMap.put("4", "THU");
        DayMap.put("5", "FRI");
        DayMap.put("6", "SAT");
        DayMap.put("7", "SUN");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types with no case below leave this null, so every card type put in the list needs
        // a matching case here.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case SubjectScreenItemType.SUBJECT_HEADER:
                // inflateView passes the parent with attachToRoot false, so the parent's layout
                // params apply without the view being attached twice.
                View view = inflateView(parent, R.layout.subject_header_layout);
                holder = new SubjectHeaderViewHolder(view);
                break;
            case SubjectScreenItemType.SPECIALITY_HEADER:
            case SubjectScreenItemType.ACTIVE_TEST_HEADER:
            case SubjectScreenItemType.TEST_SERIES_HEADER:
            case SubjectScreenItemType.POPULAR_QUESTION_HEADER:
                // The four header types share one row layout. Their text is set only at bind time
                // by setHeaderTextData.
                view = inflateView(parent, R.layout.m_db_rows_header_layout);
                holder = new RowHeaderViewHolder(view);
                break;
            // Several card types share the section-card holder. PAID_UPCOMING_LIVE_CLASS uses a

            // different layout, which must still provide tvTitle, tvViewAll and innerRecyclerView.
            case SubjectScreenItemType.RECENTLY_STUDIED:
            case SubjectScreenItemType.ACTIVE_TEST:
                view = LayoutInflater.from(context).inflate(R.layout.dashboard_section_card, parent, false);
                holder = new SectionCardViewHolder(view);
                break;
            case SubjectScreenItemType.SPECIALITY:
                // The speciality row is a bare inner list with no title or "View all".
                // setSpecialityData fills it from textbookArrayList.
                view = inflateView(parent, R.layout.e_recycler_view);
                holder = new InnerRecyclerViewHolder(view);
                break;
            case SubjectScreenItemType.LIVE_TEST_SERIES:
            case SubjectScreenItemType.SAMPLE_PAPERS:
            case SubjectScreenItemType.BOARD_PAPERS:
            case SubjectScreenItemType.POPULAR_QUESTIONS:
                // The four feature tiles share one card layout. Each has its own setter that picks
                // the icon, the gradient, the title and, for three of them, the click target.
                view = inflateView(parent, R.layout.dashboard_view_more_card);
                holder = new ViewHolderTest(view);
                break;
            // Type 15 reuses the dashboard section card and is bound as a two-row popular videos
            // grid.
            case 15:
                view = LayoutInflater.from(context).inflate(R.layout.dashboard_section_card, parent, false);
                holder = new SectionCardViewHolder(view);
                break;
            // The three loader types inflate placeholder layouts whose shimmer animation is
            // started in onBindViewHolder.
            case SubjectScreenItemType.ACTIVE_TESTS_SHIMMER_LOADER:
                view = LayoutInflater.from(context).inflate(R.layout.view_dashboard_test_adapter_item_place_holder, parent, false);
                holder = new ActiveTestsPlaceHolder(view);
                break;
            case 19:
                view = LayoutInflater.from(context).inflate(R.layout.popular_videos_placeholder, parent, false);
                holder = new PopularVideosPlaceHolder(view);
                break;
            case SubjectScreenItemType.LIVE_CLASS_LOADER:
                view = LayoutInflater.from(context).inflate(R.layout.view_live_class_placeholder, parent, false);
                holder = new LiveClassPlaceHolder(view);
                break;
            // The ongoing class is a single standalone card, not a section with an inner list.
            case SubjectScreenItemType.PAID_ONGOING_LIVE_CLASS:
                view = LayoutInflater.from(context).inflate(R.layout.view_dashboard_top_ongoing_live_class, parent, false);
                holder = new DashboardLiveClassCardViewHolder(view);
                break;
            case SubjectScreenItemType.PAID_UPCOMING_LIVE_CLASS:
                view = LayoutInflater.from(context).inflate(R.layout.subject_section_card, parent, false);
                holder = new SectionCardViewHolder(view);
                break;
            case SubjectScreenItemType.FREE_UPCOMING_LIVE_CLASS:
                view = LayoutInflater.from(context).inflate(R.layout.dashboard_section_card, parent, false);
                holder = new SectionCardViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The recently-studied, active-test, live-class and popular (15) types cast the item to

        // SectionCard and call isEmpty on its section items. Those items must be non-null.
        switch (getItemViewType(position)) {
            case SubjectScreenItemType.SUBJECT_HEADER:
                setTopHeaderData(holder, position);
                break;
            case SubjectScreenItemType.POPULAR_QUESTIONS:
                setPopularQuestionsData(holder);
                break;
            case SubjectScreenItemType.BOARD_PAPERS:
                setBoardPapersSolutionData(holder);
                break;
            case SubjectScreenItemType.LIVE_TEST_SERIES:
                setLtsTestCardsData(holder);
                break;
            case SubjectScreenItemType.SAMPLE_PAPERS:
                setSamplePapersData(holder);
                break;
            case SubjectScreenItemType.SPECIALITY_HEADER:
                setHeaderTextData(holder, R.string.speciality);
                break;
            case SubjectScreenItemType.ACTIVE_TEST_HEADER:
                setHeaderTextData(holder, R.string.test_texts);
                break;
            case SubjectScreenItemType.TEST_SERIES_HEADER:
                setHeaderTextData(holder, R.string.upcoming_tests);
                break;
            case SubjectScreenItemType.POPULAR_QUESTION_HEADER:
                setHeaderTextData(holder, R.string.popular_questions_text);
                break;
            case SubjectScreenItemType.SPECIALITY:
                setSpecialityData(holder);
                break;
            case SubjectScreenItemType.RECENTLY_STUDIED:
                setRecentStudiedData(holder, position);
                break;
            case SubjectScreenItemType.ACTIVE_TEST:
                setActiveTestData(holder, position);
                break;
            case SubjectScreenItemType.PAID_UPCOMING_LIVE_CLASS:
                // This is the only section card that shows "View all". The free-class and
                // popular-video sections hide it.
                SectionCardViewHolder viewHolder = (SectionCardViewHolder) holder;
                viewHolder.tvViewAll.setVisibility(View.VISIBLE);
                viewHolder.tvTitle.setText("Upcoming live classes");
                // On an empty list the block below is skipped, so any inner adapter and click
                // listener from an earlier bind of this recycled holder stay in place.
                List classList = ((SectionCard) getItem(position)).getSectionItems();
                if (!classList.isEmpty()) {
                    RecyclerView recyclerView = viewHolder.innerRecyclerView;
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                    recyclerView.setNestedScrollingEnabled(false);
                    // A new child adapter is built on each bind, so scroll position in the inner
                    // list is not carried over when the row is rebound.
                    SubjectUpcomingLiveClassAdapter pvA = new SubjectUpcomingLiveClassAdapter(context, classList, null);
                    pvA.setIsUpcoming(true);
                    recyclerView.setAdapter(pvA);
                    viewHolder.tvViewAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both ids are parsed from the screen bundle's strings with 0 as the
                            // fallback value, then stored as ints, because the target screen
                            // receives a new bundle rather than the screen bundle.
                            int mCourseId = AppUtils.parseInt(bundle.getString("courseId"), 0);
                            int mSubjectId = AppUtils.parseInt(bundle.getString("subjectId"), 0);
                            Bundle bundle1 = new Bundle();
                            bundle1.putInt("courseId", mCourseId);
                            bundle1.putInt("subjectId", mSubjectId);
                            bundle1.putInt("testCategory", 30);
                            ((BaseActivity) context).openActivity(SubjectFeaturesActivity.class, bundle1);
                        }
                    });
                }
                break;
            case SubjectScreenItemType.FREE_UPCOMING_LIVE_CLASS:
                SectionCardViewHolder freeLiveClassesSectionHolder = (SectionCardViewHolder) holder;
                // The free section has no "View all", and its title is a fixed string rather than
                // a resource.
                freeLiveClassesSectionHolder.tvViewAll.setVisibility(View.GONE);
                freeLiveClassesSectionHolder.tvTitle.setText("FREE LIVE COURSES");
                List sectionItems = ((SectionCard) getItem(position)).getSectionItems();
                if (!sectionItems.isEmpty()) {
                    RecyclerView recyclerView = freeLiveClassesSectionHolder.innerRecyclerView;
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                    recyclerView.setNestedScrollingEnabled(false);
                    // The section items are copied into a new typed ArrayList. The copy is
                    // unchecked, so each item must really be a FreeLiveClassItem or a cast fails
                    // later inside the child adapter.
                    LiveClassFreemiumDashboardAdapter cardAdapter = new LiveClassFreemiumDashboardAdapter(
                            "Dashboard",
                            recyclerView,
                            context,
                            new ArrayList<FreeLiveClassItem>(sectionItems),
                            true,
                            false,
                            null,
                            null
                    );
                    recyclerView.setAdapter(cardAdapter);
                }
                break;
            case 15:
                SectionCardViewHolder popularVideosSectionHolder = (SectionCardViewHolder) holder;
                popularVideosSectionHolder.tvViewAll.setVisibility(View.GONE);
                popularVideosSectionHolder.tvTitle.setText(context.getString(R.string.popular_videos_text));
                List popularVideos = ((SectionCard) getItem(position)).getSectionItems();
                if (!popularVideos.isEmpty()) {
                    RecyclerView recyclerView = popularVideosSectionHolder.innerRecyclerView;
                    recyclerView.setHasFixedSize(true);
                    // Two spans with horizontal orientation lay videos out in two rows that scroll
                    // sideways. For example, 5 videos fill columns of 2, 2 and 1, giving 3
                    // columns.
                    recyclerView.setLayoutManager(new GridLayoutManager(context, 2, LinearLayoutManager.HORIZONTAL, false));
                    // The raw cast needs getSectionItems to return an ArrayList. Any other List
                    // type throws ClassCastException here.
                    PopularVideosAdapter pvA = new PopularVideosAdapter(context, (ArrayList) popularVideos);
                    recyclerView.setAdapter(pvA);
                }
                break;
            case SubjectScreenItemType.ACTIVE_TESTS_SHIMMER_LOADER:
                ((ActiveTestsPlaceHolder) holder).shimmer_view_container_active_test.startShimmerAnimation();
                break;
            case 19:
                ((PopularVideosPlaceHolder) holder).shimmer_view_container.startShimmerAnimation();
                break;
            case SubjectScreenItemType.LIVE_CLASS_LOADER:
                ((LiveClassPlaceHolder) holder).shimmer_view_container.startShimmerAnimation();
                break;
            case SubjectScreenItemType.PAID_ONGOING_LIVE_CLASS:
                setOnGoingLiveClassData(holder, position);
                break;
        }
    }

    /**
     * Takes a string resource id, not text. The header is forced to uppercase and bold on every
     * bind.
     */
    private void setHeaderTextData(RecyclerView.ViewHolder holder, int rowHeaderText) {
        RowHeaderViewHolder rowHeaderViewHolder = (RowHeaderViewHolder) holder;
        rowHeaderViewHolder.rowHeaderTv.setAllCaps(true);
        rowHeaderViewHolder.rowHeaderTv.setText(context.getResources().getString(rowHeaderText));
        rowHeaderViewHolder.rowHeaderTv.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Builds the subtitle from textbookArrayList. For example, two textbooks with 3 and 4 chapters
     * give "2 Specialities, 7 Topics". One textbook with 1 chapter gives "1 Speciality, 1 Topic".
     * If the chapter total is 0, only "1 Speciality" or "N Specialities" is shown.
     */
    private void setTopHeaderData(RecyclerView.ViewHolder holder, int position) {
        SubjectHeaderViewHolder subjectHeaderViewHolder = (SubjectHeaderViewHolder) holder;
        // This local bundle is the header item's own data, which shadows the screen bundle field.
        // The title and icon come from it, not from the constructor argument.
        Bundle bundle = (Bundle) subjectDetailItemList.get(position).getData();
        if (textbookArrayList != null && textbookArrayList.size() > 0) {
            StringBuilder sbSubTitle = new StringBuilder();
            if (textbookArrayList.size() == 1) {
                sbSubTitle.append(textbookArrayList.size() + " Speciality");
            } else {
                sbSubTitle.append(textbookArrayList.size() + " Specialities");
            }
            int chapterCount = 0;
            for (Textbook textbook : textbookArrayList) {
                chapterCount += textbook.getChapterCount();
            }
            if (chapterCount > 0) {
                // The speciality part is always appended first in this branch, so the check passes
                // and the separator is added whenever chapters are counted.
                if (!TextUtils.isEmpty(sbSubTitle)) {
                    sbSubTitle.append(", ");
                }
                if (chapterCount > 1) {
                    sbSubTitle.append(chapterCount + " Topics");
                } else {
                    sbSubTitle.append(chapterCount + " Topic");
                }
            }
            subjectHeaderViewHolder.tvSubTitle.setText(sbSubTitle.toString());
        } else {
            // This method never makes the subtitle visible again, so it stays hidden for as long
            // as this holder is rebound with no textbooks.
            subjectHeaderViewHolder.tvSubTitle.setVisibility(View.GONE);
        }

        if (bundle != null) {
            // When the item's bundle exists, it must hold a Subject under "passedSubject". A
            // missing entry gives null and getSubjectName then throws.
            Subject subject = (Subject) bundle.getSerializable("passedSubject");
            subjectHeaderViewHolder.tvTitle.setText(subject.getSubjectName());
        }
        // With no item bundle, subject id 0 is used, which falls through to the default icon
        // lookup.
        int subjectId = bundle != null ? AppUtils.parseInt(bundle.getString("subjectId"), 0) : 0;
        setSubjectIcon(subjectId, subjectHeaderViewHolder.ivSubjectIcon);
        subjectHeaderViewHolder.imgvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (context != null)
                    ((SubjectDetailActivity) context).finish();
            }
        });
    }

    /**
     * Looks the id up in SUBJECT_ID_IMAGE_MAP and uses the entry at key 0 for any unknown id. For
     * example, id 999 with no entry shows the key-0 drawable, so that map must contain key 0.
     */
    private void setSubjectIcon(int mSubjectId, ImageView imageView) {
        if (SubjectDesignConstants.SUBJECT_ID_IMAGE_MAP.containsKey(mSubjectId)) {
            imageView.setImageResource(SubjectDesignConstants.SUBJECT_ID_IMAGE_MAP.get(mSubjectId));
        } else {
            imageView.setImageResource(SubjectDesignConstants.SUBJECT_ID_IMAGE_MAP.get(0));
        }
    }

    /**
     * Shows the recently studied section with no "View all". The raw cast below needs the section
     * items to be an ArrayList.
     */
    private void setRecentStudiedData(RecyclerView.ViewHolder holder, int position) {
        SectionCardViewHolder holder1 = (SectionCardViewHolder) holder;
        holder1.tvViewAll.setVisibility(View.GONE);
        holder1.tvTitle.setText(context.getString(R.string.recently_study_text));
        List recentStudiesList = ((SectionCard) getItem(position)).getSectionItems();
        if (!recentStudiesList.isEmpty()) {
            RecyclerView recyclerView = holder1.innerRecyclerView;
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            RecentStudiedAdapter recentStudiedAdapter = new RecentStudiedAdapter(context, (ArrayList) recentStudiesList);
            recyclerView.setAdapter(recentStudiedAdapter);
            // Asks the inner list to redraw after its adapter is replaced.
            recyclerView.invalidate();
        }
    }

    /**
     * Builds a speciality adapter over the same textbookArrayList reference on every bind.
     */
    private void setSpecialityData(RecyclerView.ViewHolder holder) {
        InnerRecyclerViewHolder holder1 = (InnerRecyclerViewHolder) holder;
        RecyclerView recyclerView = holder1.innerRecyclerView;
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Turning off nested scrolling keeps this horizontal inner list from taking part in nested
        // scroll with the outer vertical list.
        recyclerView.setNestedScrollingEnabled(false);
        SpecialityAdapter specialityAdapter = new SpecialityAdapter(context, textbookArrayList);
        recyclerView.setAdapter(specialityAdapter);
    }

    /**
     * Same pattern as the recently studied section, using ActiveTestsAdapter and the test_text
     * title. A raw cast to ArrayList is applied to the section items.
     */
    private void setActiveTestData(RecyclerView.ViewHolder holder, int position) {
        SectionCardViewHolder activeTestSectionHolder = (SectionCardViewHolder) holder;
        activeTestSectionHolder.tvViewAll.setVisibility(View.GONE);
        activeTestSectionHolder.tvTitle.setText(context.getString(R.string.test_text));
        List activeTestList = ((SectionCard) getItem(position)).getSectionItems();
        if (!activeTestList.isEmpty()) {
            RecyclerView recyclerView = activeTestSectionHolder.innerRecyclerView;
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            ActiveTestsAdapter activeTestsAdapter = new ActiveTestsAdapter(context, (ArrayList) activeTestList);
            recyclerView.setAdapter(activeTestsAdapter);
        }
    }

    /**
     * Live test series tile with a three-stop gradient whose last two stops are the same colour.
     */
    private void setLtsTestCardsData(RecyclerView.ViewHolder holder) {
        ViewHolderTest viewHolder = (ViewHolderTest) holder;
        viewHolder.lottieAnimationView.setImageResource(R.drawable.ic_live_test_series);
        setGradient(viewHolder.lottieAnimationView, Color.parseColor("#FF512F"), Color.parseColor("#F09819"), Color.parseColor("#F09819"));
        // Newlines in the string resource are replaced with spaces, so a title written over two
        // lines shows on one line here.
        viewHolder.tvTitle.setText(context.getResources().getString(R.string.live_test_series).replaceAll("\n", " "));
        viewHolder.tvSubTitle.setVisibility(View.GONE);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads both ids from the screen bundle only when the tile is clicked, with 0 as
                // the fallback value. It then sends them together with this tile's testFeature
                // string and category constant.
                int mCourseId = AppUtils.parseInt(bundle.getString("courseId"), 0);
                int mSubjectId = AppUtils.parseInt(bundle.getString("subjectId"), 0);
                Bundle bundle1 = new Bundle();
                bundle1.putInt("courseId", mCourseId);
                bundle1.putInt("subjectId", mSubjectId);
                bundle1.putString("testFeature", "2");
                bundle1.putInt("testCategory", TestConstants.TEST_CATEGORY.LIVE_TEST_SERIES);
                ((BaseActivity) context).openActivity(SubjectFeaturesActivity.class, bundle1);
            }
        });
    }

    /**
     * Sample papers tile. It uses the same two-colour gradient as the board papers tile, with its
     * own icon, feature string and category.
     */
    private void setSamplePapersData(RecyclerView.ViewHolder holder) {
        ViewHolderTest viewHolder = (ViewHolderTest) holder;
        viewHolder.lottieAnimationView.setImageResource(R.drawable.ic_sample_paper);
        setGradient(viewHolder.lottieAnimationView, Color.parseColor("#0BE070"), Color.parseColor("#8CF0BA"));
        viewHolder.tvTitle.setText(context.getResources().getString(R.string.sample_papers).replaceAll("\n", " "));
        viewHolder.tvSubTitle.setVisibility(View.GONE);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int mCourseId = AppUtils.parseInt(bundle.getString("courseId"), 0);
                int mSubjectId = AppUtils.parseInt(bundle.getString("subjectId"), 0);
                Bundle bundle1 = new Bundle();
                bundle1.putInt("courseId", mCourseId);
                bundle1.putInt("subjectId", mSubjectId);
                bundle1.putString("testFeature", "5");
                bundle1.putInt("testCategory", TestConstants.TEST_CATEGORY.SAMPLE_PAPERS);
                ((BaseActivity) context).openActivity(SubjectFeaturesActivity.class, bundle1);
            }
        });
    }

    /**
     * Board paper solutions tile. It uses the same layout and click pattern as the other tiles,
     * with category CONST_BOARD_PAPER_SOLUTION.
     */
    private void setBoardPapersSolutionData(RecyclerView.ViewHolder holder) {
        ViewHolderTest viewHolder = (ViewHolderTest) holder;
        viewHolder.lottieAnimationView.setImageResource(R.drawable.ic_board_paper_solutions_l2_screen);
        setGradient(viewHolder.lottieAnimationView, Color.parseColor("#0BE070"), Color.parseColor("#8CF0BA"));
        viewHolder.tvTitle.setText(context.getResources().getString(R.string.board_paper_solution).replaceAll("\n", " "));
        viewHolder.tvSubTitle.setVisibility(View.GONE);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int mCourseId = AppUtils.parseInt(bundle.getString("courseId"), 0);
                int mSubjectId = AppUtils.parseInt(bundle.getString("subjectId"), 0);
                Bundle bundle1 = new Bundle();
                bundle1.putInt("courseId", mCourseId);
                bundle1.putInt("subjectId", mSubjectId);
                bundle1.putString("testFeature", "4");
                bundle1.putInt("testCategory", TestConstants.TEST_CATEGORY.CONST_BOARD_PAPER_SOLUTION);
                ((BaseActivity) context).openActivity(SubjectFeaturesActivity.class, bundle1);
            }
        });
    }

    /**
     * Popular questions tile with a fixed title. This method sets no click listener, so the tile
     * only responds to a listener already on a recycled view.
     */
    private void setPopularQuestionsData(RecyclerView.ViewHolder holder) {
        ViewHolderTest viewHolder = (ViewHolderTest) holder;
        viewHolder.lottieAnimationView.setImageResource(R.drawable.ic_popular_question);
        setGradient(viewHolder.lottieAnimationView, Color.parseColor("#01AEF0"), Color.parseColor("#2BBBF3"), Color.parseColor("#ADE3FB"));
        viewHolder.tvTitle.setText("Explore popular questions");
        viewHolder.tvSubTitle.setVisibility(View.GONE);
    }

    /**
     * Shows only the first item of the section and ignores any others. An empty list leaves the
     * recycled card as it was.
     */
    private void setOnGoingLiveClassData(RecyclerView.ViewHolder holder, int position) {
        List classList = ((SectionCard) getItem(position)).getSectionItems();
        if (!classList.isEmpty()) {
            final LiveClassData liveClassData = (LiveClassData) classList.get(0);
            DashboardLiveClassCardViewHolder dashboardLiveClassCardViewHolder = (DashboardLiveClassCardViewHolder) holder;
            dashboardLiveClassCardViewHolder.tvTitle.setText(liveClassData.getClassTitle());
            // The start time fills both fields: a month-day-year pattern for the date and a
            // 12-hour hours:minutes pattern with marker for the time.
            dashboardLiveClassCardViewHolder.tvDate.setText("" + AppUtils.getFormattedDateTime(liveClassData.getStartTime(), "MMM dd, yyyy"));
            String startTime = AppUtils.getFormattedDateTime(liveClassData.getStartTime(), "hh:mm aa");
            AppUtils.getFormattedDateTime(liveClassData.getEndTime(), "hh:mm aa");
            dashboardLiveClassCardViewHolder.tvTime.setText("" + startTime);
            // Professor details are looked up by id through a new LiveClassManager on each bind.
            // If no professor is found, the name and picture keep whatever an earlier bind set.
            LiveClassManager liveClassManager = new LiveClassManager();
            LiveClassProfessor liveClassProfessor = liveClassManager.getProfessorData(liveClassData.getProfessorId());
            if (liveClassProfessor != null) {
                dashboardLiveClassCardViewHolder.tvProfessorName.setText(liveClassProfessor.getName());
                // The profile picture is loaded by URL through the application-wide image loader.
                dashboardLiveClassCardViewHolder.ivTeacherProfilePic.setImageUrl(liveClassProfessor.getProfilePicUrl(), QuavodorApplication.getInstance().getImageLoader());
            }
            dashboardLiveClassCardViewHolder.btnEnterClass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "Enter class" opens the attendee URL in a custom tab rather than inside this
                    // app.
                    AppUtils.openCustomTabs(liveClassData.getsMapAttendeeURL(), context);
                }
            });
            dashboardLiveClassCardViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the card body opens the class detail screen, passing the class id as
                    // a long under "passed_live_class_id".
                    Bundle bundle = new Bundle();
                    bundle.putLong("passed_live_class_id", liveClassData.getClassId());
                    ((BaseActivity) context).openActivity(LiveClassDetailActivity.class, bundle);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Requires a non-null item list, unlike getItem, which tolerates null.
        return subjectDetailItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The card type stored on each item is used directly as the view type, so the type
        // constants, the create switch and the bind switch must all agree.
        return subjectDetailItemList.get(position).getMnCardType();
    }

    /**
     * Returns null only when the list is null or empty. Otherwise an out-of-range position throws
     * from List.get.
     */
    public AppData getItem(int position) {
        if (subjectDetailItemList != null && subjectDetailItemList.size() > 0) {
            return subjectDetailItemList.get(position);
        } else {
            return null;
        }
    }

    /**
     * Inflates against the parent without attaching, as the RecyclerView adapter contract
     * requires.
     */
    private View inflateView(ViewGroup viewGroup, int layoutId) {
        View view = LayoutInflater.from(context).inflate(layoutId, viewGroup, false);
        return view;
    }

    /**
     * Shared by the live-test-series, sample-paper, board-paper and popular-question types.

     * RecyclerView pools holders by view type, so a holder bound as one type is not reused for

     * another.
     */
    public static class ViewHolderTest extends RecyclerView.ViewHolder {
        public ImageView lottieAnimationView;
        public TextView tvTitle;
        public TextView tvSubTitle;
        public CardView cardView;

        public ViewHolderTest(View v) {
            super(v);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            tvSubTitle = (TextView) v.findViewById(R.id.tvSubTitle);
            lottieAnimationView = (ImageView) v.findViewById(R.id.lottieAnimationView);
        }
    }

    /**
     * Header holder with title, subtitle, subject icon and back button.
     */
    public static class SubjectHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle, tvSubTitle;
        private ImageView imgvBack, ivSubjectIcon;

        public SubjectHeaderViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvSubTitle = itemView.findViewById(R.id.tvSubTitle);
            ivSubjectIcon = itemView.findViewById(R.id.ivSubjectIcon);
            imgvBack = itemView.findViewById(R.id.imgvBack);
        }
    }

    /**
     * Holder for the bare speciality list. Only innerRecyclerView is filled by this adapter.
     */
    public static class InnerRecyclerViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private RecyclerView innerRecyclerView;

        public InnerRecyclerViewHolder(View itemView) {
            super(itemView);
            innerRecyclerView = itemView.findViewById(R.id.innerRecyclerView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
        }
    }

    /**
     * A non-static inner class, so each instance keeps a reference to the enclosing adapter.
     */
    private class RowHeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView rowHeaderTv;

        public RowHeaderViewHolder(View itemview) {
            super(itemview);
            rowHeaderTv = (TextView) itemview.findViewById(R.id.rowHeaderTv);
        }
    }

    /**
     * Each section layout used with this holder must declare tvTitle, tvViewAll and
     * innerRecyclerView, because the bind code dereferences all three without null checks.
     */
    public static class SectionCardViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle, tvViewAll;
        private RecyclerView innerRecyclerView;

        public SectionCardViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvViewAll = itemView.findViewById(R.id.tvViewAll);
            innerRecyclerView = itemView.findViewById(R.id.innerRecyclerView);
        }
    }

    /**
     * The placeholder holders only keep the shimmer container, so onBindViewHolder can start its
     * animation.
     */
    public static class PopularVideosPlaceHolder extends RecyclerView.ViewHolder {
        public ShimmerFrameLayout shimmer_view_container;

        public PopularVideosPlaceHolder(final View view) {
            super(view);
            shimmer_view_container = (ShimmerFrameLayout) view.findViewById(R.id.shimmer_view_container);
        }
    }

    public static class ActiveTestsPlaceHolder extends RecyclerView.ViewHolder {
        public ShimmerFrameLayout shimmer_view_container_active_test;

        public ActiveTestsPlaceHolder(final View view) {
            super(view);
            shimmer_view_container_active_test = (ShimmerFrameLayout) view.findViewById(R.id.shimmer_view_container_active_test);
        }
    }

    public static class LiveClassPlaceHolder extends RecyclerView.ViewHolder {
        public ShimmerFrameLayout shimmer_view_container;

        public LiveClassPlaceHolder(final View view) {
            super(view);
            shimmer_view_container = (ShimmerFrameLayout) view.findViewById(R.id.shimmer_view_container);
        }

    }

    /**
     * The view ids differ from the field names. For example, tvTitle is bound to
     * chapterNameBannerTv and tvProfessorName to tvProfileName.
     */
    public static class DashboardLiveClassCardViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle, tvDate, tvTime, tvProfessorName;
        private CircleImageView ivTeacherProfilePic;
        private Button btnEnterClass;
        private CardView container;

        public DashboardLiveClassCardViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.chapterNameBannerTv);
            tvDate = itemView.findViewById(R.id.dateBannerTv);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvProfessorName = itemView.findViewById(R.id.tvProfileName);
            btnEnterClass = itemView.findViewById(R.id.btnEnterClass);
            ivTeacherProfilePic = itemView.findViewById(R.id.ivTeacherProfilePic);
            container = itemView.findViewById(R.id.container);
        }
    }

    /**
     * The gradient runs from bottom-left to top-right. It is set as the view background, so an
     * image set with setImageResource draws over it.
     */
    private void setGradient(View v, int startColor, int endColor) {
        GradientDrawable gradientDrawable = null;
        gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[]{startColor, endColor});
        v.setBackgroundDrawable(gradientDrawable);
    }

    /**
     * Three-stop version of the same gradient, spread evenly from start through middle to end.
     */
    private void setGradient(View v, int startColor, int middleColor, int endColor) {
        GradientDrawable gradientDrawable = null;
        gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[]{startColor, middleColor, endColor});
        v.setBackgroundDrawable(gradientDrawable);
    }

    /**
     * Reloads recent items for the screen's subject. When none are found, or the item list is
     * empty, it does nothing, so an existing recent card is neither emptied nor removed.
     */
    public void refreshRecentStudied() {
        ArrayList<QuickLinkData> refreshedRecentStudiesList = getRecentStudied();

        if (refreshedRecentStudiesList != null && refreshedRecentStudiesList.size() > 0 && subjectDetailItemList != null && subjectDetailItemList.size() > 0) {
            int i;
            // Only the first RECENTLY_STUDIED card that is a SectionCard is replaced. It is swapped

            // for a fresh card rather than edited in place, and only that position is rebound.
            for (i = 0; i < subjectDetailItemList.size(); i++) {
                // Only SectionCard instances with the recent type match. This keeps a differently
                // typed item that reuses the same card type from being overwritten.
                if (subjectDetailItemList.get(i) instanceof SectionCard && subjectDetailItemList.get(i).getMnCardType() == SubjectScreenItemType.RECENTLY_STUDIED) {
                    SectionCard recentStudied = new SectionCard();
                    recentStudied.setMnCardType(SubjectScreenItemType.RECENTLY_STUDIED);
                    recentStudied.setSectionItems(refreshedRecentStudiesList);
                    subjectDetailItemList.set(i, recentStudied);
                    notifyItemChanged(i);
                    return;
                }
            }
            // No recent-studied card yet: insert it just above the speciality list
            int insertIndex = getIndexOfCard(SubjectScreenItemType.SPECIALITY);
            // For example, with SPECIALITY_HEADER at 3 and SPECIALITY at 4, the index becomes 3
            // and the new card lands above the header. If there is no SPECIALITY (-1 becomes -2)
            // or it is at 0, the fallback of 1 puts it right after the first row.
            insertIndex = insertIndex - 1;
            if (insertIndex < 0) {
                insertIndex = 1;
            }
            SectionCard recentStudied = new SectionCard();
            recentStudied.setMnCardType(SubjectScreenItemType.RECENTLY_STUDIED);
            recentStudied.setSectionItems(refreshedRecentStudiesList);
            // Inserting at 1 into a one-item list appends at the end, which List.add allows. A
            // list that is still empty never reaches this point because of the size check above.
            subjectDetailItemList.add(insertIndex, recentStudied);
            notifyItemInserted(insertIndex);
        }
    }

    /**
     * Linear scan that returns the first position with the given card type, or -1 when none
     * matches or the list is null.
     */
    private int getIndexOfCard(int cardType) {
        int index = -1;
        if (subjectDetailItemList != null) {
            for (int i = 0; i < subjectDetailItemList.size(); i++) {
                if (subjectDetailItemList.get(i).getMnCardType() == cardType) {
                    return i;
                }
            }
        }
        return index;
    }

    private ArrayList<QuickLinkData> getRecentStudied() {
        if (bundle == null) {
            return null;
        }
        int subjectId = AppUtils.parseInt(bundle.getString("subjectId"));
        QuickLinkManager qlManager = new QuickLinkManager();
        // Looks up recent items for the parsed subject id, passing 5L as the second argument to
        // QuickLinkManager.getRecentStudied.
        List<QuickLinkData> quickLinkDataList = qlManager.getRecentStudied(subjectId, 5L);
        if (quickLinkDataList != null) {
            // The cast needs the manager to return an ArrayList. Any other List type throws
            // ClassCastException.
            return (ArrayList<QuickLinkData>) quickLinkDataList;
        }

        return null;
    }

}

/*
 * Builds the subject screen as one grid list of cards, several of them placeholders that network
 * results later fill in or remove. onCreate checks the profile and loads the subject and textbooks
 * from the intent extras. setAdapter builds the card list and the adapter, and getDataFromAPI then
 * starts the active test and live class requests. Each response finds its placeholder by card type
 * with getIndexOfCard. It then either retypes that card and fills its items, or removes it, and
 * tells the adapter which position changed. The shared subjectDetailItemList is the single source
 * the adapter draws from, so every change must pair a list edit with the matching notify call.
 */
package com.quavodor.modules.content.controller.activities;

import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.ServerTimerHelper;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.content.controller.adapter.SubjectDetailRecyclerAdapter;
import com.quavodor.modules.content.controller.fragments.ChapterListBottomSheetFragment;
import com.quavodor.modules.content.model.data.ChapterData;
import com.quavodor.modules.content.model.data.Subject;
import com.quavodor.modules.content.model.data.Textbook;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.content.model.parser.ContentParser;
import com.quavodor.modules.dashboard.controller.activities.DashboardActivity;
import com.quavodor.modules.dashboard.model.RecentStudiedData;
import com.quavodor.modules.dashboard.model.data.SectionCard;
import com.quavodor.modules.live_classes.model.data.LiveClassData;
import com.quavodor.modules.live_classes.model.manager.LiveClassManager;
import com.quavodor.modules.live_classes_free.controller.AllFreemimumLiveclassActivity.LiveClassFreemiumItemType;
import com.quavodor.modules.live_classes_free.model.data.FreeLiveClassCard;
import com.quavodor.modules.live_classes_free.model.manager.FreeLiveClassManager;
import com.quavodor.modules.product.model.manager.ProductManager;
import com.quavodor.modules.quicklinks.model.data.QuickLinkData;
import com.quavodor.modules.quicklinks.model.manager.QuickLinkManager;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

public class SubjectDetailActivity extends BaseActivity implements ChapterListBottomSheetFragment.ChapterListBottomSheetCallBackListener, OnAPIResponseListener {

    /**
     * Looked up from the extras in initSubjectData; later code reads it without a null check, so
     * the screen relies on the lookup returning a subject.
     */
    private Subject subject;
    private ArrayList<Textbook> textbookArrayList;
    private RecyclerView subjectRecyclerView, rcvRecentStudies;
    private SubjectDetailRecyclerAdapter subjectDetailRecyclerAdapter;
    /**
     * A CopyOnWriteArrayList gives each loop its own snapshot, so a response that removes a card
     * while a scan is running does not throw ConcurrentModificationException.
     */
    private List<AppData> subjectDetailItemList = new CopyOnWriteArrayList();
    private boolean isShowCardAnimation = true;
    private RecentStudiedData recentlyStudiedData = new RecentStudiedData();
    private ProgressBar progressBar;
    private LottieAnimationView lottieSubjectIcon;

    private Textbook selectedTextbookData;

    public static final String SUBJECT_ID = "subjectId";
    public static final String COURSE_ID = "courseId";

    /**
     * The grid has 6 columns; the span lookup gives every card all 6, so each card fills a full
     * row.
     */
    private int SPAN_COUNT = 6;
    /**
     * Holds the intent extras; it becomes the header card's data and getChapterFeatures also
     * writes into it.
     */
    private Bundle bundle;
    /**
     * Decided once in onCreate; it chooses between the paid and the free live class paths in
     * fetchUpComingClasses.
     */
    private boolean isLiveClassPaidUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_details);
        // Without profile data, error code 3 goes to handleCommonErrors and setup stops, so no
        // views or adapter are made; onResume copes with the adapter being null.
        if (QuavodorApplication.getInstance().getNewProfileData() == null) {
            AppData appData = new AppData().setErrorCode(3);
            handleCommonErrors(appData);
            return;
        }
        // initSubjectData fails when there are no extras or the textbook list is null; the user is
        // then sent to the dashboard with the task cleared.
        if (initSubjectData()) {
            isLiveClassPaidUser = new ProductManager().isPaidForAnyLiveClass();
            initViews();
            // setAdapter must run before getDataFromAPI so the placeholder cards are already in
            // the list when the response handlers search for them.
            setAdapter();
            getDataFromAPI();
        } else
            openActivityClearTask(DashboardActivity.class, null);
    }

    private void getDataFromAPI() {
        getActiveTests();
        getLiveClasses();
    }

    private void getActiveTests() {
        int courseId = QuavodorApplication.getInstance().getCourseId();
        TestParser testParser = new TestParser();
        TestManager testManager = new TestManager(testParser, this);
        // The tag given here is the one onAPIResponse switches on to send the result to
        // onActiveTestApiResponse.
        testManager.getActiveTestForSubject("get_active_test_list_tag", subject.getSubjectId(), courseId, "2");
    }

    private void getLiveClasses() {
        // Gets the server time first and passes it to fetchUpComingClasses as the callback.
        ServerTimerHelper.getInstance().getCurrentTimeInMillis(this::fetchUpComingClasses);
    }

    private void fetchUpComingClasses(long pCurrentTimeStamp) {
        if (isLiveClassPaidUser) {
            // The paid class list is fetched only when the cached class data for this course is
            // not fresh; fresh data is shown as it is.
            if (!new LiveClassManager().isClassDataFresh(QuavodorApplication.getInstance().getCourseId()))
                new LiveClassManager().getPaidLiveClassList(isSuccess -> {
                    if (isSuccess)
                        getOnGoingOrUpcomigClasses();
                    else {
                        // When the paid list fails to load, the live class placeholder is removed
                        // rather than left showing a loader.
                        int position;
                        if ((position = getIndexOfCard(SubjectScreenItemType.LIVE_CLASS_LOADER)) != -1 && subjectDetailItemList != null) {
                            subjectDetailItemList.remove(position);
                            subjectDetailRecyclerAdapter.notifyItemRemoved(position);
                        }
                    }
                });
            else
                getOnGoingOrUpcomigClasses();
        } else
            new FreeLiveClassManager().getUpComingFreemiumClasses(subject.getSubjectId(), upComingLiveClassDataList -> {
                // The free path fills the placeholder straight from the callback's list, keyed by
                // subject id, without using the paid cache.
                int position;
                if ((position = getIndexOfCard(SubjectScreenItemType.LIVE_CLASS_LOADER)) != -1 && subjectDetailItemList != null) {
                    if (upComingLiveClassDataList != null && !upComingLiveClassDataList.isEmpty()) {
                        ArrayList<Object> list = new ArrayList();
                        // Keeps at most the first 5 classes. For example, 8 returned classes give
                        // 5 class items plus the view all card, 6 items in total.
                        for (int i = 0; i < upComingLiveClassDataList.size() && i < 5; i++)
                            list.add(upComingLiveClassDataList.get(i));
                        if (!list.isEmpty())
                            list.add(new FreeLiveClassCard(LiveClassFreemiumItemType.LIVE_CLASS_VIEW_ALL_CARD_DASHBOARD));
                        // The placeholder was created as a SectionCard in setupDataList, so this
                        // cast holds as long as the card found is that same object.
                        SectionCard sectionCard = (SectionCard) subjectDetailItemList.get(position);
                        sectionCard.setMnCardType(SubjectScreenItemType.FREE_UPCOMING_LIVE_CLASS);
                        sectionCard.setSectionItems(list);
                        subjectDetailRecyclerAdapter.notifyItemChanged(position);
                    } else {
                        // An empty or null result drops the placeholder, so the free live class
                        // section does not appear.
                        subjectDetailItemList.remove(position);
                        subjectDetailRecyclerAdapter.notifyItemRemoved(position);
                    }
                }
            });
    }

    /**
     * Reads the paid classes from LiveClassManager after the fetch or the freshness check in
     * fetchUpComingClasses. An ongoing class wins and is shown as a one item card; otherwise the
     * upcoming list decides whether the card is filled or removed.
     */
    private void getOnGoingOrUpcomigClasses() {
        LiveClassData liveClassData;
        if ((liveClassData = new LiveClassManager().getOnGoingClass(QuavodorApplication.getInstance().getCourseId(), subject.getSubjectId())) != null) {
            int position;
            if ((position = getIndexOfCard(SubjectScreenItemType.LIVE_CLASS_LOADER)) != -1 && subjectDetailItemList != null) {
                ((SectionCard<LiveClassData>) subjectDetailItemList.get(position)).setMnCardType(SubjectScreenItemType.PAID_ONGOING_LIVE_CLASS);
                List<LiveClassData> list = new ArrayList<>();
                list.add(liveClassData);
                ((SectionCard<LiveClassData>) subjectDetailItemList.get(position)).setSectionItems(list);
                subjectDetailRecyclerAdapter.notifyItemChanged(position);
            }
        } else {
            // Called with 1L as the last argument; if the list is empty, the placeholder is
            // removed below.
            List<LiveClassData> list = new LiveClassManager().getUpComingClasses(QuavodorApplication.getInstance().getCourseId(), subject.getSubjectId(), 1L);
            int position;
            // This if has no braces; the if and else below it together are its single body.
            if ((position = getIndexOfCard(SubjectScreenItemType.LIVE_CLASS_LOADER)) != -1 && subjectDetailItemList != null)
                if (!list.isEmpty()) {
                    ((SectionCard<LiveClassData>) subjectDetailItemList.get(position)).setMnCardType(SubjectScreenItemType.PAID_UPCOMING_LIVE_CLASS);
                    ((SectionCard<LiveClassData>) subjectDetailItemList.get(position)).setSectionItems(list);
                    subjectDetailRecyclerAdapter.notifyItemChanged(position);
                } else {
                    subjectDetailItemList.remove(position);
                    subjectDetailRecyclerAdapter.notifyItemRemoved(position);
                }
        }
    }

    /**
     * Fills subject and textbookArrayList from the COURSE_ID and SUBJECT_ID string extras and
     * starts the popular videos request. Success depends only on the textbook list being non-null,
     * not on the subject lookup.
     */
    private boolean initSubjectData() {
        boolean isSuccessful;
        bundle = getIntent().getExtras();
        if (bundle != null) {
            subject = new ContentManager().getSubjectByCourseAndSubjectId(bundle.getString(COURSE_ID), bundle.getString(SUBJECT_ID));
            textbookArrayList = new ContentManager().getTextBooksForCourseAndSubject(bundle.getString(COURSE_ID), bundle.getString(SUBJECT_ID));
            // The request starts here, before setAdapter has built the card list; its handler only
            // acts when it finds the placeholder card.
            getPopularVideosList(bundle.getString(SUBJECT_ID));
            isSuccessful = textbookArrayList != null;
        } else
            isSuccessful = false;
        return isSuccessful;
    }

    private void initViews() {
        subjectRecyclerView = findViewById(R.id.rvSubjectDetail);
    }

    private void getPopularVideosList(String subjectId) {
        new ContentManager(new ContentParser(), this).getPopularVideosList("GET_POPULAR_VIDEOS", QuavodorApplication.getInstance().getCourseId() + "", subjectId);
    }

    private void setAdapter() {
        // Clearing first keeps the list from holding stale or repeated cards if this method runs
        // again.
        subjectDetailItemList.clear();
        setupDataList();
        GridLayoutManager manager = initializeLayoutManager();
        subjectRecyclerView.setNestedScrollingEnabled(true);
        // setHasFixedSize tells RecyclerView that content changes do not resize the view itself,
        // so item updates skip a full layout of the parent.
        subjectRecyclerView.setHasFixedSize(true);
        subjectRecyclerView.setLayoutManager(manager);
        // The adapter takes the same list object, so the edits made to subjectDetailItemList in
        // the response handlers are what it displays.
        subjectDetailRecyclerAdapter = new SubjectDetailRecyclerAdapter(this, subjectDetailItemList, textbookArrayList, isShowCardAnimation, getIntent().getExtras());
        subjectRecyclerView.setAdapter(subjectDetailRecyclerAdapter);
    }

    /**
     * Card order: subject header, recently studied (only if any exist), the live class loader,
     * speciality header, speciality, the active tests loader, then the test series header if at
     * least one of the three test flags equals 1, then one card per flag set to 1, and last the
     * popular videos placeholder.
     */
    private void setupDataList() {
        AppData headerData = new AppData();
        // The header card carries the whole extras bundle as its data.
        headerData.setData(bundle);
        headerData.setMnCardType(SubjectScreenItemType.SUBJECT_HEADER);
        subjectDetailItemList.add(headerData);

        ArrayList<QuickLinkData> quickLinkData;
        // getRecentStudied returns at most the 5 items it asks for, or null; a null or empty
        // result leaves this card out, so the positions of all later cards shift down by one.
        if ((quickLinkData = getRecentStudied()) != null && quickLinkData.size() > 0) {
            SectionCard<QuickLinkData> recentStudiedCard = new SectionCard<>();
            recentStudiedCard.setMnCardType(SubjectScreenItemType.RECENTLY_STUDIED);
            recentStudiedCard.setSectionItems(quickLinkData);
            subjectDetailItemList.add(recentStudiedCard);
        }

        // placeholder card, turned into the paid or free live class card once classes are fetched
        SectionCard<Object> liveClassLoader = new SectionCard<>();
        liveClassLoader.setMnCardType(SubjectScreenItemType.LIVE_CLASS_LOADER);
        subjectDetailItemList.add(liveClassLoader);

        headerData = new AppData();
        headerData.setMnCardType(SubjectScreenItemType.SPECIALITY_HEADER);
        subjectDetailItemList.add(headerData);

        headerData = new AppData();
        headerData.setMnCardType(SubjectScreenItemType.SPECIALITY);
        subjectDetailItemList.add(headerData);

        // placeholder card, turned into the active tests card once they are fetched
        SectionCard<Object> activeTestsLoader = new SectionCard<>();
        activeTestsLoader.setMnCardType(SubjectScreenItemType.ACTIVE_TESTS_SHIMMER_LOADER);
        subjectDetailItemList.add(activeTestsLoader);

        // For example, live test series 1, model test 0 and board paper 1 add the test series
        // header, then LIVE_TEST_SERIES, then BOARD_PAPERS.
        if (subject.getHasLiveTestSeries() == 1 || subject.getHasModelTest() == 1 || subject.getHasBoardPaper() == 1) {
            headerData = new AppData();
            headerData.setMnCardType(SubjectScreenItemType.TEST_SERIES_HEADER);
            subjectDetailItemList.add(headerData);
        }


        if (subject.getHasLiveTestSeries() == 1) {
            headerData = new AppData();
            headerData.setMnCardType(SubjectScreenItemType.LIVE_TEST_SERIES);
            subjectDetailItemList.add(headerData);
        }

        if (subject.getHasModelTest() == 1) {
            headerData = new AppData();
            headerData.setMnCardType(SubjectScreenItemType.SAMPLE_PAPERS);
            subjectDetailItemList.add(headerData);
        }

        if (subject.getHasBoardPaper() == 1) {
            headerData = new AppData();
            headerData.setMnCardType(SubjectScreenItemType.BOARD_PAPERS);
            subjectDetailItemList.add(headerData);
        }
        // placeholder card, filled with popular videos once they are fetched
        SectionCard<Object> popular_questions = new SectionCard<>();
        // Card type 19 is the value onAPIResponse searches for when popular videos arrive.
        popular_questions.setMnCardType(19);
        subjectDetailItemList.add(popular_questions);
    }

    /**
     * Returns -1 for any position it cannot read, such as one past the end; the span lookup then
     * uses its default full width.
     */
    private int getItemType(int position) {
        try {
            return subjectDetailItemList.get(position).getMnCardType();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    private ArrayList<QuickLinkData> getRecentStudied() {
        // Asks for up to 5 recent items for this subject; the cast below requires the manager to
        // return an ArrayList.
        List<QuickLinkData> recentQuicklinkList = new QuickLinkManager().getRecentStudied(this.subject.getSubjectId(), 5L);
        if (recentQuicklinkList != null)
            return (ArrayList<QuickLinkData>) recentQuicklinkList;
        else
            return null;
    }

    private GridLayoutManager initializeLayoutManager() {
        GridLayoutManager mLayoutManager = new GridLayoutManager(SubjectDetailActivity.this, SPAN_COUNT);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize = 1;
                // Every branch, the default included, gives SPAN_COUNT / 1, that is 6 spans, so
                // the type only matters if these values are changed.
                switch (getItemType(position)) {
                    case SubjectScreenItemType.RECENTLY_STUDIED:
                    case SubjectScreenItemType.ACTIVE_TEST_HEADER:
                    case SubjectScreenItemType.TEST_SERIES_HEADER:
                    case SubjectScreenItemType.POPULAR_QUESTION_HEADER:
                    case SubjectScreenItemType.POPULAR_QUESTIONS:
                    default:
                        spanSize = SPAN_COUNT / 1;
                        break;
                    case SubjectScreenItemType.LIVE_TEST_SERIES:
                    case SubjectScreenItemType.SAMPLE_PAPERS:
                        spanSize = SPAN_COUNT / 1;
                        break;

                }
                return spanSize;
            }
        });

        return mLayoutManager;
    }

    /**
     * Opens the chapter list sheet for a textbook. If a fragment tagged bottomSheetDialog already
     * exists, nothing happens, so repeated taps do not stack sheets. The chosen textbook is kept
     * in selectedTextbookData, which launchChapterFeaturesActivity needs when a chapter is tapped.
     */
    public void showChapterListBottomSheet(Textbook textbook) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("bottomSheetDialog");
        if (fragment != null) {
            return;
        }
        this.selectedTextbookData = textbook;
        if (selectedTextbookData == null) {
            showShortToast("Sorry! Something went wrong. Please try again later.");
            return;
        }
        int courseId = QuavodorApplication.getInstance().getCourseId();
        ChapterListBottomSheetFragment fragment1 = ChapterListBottomSheetFragment.newInstance(subject.getSubjectId(),
                textbook.getTextbookId(),
                courseId, textbook.getTextbookName(), selectedTextbookData.getHasTestGenerator() == 1);
        fragment1.show(getSupportFragmentManager(), "bottomSheetDialog");
    }

    @Override
    public void onClickChapter(ChapterData chapterData) {
        launchChapterFeaturesActivity(chapterData);
    }


    private void launchChapterFeaturesActivity(ChapterData chapterData) {
        // Both profile data and the textbook chosen in showChapterListBottomSheet are needed for
        // the extras below; without them only a toast is shown.
        if (QuavodorApplication.getInstance().getNewProfileData() == null || selectedTextbookData == null) {
            showShortToast("Sorry! Something went wrong. Please try again later.");
            return;
        }

        ArrayList<String> features = getChapterFeatures(chapterData);
        // This local bundle hides the field of the same name; the field holds this activity's own
        // extras.
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("ChapterFeaturekey", features);
        // The chapter id goes in under the key chapter1d, spelled that way; the opened activity
        // must read that exact key.
        bundle.putInt("subjectId", subject.getSubjectId());
        bundle.putString("subjectName", subject.getSubjectName());
        bundle.putString("passedChapterName", chapterData.getChapterName());
        bundle.putLong("textbookID", selectedTextbookData.getTextbookId());
        bundle.putInt("chapter1d", chapterData.getChapterId());
        bundle.putInt("boardId", QuavodorApplication.getInstance().getNewProfileData().getBoardId());
        bundle.putInt("gradeId", QuavodorApplication.getInstance().getNewProfileData().getGradeId());
        bundle.putInt("hasAccess", chapterData.getHasAccess());
        bundle.putString("passedCurrentFeature", "SM");
        bundle.putString("CHAPTER_NAME", chapterData.getChapterName());
        bundle.putInt("courseId", QuavodorApplication.getInstance().getCourseId());
        bundle.putInt("hasChapterTest", chapterData.getHasChapterTest());
        bundle.putInt("hasLp", chapterData.getHasLp());
        bundle.putInt("hasRevisionNotes", chapterData.getHasRevisionNotes());
        bundle.putInt("hasOnlineTuition", chapterData.getHasOnlineTuition());
        bundle.putString("title", chapterData.getChapterName());
        bundle.putString("imageUrl", chapterData.getImageUrl());
        bundle.putInt("hasAccess", chapterData.getHasAccess());

        openActivity(ChapterDetailActivity.class, bundle);
    }

    /**
     * Builds the tab labels for the chapter screen in a fixed order. For example, hasLp 1,
     * hasChapterTest 1, hasRevisionNotes 0, no live class on the subject, and video counts 3 and 0
     * give STUDY, TESTS, VIDEOS.
     */
    private ArrayList<String> getChapterFeatures(ChapterData chapterData) {
        ArrayList<String> features = new ArrayList<>();
        // Some flags are tested with != 0 and others with == 1, so a value of 2 turns on STUDY,
        // NOTES and Activities but not the flags checked against 1.
        if (chapterData.getHasLp() != 0)
            features.add("STUDY");

        if (chapterData.getHasChapterTest() == 1)
            features.add("TESTS");

        if (chapterData.getHasRevisionNotes() != 0)
            features.add("NOTES");

        if (subject.getHasLiveClass() == 1)
            features.add("LIVE CLASS");

        // VIDEOS is shown when the sum of the two video counts is not zero.
        if ((chapterData.getNcertVideoCount() + chapterData.getLpVideoCount()) != 0)
            features.add("VIDEOS");

        if (chapterData.getHasPuzzle() != 0)
            features.add("Activities");

        if (chapterData.getHasSolvedPaperQuestion() == 1)
            features.add("JEE/NEET Questions");

        if (chapterData.getHasBoardPaperQuestion() == 1)
            features.add("Board Paper Questions");

        // Writes into the field bundle holding this activity's extras, not into the bundle sent to
        // ChapterDetailActivity.
        bundle.putInt("hasAccess", chapterData.getHasAccess());

        return features;
    }

    @Override
    public void onAPIParsingException(JSONException e, String transactionTag) {

    }

    @Override
    public void onAPIResponse(AppData appData, String transactionTag) {
        // A null response is ignored; a failed one goes to handleCommonErrors whatever its tag;
        // tags not listed here are ignored.
        if (null != appData) {
            if (appData.isSucceeded()) {
                switch (transactionTag) {
                    case "get_active_test_list_tag":
                        onActiveTestApiResponse(appData);
                        break;
                    case "GET_POPULAR_VIDEOS":
                        List videoDataList = (ArrayList) appData.getData();
                        int position;
                        // After the first response the placeholder is retyped or removed, so a
                        // later response finds no card of type 19 and changes nothing.
                        if ((position = getIndexOfCard(19)) != -1 && subjectDetailItemList != null) {
                            if (!videoDataList.isEmpty()) {
                                ((SectionCard) subjectDetailItemList.get(position)).setMnCardType(15);
                                ((SectionCard) subjectDetailItemList.get(position)).setSectionItems(videoDataList);
                                subjectDetailRecyclerAdapter.notifyItemChanged(position);
                            } else {
                                subjectDetailItemList.remove(position);
                                subjectDetailRecyclerAdapter.notifyItemRemoved(position);
                            }
                        }
                        break;
                }
            } else {
                handleCommonErrors(appData);
            }
        }
    }

    /**
     * Fills the active tests placeholder with the returned list and retypes it to ACTIVE_TEST, or
     * removes the card when the list is null or empty. If the placeholder is already gone, nothing
     * happens.
     */
    private void onActiveTestApiResponse(AppData appData) {
        ArrayList dataList = (ArrayList) appData.getData();
        int position;
        if ((position = getIndexOfCard(SubjectScreenItemType.ACTIVE_TESTS_SHIMMER_LOADER)) != -1) {
            if (dataList != null && !dataList.isEmpty()) {
                ((SectionCard) subjectDetailItemList.get(position)).setMnCardType(SubjectScreenItemType.ACTIVE_TEST);
                ((SectionCard) subjectDetailItemList.get(position)).setSectionItems(dataList);
                subjectDetailRecyclerAdapter.notifyItemChanged(position);
            } else {
                subjectDetailItemList.remove(position);
                subjectDetailRecyclerAdapter.notifyItemRemoved(position);
            }
        }
    }


    @Override
    public void onChaptersFetched(List<ChapterData> modeltestChapterList) {

    }

    @Override
    public void onInternalServerError(String transactionTag, String message) {

    }

    /**
     * Returns the index of the first card whose type matches, or -1 if none does. Because handlers
     * retype or remove the card they fill, each placeholder is acted on at most once.
     */
    private int getIndexOfCard(int pItemType) {
        if (subjectDetailItemList != null)
            for (int position = 0; position < subjectDetailItemList.size(); position++)
                if (subjectDetailItemList.get(position).getMnCardType() == pItemType)
                    return position;
        return -1;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the recently studied items each time the screen comes back into view, such as
        // after returning from a chapter.
        refreshRecentlyStudied();
    }

    private void refreshRecentlyStudied() {
        // The adapter is null when onCreate stopped early, so the refresh is skipped then.
        if (subjectDetailRecyclerAdapter != null)
            subjectDetailRecyclerAdapter.refreshRecentStudied();
    }

    /**
     * Card type codes stored in each card's mnCardType; the adapter and the span lookup tell cards
     * apart by them. The codes do not follow list order, and 15 and 19, which the activity uses
     * directly, are not listed here.
     */
    public interface SubjectScreenItemType {
        int SUBJECT_HEADER = 0;
        int LIVE_CLASS_LOADER = 20;
        int PAID_ONGOING_LIVE_CLASS = 21;
        int PAID_UPCOMING_LIVE_CLASS = 22;
        int RECENTLY_STUDIED = 2;
        int SPECIALITY_HEADER = 3;
        int SPECIALITY = 4;
        int ACTIVE_TEST_HEADER = 5;
        int ACTIVE_TESTS_SHIMMER_LOADER = 6;
        int ACTIVE_TEST = 7;
        int TEST_SERIES_HEADER = 8;
        int TEST_SERIES = 9;
        int LIVE_TEST_SERIES = 10;
        int SAMPLE_PAPERS = 11;
        int BOARD_PAPERS = 12;
        int FREE_UPCOMING_LIVE_CLASS = 23;
        int POPULAR_QUESTION_HEADER = 13;
        int POPULAR_QUESTIONS = 14;
    }

}

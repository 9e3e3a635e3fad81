/*
 * Runs a question search screen: a query that is typed, spoken or taken from a photo is sent to
 * AskAnswerManager, and matching questions are shown in a RecyclerView. Text changes and speech
 * results go through performQuickSearch, which cancels the request under
 * "ASKANSWER_ASK_QUESTION_TAG" and posts a new one 400 ms later. An edited camera or gallery image
 * is uploaded at once when the edit screen returns. Responses arrive in onAPIResponse, which
 * either refills questionsList, the same list the adapter holds, or switches to the no-results
 * section. selectedSearchMode records how the last search began and steers analytics, the extra
 * null row and what askThisAsQuestion posts.
 */
package com.quavodor.modules.ana.controller.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.ImageEditActivitty;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.modules.ana.controller.adapters.AnASearchAdapter;
import com.quavodor.modules.ana.model.data.AddAsnwerData;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.modules.ana.model.data.AskandAnswerInitData;
import com.quavodor.modules.ana.model.manager.AskAnswerManager;
import com.quavodor.modules.ana.model.parser.AskAnswerParser;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class AnASearchActivity extends BaseActivity implements OnAPIResponseListener, BaseActivity.PermissionListener {

    /**
     * Built in onCreate with this activity as its listener, so every search result or error comes
     * back through onAPIResponse, onInternalServerError or onAPIParsingException.
     */
    private AskAnswerManager askAnswerManager;

    private LinearLayout initialHint, noResults, actionButtonHolder;
    private TextView tvVoice;
    private TextView tv_camera;

    private EditText searchEditText;

    private AnASearchAdapter anASearchAdapter;
    private RecyclerView rcvSearchQuestions;


    /**
     * Request code for the speech recognizer; onActivityResult routes it to the voice branch.
     */
    private final int REQ_CODE_SPEECH_INPUT = 2585;

    /**
     * Holds the first recognizer result so the voice analytics event in onAPIResponse can report
     * it later.
     */
    String voiceText;


    /**
     * Used both as the activity request code for the camera and as the permission request code, so
     * permissionGranted can reopen the camera after the user allows it.
     */
    private static final int REQUEST_CODE_FOR_CAMERA =1;
    /**
     * Shared in the same way as the camera code: the gallery pick result and the storage
     * permission result both come back with this value.
     */
    private static final int REQUEST_CODE_FOR_GALLERY =2 ;

    /**
     * The adapter holds this same instance, so contents are changed in place and then
     * notifyDataSetChanged is called. It may end with a null entry added by onAPIResponse.
     */
    List<AskandAnswerExpertQuestionList> questionsList = new ArrayList<>();


    private Animation slideRightToCenterAnim;
    private ProgressBar progressBar;

    /**
     * Values for changeSearchState; any other value, such as the 0 passed from onCreate, hides all
     * three sections.
     */
    private interface SEARCH_STATE {
        int INITIAL = 1;
        int RESULTS = 2;
        int NO_RESULTS = 3;
    }

    /**
     * Recorded in selectedSearchMode when a search starts, and read back when its response or an
     * ask action arrives.
     */
    private interface SEARCH_MODE {
        int TEXT = 1;
        int IMAGE = 2;
        int VOICE = 3;
    }

    /**
     * Stays 0, matching no mode, until the first search starts; while it is 0, onAPIResponse sends
     * no analytics event.
     */
    private int selectedSearchMode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initRecyclerView and changeSearchState, because both use the
        // view fields it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ana_search);

        slideRightToCenterAnim = AnimationUtils.loadAnimation(this, R.anim.slide_right_to_center);
        askAnswerManager = new AskAnswerManager(new AskAnswerParser(), this);


        initViews();
        initToolBar();
        initRecyclerView();
        // Hides every section; the hint is shown later by the delayed animation in initViews
        changeSearchState(0);

        // A caller can pass "voiceSearch" to open the recognizer straight away instead of the
        // keyboard.
        boolean isVoiceSearchRequested = getIntent().getBooleanExtra("voiceSearch", false);
        if (isVoiceSearchRequested) {
            startVoiceInput();
        } else {
            AppUtils.showKeyboard(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.hideKeyboardOnLeavingScreen(this, searchEditText);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Makes exactly one of the hint, result list and no-results sections visible for the three
     * known states. It does not touch actionButtonHolder.
     */
    private void changeSearchState(int state) {
        switch (state) {
            case SEARCH_STATE.INITIAL:
                initialHint.setVisibility(View.VISIBLE);
                rcvSearchQuestions.setVisibility(View.GONE);
                noResults.setVisibility(View.GONE);
                break;

            case SEARCH_STATE.RESULTS:
                initialHint.setVisibility(View.GONE);
                rcvSearchQuestions.setVisibility(View.VISIBLE);
                noResults.setVisibility(View.GONE);
                break;

            case SEARCH_STATE.NO_RESULTS:
                initialHint.setVisibility(View.GONE);
                rcvSearchQuestions.setVisibility(View.GONE);
                noResults.setVisibility(View.VISIBLE);
                break;

            default:
                initialHint.setVisibility(View.GONE);
                rcvSearchQuestions.setVisibility(View.GONE);
                noResults.setVisibility(View.GONE);
        }
    }


    /**
     * The adapter gets the shared questionsList instead of a copy of it.
     */
    private void initRecyclerView() {
        rcvSearchQuestions.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rcvSearchQuestions.setLayoutManager(layoutManager);

        anASearchAdapter = new AnASearchAdapter(this, questionsList, new AnASearchAdapter.AskQuestionCallBack() {
            // Passes a null view so askThisAsQuestion skips its own "explicit" event; this path
            // logs the "Ask Anyway" event instead.
            @Override
            public void onAskItAsQuestion() {
                askThisAsQuestion(null);
                AppUtils.trackWebEngageEvent("pg_plus_Search Ask Anyway");
            }
        });
        rcvSearchQuestions.setAdapter(anASearchAdapter);
    }


    /**
     * Asks the platform recognizer for free-form speech in the device locale; the text comes back
     * in onActivityResult under REQ_CODE_SPEECH_INPUT.
     */
    private void startVoiceInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Ask your question ...");


        // The mode becomes VOICE only once the launch succeeds. If no recognizer is installed, a
        // toast is shown and the previous mode stays.
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
            selectedSearchMode = SEARCH_MODE.VOICE;
        } catch (ActivityNotFoundException a) {
            showLongToast("Voice recognition isn't working");
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Flow for images: the camera or gallery branch opens the edit screen with code 1012, and
        // the 1012 branch uploads the temp file when the edit screen reports success.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // The camera wrote straight into getTempFile through EXTRA_OUTPUT, so its path is used
            // rather than anything in data.
            case REQUEST_CODE_FOR_CAMERA:
                if (resultCode == RESULT_OK) {
                    showImageEditDialog(getTempFile().getAbsolutePath());
                }
                break;

            case 1012:
                if (resultCode == RESULT_OK) {
                    if (data == null) {
                        return;
                    }
                    // The edit screen must return "Result" true; otherwise nothing is uploaded.
                    boolean isSerialized = data.getBooleanExtra("Result", false);
                    if (isSerialized) {
                        HashMap<String, File> images = new HashMap<>();
                        // Uploads the temp file under the key "image[0]", whichever of the camera
                        // or gallery supplied the image.
                        images.put("image[0]", new File(getTempFile().getPath()));
                        showProgressDialog();
                        changeSearchState(SEARCH_STATE.RESULTS);
                        selectedSearchMode = SEARCH_MODE.IMAGE;
                        // A single space fires searchWatcher with length 1: the icon becomes the
                        // clear cross, but no text search starts because length 1 is not more than
                        // 1.
                        searchEditText.setText(" ");
                        // Sent directly, with no 400 ms delay, under the same tag as text
                        // searches, so a later text search or the clear tap cancels it. Progress
                        // is shown by the dialog, not the bar.
                        askAnswerManager.searchAskAnswer("ASKANSWER_ASK_QUESTION_TAG", 0, 10, "Solve this", images, "SEARCH");
                        AppUtils.trackWebEngageEvent("pg_plus_Image posted for search");
                    }
                } else if (resultCode == 404) {
                    Exception exception = (Exception) data.getSerializableExtra("SizeError");
                    showLongToast(exception.getMessage());
                }
                break;

            case REQUEST_CODE_FOR_GALLERY:
                if (resultCode == RESULT_OK) {
                    if (data == null) {
                        return;
                    }
                    Uri contentURI = data.getData();
                    if (contentURI == null) {
                        return;
                    }
                    // Returns early if no file path can be resolved, so nothing is shown to the
                    // user.
                    String realPath = getRealPathFromURI(contentURI);
                    if (realPath == null) {
                        return;
                    }
                    // Only paths ending in these three extensions reach the edit screen.
                    if (realPath.endsWith(".jpg") || realPath.endsWith(".jpeg") || realPath.endsWith(".png")) {
                        showImageEditDialog(realPath);
                    } else {
                        Toast.makeText(this, "Only jpg, jpeg, png are allowed", Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case REQ_CODE_SPEECH_INPUT:
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (result != null && !result.isEmpty()) {
                        voiceText = result.get(0);
                        if (!TextUtils.isEmpty(voiceText)) {
                            // The watcher is detached during setText; otherwise onTextChanged
                            // would start its own search and switch the mode from VOICE to TEXT.
                            searchEditText.removeTextChangedListener(searchWatcher);
                            searchEditText.setText(voiceText);
                            searchEditText.setSelection(voiceText.length());
                            // Set by hand because the detached watcher cannot swap the mic icon
                            // for the clear cross.
                            searchEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_cross_in_circle, 0);
                            performQuickSearch(voiceText);
                            searchEditText.addTextChangedListener(searchWatcher);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Resolves a content URI through MediaStore's DATA column. Without a cursor it falls back to
     * the URI's own path; a missing column or an empty cursor gives null.
     */
    private String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        String realPath;
        if (cursor == null) {
            realPath = contentUri.getPath();
        } else {
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            realPath = (idx >= 0 && cursor.moveToFirst()) ? cursor.getString(idx) : null;
            cursor.close();
        }
        return realPath;
    }


    /**
     * Used for the keyboard search action: it hides the keyboard and marks the search as TEXT
     * before the usual delayed search.
     */
    private void performSearch(String searchText) {
        AppUtils.hideKeyboardOnLeavingScreen(this, searchEditText);
        selectedSearchMode = SEARCH_MODE.TEXT;
        performQuickSearch(searchText);
    }

    /**
     * Keeps the trailing icon in step with the text (mic when empty, clear cross otherwise), and
     * the touch listener acts on that icon. Searches start only from two characters: typing "a"
     * starts nothing, "ab" posts a search, and "abc" replaces it before it runs.
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count) {

            if (s.length() == 0) {
                searchEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mic_black_24dp, 0);
            } else {
                searchEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_cross_in_circle, 0);
                if (s.length() > 1) {
                    selectedSearchMode = SEARCH_MODE.TEXT;
                    performQuickSearch(s.toString());
                }
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * The latest posted search, kept so that performQuickSearch and the clear tap can remove it
     * from the progress bar's queue before it runs.
     */
    private Runnable pendingSearch;

    /**
     * Cancels any request already sent under the shared tag, then issues the new search 400 ms
     * later. An earlier posted search that has not yet run is removed, so only the latest call
     * sends its request.
     */
    private void performQuickSearch(final String s) {
        // The results section is shown at once, before any response, so the old list stays visible
        // while the new search waits.
        changeSearchState(SEARCH_STATE.RESULTS);
        askAnswerManager.cancelRequestByTag("ASKANSWER_ASK_QUESTION_TAG");
        progressBar.removeCallbacks(pendingSearch);
        pendingSearch = new Runnable() {
            @Override
            public void run() {
                // The progress bar appears only when the delayed request is actually sent, not on
                // every keystroke.
                showProgressBar(progressBar);
                startInstantSearchSearch(s);
            }
        };
        progressBar.postDelayed(pendingSearch, 400);
    }

    /**
     * Every text search uses "ASKANSWER_ASK_QUESTION_TAG"; that tag is what cancelRequestByTag
     * targets and what onAPIResponse matches on. No images are attached.
     */
    private void startInstantSearchSearch(String searchText) {
        askAnswerManager.searchAskAnswer("ASKANSWER_ASK_QUESTION_TAG",
                0,
                10,
                searchText,
                null,
                "SEARCH");
    }

    /**
     * Handles the keyboard search key. Queries shorter than two characters after trimming are
     * ignored, but the key is still consumed by returning true.
     */
    private TextView.OnEditorActionListener searchAction = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (v.getText().toString().trim().length() > 1) {
                    performSearch(v.getText().toString().trim());
                    Map<String, Object> eventData = new HashMap<>();
                    eventData.put("Search Text", v.getText().toString().trim());
                    AppUtils.trackWebEngageEvent("pg_plus_Searched Question", eventData);

                }
                return true;
            }
            return false;
        }
    };

    /**
     * Treats a tap released over the trailing icon as a button. When the field is empty the icon
     * is the mic and voice input starts; otherwise the tap clears the search.
     */
    private EditText.OnTouchListener editTextTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {

                // getCompoundDrawables returns left, top, right, bottom, so index 2 is the
                // trailing icon.
                final int DRAWABLE_RIGHT = 2;

                // Widens the tap area to the left of the icon by the mn_12dp dimension so slightly
                // missed taps still count.
                int toleranceOffset = (int) getResources().getDimension(R.dimen.mn_12dp);
                if (event.getRawX() >= (searchEditText.getRight() - (searchEditText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width() + toleranceOffset))) {

                    if (searchEditText.getText().toString().length() == 0) {
                        startVoiceInput();
                    } else {
                        // Stops everything in flight first, so a late response cannot refill the
                        // list after it has been cleared.
                        hideProgressBar(progressBar);
                        progressBar.removeCallbacks(pendingSearch);
                        askAnswerManager.cancelRequestByTag("ASKANSWER_ASK_QUESTION_TAG");
                        changeSearchState(SEARCH_STATE.INITIAL);
                        // Clearing the text fires searchWatcher with length 0, which restores the
                        // mic icon.
                        searchEditText.getText().clear();
                        questionsList.clear();
                        anASearchAdapter.notifyDataSetChanged();
                    }
                    // Consumes the touch so the tap does not also go to the EditText.
                    return true;
                }
            }
            return false;
        }
    };

    private void initViews() {

        // Every view field used elsewhere in the activity is looked up here, so this method must
        // run before the others.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        noResults = (LinearLayout) findViewById(R.id.noResults);
        initialHint = (LinearLayout) findViewById(R.id.initialHint);
        tvVoice = (TextView) findViewById(R.id.tvVoice);
        tv_camera = (TextView) findViewById(R.id.tv_camera);
        actionButtonHolder = (LinearLayout) findViewById(R.id.actionButtonHolder);

        rcvSearchQuestions = (RecyclerView) findViewById(R.id.rcvSearchQuestions);

        tvVoice.setOnClickListener(otherModeClickListener);
        tv_camera.setOnClickListener(otherModeClickListener);

        searchEditText = (EditText) findViewById(R.id.searchEditText);
        searchEditText.addTextChangedListener(searchWatcher);
        searchEditText.setOnEditorActionListener(searchAction);
        searchEditText.setOnTouchListener(editTextTouchListener);

        TextView tvHint =(TextView)findViewById(R.id.tvHint);

        // The hint is hidden at first and shown after 1000 ms together with the slide-in of the
        // action buttons.
        initialHint.setVisibility(View.GONE);
        actionButtonHolder.postDelayed(new Runnable() {
            @Override
            public void run() {
                initialHint.setVisibility(View.VISIBLE);
                actionButtonHolder.startAnimation(slideRightToCenterAnim);
            }
        }, 1000);

    }

    /**
     * Starts the edit screen with code 1012; its result is handled in the 1012 branch of
     * onActivityResult.
     */
    private void showImageEditDialog(final String selectedImageUri) {
        Bundle bundle = new Bundle();
        bundle.putString("imagePath", selectedImageUri);
        openActivityForResult(ImageEditActivitty.class, bundle, 1012);
    }

    /**
     * A single fixed file in the app's external files directory: the camera writes to it, the 1012
     * branch uploads it, and askThisAsQuestion posts its path. Each capture overwrites it.
     */
    private File getTempFile() {
        return new File(getExternalFilesDir(null), "image_edit.png");
    }

    /**
     * Gives the camera app a FileProvider URI for the temp file. Read and write access is granted
     * to every activity that can handle the capture intent, so whichever one the user picks can
     * write the photo.
     */
    private void openCamera(){
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String authority = getApplicationContext().getPackageName() + ".provider";
        Uri imageUri = FileProvider.getUriForFile(this, authority, getTempFile());
        List<ResolveInfo> resInfoList = this.getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(cameraIntent, REQUEST_CODE_FOR_CAMERA);

        Map<String, Object> eventData = new HashMap<>();
        eventData.put("Image Search Mode", "Camera");
        AppUtils.trackWebEngageEvent("pg_plus_Image Search", eventData);
    }

    /**
     * With permission, it opens the gallery picker. Without it, it requests permission under
     * REQUEST_CODE_FOR_GALLERY, and permissionGranted then calls this method again.
     */
    public void loadImageGallery() {
        if (checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUEST_CODE_FOR_GALLERY);

            Map<String, Object> eventData = new HashMap<>();
            eventData.put("Image Search Mode", "Gallery");
            AppUtils.trackWebEngageEvent("pg_plus_Image Search", eventData);
        } else {
            requestPermission(AnASearchActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_CODE_FOR_GALLERY, "Allow app to access photos, media and storage permissions ?\nGo to permission setting");
        }
    }

    /**
     * The click handler compares against these exact strings, so any change to the labels must
     * keep them the same.
     */
    private void selectImage() {

        AppUtils.hideKeyboardOnLeavingScreen(this, searchEditText);

        final CharSequence[] items = {"USE CAMERA", "PICK FROM GALLERY"};
        AlertDialog.Builder builder = new AlertDialog.Builder(AnASearchActivity.this);
        builder.setTitle("UPLOAD IMAGE");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("USE CAMERA")) {
                    checkCameraPermission();
                } else if (items[item].equals("PICK FROM GALLERY")) {
                    loadImageGallery();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Same pattern as loadImageGallery: the camera opens at once or after permissionGranted with
     * REQUEST_CODE_FOR_CAMERA.
     */
    private void checkCameraPermission() {
        if (checkPermission(Manifest.permission.CAMERA)) {
            openCamera();
        } else {
            requestPermission(AnASearchActivity.this, Manifest.permission.CAMERA, REQUEST_CODE_FOR_CAMERA, "Allow app to access camera ?\nGo to permission setting");
        }
    }

    @Override
    public void permissionGranted(int requestCode) {
        switch (requestCode) {
            case REQUEST_CODE_FOR_CAMERA:
                openCamera();
                break;
            case REQUEST_CODE_FOR_GALLERY:
                loadImageGallery();
                break;
        }
    }

    @Override
    public void permissionDeniedAndToldToNeverAsk(int requestCode) {
        switch (requestCode) {
            case REQUEST_CODE_FOR_CAMERA:
                new MaterialStyledDialog.Builder(this)
                        .setIcon(new IconicsDrawable(this)
                                .icon(MaterialDesignIconic.Icon.gmi_camera)
                                .color(Color.WHITE))
                        .withDialogAnimation(true)
                        .setTitle("Permission")
                        .setHeaderColor(R.color.color_primary)
                        .setDescription("To use camera, please allow Camera permission from app setting.")
                        .setPositiveText("Allow")
                        .withDarkerOverlay(true)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                showLongToast("Allow Camera permission");
                                openAppInfoActivity();
                            }
                        })
                        .setNegativeText("Deny")
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
        }
    }

    @Override
    public void permissionDenied(int requestCode) {

    }

    /**
     * The back arrow simply finishes the activity.
     */
    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    public void onAPIResponse(AppData appData, String tag) {
        hideProgressBar(progressBar);
        hideProgressDialog();
        if (appData == null || !appData.isSucceeded()) {
            return;
        }

        switch (tag) {
            case "ASKANSWER_ASK_QUESTION_TAG":
                // The cast relies on the manager returning AddAsnwerData for this tag.
                AddAsnwerData data = (AddAsnwerData) appData;
                AskandAnswerInitData initData = data.getAskandAnswerInitData();
                Map<String, Object> eventData = new HashMap<>();
                if (initData != null && initData.getQuestionList() != null && !initData.getQuestionList().isEmpty()) {
                    questionsList.clear();
                    questionsList.addAll(initData.getQuestionList());
                    // A null entry is appended when no result matches the query, ignoring HTML
                    // tags, case and surrounding spaces. For example, query "what is gravity" and
                    // a result "<p>What is gravity</p>", if tag removal leaves "What is gravity",
                    // add no null entry.
                    boolean addAskYourQuestion = true;
                    for (AskandAnswerExpertQuestionList question : initData.getQuestionList()) {
                        String questionText = CommonUtils.removeHTMLTags(question.getQuestion().getHtml());
                        if (searchEditText.getText().toString().trim().equalsIgnoreCase(questionText.trim())) {
                            addAskYourQuestion = false;
                            break;
                        }
                    }
                    // Image searches never get the null entry; the text field then holds only the
                    // space set for them.
                    if (addAskYourQuestion
                            && selectedSearchMode != SEARCH_MODE.IMAGE) // Question does not already exist
                    {
                        questionsList.add(null);
                    }
                    anASearchAdapter.notifyDataSetChanged();

                    eventData.put("Question Found", 1);
                } else {
                    // The list is left as it was, only hidden, so the next successful response
                    // replaces it.
                    changeSearchState(SEARCH_STATE.NO_RESULTS);
                    eventData.put("Question Found", 0);
                }

                // Each mode logs a separate event carrying "Question Found" as 1 or 0; voice
                // searches also send the recognized text.
                if (selectedSearchMode == SEARCH_MODE.TEXT)
                    AppUtils.trackWebEngageEvent("pg_plus_Text Search Results", eventData);
                else if (selectedSearchMode == SEARCH_MODE.IMAGE)
                    AppUtils.trackWebEngageEvent("pg_plus_Image Search Results", eventData);
                else if (selectedSearchMode == SEARCH_MODE.VOICE) {
                    if (!TextUtils.isEmpty(voiceText)) {
                        eventData.put("Voice Search Text", voiceText);
                    }

                    AppUtils.trackWebEngageEvent("pg_plus_Voice Search Results", eventData);
                }

                break;
        }

    }

    /**
     * Called with a real view from a click, or with null from the adapter callback. In IMAGE mode
     * it posts the temp file path; otherwise it posts the trimmed query, if there is one.
     */
    public void askThisAsQuestion(View v) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_answer", false);
        if (selectedSearchMode == SEARCH_MODE.IMAGE) {
            if (!TextUtils.isEmpty(getTempFile().getPath()))
                bundle.putString("ques_img_uri", getTempFile().getPath());
        } else {
            String question = searchEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(question))
                bundle.putString("question_data", question);
        }
        openActivity(AnAPostActivity.class, bundle);

        if (v != null) { // Explicitly called by user. Not programmatically.
            AppUtils.trackWebEngageEvent("pg_plus_No Result Post Question");
        }
    }

    @Override
    public void onInternalServerError(String error, String tag) {
        hideProgressBar(progressBar);
        hideProgressDialog();
        showLongToast(error);
        changeSearchState(SEARCH_STATE.INITIAL);
    }

    @Override
    public void onAPIParsingException(JSONException exception, String tag) {
        hideProgressBar(progressBar);
        hideProgressDialog();
        showLongToast(exception.getMessage());
        changeSearchState(SEARCH_STATE.INITIAL);
    }

    /**
     * Shared by both mode buttons and told apart by view id: voice starts the recognizer, and the
     * camera button opens the image source chooser.
     */
    private View.OnClickListener otherModeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tvVoice:
                    startVoiceInput();
                    AppUtils.trackWebEngageEvent("pg_plus_Voice Search");
                    break;
                case R.id.tv_camera:
                    selectImage();
                    break;
            }
        }
    };
}

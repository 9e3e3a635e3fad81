/*
 * Runs a screen where the user writes a question by typing, by speech, or with a camera or gallery
 * image, and then posts it to the server in two rounds. On a fresh start it sends the device push
 * token, asks for storage and then camera permission, and opens the OCR camera. Captured or picked
 * images pass through one temp PNG and the image editor before they appear in ivImage. Submit
 * first sends a search; matching questions are shown first, then a subject and chapter picker,
 * then the question is posted to the expert endpoint. Child screens report back through
 * onActivityResult by request code, network replies through onAPIResponse by call id, and whether
 * an image is attached is read from ivImage's drawable.
 */
package com.quavodor.modules.doc.controller.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.ImageEditActivitty;
import com.quavodor.application.fcm_push.PushNotificationManager;
import com.quavodor.application.fcm_push.PushNotificationParser;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.utilities.NetworkUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.ana.controller.activities.AnASimilarQuestionsActivity;
import com.quavodor.modules.ana.model.data.AddAsnwerData;
import com.quavodor.modules.ana.model.data.AnAFilterData;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.modules.ana.model.data.AskandAnswerInitData;
import com.quavodor.modules.ana.model.manager.AskAnswerManager;
import com.quavodor.modules.android_vision.Ocr.OCrCustomCameraActivity;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.doc.model.manager.DocManager;
import com.quavodor.modules.doc.model.parser.DocParser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;

public class DoubtQuestionScreen extends BaseActivity implements BaseActivity.PermissionListener, OnAPIResponseListener {

    private Toolbar toolbar;
    private ImageView ivImage;
    private RelativeLayout que_image_container;
    /**
     * Default question text picked in submit() when an image is attached. askQuestion() reuses it
     * for image-only questions, so it only holds a value after submit() has run.
     */
    String textToSend;
    private ImageView ivDelete;
    private RelativeLayout attachedImageHolder;
    private TextView submit;
    private EditText etAddQuesAns;
    /**
     * OCR text from the camera result. submit() falls back to it when the text box is empty. It
     * can stay null.
     */
    private String scannedText;
    /**
     * Activity request codes must differ from 2585, 1012, 1987 and 1988, because onActivityResult
     * switches on all of them together.
     */
    private final int REQUEST_CODE_FOR_CAMERA = 1;
    private final int REQUEST_CODE_FOR_GALLERY = 2;
    /**
     * Filled once from shared preferences in getDefaultTexts() and indexed by getImagetextIndex(),
     * which only yields 0, 1 or 2.
     */
    ArrayList<String> textArray = new ArrayList<>();
    private final int REQ_CODE_SPEECH_INPUT = 2585;
    /**
     * Path of the last gallery pick, kept to reject the same file while it is still attached. The
     * camera branch clears it.
     */
    private String quesImagPath;
    private String questionId, questionAskerId;

    private final int ASK_SUBJECT_CHAPTER_REQUEST_CODE = 1987;
    private final int SIMILAR_QUESTION_DISPLAY_REQ_CODE = 1988;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ask_doubt_activity);
        initializeUi();
        sendFireBaseTokenToServer();

        // A null bundle means a fresh start, so the camera is not opened again when the activity
        // is recreated.
        if (savedInstanceState == null) {
            openCameraWithPermission();
        }

        getDefaultTexts();
    }


    /**
     * Appends the stored default question texts to textArray. A null or empty set leaves the list
     * empty. It is called only from onCreate, so the entries are not duplicated.
     */
    private void getDefaultTexts() {
        Set<String> ouestionTextSet = SharedPrefUtils.getDefaultQuestionText();
        if (ouestionTextSet != null && !ouestionTextSet.isEmpty()) {
            for (String text : ouestionTextSet) {
                textArray.add(text);
            }
        }
    }


    /**
     * @desc:- this function will send the firebase token of the device to
     * server
     */

    private void sendFireBaseTokenToServer() {
        // The token can be empty before Firebase has issued one, and in that case nothing is sent.
        String token = FirebaseInstanceId.getInstance().getToken();

        if (!TextUtils.isEmpty(token)) {
            PushNotificationManager pushNotificationManager = new PushNotificationManager();
            // The parameters come from a manager with no listener. A second manager built with a
            // parser and this activity then sends them, so the reply reaches onAPIResponse under
            // "SEND_PUSH_NOTIFICATION_STATUS". No case handles that id, so the reply only hides
            // the progress dialog.
            Map<String, String> params = pushNotificationManager.getPushParams(this, token, 1, true);
            pushNotificationManager = new PushNotificationManager(new PushNotificationParser(), this);
            pushNotificationManager.sendPushNotificationStatus("SEND_PUSH_NOTIFICATION_STATUS", params);
        }
    }


    private void initializeUi() {
        ivImage = (ImageView) findViewById(R.id.iv_images);
        ivDelete = (ImageView) findViewById(R.id.ivDelete);
        attachedImageHolder = (RelativeLayout) findViewById(R.id.attachedImageHolder);
        submit = (TextView) findViewById(R.id.tv_submit);
        etAddQuesAns = (EditText) findViewById(R.id.et_add_answer);
        findViewById(R.id.tvVoice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoubtQuestionScreen.this.startVoiceInput();
            }
        });

        findViewById(R.id.tv_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same chain as openCameraWithPermission: storage first, then camera.
                // Each grant continues in permissionGranted().
                if (!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestPermission(DoubtQuestionScreen.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionRequestCode.WRITE_STORAGE_PERMISSION_CODE,
                            "Allow app to access photos, media and storage permissions ?\nGo to permission setting");
                } else if (!checkPermission(Manifest.permission.CAMERA)) {
                    requestPermission(DoubtQuestionScreen.this, Manifest.permission.CAMERA, PermissionRequestCode.CAMERA_PERMISSION_CODE,
                            "Allow app to access camera ?\nGo to permission setting");
                } else {
                    openCamera();
                }
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing when there is neither text nor an attached image. submit()
                // then applies the length and network checks.
                if (TextUtils.isEmpty(etAddQuesAns.getText().toString().trim()) && !hasImage(ivImage)) {
                    return;
                }
                submit();
            }
        });

        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the bitmap makes hasImage() false, so later submits send no file even
                // though the temp file stays on disk.
                attachedImageHolder.setVisibility(View.GONE);
                ivImage.setImageBitmap(null);
            }
        });

        initToolbar();
    }


    /**
     * Each call asks for at most one permission. Granting storage leads permissionGranted() to ask
     * for the camera, so the camera opens only after both grants.
     */
    private void openCameraWithPermission() {
        if (!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionRequestCode.WRITE_STORAGE_PERMISSION_CODE,
                    "Allow app to access photos, media and storage permissions ?\nGo to permission setting");
        } else if (!checkPermission(Manifest.permission.CAMERA)) {
            requestPermission(this, Manifest.permission.CAMERA, PermissionRequestCode.CAMERA_PERMISSION_CODE,
                    "Allow app to access camera ?\nGo to permission setting");
        } else {
            openCamera();
        }
    }


    /**
     * One fixed file in app-specific external storage. The camera result branch decodes it, the
     * gallery branch writes the pick into it, and both uploads send it, so each new image replaces
     * the previous one.
     */
    private File getTempFile() {
        return new File(getExternalFilesDir(null), "image_edit.png");
    }


    private void submit() {
        CommonUtils.hideMyKeyboard(this);
        HashMap<String, File> imageParams = null;
        // Newlines become " <br/>" so the server receives HTML line breaks; for example "a\nb"
        // becomes "a <br/>b".
        String question = etAddQuesAns.getText().toString().trim().replaceAll("\n", " <br/>");
        if (TextUtils.isEmpty(question) || question.equals("")) {
            question = scannedText;
        }
        // The offline check comes before the image step, so an offline tap does not advance the
        // stored text index.
        if (!NetworkUtils.isConnected(this)) {
            showShortToast("No Internet Access! Please check your network settings and try again.");
            return;
        }

        if (hasImage(ivImage)) {
            imageParams = new HashMap<>();
            imageParams.put("image[0]", new File(getTempFile().getPath()));
            // Each image submit advances the persisted index, so successive image-only questions
            // cycle through the default texts. A stored 1 gives 2, and a stored 2 gives 0.
            textToSend = textArray.get(getImagetextIndex());
            if (TextUtils.isEmpty(question)) {
                question = textToSend;
            }
        }

        // A single character such as "a" is rejected. An image with no typed or OCR text passes
        // because it takes textToSend.
        if (TextUtils.isEmpty(question) || question.length() < 2) {
            showLongToast("Your question should contain atleast 2 characters");
            return;
        }

        showProgressDialog();

        AskAnswerManager askAnswerManager = new AskAnswerManager(new DocParser(), this);
        // This is a search, not the post. In onAPIResponse the reply decides whether similar
        // questions are shown before the subject picker.
        askAnswerManager.searchAskAnswer("ASKANSWER_ASK_QUESTION_TAG", 0, 5, question, imageParams, "ASK");

    }

    private void openCamera() {
        // The camera screen returns "ocr_result" and "is_gallery" extras, which the
        // REQUEST_CODE_FOR_CAMERA branch reads.
        startActivityForResult(new Intent(this, OCrCustomCameraActivity.class), REQUEST_CODE_FOR_CAMERA);
    }

    private void getIntentData() {
        etAddQuesAns.setHint("Write your question here or Tap on the camera icon to upload image of your question");
        toolbar.setTitle("Ask Question");

        if (this.getIntent().getExtras() != null) {

            Bundle extras = this.getIntent().getExtras();
            if (extras.containsKey("question_data")) {
                String questionText = extras.getString("question_data");
                if (!TextUtils.isEmpty(questionText)) {
                    etAddQuesAns.setText(questionText);
                    etAddQuesAns.setSelection(questionText.length());
                }
            }

            if (extras.containsKey("ques_img_uri")) {
                String questionImgUri = extras.getString("ques_img_uri");
                if (!TextUtils.isEmpty(questionImgUri)) {
                    AppUtils.hideKeyboardOnLoadingScreen(this);
                    Bitmap bitmap = BitmapFactory.decodeFile(questionImgUri);
                    ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ivImage.setImageBitmap(null);
                    ivImage.setImageBitmap(bitmap);
                    attachedImageHolder.setVisibility(View.VISIBLE);
                }
            }

        }

    }


    /**
     * The navigation icon finishes the screen without setting a result, so the caller sees a
     * cancel.
     */
    public void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.input_cross);
        toolbar.setTitle(getToolBarTitle());
        toolbar.setTitleTextColor(getResources().getColor(R.color.grey));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Maps the stored mode to a title. Mode 1 and any unlisted mode both give the plain title; for
     * example, mode 5 gives "Ask Question [Premium]".
     */
    private String getToolBarTitle() {
        String str = "Ask Question";
        switch (SharedPrefUtils.getChatQuestionNotificationMode()) {
            case 1:
                str = "Ask Question";
                break;
            case 4:
                str = "Ask Question [QA]";
                break;
            case 5:
                str = "Ask Question [Premium]";
                break;
            case 3:
                str = "Ask Question [Trainee]";
                break;
            default:
                break;
        }
        return str;
    }

    /**
     * Asks for free-form recognition in the device locale. If no recognizer activity exists, the
     * ActivityNotFoundException becomes a toast.
     */
    private void startVoiceInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Ask your question ...");
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            showLongToast("Voice recognition isn't working");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception in the branches below is caught and its message shown as a toast. Examples
        // are a null intent, a failed file write or a bad cast.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            switch (requestCode) {
                // The OCR text is stored even when the user switches to the gallery. When
                // RESULT_OK is returned, data is assumed to be non-null here.
                case REQUEST_CODE_FOR_CAMERA:
                    if (resultCode == RESULT_OK) {
                        String str = data.getStringExtra("ocr_result");
                        boolean isFromGallery = data.getBooleanExtra("is_gallery", false);
                        scannedText = str;
                        if (!isFromGallery) {
                            // Forgetting the gallery path means that, after a camera image
                            // replaces it, the same gallery file can be picked again.
                            quesImagPath = null;
                            Bitmap bitmap = BitmapFactory.decodeFile(getTempFile().getPath());
                            ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            ivImage.setImageBitmap(null);
                            ivImage.setImageBitmap(bitmap);
                            attachedImageHolder.setVisibility(View.VISIBLE);
                            File file = getTempFile();
                            // The editor gets the temp file path, and its 1012 result reloads that
                            // same file.
                            showImageEditDialog(file.getAbsolutePath());
                        } else {
                            loadImageGallery();
                        }
                    }
                    return;

                case REQ_CODE_SPEECH_INPUT:
                    if (resultCode == RESULT_OK && data != null) {
                        ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        if (result != null && !result.isEmpty()) {
                            // Only the top recognition result is used, and it replaces any typed
                            // text.
                            etAddQuesAns.setText(result.get(0));
                            etAddQuesAns.setSelection(result.get(0).length());
                        }
                    }
                    return;

                case REQUEST_CODE_FOR_GALLERY:
                    if (resultCode == RESULT_OK && data != null) {
                        Uri uri = data.getData();

                        if (uri != null) {
                            // The path comes from the MediaStore data column. If no path comes
                            // back, the pick is dropped without a message.
                            String path = getRealPathFromURI(uri);
                            if (path == null) {
                                return;
                            }

                            // The extension check is case-sensitive, so "photo.JPG" is rejected.
                            if (!path.endsWith(".jpg") && !path.endsWith(".jpeg") && !path.endsWith(".png")) {
                                Toast.makeText(this, "Only jpg, jpeg, png are allowed", Toast.LENGTH_LONG).show();
                                return;
                            }

                            // The same file counts as a duplicate only while an image is still
                            // attached. After deletion it can be picked again.
                            if (hasImage(ivImage) && path.equals(quesImagPath)) {
                                Toast.makeText(this, "Please select a different image other than the one already attached", Toast.LENGTH_LONG).show();
                                return;
                            }
                            quesImagPath = path;

                            // The picked file is shown at once and copied into the temp file. It
                            // is then passed to the editor, and the editor's result reloads the
                            // image from the temp file.
                            Bitmap bitmap = BitmapFactory.decodeFile(path);
                            ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            ivImage.setImageBitmap(bitmap);
                            ivImage.setVisibility(View.VISIBLE);
                            // If the file can't be decoded, the temp file keeps its old contents,
                            // but the editor is still opened with the picked path.
                            if (bitmap != null) {
                                FileOutputStream out = new FileOutputStream(getTempFile());
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                out.close();
                            }
                            showImageEditDialog(path);
                        }
                    }
                    return;

                // Result of the image editor opened by showImageEditDialog. A true "Result"
                // reloads the temp file; false clears the attachment, just like the delete button.
                case 1012:
                    if (resultCode == RESULT_OK && data != null) {
                        boolean result = data.getBooleanExtra("Result", false);
                        if (result) {
                            Bitmap bitmap = BitmapFactory.decodeFile(getTempFile().getPath());
                            ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            ivImage.setImageBitmap(null);
                            ivImage.setImageBitmap(bitmap);
                            attachedImageHolder.setVisibility(View.VISIBLE);
                        } else {
                            attachedImageHolder.setVisibility(View.GONE);
                            ivImage.setImageBitmap(null);
                        }
                    } else if (resultCode == 404) {
                        Exception exception = (Exception) data.getSerializableExtra("SizeError");
                        showLongToast(exception.getMessage());
                    }
                    return;

                // The subject and chapter came back from DoubtsFilterActivity. Their ids and the
                // freemium flag go straight into askQuestion().
                case ASK_SUBJECT_CHAPTER_REQUEST_CODE:
                    if (resultCode == RESULT_OK) {
                        submit.setText("Done");
                        AnAFilterData anaFilterData = data.getParcelableExtra("anAFilterData");
                        askQuestion(anaFilterData.getSelectedSubjectId(), anaFilterData.getSelectedChapterId(), anaFilterData.getSelectedTextBookId(), data.getBooleanExtra("isFreemiumMode", false));
                    }
                    return;


                // The user chose to continue from the similar-questions screen, so the subject and
                // chapter step follows.
                case SIMILAR_QUESTION_DISPLAY_REQ_CODE:
                    if (resultCode == RESULT_OK) {
                        askForSubjectAndChapterForQuestion();
                    }
                    return;
            }
        } catch (Exception exception) {
            Toast.makeText(this, exception.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Opens the editor as a full activity, not a dialog, under request code 1012, with the image
     * path in "imagePath".
     */
    private void showImageEditDialog(String imagePath) {
        Bundle args = new Bundle();
        args.putString("imagePath", imagePath);
        openActivityForResult(ImageEditActivitty.class, args, 1012);
    }


    /**
     * Without read permission it only asks for it. permissionGranted() calls back here, and the
     * second call opens the picker.
     */
    public void loadImageGallery() {
        CommonUtils.hideKeyBoard(etAddQuesAns, this);

        if (!checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, PermissionRequestCode.READ_STORAGE_PERMISSION_CODE,
                    "Allow app to access photos, media and storage permissions ?\nGo to permission setting");
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUEST_CODE_FOR_GALLERY);
        }

    }


    /**
     * @desc:- this function will be called when a network call returns its result;
     * only successful results are handled.
     */

    @Override
    public void onAPIResponse(AppData appData, String callId) {
        // The dialog is hidden for every call id. Null or failed results are dropped without a
        // message.
        hideProgressDialog();
        if (appData != null && appData.isSucceeded()) {
            switch (callId) {
                case "ASKANSWER_ASK_QUESTION_TAG":
                    AddAsnwerData mAppData = (AddAsnwerData) appData;
                    AskandAnswerInitData askandAnswerInitData = mAppData.getAskandAnswerInitData();
                    boolean goForAnswerScreen = true;
                    if (askandAnswerInitData != null) {
                        // A non-empty list of matches leads to the similar-questions screen. Null
                        // init data or an empty list goes straight to the subject picker.
                        if (!askandAnswerInitData.getQuestionList().isEmpty()) {
                            goForAnswerScreen = false;
                            gotoSimilarQuestionActivity(askandAnswerInitData);
                        }

                    }
                    if (goForAnswerScreen) {
                        askForSubjectAndChapterForQuestion();
                    }

                    break;

                case "ASKANSWER_ADD_USER_ANSWER_TAG":
                    // On a true status, returns RESULT_OK with the launching intent and closes the
                    // screen. The message is shown in either case.
                    AskandAnswerInitData addAsnwerData = (AskandAnswerInitData) appData;
                    this.showLongToast(addAsnwerData.getMessage());
                    if (addAsnwerData.isStatus()) {
                        setResult(RESULT_OK, getIntent());
                        finish();
                        CommonUtils.hideMyKeyboard(this);
                    }
                    break;

                case "ANA_ASK_QUESTION":
                    // On success, records the new question id through DocManager, tells listeners
                    // in the process, and opens ConnectingToExpertActivity with that id. The
                    // screen then finishes, so back does not return to it. On failure, only the
                    // message is shown.
                    AddAsnwerData resultData = (AddAsnwerData) appData;
                    if (resultData.isStatus()) {
                        this.showLongToast(resultData.getMessage());
                        DocManager docManager = new DocManager();
                        docManager.enterQuesStatus(resultData.getQuestionId());
                        notifyQuestionPosted();
                        Bundle mBundle = new Bundle();
                        mBundle.putInt("questionId", resultData.getQuestionId());
                        openActivity(ConnectingToExpertActivity.class, mBundle);
                        finish();
                    } else {
                        this.showLongToast(resultData.getMessage());
                    }
                    break;
            }
        }
    }

    /**
     * Only receivers registered with LocalBroadcastManager in this process for
     * "action_question_posted" get this.
     */
    private void notifyQuestionPosted(){
        Intent intent = new Intent();
        intent.setAction("action_question_posted");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The results travel through the application singleton, not the bundle. "hideAskAnyWay" is set
     * when any returned question, with its HTML tags removed, equals the typed text regardless of
     * case; for example, typed "What is 2+2?" matches "what is 2+2?".
     */
    private void gotoSimilarQuestionActivity(AskandAnswerInitData askandAnswerInitData) {
        Bundle bundle = new Bundle();
        QuavodorApplication.getInstance().setAskandAnswerInitData(askandAnswerInitData);
        String question = etAddQuesAns.getText().toString().trim().replaceAll("\n", " <br/>");
        for (AskandAnswerExpertQuestionList questionList : askandAnswerInitData.getQuestionList()) {
            String myQuestion = questionList.getQuestion().getHtml();
            myQuestion = CommonUtils.removeHTMLTags(myQuestion);
            if (question.trim().equalsIgnoreCase(myQuestion.trim())) {
                bundle.putBoolean("hideAskAnyWay", true);
                break;
            }
        }

        openActivityForResult(AnASimilarQuestionsActivity.class, bundle, SIMILAR_QUESTION_DISPLAY_REQ_CODE);

    }

    @Override
    public void onInternalServerError(String callId, String errorMessage) {
        // Shows the call id in a toast and hides the progress dialog. errorMessage is not shown.
        this.showLongToast(callId);
        hideProgressDialog();
    }

    @Override
    public void onAPIParsingException(JSONException e, String s) {
        this.showLongToast(e.getMessage());
        hideProgressDialog();
    }


    private void askForSubjectAndChapterForQuestion() {
        // No extras are passed. The result returns under ASK_SUBJECT_CHAPTER_REQUEST_CODE.
        openActivityForResult(DoubtsFilterActivity.class, null, ASK_SUBJECT_CHAPTER_REQUEST_CODE);
    }

    private void askQuestion(int subjectId, int chapterId, int textBookId, boolean isFreemiumMode) {
        showProgressDialog();
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        // Board 1 and grade 10 are used only when no profile is loaded.
        int boardId = 1, gradeId = 10;
        if (newProfileData != null) {
            boardId = newProfileData.getBoardId();
            gradeId = newProfileData.getGradeId();
        }
        HashMap<String, File> imageParams = null;
        // The text and image are read again here, so edits made after the search are what gets
        // posted. An empty box takes textToSend, not scannedText.
        String question = etAddQuesAns.getText().toString().trim().replaceAll("\n", " <br/>");

        if (hasImage(ivImage)) {
            imageParams = new HashMap<>();
            imageParams.put("image[0]", new File(getTempFile().getPath()));
            // The uploaded temp file path is saved in shared preferences under "image[0]".
            SharedPrefUtils.saveHashMap("image[0]", getTempFile().getPath());
            if (TextUtils.isEmpty(question)) {
                question = textToSend;
            }
        }
        DocManager manager = new DocManager(new DocParser(), this);
        // Posts under "ANA_ASK_QUESTION", which onAPIResponse handles. The analytics event below
        // is sent before the reply arrives, so it is sent even if posting fails.
        manager.askQuestionToExpert("ANA_ASK_QUESTION", question, imageParams, boardId, gradeId, subjectId, textBookId, chapterId, "forceAsk");

        Map<String, Object> properties = new HashMap<>();
        properties.put("SubjectId", subjectId);
        properties.put("ChapterId", chapterId);
        properties.put("QuestionText", question);
        properties.put("QuestionType", getModeType());
        properties.put("isFreemiumMode", isFreemiumMode);
        AppUtils.trackWebEngageEvent("pg_plus_DOC_Question_Posted", properties);
    }


    /**
     * Counts an image only when the view has a drawable and, for a BitmapDrawable, a non-null
     * bitmap. A view cleared with setImageBitmap(null) that still holds a BitmapDrawable therefore
     * counts as empty.
     */
    private boolean hasImage(ImageView view) {
        Drawable drawable = view.getDrawable();
        boolean hasImage = (drawable != null);

        if (hasImage && (drawable instanceof BitmapDrawable)) {
            hasImage = ((BitmapDrawable) drawable).getBitmap() != null;
        }

        return hasImage;
    }


    /**
     * Shown after the permission grants when the launching intent has no true "openCamera" extra.
     * Each item leads to the same camera or gallery path used elsewhere.
     */
    private void selectImage() {
        final CharSequence[] items = {"USE CAMERA", "PICK FROM GALLERY"};

        AlertDialog.Builder builder = new AlertDialog.Builder(DoubtQuestionScreen.this);
        builder.setTitle("UPLOAD IMAGE");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("USE CAMERA")) {
                    openCamera();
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
     * With no cursor, returns the URI's own path. Otherwise returns the data column of the first
     * row.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String result;
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            result = contentUri.getPath();
        } else {
            try {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                result = cursor.getString(idx);
            } finally {
                cursor.close();
            }
        }
        return result;
    }


    /**
     * Writes the view's bitmap as a full-quality JPEG under a random name in private app storage
     * and returns its file URI. Any failure, such as a drawable that is not a BitmapDrawable,
     * returns null.
     */
    public Uri getImageUri(ImageView imageView) {
        // Get image from drawable
        Bitmap b;
        Uri uri = null;
        try {
            b = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

            // Store image in the app's internal files directory
            File tempFile = new File(getFilesDir(), "Image" + new Random().nextInt() + ".jpeg");

            // Compress image
            FileOutputStream out = openFileOutput(tempFile.getName(), Context.MODE_PRIVATE);
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            uri = Uri.fromFile(new File(tempFile.getAbsolutePath()));
        } catch (Exception e) {

        }
        return uri;
    }


    /**
     * Advances and saves the index: 0 gives 1, 1 gives 2, and 2 or more gives 0. The value
     * returned is the one just saved.
     */
    private int getImagetextIndex() {
        int index = SharedPrefUtils.getLastUsedTextIndex();
        if (index < 2) {
            ++index;
            SharedPrefUtils.putLastUsedTextIndex(index);
        } else {
            index = 0;
            SharedPrefUtils.putLastUsedTextIndex(index);
        }
        return index;
    }


    /**
     * Same mode codes as the toolbar title, but these labels are for analytics. An unlisted mode
     * gives "NotDefined".
     */
    private String getModeType() {
        String modeType = "";

        switch (SharedPrefUtils.getChatQuestionNotificationMode()) {
            case 1:
                modeType = "Live";
                break;

            case 4:
                modeType = "QA";
                break;

            case 5:
                modeType = "Premium";
                break;

            case 3:
                modeType = "Trainee";
                break;

            default:
                modeType = "NotDefined";
                break;
        }

        return modeType;
    }




    /*
   @Desc handle granted storage and camera permissions
   */
    @Override
    public void permissionGranted(int requestCode) {
        // The launching intent's "openCamera" extra decides between the camera and the
        // camera-or-gallery chooser.
        Bundle bundle = getIntent().getExtras();
        switch (requestCode) {
            case PermissionRequestCode.WRITE_STORAGE_PERMISSION_CODE:
                // Storage is granted but the camera is not yet, so the camera is requested. That
                // grant returns here under CAMERA_PERMISSION_CODE.
                if (!checkPermission(Manifest.permission.CAMERA)) {
                    requestPermission(DoubtQuestionScreen.this,
                            Manifest.permission.CAMERA, PermissionRequestCode.CAMERA_PERMISSION_CODE, "Allow app to access camera ?\nGo to permission setting");
                } else {
                    if (bundle != null && bundle.getBoolean("openCamera", false)) {
                        openCamera();
                    } else {
                        selectImage();
                    }

                }

                break;
            case PermissionRequestCode.CAMERA_PERMISSION_CODE:
                if (bundle != null && bundle.getBoolean("openCamera", false)) {
                    openCamera();
                } else {
                    selectImage();
                }
                break;
            case PermissionRequestCode.READ_STORAGE_PERMISSION_CODE:
                // Calling again now passes the read check and opens the picker.
                loadImageGallery();
                break;
        }
    }

    @Override
    public void permissionDenied(int requestCode) {
        // These are permission codes, separate from the activity request codes above.
        switch (requestCode) {
            case PermissionRequestCode.WRITE_STORAGE_PERMISSION_CODE:
                showShortToast("Allow app to access photos, media and storage permissions ?\nGo to permission setting");
                break;
            case PermissionRequestCode.CAMERA_PERMISSION_CODE:
                showShortToast("Allow app to access camera ?\nGo to permission setting");
                break;
            case PermissionRequestCode.READ_STORAGE_PERMISSION_CODE:
                showShortToast("Allow app to access photos, media and storage permissions ?\nGo to permission setting");
                break;
        }
    }

    @Override
    public void permissionDeniedAndToldToNeverAsk(int requestCode) {
        switch (requestCode) {
            case PermissionRequestCode.WRITE_STORAGE_PERMISSION_CODE:
                showShortToast("Allow app to access photos, media and storage permissions ?\nGo to permission setting");
                break;
            case PermissionRequestCode.CAMERA_PERMISSION_CODE:
                showShortToast("Allow app to access camera ?\nGo to permission setting");
                break;
            case PermissionRequestCode.READ_STORAGE_PERMISSION_CODE:
                showShortToast("Allow app to access photos, media and storage permissions ?\nGo to permission setting");
                break;
        }
    }
}

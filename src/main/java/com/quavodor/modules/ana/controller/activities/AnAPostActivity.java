/*
 * Lets a user either post an answer to an existing question or ask a new one, using typed, spoken
 * or photographed input. onCreate binds the views and listeners, then reads the launching extras,
 * where the is_answer flag switches the hint, title and submit path. The text box, the bitmap
 * shown in ivImage and attachedImagePath are the state that every later step reads. An answer is
 * sent in one call and closes the screen on success. A question goes first to a search call, then
 * may pass through a similar-questions screen, then a subject and chapter picker, and then the
 * final ask call, with each child screen reporting back through a request code in
 * onActivityResult.
 */
package com.quavodor.modules.ana.controller.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.ImageEditActivitty;
import com.quavodor.application.controller.ImageViewerActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.utilities.NetworkUtils;
import com.quavodor.modules.ana.controller.fragments.QuestionBottomSheetFragment;
import com.quavodor.modules.ana.model.data.AddAsnwerData;
import com.quavodor.modules.ana.model.data.AnAFilterData;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.modules.ana.model.data.AskandAnswerInitData;
import com.quavodor.modules.ana.model.manager.AnAManager;
import com.quavodor.modules.ana.model.manager.AskAnswerManager;
import com.quavodor.modules.ana.model.parser.AskAnswerParser;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives permission callbacks from BaseActivity and server callbacks from the managers it builds
 * with itself as listener. Each server callback hides the progress dialog that was shown before
 * the request.
 */
public class AnAPostActivity extends BaseActivity implements BaseActivity.PermissionListener, OnAPIResponseListener {

    /**
     * Codes 1 and 2 serve both as activity-result codes and as permission request codes. The
     * switch in permissionGranted only compiles because
     * PermissionRequestCode.WRITE_STORAGE_PERMISSION_CODE differs from both.
     */
    private final int REQUEST_CODE_FOR_CAMERA = 1;
    private final int REQUEST_CODE_FOR_GALLERY = 2;
    /**
     * Result code for the speech recognizer. It must stay distinct from every other code handled
     * in onActivityResult, including the literal 1012 used for the edit screen.
     */
    private final int REQ_CODE_SPEECH_INPUT = 2585;

    private TextView submit;
    private NetworkImageView IvQues;
    /**
     * Remote URL of the question's image in answer mode. It feeds the full-screen viewer and the
     * answer tracking event, and stays null when no image was passed.
     */
    private TextView tvQuestion;
    private String quesImagPath;
    private CardView cvAddQuestion;
    private EditText etAddQuesAns;
    private RelativeLayout que_image_container;
    /**
     * Set from the subject and chapter picker's result and read later by trackBusinessEvent for
     * the subject and chapter names. It is null until that picker returns.
     */
    AnAFilterData anAFilterData;

    private RelativeLayout attachedImageHolder;
    private ImageView ivImage;
    private ImageView ivDelete;
    /**
     * Local file path sent as the upload. It is only read when hasImage(ivImage) is true, so a
     * value left over after the preview is cleared is ignored.
     */
    private String attachedImagePath;
    /**
     * Only sent with the answer tracking event, and only when non-empty.
     */
    private String questionAskerId;
    /**
     * Arrives as a string from the extras. It must be a decimal integer string, because submit
     * passes it through Integer.parseInt.
     */
    private String questionId;
    private Boolean isAnswer = false; //true when posting an answer, otherwise a question

    /**
     * Codes for the subject-chapter picker and the similar-questions screen, which are the later
     * steps of the ask flow.
     */
    private final int ASK_SUBJECT_CHAPTER_REQUEST_CODE = 1987;
    private final int SIMILAR_QUESTION_DISPLAY_REQ_CODE = 1988;
    /**
     * Assigned in initToolbar, which initializeUi calls before getIntentData sets the title.
     */
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ana_post_activity);
        // initializeUi must run first, because getIntentData writes to the view fields and to
        // toolbar, which are only assigned there.
        initializeUi();
        getIntentData();
    }

    private void initializeUi() {

        que_image_container = (RelativeLayout) findViewById(R.id.que_image_container);
        ivImage = (ImageView) findViewById(R.id.iv_images);
        ivDelete = (ImageView) findViewById(R.id.ivDelete);
        attachedImageHolder = (RelativeLayout) findViewById(R.id.attachedImageHolder);
        submit = (TextView) findViewById(R.id.tv_submit);
        cvAddQuestion = (CardView) findViewById(R.id.cv_question);
        etAddQuesAns = (EditText) findViewById(R.id.et_add_answer);
        tvQuestion = (TextView) findViewById(R.id.tv_question);
        IvQues = (NetworkImageView) findViewById(R.id.iv_question);

        IvQues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the viewer only when a URL was supplied in answer mode; otherwise the tap
                // does nothing.
                if (!TextUtils.isEmpty(quesImagPath)) {
                    Bundle bundle = new Bundle();
                    ArrayList<String> ques_images = new ArrayList<>();
                    ques_images.add(quesImagPath);
                    bundle.putStringArrayList("imageUrls", ques_images);

                    openActivity(ImageViewerActivity.class, bundle);
                }
            }
        });

        findViewById(R.id.tvVoice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoiceInput();
            }
        });

        findViewById(R.id.tv_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage permission is requested before camera permission. Each grant comes back
                // through permissionGranted, which continues the chain, so the user may see two
                // prompts in a row.
                if (!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestPermission(AnAPostActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionRequestCode.WRITE_STORAGE_PERMISSION_CODE,
                            "Allow app to access photos, media and storage permissions ?\nGo to permission setting");
                } else if (!checkPermission(Manifest.permission.CAMERA)) {
                    requestPermission(AnAPostActivity.this, Manifest.permission.CAMERA, REQUEST_CODE_FOR_CAMERA,
                            "Allow app to access camera ?\nGo to permission setting");
                } else {
                    selectImage();
                }
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks submission only when both the text and the image are missing. Either one
                // alone passes to submit, which makes its own length check.
                if (TextUtils.isEmpty(etAddQuesAns.getText().toString().trim()) && !hasImage(ivImage)) {
                    if (isAnswer) {
                        showShortToast("Please write your answer to proceed");
                    } else {
                        showShortToast("Please ask your question to proceed");
                    }
                } else {
                    submit();
                }
            }
        });
        // Clearing the bitmap is what removes the attachment: hasImage then returns false, so
        // submit and askQuestion leave out the upload.
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attachedImageHolder.setVisibility(View.GONE);
                ivImage.setImageBitmap(null);
            }
        });

        initToolbar();
    }

    /**
     * Single fixed file in app-specific external storage shared by the camera capture, the edited
     * image reload and the uploads of those images. Each new capture overwrites the previous one.
     */
    private File getTempFile() {
        return new File(getExternalFilesDir(null), "image_edit.png");
    }

    private void submit() {
        CommonUtils.hideMyKeyboard(this);
        // Newlines become HTML line breaks before sending; for example, a, newline, b becomes "a
        // <br/>b".
        String question = etAddQuesAns.getText().toString().trim().replaceAll("\n"," <br/>");
        if (NetworkUtils.isConnected(this)) {
            HashMap<String, File> imageData = null;
            // With an image attached, empty text is replaced by a fixed default, so an image alone
            // passes the length check below. For example, an image with no typed text is sent as
            // "Solve this" in question mode.
            if (hasImage(ivImage)) {
                imageData = new HashMap<>();
                // The upload reads the file the shown image was loaded from; the preview in
                // ivImage only decides whether an image counts as attached.
                imageData.put("image[0]", new File(attachedImagePath));
                if(isAnswer && TextUtils.isEmpty(question)) {
                    question = "Please find this answer";
                } else if (!isAnswer && TextUtils.isEmpty(question)) {
                    question = "Solve this";
                }
            }

            // Text-only input needs at least 2 characters after trimming and the <br/>
            // substitution. A lone "a" is rejected with a toast and no request is made.
            if(TextUtils.isEmpty(question) || question.length() < 2) {
                if(isAnswer) {
                    showLongToast("Your answer should contain atleast 2 characters");
                } else {
                    showLongToast("Your question should contain atleast 2 characters");
                }
            } else {
                // The dialog stays up until onAPIResponse, onInternalServerError or
                // onAPIParsingException hides it.
                showProgressDialog();

                if (isAnswer) {
                    AskAnswerManager askAnswerManager = new AskAnswerManager(new AskAnswerParser(), this);
                    // Answer path: a single call whose result arrives under
                    // ASKANSWER_ADD_USER_ANSWER_TAG. questionId is parsed here, so a missing or
                    // non-numeric id throws NumberFormatException.
                    askAnswerManager.addUserAnswer("ASKANSWER_ADD_USER_ANSWER_TAG", Integer.parseInt(questionId), question, imageData);
                } else {
                    AskAnswerManager askAnswerManager = new AskAnswerManager(new AskAnswerParser(), this);
                    // Question path starts with a search instead of a direct post. The 0 and 5 are
                    // passed unchanged, and the reply decides between the similar-questions screen
                    // and the subject picker.
                    askAnswerManager.searchAskAnswer("ASKANSWER_ASK_QUESTION_TAG", 0, 5, question, imageData, "ASK");
                }
            }

        } else {
            // Offline: nothing is sent and the progress dialog is never shown.
            CommonUtils.showToast(this,
                    "No Internet Access! Please check your network settings and try again.");
        }
    }

    private void openCamera() {
        Intent takePictureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full-size photo to the temp file through a content URI.
        // FileProvider throws if no provider is declared under the package name plus ".provider".
        Uri photoURI = FileProvider.getUriForFile(this,
                getApplicationContext().getPackageName() + ".provider",
                getTempFile());
        // Each app that can handle the capture intent is granted read and write access to that
        // URI, so whichever camera app the user picks can write the file.
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        takePictureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                photoURI);
        // Because EXTRA_OUTPUT is set, onActivityResult reads the photo from the temp file, not
        // from the returned intent.
        startActivityForResult(takePictureIntent, REQUEST_CODE_FOR_CAMERA);
    }

    private void getIntentData() {
        // Question mode is set up first as the default. Answer mode below overwrites the hint and
        // title and shows the question card.
        cvAddQuestion.setVisibility(View.GONE);
        etAddQuesAns.setHint("Write your question here or Tap on the camera icon to upload image of your question");
        toolbar.setTitle("Ask Question");

        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            // getBoolean returns false when the key is missing, so a bundle without is_answer
            // opens in question mode.
            isAnswer = bundle.getBoolean("is_answer");
            if(isAnswer){
                questionId = bundle.getString("questionId_addanswer");
                questionAskerId = bundle.getString("QUES_OWNER_ID");
                final String question = bundle.getString("question_data");
                // In answer mode, ques_img_uri is a remote URL shown by NetworkImageView. In
                // question mode the same key holds a local file path that is decoded directly.
                if(bundle.containsKey("ques_img_uri")){
                    que_image_container.setVisibility(View.VISIBLE);
                    quesImagPath = bundle.getString("ques_img_uri");
                    IvQues.setImageUrl(quesImagPath, QuavodorApplication.getInstance().getImageLoader());
                } else {
                    que_image_container.setVisibility(View.GONE);
                }
                // The question arrives as HTML. The card shows it converted to plain text with its
                // first character capitalised, while the bottom sheet gets the full HTML string on
                // tap.
                tvQuestion.setText(AppUtils.makeFirstCharCapital(Html.fromHtml(question).toString()));
                cvAddQuestion.setVisibility(View.VISIBLE);
                etAddQuesAns.setHint("Write your answer here or Tap on the camera icon to upload image of your answer");
                toolbar.setTitle("Your Answer");
                tvQuestion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDetailQuestionInBottomSheet(question);
                    }
                });

                // With openCamera set, the same permission chain as the camera button runs at
                // launch, but it ends in openCamera instead of the chooser dialog.
                boolean openCamera = bundle.getBoolean("openCamera", false);
                if (openCamera) {
                    if (!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionRequestCode.WRITE_STORAGE_PERMISSION_CODE,
                                "Allow app to access photos, media and storage permissions ?\nGo to permission setting");
                    } else if (!checkPermission(Manifest.permission.CAMERA)) {
                        requestPermission(this, Manifest.permission.CAMERA, REQUEST_CODE_FOR_CAMERA,
                                "Allow app to access camera ?\nGo to permission setting");
                    } else {
                        openCamera();
                    }
                }
            } else {
                // Prefills the question text and puts the cursor at its end.
                if(bundle.containsKey("question_data")) {
                    String question = bundle.getString("question_data");
                    if(!TextUtils.isEmpty(question)) {
                        etAddQuesAns.setText(question);
                        etAddQuesAns.setSelection(question.length());
                    }
                }

                if(bundle.containsKey("ques_img_uri")) {
                    String image_path = bundle.getString("ques_img_uri");
                    if(!TextUtils.isEmpty(image_path)) {
                        AppUtils.hideKeyboardOnLoadingScreen(this);
                        // The prefilled image becomes the attachment directly, without the edit
                        // screen. decodeFile returns null for a path it cannot decode, and
                        // hasImage then treats the preview as empty.
                        Bitmap bitmap = BitmapFactory.decodeFile(image_path);
                        attachedImagePath = image_path;
                        ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ivImage.setImageBitmap(null);
                        ivImage.setImageBitmap(bitmap);
                        attachedImageHolder.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    private void openDetailQuestionInBottomSheet(String question){
        QuestionBottomSheetFragment questionBottomSheetFragment = QuestionBottomSheetFragment.newInstance(question);
        questionBottomSheetFragment.show(getSupportFragmentManager(), "bottomSheetDialog");
    }

    public void initToolbar(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The cross icon closes the screen with finish and sets no result, so the caller receives
        // the default cancelled result.
        toolbar.setNavigationIcon(R.drawable.cross);
        toolbar.setTitle(" ");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void permissionGranted(int requestCode) {
        // Re-reads the launching extras, so a grant continues to the camera when the screen was
        // opened with openCamera, and to the chooser otherwise, whichever button started the
        // request.
        Bundle bundle = getIntent().getExtras();
        switch (requestCode) {
            // Storage granted: camera permission is still checked, since both are needed before
            // capturing.
            case PermissionRequestCode.WRITE_STORAGE_PERMISSION_CODE:
                if (!checkPermission(Manifest.permission.CAMERA)) {
                    requestPermission(this, Manifest.permission.CAMERA, REQUEST_CODE_FOR_CAMERA,
                            "Allow app to access camera ?\nGo to permission setting");
                } else {
                    if(bundle != null) {
                        boolean openCamera = bundle.getBoolean("openCamera", false);
                        if (openCamera) {
                            openCamera();
                        } else {
                            selectImage();
                        }
                    } else {
                        selectImage();
                    }
                }
                break;
            case REQUEST_CODE_FOR_CAMERA:
                if(bundle != null) {
                    boolean openCamera = bundle.getBoolean("openCamera", false);
                    if (openCamera) {
                        openCamera();
                    } else {
                        selectImage();
                    }
                } else {
                    selectImage();
                }
                break;
            // Read permission granted for the gallery: calling loadImageGallery again now passes
            // its check and opens the picker.
            case REQUEST_CODE_FOR_GALLERY:
                loadImageGallery();
                break;
        }

    }

    @Override
    public void permissionDenied(int requestCode) {
        // A denial only shows a toast. The pending action is dropped, and the user must tap again
        // to retry.
        switch (requestCode) {
            case PermissionRequestCode.WRITE_STORAGE_PERMISSION_CODE:
            case REQUEST_CODE_FOR_GALLERY:
                showShortToast("Allow app to access photos, media and storage permissions ?\nGo to permission setting");
                break;

            case REQUEST_CODE_FOR_CAMERA:
                showShortToast("Allow app to access camera ?\nGo to permission setting");
                break;
        }
    }

    @Override
    public void permissionDeniedAndToldToNeverAsk(int requestCode) {
        // Same toasts as a plain denial; this method takes no other action.
        switch (requestCode) {
            case PermissionRequestCode.WRITE_STORAGE_PERMISSION_CODE:
            case REQUEST_CODE_FOR_GALLERY:
                showShortToast("Allow app to access photos, media and storage permissions ?\nGo to permission setting");
                break;

            case REQUEST_CODE_FOR_CAMERA:
                showShortToast("Allow app to access camera ?\nGo to permission setting");
                break;
        }
    }

    private void startVoiceInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // The recognizer uses the device's default locale as a language tag, such as en-US.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        if(isAnswer){
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak your answer ...");
        } else {
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Ask your question ...");
        }


        // ActivityNotFoundException means no app on the device handles speech recognition; the
        // user gets a toast instead.
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            showLongToast("Voice recognition isn't working");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any exception from the branches below is caught and its message shown as a toast, so a
        // bad result from a child screen leaves this screen open.
        try {
            switch (requestCode) {
                case REQUEST_CODE_FOR_CAMERA:
                    // The photo is shown and recorded as the attachment at once, then handed to
                    // the edit screen. If the edit screen returns without RESULT_OK, this preview
                    // and path stay as they are.
                    if (resultCode == RESULT_OK) {
                        Bitmap bitmap = BitmapFactory.decodeFile(getTempFile().getPath());
                        ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ivImage.setImageBitmap(null);
                        ivImage.setImageBitmap(bitmap);
                        attachedImageHolder.setVisibility(View.VISIBLE);
                        attachedImagePath = getTempFile().getPath();
                        showImageEditDialog(getTempFile().getAbsolutePath());
                    }
                    break;
                case REQUEST_CODE_FOR_GALLERY:
                    // A picked image must have a file path, an allowed extension, and must differ
                    // from the current attachment.
                    if (resultCode == RESULT_OK && data != null) {
                        Uri imageUri = data.getData();
                        if (imageUri == null) break;
                        String realPath = getRealPathFromURI(imageUri);
                        if (realPath == null) {
                            // no file path for this image, so it cannot be read
                            break;
                        }
                        // The extension test is case-sensitive, so a path ending in ".JPG" is
                        // rejected.
                        if (!realPath.endsWith(".jpg") && !realPath.endsWith(".jpeg") && !realPath.endsWith(".png")) {
                            Toast.makeText(this, "Only jpg, jpeg, png are allowed", Toast.LENGTH_LONG).show();
                        } else if (hasImage(ivImage) && getImageUri(ivImage).equals(imageUri)) {
                            Toast.makeText(this, "Please select a different image other than the one already attached", Toast.LENGTH_LONG).show();
                        } else {
                            Bitmap bitmap = BitmapFactory.decodeFile(realPath);
                            ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            ivImage.setImageBitmap(bitmap);
                            ivImage.setVisibility(View.VISIBLE);
                            // The gallery file itself is the upload path until the edit screen
                            // returns.
                            attachedImagePath = realPath;

                            showImageEditDialog(realPath);
                        }
                    }
                    break;
                case REQ_CODE_SPEECH_INPUT:
                    // Only the first, most likely transcript is used. It replaces any typed text
                    // instead of being appended to it.
                    if (resultCode == RESULT_OK && null != data) {
                        ArrayList<String> result = data
                                .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        if(result != null && !result.isEmpty()) {
                            etAddQuesAns.setText(result.get(0));
                            etAddQuesAns.setSelection(result.get(0).length());
                        }
                    }
                    break;
                // Result of the edit screen that showImageEditDialog opens with this same code.
                case 1012:
                    if(resultCode == RESULT_OK && data != null) {
                        boolean result = data.getBooleanExtra("Result", false);
                        // When Result is true, the image is reloaded from the temp file for camera
                        // and gallery images alike, and the upload path switches to that file.
                        // When it is false, the preview is cleared, which drops the attachment.
                        if(result) {
                            Bitmap bitmap = BitmapFactory.decodeFile(getTempFile().getPath());
                            ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            ivImage.setImageBitmap(null);
                            ivImage.setImageBitmap(bitmap);
                            attachedImageHolder.setVisibility(View.VISIBLE);
                            attachedImagePath = getTempFile().getPath();
                        } else {
                            ivImage.setImageBitmap(null);
                        }
                    } else if(resultCode == 404) {
                        Exception ex = (Exception) data.getSerializableExtra("SizeError");
                        showLongToast(ex.getMessage());
                    }
                    break;
                case ASK_SUBJECT_CHAPTER_REQUEST_CODE:
                    if(resultCode == RESULT_OK){
                        // The picked subject, chapter and textbook feed the final ask call. The
                        // filter is kept in the field for trackBusinessEvent.
                        anAFilterData = data.getParcelableExtra("anAFilterData");
                        askQuestion(anAFilterData.getSelectedSubjectId(), anAFilterData.getSelectedChapterId(),
                                anAFilterData.getSelectedTextBookId());

                        // Tracks the ask with the profile's grade and the picked ids. This is sent
                        // right after the ask request starts, before its reply arrives.
                        Map<String,Object> stringStringHashMap =new HashMap<>();
                        stringStringHashMap.put("Grade_Id", QuavodorApplication.getInstance().getNewProfileData().getGradeId());
                        stringStringHashMap.put("SubjectId", anAFilterData.getSelectedSubjectId());
                        stringStringHashMap.put("Chapter", anAFilterData.getSelectedChapterId());

                        AppUtils.trackWebEngageEvent("pg_plus_Asked Question ",stringStringHashMap);
                    }

                    break;
                case SIMILAR_QUESTION_DISPLAY_REQ_CODE:
                    // RESULT_OK from the similar-questions screen means the user still wants to
                    // ask, so the flow moves on to the subject picker.
                    if(resultCode == RESULT_OK){
                        askForSubjectAndChapterForQuestion();
                    }
                    break;
            }

        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * The edit screen reports back under request code 1012, which onActivityResult handles.
     */
    private void showImageEditDialog(String imagePath) {
        Bundle b = new Bundle();
        b.putString("imagePath", imagePath);
        openActivityForResult(ImageEditActivitty.class, b, 1012);
    }

    public void loadImageGallery() {
        CommonUtils.hideKeyBoard(etAddQuesAns, this);
        // Needs read permission. On grant, permissionGranted calls this method again with the
        // gallery code.
        if (!checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_CODE_FOR_GALLERY,
                    "Allow app to access photos, media and storage permissions ?\nGo to permission setting");
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(
                    intent,
                    REQUEST_CODE_FOR_GALLERY);
        }
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // Hides the dialog for every tag first. A null or failed response then does nothing more,
        // so the user stays on the screen with the input intact.
        hideProgressDialog();
        switch (tag) {
            case "ASKANSWER_ASK_QUESTION_TAG": // ask the question
                if (appData != null && appData.isSucceeded()) {
                    AddAsnwerData anaAskQuestion = (AddAsnwerData) appData;
                    AskandAnswerInitData askandAnswerInitData = anaAskQuestion.getAskandAnswerInitData();
                    // When init data is present, getQuestionList must not return null, as isEmpty
                    // is called on it directly.
                    if(askandAnswerInitData!= null && !askandAnswerInitData.getQuestionList().isEmpty()) {
                        //ask for the similar question
                        gotoSimilarQuestionActivity(askandAnswerInitData);
                    } else {
                        //ask for the subject and chapter
                        askForSubjectAndChapterForQuestion();
                    }
                }
                break;
            case "ASKANSWER_ADD_USER_ANSWER_TAG": // add answer
                if (appData != null && appData.isSucceeded()) {
                    AskandAnswerInitData askandAnswerInitData = (AskandAnswerInitData) appData;
                    showLongToast(askandAnswerInitData.getMessage());
                    // The server message is shown whatever the status. Only a true status returns
                    // RESULT_OK with the launching intent and closes the screen.
                    if (askandAnswerInitData.isStatus()) {
                        setResult(RESULT_OK,getIntent());
                        trackAnswerEventInWE();
                        finish();
                        CommonUtils.hideMyKeyboard(this);
                    }
                }
                break;

            // Final step of the ask flow. A true status tracks the event and closes the screen; a
            // false one leaves the text and image for another try.
            case "ANA_ASK_QUESTION": // ask question with subject and chapter
                if (appData != null && appData.isSucceeded()) {
                    AddAsnwerData addAsnwerData = (AddAsnwerData) appData;
                    if(addAsnwerData.isStatus()) {
                        //fire business event
                        trackBusinessEvent(addAsnwerData);
                        showLongToast(addAsnwerData.getMessage());
                        finish();
                    } else {
                        showLongToast(addAsnwerData.getMessage());
                    }
                }
                break;
        }


    }

    private void trackBusinessEvent(AddAsnwerData addAsnwerData){
        // Builds the event payload from three optional sources: the JSON of the asked question,
        // the user's profile and the picked filter.
        JSONObject jsonObject = new JSONObject();
        JSONObject questionObj = null;
        try {
            // A parse failure leaves questionObj null, and the question fields are then left out
            // of the payload.
            questionObj = new JSONObject(addAsnwerData.getAskQuestionJsonString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        try {
            if(questionObj!=null) {
                // The opt getters fall back to 0 or an empty string for missing keys, so even a
                // partial JSON object produces every question field.
                jsonObject.put("QuestionId", questionObj.optInt("questionId"));
                jsonObject.put("QuestionText" , "" + questionObj.optString("keywords"));
                jsonObject.put("Grade", questionObj.optInt("gradeId"));
                jsonObject.put("SubjectId",questionObj.optInt("subjectId"));
                jsonObject.put("ChapterId",questionObj.optInt("chapterId"));
            }
            if(newProfileData!=null){
                // A school id of 0, and a school name that is empty or the literal text null, are
                // both treated as unknown and not sent.
                if(newProfileData.getSchoolId()!=0){
                    jsonObject.put("SchoolId",newProfileData.getSchoolId());
                }
                if(!TextUtils.isEmpty(newProfileData.getSchoolName()) && !newProfileData.getSchoolName().equalsIgnoreCase("null")){
                    jsonObject.put("SchoolName",""+newProfileData.getSchoolName());
                }
                jsonObject.put("AskedBy",newProfileData.getUserId());
            }

            if(anAFilterData!=null){
                jsonObject.put("SubjectName", ""+anAFilterData.getSubjectName());
                jsonObject.put("ChapterName",""+anAFilterData.getChapterName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppUtils.trackWebEngageBusinessEvent("pg_plus_AnA_question_asked",jsonObject);
    }

    private void trackAnswerEventInWE(){
        Map<String,Object> stringStringHashMap=new HashMap<>();
        stringStringHashMap.put("Grade_Id", QuavodorApplication.getInstance().getNewProfileData().getGradeId());
        stringStringHashMap.put("Question ID", questionId);
        if(!TextUtils.isEmpty(questionAskerId)){
            stringStringHashMap.put("AskerUserId", questionAskerId);
        }
        if(!TextUtils.isEmpty(tvQuestion.getText().toString().trim())){
            // Question text longer than 99 characters is cut to its first 98, so 150 characters
            // become 98. Text of 99 characters or fewer is sent trimmed.
            if(tvQuestion.getText().toString().length()>99){
                // keep the question text below 100 characters
                stringStringHashMap.put("Question Text", tvQuestion.getText().toString().substring(0,98));
            } else {
                stringStringHashMap.put("Question Text", tvQuestion.getText().toString().trim());
            }
        }
        // The image URL is only present in answer mode with a question image.
        if(!TextUtils.isEmpty(quesImagPath)){
            stringStringHashMap.put("ImageURL", quesImagPath);
        }
        AppUtils.trackWebEngageEvent("pg_plus_Answered Question",stringStringHashMap);

    }

    private void gotoSimilarQuestionActivity(AskandAnswerInitData askandAnswerInitData) {
        Bundle bundle = new Bundle();
        // The search result is handed on through the application object, not through the bundle.
        QuavodorApplication.getInstance().setAskandAnswerInitData(askandAnswerInitData);
        // The current text gets the same <br/> substitution as in submit before comparison.
        String currQues=etAddQuesAns.getText().toString().trim().replaceAll("\n"," <br/>");
        List<AskandAnswerExpertQuestionList> questionList = askandAnswerInitData.getQuestionList();
        for (AskandAnswerExpertQuestionList item :questionList){
            String similarQues=CommonUtils.removeHTMLTags(item.getQuestion().getHtml());
            // An exact, case-insensitive match after trimming sets hideAskAnyWay; for example,
            // "What is force" against a stripped "what is force". One match is enough, so the loop
            // stops.
            if(currQues.trim().equalsIgnoreCase(similarQues.trim()) ){
                bundle.putBoolean("hideAskAnyWay",true);
                break;
            }
        }
        // Its RESULT_OK leads to the subject picker. Any other result leaves the user on this
        // screen with the input intact.
        openActivityForResult(AnASimilarQuestionsActivity.class, bundle, SIMILAR_QUESTION_DISPLAY_REQ_CODE);
    }


    /**
     * Both error callbacks show a message and hide the dialog, leaving all input in place for a
     * retry.
     */
    @Override
    public void onInternalServerError(String errorMessage, String tag) {
        showLongToast(errorMessage);
        hideProgressDialog();
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        showLongToast(e.getMessage());
        hideProgressDialog();
    }

    // this is continue of ANA - ask question flow
    private void askForSubjectAndChapterForQuestion(){
        // Opened with no extras; its result is handled under ASK_SUBJECT_CHAPTER_REQUEST_CODE.
        openActivityForResult(AnaSubjectChapterActivity.class,null,ASK_SUBJECT_CHAPTER_REQUEST_CODE);
    }

    // called after the subject and chapter have been selected
    private void askQuestion(int subjectID, int chapterID, int bookId) {
        // call ask question api
        showProgressDialog();
        // Fallback board and grade ids, used only when the application has no profile data.
        int boardId = 1;
        int gradeId = 10;
        NewProfileData selectedProfileData = QuavodorApplication.getInstance().getNewProfileData();
        if(selectedProfileData != null) {
            boardId = selectedProfileData.getBoardId();
            gradeId = selectedProfileData.getGradeId();
        }

        HashMap<String, File> imageData = null;
        // Text and image are read again from the views here, not carried over from submit. They
        // get the same <br/> substitution and the same default text for an image without text.
        String question = etAddQuesAns.getText().toString().trim().replaceAll("\n"," <br/>");
        if (hasImage(ivImage)) {
            imageData = new HashMap<>();
            imageData.put("image[0]", new File(attachedImagePath));
            if(TextUtils.isEmpty(question)) {
                question = "Solve this";
            }
        }

        // The manager takes subject, book, then chapter, an order that differs from this method's
        // parameters. The reply arrives under ANA_ASK_QUESTION.
        new AnAManager(new AskAnswerParser(),this).askQuestion("ANA_ASK_QUESTION", question, imageData, boardId,gradeId, subjectID, bookId, chapterID, "forceAsk");
    }

    /**
     * Any drawable counts as an image, except a BitmapDrawable whose bitmap is null.
     * setImageBitmap(null), used to clear the preview, may leave such an empty BitmapDrawable in
     * place, so the second check keeps a cleared view counted as empty.
     */
    private boolean hasImage(ImageView view) {
        Drawable drawable = view.getDrawable();
        boolean hasImage = drawable != null;

        if (hasImage && (drawable instanceof BitmapDrawable)) {
            hasImage = ((BitmapDrawable)drawable).getBitmap() != null;
        }

        return hasImage;
    }

    /**
     * Items are matched by their label text, so renaming a label means changing the matching
     * string in onClick as well.
     */
    private void selectImage() {
        final CharSequence[] items = { "USE CAMERA",
                "PICK FROM GALLERY" };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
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

    private String getRealPathFromURI(Uri contentUri) {
        // With no cursor, the URI's own path is used. Otherwise the DATA column of the first row
        // is read, and the cursor is closed even if that throws; the exception then reaches the
        // catch in onActivityResult, the only caller.
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        String path;
        if (cursor == null) {
            path = contentUri.getPath();
        } else {
            try {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                path = cursor.getString(idx);
            } finally {
                cursor.close();
            }
        }

        return path;
    }

    /**
     * Writes the bitmap as a full-quality JPEG to a new file, named Image plus a random int, in
     * the app's private files folder, and returns that file's URI. Each call creates another file.
     * Any failure, such as a drawable that is not a BitmapDrawable, returns null.
     */
    public Uri getImageUri(ImageView view) {
        try {
            Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
            Random generator = new Random();
            int n = generator.nextInt();
            String fname = "Image" + n + ".jpeg";
            File f = new File(getFilesDir(), fname);
            FileOutputStream out = openFileOutput(f.getName(), Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            String filePath = f.getAbsolutePath();
            return Uri.fromFile(new File(filePath));
        } catch (Exception e) {

            return null;
        }
    }
}

/*
 * Activity screen for writing a post to the school feed, with text and images from the gallery,
 * the in-app camera or a multi-image share. onCreate reads the intent flags and any preset image
 * list, wires the views and backs a three-column grid with GridImageAdapter before adding shared
 * images. Sending passes the story and the adapter's image paths to PostRipplService, broadcasts a
 * loader signal and finishes at once. Camera and gallery go through runtime permission checks.
 * isPermissionToAccessGallery tells permissionGranted which screen to open once storage access is
 * granted, and results return through onActivityResult with request codes 22 and 23.
 */
package com.quavodor.modules.school_talk.controller.activities;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.validator.FormValidatorBuilder;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.school_talk.controller.adapters.GridImageAdapter;
import com.quavodor.modules.school_talk.controller.service.PostRipplService;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Serves as the GridImageAdapter callback target (gallery request, picker visibility), as an API
 * response listener, and as the listener for BaseActivity's permission results.
 */
public class PostToSchool extends BaseActivity implements GridImageAdapter.GridImageAdapterCallBack, OnAPIResponseListener, BaseActivity.PermissionListener {

    private EditText etText;
    private ImageView ivSend, ivCamera, ivPhoto;
    private RecyclerView gridRecycleView;
    protected RecyclerView.LayoutManager mLayoutManager;
    private GridImageAdapter gridImageAdapter;
    private ArrayList<Uri> imageUriList;
    private RelativeLayout imageSelectorContainer;
    /**
     * fromCustomCamera and fromGalleryClickedOnDashboard make openKeyboardOnPostToSchool launch
     * the camera or gallery instead of the keyboard. onActivityResult clears both, so the launch
     * happens only on first display and not after every return.
     */
    private boolean isSchoolTalk,fromCustomCamera = false,fromGalleryClickedOnDashboard = false;
    /**
     * Both the camera and gallery paths request storage with the same request code, so this flag
     * is the only way permissionGranted can tell them apart.
     */
    private boolean isPermissionToAccessGallery = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSchoolTalk  = getIntent().getBooleanExtra("isSchoolTalk", false);
        fromCustomCamera = getIntent().getBooleanExtra("FromCustomCamera", false);
        fromGalleryClickedOnDashboard = getIntent().getBooleanExtra("FromGalleryClickedOnDashboard", false);
        setContentView(R.layout.activity_post_to_school);
        // A caller can preload images here; null becomes an empty list because the adapter is
        // built on this list.
        imageUriList = getIntent().getParcelableArrayListExtra("ImageArrayLists");
        if(imageUriList == null)
            imageUriList = new ArrayList<Uri>();
        imageSelectorContainer = (RelativeLayout) findViewById(R.id.imageSelectorContainer);
        etText = (EditText)findViewById(R.id.etText);
        // In upload-answers mode the text field is hidden, yet its text is still sent as the
        // story.
        if (getIntent().getBooleanExtra("uploadAnswers", false)) {
             etText.setVisibility(View.GONE);
        }
        etText.setHint("Say something rad!\n\n\n");
        etText.setHintTextColor(getResources().getColor(R.color.edit_text_hint_color));

        ivSend  = (ImageView)findViewById(R.id.ivSend);
        ivSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPost();
            }
        });
        ivCamera = (ImageView)findViewById(R.id.ivCamera);
        ivPhoto = (ImageView)findViewById(R.id.ivPhoto);



        // School talk is text only, so both image-picking buttons are removed.
        if(isSchoolTalk) {
            etText.setHint("Talk to your friends. Say something nice.\n\n\n");
            ivCamera.setVisibility(View.GONE);
            ivPhoto.setVisibility(View.GONE);
        }

        /**
         * Grid for viewing selected images
         */
        mLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL) ;
        gridRecycleView = (RecyclerView) findViewById(R.id.staggeredGridRecycleView);
        gridRecycleView.setLayoutManager(mLayoutManager);
        gridImageAdapter = new GridImageAdapter(this,imageUriList,this);
        gridRecycleView.setAdapter(gridImageAdapter);
        // Shared images are handled last because they are added through gridImageAdapter, which
        // must already exist.
        setupToolbar();
        sendScreenView("Post to school");
        handleShareIntent();
    }

    /**
     * Handles multiple images shared from the gallery to the app
     * */
    private void handleShareIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // Only a multi-item share with an image MIME type is handled; any other action leaves the
        // grid with the preset images only.
        if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                handleSendMultipleImages(intent); // Handle multiple images being sent
            }
        }
    }

    void handleSendMultipleImages(Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
            // The cap counts only shared items: for 6 shared images, indices 0 to 3 are added, the
            // popup shows because 6 > 4 and two are dropped; exactly 4 are all added with no
            // popup. Images already in the adapter are not counted.
            for(int i = 0 ; i < imageUris.size() ; i++) {
                Uri uri = imageUris.get(i);
                gridImageAdapter.addImageUri(uri);
                // At most four images are taken
                if(i == 3) {
                    if(imageUris.size() > 4) {
                        showPopupMessage("Only 4 images are allowed ...","Oops!","Ok");
                    }
                    return;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onActivityResult, so after a camera or gallery return the flags are already
        // cleared and the keyboard is shown.
        openKeyboardOnPostToSchool();
    }

    /**
     * Initialize Toolbar
     */
    @Override
    public void setupToolbar() {

        Toolbar ripple_toolbar = (Toolbar)findViewById(R.id.ripple_toolbar) ;
        ripple_toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        // The title follows the same uploadAnswers extra that switches createPost's branch.
        if(getIntent().getBooleanExtra("uploadAnswers",false)){
            ripple_toolbar.setTitle("Upload Answers");
        }else{
            ripple_toolbar.setTitle("Post to school");
        }
        ripple_toolbar.setTitleTextColor(Color.WHITE);
        ripple_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboardOnLeavingScreen(PostToSchool.this, etText);
                finish();
            }
        });

    }

    /**
     * Starts the upload service to create a new post.
     */
    private void createPost() {
        // The keyboard is hidden first, even if nothing is sent. The three branches are answer
        // upload, school talk and normal post, checked in that order after the connectivity check.
        AppUtils.hideKeyboardOnLeavingScreen(this, etText);
        if (AppUtils.isInternetConnected(this)) {
            if(getIntent().getBooleanExtra("uploadAnswers",false)){
                // Answer upload needs at least one image but no text. testId and testUserId are
                // copied from this activity's own intent, with testUserId defaulting to 0.
                if(gridImageAdapter.getGridImagePaths().size() > 0) {
                    Intent intent = new Intent(PostToSchool.this, PostRipplService.class);
                    intent.setAction("com.quavodor.rippl.action.startforeground");
                    intent.putExtra("story",etText.getText().toString());
                    intent.putExtra("fromCustomCamera",fromCustomCamera);
                    intent.putExtra("uploadAnswers",getIntent().getBooleanExtra("uploadAnswers",false));
                    intent.putExtra("testId",getIntent().getStringExtra("testId"));
                    intent.putExtra("testUserId",getIntent().getIntExtra("testUserId",0));
                    intent.putExtra("ImageList", (ArrayList) gridImageAdapter.getGridImagePaths());
                    startService(intent);
                    // The service does the upload, so the screen signals that a loader should show
                    // and closes without waiting for a result.
                    sendBroadcast(new Intent("com.quavodor.school.SHOW_POST_LOADER"));
                    finish();
                }else {
                    showShortToast("No files selected.Please select files to upload");
                }
            }else {
                // School talk sends the text with no blank check, so an empty story is passed to
                // the service unchanged.
                if (isSchoolTalk) {
                    Intent intent = new Intent(PostToSchool.this, PostRipplService.class);
                    intent.setAction("com.quavodor.rippl.action.startforeground");
                    intent.putExtra("story", etText.getText().toString());
                    intent.putExtra("isSchoolTalk", true);
                    startService(intent);
                    sendBroadcast(new Intent("com.quavodor.school.SHOW_POST_LOADER"));
                    finish();
                }
                else {
                    // A normal post needs at least one image or non-blank text. With images
                    // present, the short-circuit skips the text validator entirely.
                    if (gridImageAdapter.getGridImagePaths().size() > 0 || FormValidatorBuilder.buildAppFormValidator(PostToSchool.this).isNotBlank(etText, "Please write story")) {
                        NewProfileData loggedInUsersProfile = QuavodorApplication.getInstance().getNewProfileData();
                        // Posting also needs a loaded profile with a non-zero school id; otherwise
                        // only a toast appears.
                        if (loggedInUsersProfile != null && loggedInUsersProfile.getSchoolId() != 0) {
                            Intent intent = new Intent(PostToSchool.this, PostRipplService.class);
                            intent.setAction("com.quavodor.rippl.action.startforeground");
                            intent.putExtra("story", etText.getText().toString());
                            intent.putExtra("fromCustomCamera", fromCustomCamera);
                            intent.putExtra("uploadAnswers", getIntent().getBooleanExtra("uploadAnswers", false));
                            intent.putExtra("testId", getIntent().getStringExtra("testId"));
                            intent.putExtra("testUserId", getIntent().getIntExtra("testUserId", 0));
                            intent.putExtra("ImageList", (ArrayList) gridImageAdapter.getGridImagePaths());
                            startService(intent);

                            sendBroadcast(new Intent("com.quavodor.school.SHOW_POST_LOADER"));

                            finish();
                        }else{
                            showShortToast("Please fill your school first");
                        }
                    }
                }
            }
        }
        else {
            showLongToast("No Internet Access! Please check your network settings and try again.");
        }

    }

    /**
     * Takes a View so it can serve as a click handler, and is also called with null from the
     * adapter callback and the auto-launch path.
     */
    public void openGallery(View view) {

        if(checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            onOpenImageGalleryScreen();
        else{
            isPermissionToAccessGallery = true;
            // The flag is set before the request so the grant callback opens the gallery rather
            // than the camera.
            requestPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE,PermissionRequestCode.WRITE_STORAGE_PERMISSION_CODE,"Allow app to access photos, media and storage permissions ?\nGo to permission setting");
        }
    }

    public void openCamera(View view) {
        // Reset here so a storage grant reached through the camera path opens the camera.
        isPermissionToAccessGallery = false;

        if(checkPermission(Manifest.permission.CAMERA))
           checkStoragePermission();
        else
            requestPermission(this,Manifest.permission.CAMERA,PermissionRequestCode.CAMERA_PERMISSION_CODE,"Allow app to access camera ?\nGo to permission setting");
    }

    private void onOpenImageGalleryScreen(){
        AppUtils.hideKeyboardOnLeavingScreen(PostToSchool.this, etText);
        try{
            // Any exception while starting the picker is caught and dropped, leaving the screen
            // unchanged.
            Intent imageChooserIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(imageChooserIntent, 22);
        }catch (Exception e){}
    }

    private void onOpenCameraScreen(){
        AppUtils.hideKeyboardOnLeavingScreen(PostToSchool.this, etText);
        // The camera activity is told its caller and returns an ImageArrayLists extra under
        // request code 23.
        Intent cameraIntent = new Intent(this, CustomizedCameraActivity.class);
        cameraIntent.putExtra("FromLastActivity","PostToSchool");
        startActivityForResult(cameraIntent, 23);
    }

    /**
     * The camera needs storage access as well, so this runs after camera permission is confirmed.
     */
    private void checkStoragePermission(){
        if(checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            onOpenCameraScreen();
        else
            requestPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE,PermissionRequestCode.WRITE_STORAGE_PERMISSION_CODE,"Allow app to access photos, media and storage permissions ?\nGo to permission setting");
    }

    @Override
    public void onOpenImageGallery() {
        // Routes the adapter's gallery request through the same permission checks as the button.
        openGallery(null);
    }

    @Override
    public void hideImagePickingOptions(boolean hide) {
        // INVISIBLE keeps the buttons' layout space, so the surrounding views do not shift.
        if(hide) {
            ivCamera.setVisibility(View.INVISIBLE);
            ivPhoto.setVisibility(View.INVISIBLE);
        }else {
            ivCamera.setVisibility(View.VISIBLE);
            ivPhoto.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clearing both flags before openKeyboardOnPostToSchool stops it from relaunching the
        // camera or gallery every time one returns.
        fromGalleryClickedOnDashboard = false;
        fromCustomCamera = false;
        openKeyboardOnPostToSchool();

        switch (requestCode) {
            case 22: // image picked from the gallery
                if (resultCode == RESULT_OK) {
                    // The gallery returns a single image as the intent's data Uri.
                    Uri selectedImage = data.getData();
                    gridImageAdapter.addImageUri(selectedImage);
                }
                break;
            case 23: // images taken with the camera
                if (resultCode == RESULT_OK) {
                    // The camera can return several images, all added without the four-image limit
                    // used for shares.
                    ArrayList<Uri> imageUriList = data.getParcelableArrayListExtra("ImageArrayLists");
                    for(int i = 0 ; i < imageUriList.size() ; i++){
                        Uri selectedImage = imageUriList.get(i);
                        gridImageAdapter.addImageUri(selectedImage);
                    }
                }
                break;
        }
    }

    private void openKeyboardOnPostToSchool() {
        // Focus goes to the text field first, so it is ready whether the keyboard or a picker
        // follows.
        etText.requestFocus();
        if(fromGalleryClickedOnDashboard)
            openGallery(null);
        else if(fromCustomCamera)
            openCamera(null);
        else
            AppUtils.showKeyboard(this);
    }

    @Override
    public void onAPIResponse(AppData result, String tag) {
        hideProgressDialog();
        // A null result is treated like a failure and passed to handleCommonErrors.
        if(result!=null && result.isSucceeded()) {
            finish();
        } else {
            handleCommonErrors(result);
        }
    }

    @Override
    public void onInternalServerError(String tag, String errorMessage) {
        hideProgressDialog();
        showLongToast(tag);
    }

    @Override
    public void onAPIParsingException(JSONException ex, String message) {
        // A parse failure only dismisses the progress dialog.
        hideProgressDialog();
    }

    @Override
    public void permissionGranted(int requestCode) {
        switch (requestCode) {
            case PermissionRequestCode.WRITE_STORAGE_PERMISSION_CODE :
                // Reached from both the gallery and the camera path, so the flag set by
                // openGallery or openCamera picks the screen.
                if(isPermissionToAccessGallery)
                    onOpenImageGalleryScreen();
                else
                    onOpenCameraScreen();
                break;
            case PermissionRequestCode.CAMERA_PERMISSION_CODE :
                // With camera access granted, storage is checked next and may trigger a second
                // request.
                checkStoragePermission();
                break;
        }
    }

    @Override
    public void permissionDenied(int requestCode) {
        // Every denied request code shows the same message.
        showPopupMessage("Please provide permission to post in feed","Info","OK");
    }

    @Override
    public void permissionDeniedAndToldToNeverAsk(int requestCode) {

    }
}

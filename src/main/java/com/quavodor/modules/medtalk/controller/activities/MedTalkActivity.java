/*
 * Screen for composing a text post with image and PDF attachments and handing it to a background
 * upload service. Attachments come from a camera/gallery dialog, the gallery or a PDF picker. Each
 * route first passes a runtime permission check whose grant callback is routed by request code and
 * two flags, and onActivityResult then turns each result into a ModelImagePdf in the list shared
 * with the adapter. Posting resolves each attachment URI to a file path, builds parallel maps of
 * files and MIME types keyed file[i], and starts the service only when none is running. An
 * UPLOAD_FEED broadcast receiver, registered from onCreate to onDestroy, ends the wait and clears
 * the form on success, while the camera target file survives recreation through the saved instance
 * state.
 */
package com.quavodor.modules.medtalk.controller.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applozic.mobicommons.file.FilePathFinder;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.RealPathUtil;
import com.quavodor.leonidas.Quavodor;
import com.quavodor.modules.medtalk.controller.adapter.ImagePdfAdapter;
import com.quavodor.modules.medtalk.controller.service.UploadService;
import com.quavodor.modules.medtalk.model.data.ModelImagePdf;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MedTalkActivity extends BaseActivity implements View.OnClickListener, BaseActivity.PermissionListener, ImagePdfAdapter.ImagePdfAdapterCallBack {

    private ImageView ivPhoto, ivPdf;
    private EditText etText;
    private Button btnPost;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private ImagePdfAdapter imagePdfAdapter;
    /**
     * Attachments in the order they were picked. The same list instance is handed to the adapter,
     * so it is only ever changed in place (add, clear) and followed by notifyDataSetChanged, never
     * reassigned.
     */
    private ArrayList<ModelImagePdf> modelImagePdfArrayList;
    /**
     * Kept so that either dialog button can dismiss the camera/gallery dialog before moving on.
     */
    private AlertDialog alertDialog;
    /**
     * Set just before a storage permission request so that permissionGranted(0) knows which screen
     * to open; when it and permissionAccessPdf are both false, the camera opens.
     */
    private boolean permissionAccessGallery;
    private boolean permissionAccessPdf;
    /**
     * True from the moment the service is started until the next UPLOAD_FEED broadcast; a success
     * broadcast clears the form only while this is set.
     */
    private boolean uploadStarted;
    /**
     * Camera output file, assigned before the camera is launched and read back when result code 23
     * arrives; it is also written to and restored from the instance state.
     */
    private File filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring the path lets a camera result delivered after the activity was recreated still
        // find the photo file.
        if (savedInstanceState != null && savedInstanceState.getString("filePath") != null) {
            filePath = new File(savedInstanceState.getString("filePath"));
        }
        // initUI must run first because initData and the receiver both use the views it looks up.
        initUI();
        initData();
        registerBroadcast();
    }

    private void initUI() {
        setContentView(R.layout.activity_med_talk);
        ivPhoto = findViewById(R.id.ivPhoto);
        ivPdf = findViewById(R.id.ivPdf);
        etText = findViewById(R.id.etText);
        btnPost = findViewById(R.id.btnPost);
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.staggeredGridRecycleView);
        // Attachments are shown as a single horizontal strip.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        setupToolbar();
    }

    private void initData() {
        etText.setHint(R.string.post_med_talk_hint);
        modelImagePdfArrayList = new ArrayList<>();
        imagePdfAdapter = new ImagePdfAdapter(this, modelImagePdfArrayList, this);
        recyclerView.setAdapter(imagePdfAdapter);
        btnPost.setOnClickListener(this);
    }

    private void registerBroadcast() {
        try {
            // The receiver listens only for broadcasts whose action is UPLOAD_FEED.
            IntentFilter filter = new IntentFilter("UPLOAD_FEED");
            registerReceiver(broadcastReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterBroadcast() {
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("status");
            String error = intent.getStringExtra("error");
            // Every broadcast re-enables posting and hides progress. Only "success" for a post
            // started from this screen clears the attachments and text. On an error they are kept
            // for another try.
            btnPost.setOnClickListener(MedTalkActivity.this);
            progressBar.setVisibility(View.GONE);
            if (status != null && status.equals("success") && uploadStarted) {
                showLongToast(getString(R.string.uploaded_successfully));
                modelImagePdfArrayList.clear();
                imagePdfAdapter.notifyDataSetChanged();
                imagePdfAdapter.onImageAdded();
                etText.setText("");
            } else if(error != null){
                showLongToast(error);
            }
            // Reset on every broadcast, so a later unrelated success broadcast cannot clear a form
            // that has not been posted.
            uploadStarted = false;
        }
    };

    @Override
    public void setupToolbar() {
        toolbar = findViewById(R.id.ripple_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle(getString(R.string.post_med_talk));
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The default branch also handles the toolbar's navigation button, because setupToolbar
        // registers this activity as its click listener; it hides the keyboard and closes the
        // screen.
        switch (v.getId()){
            case R.id.btnPost:
                uploadData();
                break;
            default:
                AppUtils.hideKeyboardOnLeavingScreen(MedTalkActivity.this, etText);
                finish();
                break;
        }
    }

    @Override
    public void permissionGranted(int requestCode) {
        // Request code 0 is shared by the storage requests. permissionAccessPdf picks the PDF
        // picker and permissionAccessGallery the gallery when set, otherwise the camera. Code 1 is
        // the camera grant, which then still needs storage.
        switch (requestCode) {
            case 0:
                if (permissionAccessPdf) {
                    onOpenPdfScreen();
                } else if (permissionAccessGallery) {
                    onOpenImageGalleryScreen();
                } else {
                    onOpenCameraScreen();
                }
                break;
            case 1:
                checkStoragePermission();
                break;
        }
    }

    @Override
    public void permissionDenied(int requestCode) {
        // The same popup is shown whatever request code was denied.
        showPopupMessage("Please provide permission to post in feed","Info","OK");
    }

    @Override
    public void permissionDeniedAndToldToNeverAsk(int requestCode) {

    }

    /**
     * Sets the PDF flag and clears the gallery flag before requesting storage, so the grant under
     * code 0 opens the PDF picker.
     */
    public void openPdf(View view) {
        if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            onOpenPdfScreen();
        } else {
            permissionAccessPdf = true;
            permissionAccessGallery = false;
            requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    0,
                    "Allow app to access photos, media and storage permissions ?" +
                            "\nGo to permission setting");
        }

    }

    public void onOpenPdfScreen() {
        AppUtils.hideKeyboardOnLeavingScreen(MedTalkActivity.this, etText);
        try {
            Intent intent = new Intent();
            // The data URI points at the external storage root and the MIME type limits the picker
            // to PDFs. The pick comes back under request code 24, and any failure to start the
            // chooser is swallowed.
            final String PDF_LINK_BASE = Environment.getExternalStorageDirectory() + "/";
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setDataAndType(Uri.parse(PDF_LINK_BASE), "application/pdf");
            startActivityForResult(Intent.createChooser(intent, "Select Pdf"), 24);
        } catch (Exception e) {

        }
    }

    /**
     * Builds a dialog offering camera or gallery; each button closes the dialog first and then
     * starts its own permission chain.
     */
    public void showCameraGalleryDialog(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_camera_gallery, viewGroup, false);
        Button btnCamera = dialogView.findViewById(R.id.camera);
        Button btnGallery = dialogView.findViewById(R.id.gallery);
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissCameraGalleryDialog();
                openCamera();
            }
        });

        btnGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissCameraGalleryDialog();
                openGallery();
            }
        });

        builder.setView(dialogView);
        alertDialog = builder.create();
        // A transparent window background lets the inflated layout's own background show without
        // the default dialog frame.
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.show();
    }

    private void dismissCameraGalleryDialog() {
        // Dismisses only when the activity is not finishing and the dialog exists and is showing,
        // which avoids acting on a dialog whose window is gone.
        if (!isFinishing() && null != alertDialog && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * Camera flow: camera permission (code 1) first, then storage through checkStoragePermission,
     * and only then the capture screen.
     */
    private void openCamera() {
        if (checkPermission(Manifest.permission.CAMERA)) {
            checkStoragePermission();
        } else {
            requestPermission(this, Manifest.permission.CAMERA,
                    1,
                    "Allow app to access camera ?" +
                            "\nGo to permission setting");
        }
    }

    private void openGallery() {

        if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            onOpenImageGalleryScreen();
        } else {
            permissionAccessGallery = true;
            permissionAccessPdf = false;
            requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    0,
                    "Allow app to access photos, media and storage permissions ?" +
                            "\nGo to permission setting");
        }
    }

    /**
     * Clears both flags before requesting storage so that the grant under code 0 falls through to
     * the camera branch.
     */
    private void checkStoragePermission() {
        if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            onOpenCameraScreen();
        } else {
            permissionAccessGallery = false;
            permissionAccessPdf = false;
            requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    0,
                    "Allow app to access photos, media and storage permissions ?" +
                            "\nGo to permission setting");
        }
    }

    /**
     * filePath is replaced before checking for a camera app; if resolveActivity finds none,
     * nothing is launched, but the new path is kept.
     */
    private void onOpenCameraScreen() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Create a File reference for future access
        String timeStamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());
        filePath = getPhotoFileUri(timeStamp + ".jpg");
        // Wrap File object into a content provider. NOTE: authority here should match authority in manifest declaration
        Uri photoURI = FileProvider.getUriForFile(this, getPackageName() + ".provider", filePath);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, 23);
        }

    }


    // Returns the File for a photo stored on disk given the fileName
    public File getPhotoFileUri(String fileName) {
        // Get safe storage directory for photos
        // Use `getExternalFilesDir` on Context to access package-specific directories.
        File mediaStorageDir = new File(getExternalFilesDir(
                Environment.DIRECTORY_PICTURES), MedTalkActivity.class.getSimpleName());

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()){
            // A failed mkdirs is only logged, and the file inside the missing directory is still
            // returned.
            Log.d(MedTalkActivity.class.getSimpleName(), "failed to create directory");
        }

        // Return the file target for the photo based on filename
        File file = new File(mediaStorageDir.getPath() + File.separator + fileName);

        return file;
    }

    /**
     * ACTION_PICK on the external images collection; the chosen image returns under request code
     * 22, and a failure to start it is swallowed.
     */
    private void onOpenImageGalleryScreen() {
        AppUtils.hideKeyboardOnLeavingScreen(MedTalkActivity.this, etText);
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 22);
        } catch (Exception e) {

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 22 is a gallery image, 23 a camera photo and 24 a PDF. Each successful
        // result appends one item and then tells the adapter which kind was added.
        switch (requestCode){
            case 22:
                if (resultCode == RESULT_OK) {
                    Uri originalUri = Uri.parse(data.getDataString());
                    String path = originalUri.getPath();
                    // The display name is the text after the last slash of the URI path, so a path
                    // ending in /media/57 gives 57.
                    String selectedImagePathName = path.substring(path.lastIndexOf("/") + 1, path.length());
                    final ModelImagePdf modelImagePdf = new ModelImagePdf();
                    modelImagePdf.setItemType(0);
                    modelImagePdf.setUri(originalUri);
                    modelImagePdf.setFileName(selectedImagePathName);
                    modelImagePdfArrayList.add(modelImagePdf);
                    imagePdfAdapter.notifyDataSetChanged();
                    imagePdfAdapter.onImageAdded();
                }
                break;
            case 23:
                if (resultCode == RESULT_OK) {
                    Uri originalUri = Uri.fromFile(new File(filePath.getAbsolutePath()));
                    String path = originalUri.getPath();
                    String selectedImagePathName = path.substring(path.lastIndexOf("/") + 1, path.length());
                    final ModelImagePdf modelImagePdf = new ModelImagePdf();
                    modelImagePdf.setItemType(0);
                    modelImagePdf.setUri(originalUri);
                    modelImagePdf.setFileName(selectedImagePathName);
                    modelImagePdfArrayList.add(modelImagePdf);
                    imagePdfAdapter.notifyDataSetChanged();
                    imagePdfAdapter.onImageAdded();
                }
                break;
            case 24:
                // The real path is reduced to its last segment for the name; if it cannot be
                // resolved, the resulting exception is caught and no item is added.
                if (resultCode == RESULT_OK && data.getDataString() != null && !data.getDataString().isEmpty()) {
                    try {
                        Uri uri = data.getData();
                        String selectedImagePathName = RealPathUtil.getInstance().getRealPath(MedTalkActivity.this, data.getData());
                        selectedImagePathName = selectedImagePathName.substring(selectedImagePathName.lastIndexOf("/") + 1, selectedImagePathName.length());
                        ModelImagePdf modelImagePdf = new ModelImagePdf();
                        // Item type 1 marks a PDF and 0 an image; uploadData maps type 0 to
                        // image/jpeg and every other type to application/pdf.
                        modelImagePdf.setItemType(1);
                        modelImagePdf.setUri(uri);
                        modelImagePdf.setFileName(selectedImagePathName);
                        modelImagePdfArrayList.add(modelImagePdf);
                        imagePdfAdapter.notifyDataSetChanged();
                        imagePdfAdapter.onPdfAdded();

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
        }
    }


    @Override
    public void onOpenImageGallery() {
        openGallery();
    }

    @Override
    public void hideImageOption(boolean hasImages) {
        if (hasImages){
            // INVISIBLE rather than GONE keeps the icon's space in the layout while it is hidden.
            ivPhoto.setVisibility(View.INVISIBLE);
        } else {
            ivPhoto.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hidePdfOption(boolean hasPdf) {
        if (hasPdf){
            ivPdf.setVisibility(View.INVISIBLE);
        } else {
            ivPdf.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Builds the upload request from the attachment list and text. Every index gets a MIME entry,
     * but a file entry only when its path resolves, so the two map sizes reveal any unresolved
     * attachment.
     */
    private void uploadData() {
        HashMap<String, String> postParams = new HashMap<>();
        HashMap<String, File> fileInputParams = new HashMap<>();
        HashMap<String, String> mimeMap = new HashMap<>();
        if (null != modelImagePdfArrayList && modelImagePdfArrayList.size() > 0) {
            for (int i = 0; i < modelImagePdfArrayList.size(); i++) {
                Uri uri = modelImagePdfArrayList.get(i).getUri();
                String path = getPath(uri);
                // An unresolved path leaves its file[i] key missing rather than renumbering, so
                // keys stay tied to list positions.
                if (null != path)
                    fileInputParams.put("file[" + i + "]",new File(path));
            }
        }
        if (null != modelImagePdfArrayList && modelImagePdfArrayList.size() > 0) {
            for (int i = 0; i < modelImagePdfArrayList.size(); i++) {
                if (modelImagePdfArrayList.get(i).getItemType() == 0)
                    mimeMap.put("file[" + i + "]","image/jpeg");
                else
                    mimeMap.put("file[" + i + "]","application/pdf");
            }
        }

        String etTextString = etText.getText().toString().trim();
        // The list is always non-null after initData, so this reduces to "has attachments or
        // non-blank text". For example, no attachments and only spaces in the text gives false and
        // shows the write_story_or_select message.
        if ((null != modelImagePdfArrayList || !etTextString.isEmpty())
                && (modelImagePdfArrayList == null || modelImagePdfArrayList.size() != 0 || !etTextString.isEmpty())) {

            // With three attachments and the second one unresolved, fileInputParams holds file[0]
            // and file[2] while mimeMap holds three keys, so the post is refused with the
            // invalid_file_path message.
            if (fileInputParams.size() != mimeMap.size()) {
                showLongToast(getString(R.string.invalid_file_path));
                return;
            }
            progressBar.setVisibility(View.VISIBLE);
            // Removing the listener blocks repeat taps until a broadcast or the already-running
            // branch of startUploadService sets it again.
            btnPost.setOnClickListener(null);

            // The token is built from the package name and sent along with fixed module and
            // thumbnails values.
            Quavodor quavodor = new Quavodor();
            Quavodor quavodorBuilder = quavodor.initAccessKey(getPackageName())
                    .initSecretKey("YOUR_SECRET_KEY");

            postParams.put("token", quavodorBuilder.getToken());
            postParams.put("module", "userpost");
            postParams.put("thumbnails", "medium");
            startUploadService(postParams, mimeMap, fileInputParams, etTextString);
        } else {
            showLongToast(getString(R.string.write_story_or_select));
        }
    }

    /**
     * Resolves a picked URI to a file path with FilePathFinder, falling back to the document id
     * only when that lookup throws. Returns null when nothing resolves or when the path lies
     * inside the app's private data directory.
     */
    private String getPath(Uri uri) {
        String path = null;

        try {
            path = FilePathFinder.getPath(MedTalkActivity.this, uri);
        } catch (Exception e) {
            e.printStackTrace();

            // Fall back to the document id for "raw:" and "msf:" document URIs
            String documentId = DocumentsContract.getDocumentId(uri);
            if (!TextUtils.isEmpty(documentId)) {
                // For example, a document id of raw:/storage/emulated/0/Download/a.pdf yields
                // /storage/emulated/0/Download/a.pdf. Other prefixes leave the path null.
                if (documentId.startsWith("raw:"))
                    path = documentId.replaceFirst("raw:", "");
                else if (documentId.startsWith("msf:")) {
                    path = RealPathUtil.getInstance().getRealPath(MedTalkActivity.this, uri);
                }
            }
        }

        // A rejected path becomes null, which in uploadData leaves that index out of the file map
        // and trips the size check.
        if (null != path && isInsideAppDataDir(path)) {
            path = null;
        }

        return path;
    }

    /**
     * Compares canonical forms, so ".." segments and symbolic links are resolved before the prefix
     * test.
     */
    private boolean isInsideAppDataDir(String path) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String canonical = new File(path).getCanonicalPath();
            // Adding the separator stops a sibling such as /data/user/0/appX from matching a data
            // directory of /data/user/0/app.
            return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // A path that cannot be canonicalized counts as inside, so getPath drops it.
            return true;
        }
    }

    public void startUploadService(HashMap<String, String> postParams, HashMap<String, String> mimeMap, HashMap<String, File> fileInputParams, String status) {
        // Only one upload runs at a time. When the service is already running, nothing is started
        // here and posting is re-enabled so the user can try again.
        if(!UploadService.isRunning()) {
            uploadStarted = true;
            Intent intent = new Intent(this, UploadService.class);

            // The maps go as Serializable extras, and the trimmed post text travels under the key
            // "status".
            intent.putExtra("postParams", postParams);
            intent.putExtra("mimeMap", mimeMap);
            intent.putExtra("fileInputParams", fileInputParams);
            intent.putExtra("status", status);

            // From Android O the service is started with startForegroundService; earlier versions
            // use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        } else {
            progressBar.setVisibility(View.GONE);
            btnPost.setOnClickListener(this);
            showLongToast("A previous post is still uploading, please try again shortly");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (filePath != null) {
            // Pairs with the restore in onCreate so the camera target outlives recreation.
            outState.putString("filePath", filePath.getAbsolutePath());
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception, such as when the receiver was never registered, is caught and printed in
        // unregisterBroadcast.
        unregisterBroadcast();
    }
}

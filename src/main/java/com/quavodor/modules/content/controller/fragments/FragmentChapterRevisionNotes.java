/*
 * Shows a chapter's revision notes either as HTML in a WebView or as a PDF drawn in a PDFView, and
 * lets the user download the notes as a file. The notes are requested through ContentManager in
 * onCreateView and arrive in onAPIResponse, where the note's type decides between the HTML path
 * and the in-app PDF path. The in-app PDF is fetched with the system DownloadManager into the
 * app's .temp files directory and drawn once the matching completion broadcast arrives. The
 * download buttons go through FileDownloaderService, whose results reach this fragment through a
 * FileDownloadReceiver registered in onResume and removed in onPause. The shared isPdfContent
 * flag, set once the note is known, decides which of the two button, progress and snackbar sets
 * the download callbacks update.
 */
package com.quavodor.modules.content.controller.fragments;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.BaseActivity.PermissionRequestCode;
import com.quavodor.application.downloader.FileDownloadReceiver;
import com.quavodor.application.downloader.FileDownloaderService;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.utilities.FileUtils;
import com.quavodor.modules.content.controller.activities.ChapterDetailActivity;
import com.quavodor.modules.content.model.data.ChapterRevisionNote;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.content.model.parser.ContentParser;
import com.quavodor.modules.quicklinks.model.data.QuickLinkData;
import com.quavodor.modules.quicklinks.model.manager.QuickLinkManager;
import com.webengage.sdk.android.WebEngage;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Acts as its own listener for the notes API, the file downloader, runtime permission results and
 * the PDF viewer's load, page and error events, so those callbacks read and update this fragment's
 * fields directly.
 */
public class FragmentChapterRevisionNotes extends Fragment implements
        OnAPIResponseListener, FileDownloadReceiver.FileDownloaderListener, BaseActivity.PermissionListener,
        OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener {
    private WebView webView;
    private CoordinatorLayout rootLayout;
    private CoordinatorLayout snackBarLayout, snackBarLayout2;
    /**
     * Holds the MathJax HTML header from FileUtils, read in onCreateView before any notes arrive;
     * setUpRevNoteHtml puts it in front of notes that contain MathML.
     */
    private String mMathJx;
    private ProgressBar mProgressBar, mProgressBar1;
    private FloatingActionButton btnDownload, btnDownload2;
    private PDFView pdfView;

    /**
     * Set in onCreateView right after the notes request is issued; startDownloading and
     * isDownloadSuccessful both use it, so it must be set before the notes response is handled.
     */
    private DownloadManager downloadManager;
    /**
     * A new instance is registered on each onResume and unregistered on each onPause, so
     * download-button results reach this fragment only while it is resumed.
     */
    private BroadcastReceiver fileDownloadReceiver;
    /**
     * Taken from the activity's app-specific external files directory on each download; when that
     * lookup returns null the earlier value is kept.
     */
    private String sdCardPath;
    private ChapterRevisionNote chapRevNote;
    View rootView;
    private int chapterId;
    private ProgressBar progress_bar, progress_bar2;
    /**
     * False until the notes response names the pdf type; it then sends progress, buttons and
     * snackbars to the second set (btnDownload2, progress_bar2, snackBarLayout2) instead of the
     * first.
     */
    private boolean isPdfContent;
    private TextView noData;
    protected String TAG = "RevisionNoteActivity";
    /**
     * Absolute path of the .temp external files directory, set by isLibDirectoryExists;
     * displayFromUri expects temp.pdf inside it.
     */
    private String dirPath;
    /**
     * Last zero-based page reported by onPageChanged, used as the default page when the PDF is
     * loaded again.
     */
    Integer pageNumber = 0;
    /**
     * Ids of the DownloadManager requests this fragment enqueued; the completion receiver ignores
     * any id not in here and removes each id it handles, so each request is drawn at most once.
     */
    private ArrayList<Long> requestIdQueue = new ArrayList<>();
    /**
     * Chapter name from the arguments, "Chapter" when absent; used as the prefix of the activity
     * title while paging the PDF.
     */
    String pdfFileName;

    /**
     * Attaches the given bundle as the fragment arguments; getNotes, setUserVisibleHint and
     * markAsRecentStudied read their ids and flags from it.
     */
    public static FragmentChapterRevisionNotes newInstance(Bundle bundle) {
        FragmentChapterRevisionNotes fragmentChapRevNotes = new FragmentChapterRevisionNotes();
        fragmentChapRevNotes.setArguments(bundle);
        return fragmentChapRevNotes;
    }

    /**
     * Reads the chapter and textbook ids from the arguments (0 when absent) and asks
     * ContentManager for the notes under the action "GET_NOTES", which onAPIResponse switches on.
     * It does nothing when detached or without arguments.
     */
    private void getNotes() {


        Bundle bundle = getArguments();
        if (getActivity() == null || bundle == null) {
            return;
        }
        int subjectId = bundle.getInt("subjectId", 0);
        long textBookId = bundle.getLong("textbookID", 0);
        int gradeId = bundle.getInt("gradeId", 0);
        chapterId = bundle.getInt("chapter1d", 0);
        pdfFileName = bundle.getString("CHAPTER_NAME", "Chapter");
        // Hidden again by onAPIResponse, onInternalServerError or onAPIParsingException.
        mProgressBar.setVisibility(View.VISIBLE);
        ContentManager contentManager = new ContentManager(new ContentParser(), FragmentChapterRevisionNotes.this);
        contentManager.getNotes("GET_NOTES", chapterId, textBookId);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.chapter_revision_notes_layout, container, false);
        mMathJx = FileUtils.getMathJaxFile(getActivity());
        // initUi must run before getNotes, since getNotes shows mProgressBar and the response
        // handlers use the views initUi looks up.
        initUi();
        getNotes();
        downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

        // Listens for every system download completion; the receiver narrows them to this
        // fragment's own request ids. It is unregistered in onDestroyView, and a failed
        // registration is only logged.
        try {
            getActivity().registerReceiver(onDownloadCompleteReceiver,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }catch (Exception e){
            e.printStackTrace();
        }

        return rootView;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here stops download-button results while paused; an exception, such as one
        // for a receiver not currently registered, is only logged.
        try {
            if(fileDownloadReceiver!=null){
                getActivity().unregisterReceiver(fileDownloadReceiver);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Built anew on each resume because onPause unregistered the earlier one, with this
            // fragment as its listener for broadcasts of the custom file-download action.
            fileDownloadReceiver = new FileDownloadReceiver(this);
            getActivity().registerReceiver(fileDownloadReceiver, new IntentFilter("com.quavodor.FILE_DOWNLOAD_RECEIVER"));
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }


    /**
     * Looks up all views from rootView, so it needs the inflate in onCreateView to have run, then
     * sets up the WebView and binds both download buttons to downloadRevisionNotes.
     * onDownloadCompleted later replaces those click listeners so a button opens the downloaded
     * file instead.
     */
    public void initUi() {
        btnDownload = rootView.findViewById(R.id.btnDownload);
        btnDownload2=rootView.findViewById(R.id.btnDownload2);
        mProgressBar = rootView.findViewById(R.id.progressBar);
        mProgressBar1 = rootView.findViewById(R.id.progressBar1);
        webView = rootView.findViewById(R.id.s_revnote_revisionnote_webview);
        snackBarLayout = rootView.findViewById(R.id.snackBarLayout);
        snackBarLayout2 = rootView.findViewById(R.id.snackBarLayout2);
        progress_bar = rootView.findViewById(R.id.progress_bar);
        progress_bar2 = rootView.findViewById(R.id.progress_bar2);
        rootLayout = rootView.findViewById(R.id.root_layout);
        noData = rootView.findViewById(R.id.noData);
        pdfView = rootView.findViewById(R.id.pdfView);
        pdfView.setBackgroundColor(Color.LTGRAY);

        WebSettings webSettings = webView.getSettings();
        CommonUtils.setWebViewContentFontSize(webSettings, getActivity());
        // JavaScript is needed for the MathJax header that setUpRevNoteHtml prepends.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.getLoadsImagesAutomatically();
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Setting any WebViewClient keeps link navigation inside this WebView; this one only
        // forwards page start and finish to the base class.
        webView.setWebViewClient(new RevisionNotesWebviewClient());
        // Returning true consumes the long press, so the WebView does not start its default text
        // selection on the notes.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadRevisionNotes();
            }
        });

        btnDownload2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadRevisionNotes();
            }
        });
    }

    /**
     * Starts a download of the chapter's notes through FileDownloaderService once storage
     * permission is held; without it, the permission request is made and permissionGranted calls
     * this method again when the user allows it. Results return through onDownloadCompleted or
     * onError.
     */
    private void downloadRevisionNotes() {
        if(!isStoragePermissionGranted()){
            return;
        }
        // The app-specific external directory is resolved and created only to check that storage
        // is usable; the file itself goes to the public Downloads directory.
        File file = getActivity().getExternalFilesDir(null);
        if (file != null) {
            sdCardPath = file.getAbsolutePath();
        }
        // Without a usable external directory the whole activity is closed after the toast, not
        // just this fragment.
        if (sdCardPath == null && getActivity() != null) {
            ((BaseActivity) getActivity()).showLongToast("Something went wrong, check sd card");
            ((BaseActivity) getActivity()).finish();
            return;
        }
        file = new File(sdCardPath);
        if (!file.exists()) {
            file.mkdir();
        }
        // Asks the content API for this chapter's notes in PDF form, filtered by chapterId.
        String urlRevisionNotes ="https://srv1.content.example/contentapi/v2/revision_notes?output=pdf&filters[chapter_id]="+chapterId;

        // Only the progress bar of the current display mode is shown.
        if(!isPdfContent) {
            progress_bar.setVisibility(View.VISIBLE);
        }
        else {
            progress_bar2.setVisibility(View.VISIBLE);
        }
        // Both download buttons stay hidden until onDownloadCompleted or onError shows the one for
        // the current mode again.
        btnDownload.setVisibility(View.GONE);
        btnDownload2.setVisibility(View.GONE);

        // Saved as the chapter id plus .zip in the public Downloads directory, so chapter 42 gives
        // Downloads/42.zip, and the chapter id as text is passed as the file id.
        FileDownloaderService.downloadFile(getActivity(), urlRevisionNotes, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + chapterId + ".zip",chapterId+"");
    }

    /**
     * Returns true right away when writing to external storage is already allowed, or below API
     * level 23. Otherwise it asks BaseActivity to request the permission with a rationale message
     * and returns false; the result comes back through permissionGranted or the two denial
     * callbacks.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ((BaseActivity)getActivity()).requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionRequestCode.WRITE_STORAGE_PERMISSION_CODE,
                        "Allow app to access photos, media and storage permissions ?\nGo to permission setting");
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    @Override
    public void onDownloadCompleted(final ArrayList<String> filePaths) {
        if(!isPdfContent) {
            progress_bar.setVisibility(View.GONE);
            btnDownload.setVisibility(View.VISIBLE);
            btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPdfFile(filePaths);
                }
            });

            Snackbar snackbar = Snackbar.make(snackBarLayout, getActivity().getString(R.string.download_completed), Snackbar.LENGTH_LONG).setAction(getActivity().getString(R.string.open_file), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPdfFile(filePaths);
                }
            }).setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
            snackbar.show();
        }
        else{
            progress_bar2.setVisibility(View.GONE);
            btnDownload2.setVisibility(View.VISIBLE);
            btnDownload2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPdfFile(filePaths);
                }
            });

            Snackbar snackbar = Snackbar.make(snackBarLayout2, getActivity().getString(R.string.download_completed), Snackbar.LENGTH_LONG).setAction(getActivity().getString(R.string.open_file), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPdfFile(filePaths);
                }
            }).setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
            snackbar.show();
        }
    }

    /**
     * Progress and preparation updates change nothing on screen; only completion or error updates
     * the views.
     */
    @Override
    public void onProgress(long progress, long total,String fileID) {
    }

    @Override
    public void onPreparingDownload(long fileSize, long received) {
    }

    /**
     * Hides both progress bars whatever the mode, but shows only the current mode's button, still
     * bound to the listener it had last.
     */
    @Override
    public void onError(String message) {
        progress_bar.setVisibility(View.GONE);
        progress_bar2.setVisibility(View.GONE);
        if (!isPdfContent) {
            btnDownload.setVisibility(View.VISIBLE);
        } else {
            btnDownload2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Retries the download once the storage permission requested by isStoragePermissionGranted is
     * granted; other request codes are ignored.
     */
    @Override
    public void permissionGranted(int requestCode) {
        if(requestCode == PermissionRequestCode.WRITE_STORAGE_PERMISSION_CODE) {
            downloadRevisionNotes();
        }
    }

    /**
     * A denial changes nothing, since downloadRevisionNotes returned before hiding any button.
     */
    @Override
    public void permissionDenied(int requestCode) {
    }

    @Override
    public void permissionDeniedAndToldToNeverAsk(int requestCode) {
    }

    @Override
    public void loadComplete(int nbPages) {
    }

    /**
     * Keeps the zero-based page and shows it one-based in the activity title; with the default
     * name, page 0 of 12 gives "Chapter 1 / 12".
     */
    @Override
    public void onPageChanged(int page, int pageCount) {
        pageNumber = page;
        getActivity().setTitle(String.format("%s %s / %s", pdfFileName, page + 1, pageCount));
    }

    @Override
    public void onPageError(int page, Throwable t) {
    }

    /**
     * Overrides only to call the base implementation, so page loads behave as with a plain
     * WebViewClient.
     */
    public class RevisionNotesWebviewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }

    /**
     * Loads the note's hashed HTML into the WebView, or shows the no-data label when it is null or
     * empty. HTML containing a math element is wrapped: the MathJax header goes in front and
     * closing div, body and html tags behind, so the header must leave those elements open. Other
     * HTML is loaded unchanged.
     */
    private void setUpRevNoteHtml(final ChapterRevisionNote chapRevNote) {
        String revNoteHtml = chapRevNote.getHashedRevNoteHtml();
        if (revNoteHtml != null && !revNoteHtml.isEmpty()) {
            rootLayout.setVisibility(View.VISIBLE);
            String mathJaxRevisionStatement = "";
            if (revNoteHtml.contains("<math")) {
                mathJaxRevisionStatement = mMathJx + revNoteHtml + "</div></body></html>";
            } else {
                mathJaxRevisionStatement = revNoteHtml;
            }
            webView.loadDataWithBaseURL(null, mathJaxRevisionStatement, "text/html", "UTF-8", null);
        } else {
            noData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the exact type string "pdf" switches to the in-app PDF, where the note's revision-notes
     * HTML field is used as the PDF link; any other or missing type falls back to the HTML view.
     */
    private void showPdfDialogOrContent(ChapterRevisionNote chapRevNote) {
        if ((chapRevNote.getType() != null) && (chapRevNote.getType().length() != 0) && (chapRevNote.getType().equals("pdf"))) {
            // Set before any download can start, so later callbacks pick the second button set.
            isPdfContent=true;
            rootView.findViewById(R.id.rl_dialog_pdf).setVisibility(View.VISIBLE);

            mProgressBar1.setVisibility(View.VISIBLE);
            showInAppPDF(chapRevNote.getRevisionNotesHtml());
        }
        else setUpRevNoteHtml(chapRevNote);
    }

    /**
     * Hides the request spinner, then for a successful "GET_NOTES" response keeps the note and
     * hands it to showPdfDialogOrContent. Unsuccessful or null responses go to
     * BaseActivity.handleCommonErrors while attached; other actions are ignored.
     */
    @Override
    public void onAPIResponse(AppData responseData, String action) {
        mProgressBar.setVisibility(View.GONE);
        if (responseData != null && responseData.isSucceeded()) {
            switch (action) {
                case "GET_NOTES": {
                    chapRevNote = (ChapterRevisionNote) responseData;
                    showPdfDialogOrContent(chapRevNote);
                    break;
                }
            }
        } else if(getActivity() != null) {
            ((BaseActivity)getActivity()).handleCommonErrors(responseData);
        }
    }

    /**
     * Shows the server message as a short toast; nothing is retried and the content area stays as
     * it was.
     */
    @Override
    public void onInternalServerError(String msg, String Action) {
        if(getActivity() != null) {
            mProgressBar.setVisibility(View.GONE);
            ((BaseActivity) getActivity()).showShortToast(msg);
        }
    }

    @Override
    public void onAPIParsingException(JSONException e, String action) {
        if(getActivity() != null) {
            mProgressBar.setVisibility(View.GONE);
            ((BaseActivity) getActivity()).showShortToast(e.getMessage());
        }
    }

    /**
     * Opens a single downloaded file in an external PDF viewer, granting it read access to the
     * content URI. With no paths or several it opens the system downloads screen instead. It
     * returns true only when a viewer was started; with no viewer installed it shows a toast and
     * returns false.
     */
    private boolean openPdfFile(ArrayList<String> filePaths) {
        Uri path = null;
        if (filePaths != null && filePaths.size() == 1) {
            File file = new File(filePaths.get(0));
            // The authority is the package name plus ".provider", which must match a FileProvider
            // declared for the app, and the file must lie under a path that provider shares.
            path = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(path, "application/pdf");
            try {
                startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                if (getActivity() != null)
                    ((BaseActivity) getActivity()).showShortToast("No PDF Viewer Installed");
            }
            return false;
        } else {
            Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            startActivity(intent);
            return false;
        }
    }

    /**
     * Each time the fragment becomes visible it records the chapter as recently studied and
     * reports a screen view to WebEngage. It reads the arguments, so they must be set before this
     * is called with true.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Bundle bundle = getArguments();
        if(isVisibleToUser) {
            markAsRecentStudied(bundle.getString("CHAPTER_NAME","Chapter"),
                    bundle.getString("subTitle","Revision Notes"), bundle.getString("imageUrl", null));
            WebEngage.get().analytics().screenNavigated("Chapter_Revision_Notes");
        }
    }

    /**
     * Saves a recent-item quick link for this chapter and logs a Firebase view_item event. It
     * returns early with no feature keys, or when hasAccess is 0 and the remote config flag
     * has_access_chapter_revision_notes is false. Each feature flag is 1 when its key is in the
     * list and 0 otherwise; for keys NOTES and VIDEOS the theory and video flags are 1 and the
     * rest 0.
     */
    public void markAsRecentStudied(String title,String subTitle, String imageUrl) {
        Bundle bundle = getArguments();
        int hasAccess = bundle.getInt("hasAccess");
        ArrayList<String> featureKey = bundle.getStringArrayList("ChapterFeaturekey");
        if(featureKey == null || featureKey.isEmpty() || (hasAccess == 0 && !FirebaseRemoteConfig.getInstance().getBoolean("has_access_chapter_revision_notes"))) return;

        int hasTest = featureKey.contains("TESTS") ? 1 : 0;
        int hasTheory = featureKey.contains("NOTES") ? 1 : 0;
        int hasRevision = bundle.getInt("hasPopularQuestion");
        int hasLive = featureKey.contains("LIVE CLASS") ? 1 : 0;
        int subjectId = bundle.getInt("subjectId", 0);
        // Stored as a long in the arguments and narrowed to int here, so a value above
        // Integer.MAX_VALUE would wrap.
        int textBookId = (int)bundle.getLong("textbookID", 0);
        int chapterId = bundle.getInt("chapter1d", 0);
        QuickLinkData quickLinkData = QuickLinkData.getRevisionNoteLink(QuickLinkData.getRecentTypeInstance(), title,
                subTitle, imageUrl, title,
                hasTest, hasTheory, hasLive, subjectId, textBookId, chapterId,
                featureKey.contains("Board Paper Questions") ? 1 : 0, featureKey.contains("VIDEOS") ? 1 : 0, hasAccess);
        QuickLinkManager quickLinkManager = new QuickLinkManager();
        quickLinkManager.addRecentQuickLinkData(quickLinkData);
        Bundle params = new Bundle();
        params.putString("item_name", title + "");
        params.putString("item_category", subTitle + "");
        params.putString("item_id", chapterId + "");
        params.putInt("SubjectId", subjectId);
        params.putInt("TextbookId", textBookId);
        params.putInt("ChapterId", chapterId);
        AppUtils.sendFireBaseAnalyticsEvent(getActivity(), "view_item", params);
    }

    /**
     * Downloads the PDF only when the .temp external files directory is available; otherwise
     * nothing is requested.
     */
    private void showInAppPDF(String pdfLink) {
        boolean fileStatus = isLibDirectoryExists(".temp");
        if (fileStatus) {
            startDownloading(pdfLink);
        }
    }

    /**
     * Sets dirPath from the app-specific external directory of the given type and reports whether
     * it exists. When the lookup returns null, dirPath keeps any earlier value and the check uses
     * that.
     */
    private boolean isLibDirectoryExists(String dirType) {
        File file = getActivity().getExternalFilesDir(dirType);
        if (file != null) {
            dirPath = file.getAbsolutePath();
        }
        return dirPath != null && new File(dirPath).exists();
    }

    /**
     * Enqueues a system download of the link into temp.pdf in the .temp external files directory,
     * over Wi-Fi or mobile data, roaming included, and records the id for the completion receiver.
     * Nothing is enqueued when external storage is not mounted, and an enqueue failure is only
     * logged, so the receiver never sees that request.
     */
    private void startDownloading(String path) {
        Uri downloadUri = Uri.parse(path);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);

        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(true);

        request.setTitle(getString(R.string.app_name));
        request.setDescription("Downloading..");
        request.setVisibleInDownloadsUi(true);

        String title = "temp.pdf";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // An earlier file of the same name is removed so the new download keeps this name.
            new File(dirPath, title).delete();
            request.setDestinationInExternalFilesDir(getActivity(), ".temp", title);
            try {
                long downloadId = downloadManager.enqueue(request);
                requestIdQueue.add(downloadId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registered in onCreateView and unregistered in onDestroyView, so it handles completions only
     * while the view exists.
     */
    BroadcastReceiver onDownloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // A long argument boxes to Long and so calls remove(Object), which removes the id by
            // value rather than by index. Only ids from this list are handled, and only a
            // successful download is displayed.
            if (!requestIdQueue.remove(downloadId)) {
                return;
            }
            // A failed download shows the download button and hides the PDF spinner instead of
            // drawing anything.
            if (isDownloadSuccessful(downloadId)) {
                displayFromUri();
            } else {
                btnDownload2.setVisibility(View.VISIBLE);
                mProgressBar1.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Looks up the request by id and reads its status column; it is false when the query gives no
     * cursor, no row, or any status other than successful. A cursor it gets is closed in every
     * case.
     */
    private boolean isDownloadSuccessful(long downloadId) {
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
        } finally {
            cursor.close();
        }
    }

    /**
     * Draws temp.pdf from dirPath in the PDFView through a FileProvider URI, opening at the last
     * page seen and sending page, load and error events to this fragment. The file is also stored
     * on the hosting ChapterDetailActivity, so this fragment must be hosted by that activity. Any
     * exception is only logged, and btnDownload2 is shown and both spinners hidden either way.
     */
    private void displayFromUri() {
        try {
            if (dirPath != null) {
                String completePath = dirPath + File.separator + "temp.pdf";
                if (getActivity() != null) {
                    ((ChapterDetailActivity) getActivity()).downloadedPdfFile = new File(completePath);
                    Uri path = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", ((ChapterDetailActivity) getActivity()).downloadedPdfFile);
                    // The page-change listener keeps pageNumber current, so a later reload reopens
                    // the same page.
                    pdfView.fromUri(path)
                            .defaultPage(pageNumber)
                            .onPageChange(this)
                            .enableAnnotationRendering(true)
                            .onLoad(this)
                            .scrollHandle(new DefaultScrollHandle(getActivity()))
                            .spacing(10)
                            .onPageError(this)
                            .load();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        btnDownload2.setVisibility(View.VISIBLE);
        progress_bar.setVisibility(View.GONE);
        mProgressBar1.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        // Removes the completion receiver registered in onCreateView, so completions stop reaching
        // the PDF views once they are gone; a failure is only logged.
        if (onDownloadCompleteReceiver != null) {
            try {
                getActivity().unregisterReceiver(onDownloadCompleteReceiver);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        super.onDestroyView();
    }
}

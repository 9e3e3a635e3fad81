/*
 * Shows a user's profile screen (name, class line, school, friend count, avatar and cover) and
 * lets the logged-in user replace the avatar or cover. onCreate binds views and click handlers.
 * onStart fills them from the application's cached profile when the id is one's own, and otherwise
 * hands off to the other-user loader. A picture change runs in stages: a click sets changePic or
 * changeCover and opens the crop helper, onActivityResult forwards the pick to the helper,
 * setProfilePic uploads the file, and onAPIResponse turns the returned domain and path into a
 * profile or cover update whose reply refreshes the image and clears the flag. Those two flags are
 * the shared state that routes every stage.
 */
package com.quavodor.modules.user_profile.profile.controller.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.material.tabs.TabLayout;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.widgets.CircleImageView;
import com.quavodor.leonidas.Quavodor;
import com.quavodor.modules.app_init_auth.ProfileUtils;
import com.quavodor.modules.app_init_auth.controller.ImageCropHelper;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.modules.user_profile.user.controller.activities.ProfileActivity;
import com.quavodor.modules.user_profile.user.model.manager.UserManager;
import com.quavodor.modules.user_profile.user.model.parser.UserParser;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Serves as the listener for API replies, which are told apart by the request name string, and as
 * the crop helper's callback for the finished image.
 */
public class UserProfileActivity extends BaseActivity implements OnAPIResponseListener, ImageCropHelper.CropHelperCallback {
    /**
     * These request codes are checked in onActivityResult before crop results. A RESULT_OK
     * carrying any of these three codes returns early, so a crop result using the same number
     * would never reach the helper.
     */
    public static final int EDIT_VIDEO_FILE = 9394;
    public static final int GET_VIDEO_DETAIL = 9395;
    public static final int UPLOAD_VIDEO = 9396;

    /**
     * Profile currently on screen: the cached own profile, replaced by the parsed reply after each
     * picture update.
     */
    private NewProfileData profileToShow;
    ImageView ivChangePic;
    TextView tvName;
    TextView tvClass;
    TextView tvSchool;
    TextView tvFollowers;
    TextView tvFollowing;
    NetworkImageView ivCover;
    /**
     * True only when the intent's userId equals the cached profile's id. It decides whether a
     * cover tap does anything, how the missing-cover hint is worded, and whether onStart reads the
     * cache or loads another user.
     */
    private boolean isLoggedInUser;
    Button btnEditProfile;
    private ImageView whatsapp_tv,share_tv;
    private TextView tvUploadCover;
    private Button upload_vdo_btn;
    private boolean refresh = false;
    private ImageView back_iv;
    /**
     * The click handlers set one of changePic and changeCover and clear the other. They decide
     * which upload follows the crop and which update request follows the file upload, and while
     * either is set, activity results go to the crop helper.
     */
    private boolean changePic;
    private boolean changeCover;
    private ImageView ivRejectReq;
    private LinearLayout fragment_container;
    private ImageCropHelper imageCropHelper;
    ImageView ivChangeCover;
    CircleImageView user_civ;
    private int userId;
    private LinearLayout llStarVideo;
    private TabLayout tabLayout;
    ImageLoader imageLoader = QuavodorApplication.getInstance().getImageLoader();

    //limit upload filesize
    private long MIN_SIZE = 1024 * 1024 * 10; // 10 Mb
    private String starredVideoId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_user_activity);
        // The helper is created before any click handler can use it. The assignment keeps the
        // value returned by setCropHelperCallback, which registers this activity to receive
        // setProfilePic.
        imageCropHelper = new ImageCropHelper(this).setCropHelperCallback(this);
        // getExtras() is not null-checked, so the starting intent has to carry a "userId" int
        // extra.
        userId = this.getIntent().getExtras().getInt("userId");
        // The cached profile has to exist here. If the ids differ, isLoggedInUser keeps its
        // default of false.
        if(userId == QuavodorApplication.getInstance().getNewProfileData().getUserId()) {
            isLoggedInUser = true;
        }
        back_iv  = findViewById(R.id.back_iv);
        llStarVideo = findViewById(R.id.llStarVideo);
        llStarVideo.setVisibility(View.GONE);
        upload_vdo_btn = findViewById(R.id.upload_vdo_btn);
        btnEditProfile = findViewById(R.id.btnEditProfile);
        tvFollowers = findViewById(R.id.tvFollowers);
        tvFollowing = findViewById(R.id.tvFollowing);
        tvName = findViewById(R.id.tvName);

        tvClass = findViewById(R.id.tvClass);
        tvUploadCover = findViewById(R.id.tvUploadCover);

        user_civ = findViewById(R.id.user_civ);
        ivCover = findViewById(R.id.ivCover);
        ivChangePic = findViewById(R.id.ivChangePic);
        ivChangeCover= findViewById(R.id.ivChangeCover);
        tvSchool = findViewById(R.id.tvSchool);

        whatsapp_tv = findViewById(R.id.whatsapp_tv);
        ivRejectReq = findViewById(R.id.ivRejectReq);
        share_tv = findViewById(R.id.share_tv);

        tabLayout = findViewById(R.id.tab_layout);
        // The tab bar starts hidden. Position 0 shows videos, position 1 shows about, and any
        // other position is ignored.
        tabLayout.setVisibility(View.GONE);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabNum = tab.getPosition();
                switch (tabNum){
                    case 0:
                        setVideosFragment();
                        break;
                    case 1:
                        setAboutFragment();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }

            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        });

        fragment_container = findViewById(R.id.fragment_container);
        // Must run after all the findViewById calls above, because the listeners are attached to
        // those fields.
        handleButtonClick();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // One's own profile is reloaded from the application cache each time the screen becomes visible.
        // This way, edits made in ProfileActivity show on return.
        if(!isLoggedInUser) {
            getOtherUserProfileData();
            return;
        }
        profileToShow = QuavodorApplication.getInstance().getNewProfileData();
        // With no cached profile, the views keep whatever the layout gives them.
        if(profileToShow != null) {
            setProfileData();
        }
    }

    private void setProfileData() {
        tvName.setText(profileToShow.getFirstName() + " " + profileToShow.getLastName());
        // The board is prefixed only when it is non-empty. For example, board "B" and grade "7"
        // give "B 7", while an empty board gives just "7".
        if(!TextUtils.isEmpty(profileToShow.getBoardName())) {
            tvClass.setText( profileToShow.getBoardName() + " " +profileToShow.getGradeName());
        }else{
            tvClass.setText(profileToShow.getGradeName());
        }
        tvSchool.setText(profileToShow.getSchoolName());
        int following = profileToShow.getFriendCount();
        // The count and the label are joined with <br> and rendered through Html.fromHtml, so the
        // truncated number sits on its own line above "Friends".
        String followingTxt = ProfileUtils.truncateNumber(following) + "<br>" + " Friends";
        tvFollowing.setText(Html.fromHtml(followingTxt));
        try {
            user_civ.setImageUrl(profileToShow.getUserImageUrlOriginal(), imageLoader);
            // A cover counts as set only when it is non-null, non-empty and not the literal text
            // "null". Otherwise a gradient background and an upload hint are shown.
            if(profileToShow.getCoverPicture()!= null && (!profileToShow.getCoverPicture().isEmpty() && !profileToShow.getCoverPicture().equals("null"))) {
                ivCover.setImageUrl(profileToShow.getCoverPicture(), imageLoader);
            }else {
                ivCover.setBackground(getResources().getDrawable(R.drawable.cover_gradient));
                tvUploadCover.setVisibility(View.VISIBLE);
                if (isLoggedInUser) {
                    tvUploadCover.setText("Tap to Upload Cover Pic");
                } else {
                    tvUploadCover.setText("No cover image");
                }
            }
        } catch (Exception e) {
            // Image setup errors are only logged, so the text fields filled above still show.
            e.printStackTrace();
        }

    }

    @Override
    public void onAPIResponse(AppData appData, String request) {
        // The dialog is hidden for every reply. Failed or null replies are then dropped without
        // any message.
        hideProgressDialog();
        if(appData == null || !appData.isSucceeded()) {
            return;
        }
        switch (request) {
            case "UPLOAD_FILE":
                if(appData != null) {
                    // The reply is expected to be a JSONArray whose first element holds "domain"
                    // and "path". An empty array skips the update step.
                    JSONArray fileInfo = (JSONArray) appData.getData();
                    if(fileInfo != null && fileInfo.length() > 0) {
                        try {
                            String url = fileInfo.getJSONObject(0).getString("domain");
                            String path = fileInfo.getJSONObject(0).getString("path");
                            // The dialog is shown again because a second request follows; the next
                            // onAPIResponse hides it.
                            showProgressDialog();
                            // Both flags are tested independently, but the click handlers leave at
                            // most one of them set.
                            if(changePic) {
                                uploadProfilePic(url, path);
                            }
                            if(changeCover) {
                                uploadCoverPic(url, path);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case "UPLOAD_USER_PROFILE_PIC":
                if(appData != null) {
                    // The reply is cast to NewProfileData, so the parser has to return that type
                    // for this request name. Clearing the flag stops later activity results from
                    // going to the crop helper.
                    profileToShow = ((NewProfileData) appData);
                    user_civ.setImageUrl(profileToShow.getUserImageUrlOriginal(), imageLoader);
                    changePic = false;
                }
                break;
            case "UPLOAD_USER_COVER_PIC":
                if(appData != null) {
                    profileToShow = ((NewProfileData) appData);
                    if(profileToShow != null) {
                        tvUploadCover.setVisibility(View.GONE);
                        ivCover.setImageUrl(profileToShow.getCoverPicture(), imageLoader);
                    }
                    changeCover = false;
                }
                break;
        }
    }

    private void uploadProfilePic(String bucketUrl, String profilePicUrl) {
        // A new manager is created per call with this activity as the listener. The URL is the two
        // parts joined with no separator, so "h/" + "u/a.jpg" gives "h/u/a.jpg".
        new AuthManager(new AuthParser(), this).updateProfilePicture("UPLOAD_USER_PROFILE_PIC",
                getAppUserId(), bucketUrl + profilePicUrl);
    }

    private void uploadCoverPic(String bucketUrl, String coverPicUrl) {
        new AuthManager(new AuthParser(), this).updateCoverPicture("UPLOAD_USER_COVER_PIC",
                getAppUserId(), bucketUrl + coverPicUrl);
    }

    @Override
    public void onInternalServerError(String errorMsg, String request) {
        // For any request, including uploads, a server error shows the message and closes the
        // screen.
        hideProgressDialog();
        showShortToast(errorMsg);
        finish();
    }

    @Override
    public void onAPIParsingException(JSONException e, String request) {
        // A parse failure is handled like a server error: the exception message is shown and the
        // activity finishes.
        hideProgressDialog();
        showShortToast(e.getMessage());
        finish();
    }


    private void handleButtonClick() {
        btnEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigation happens only while the button text reads exactly "Edit Profile".
                if(btnEditProfile.getText().toString().equals("Edit Profile")) {
                    openActivity(ProfileActivity.class, null);
                }
            }
        });


        ivChangePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeCover = false;
                changePic = true;
                // For the avatar, setNotToCrop is passed false; both cover paths pass true.
                imageCropHelper.setNotToCrop(false);
                imageCropHelper.showProfilePicOptions();
            }
        });

        ivCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the cover acts only on one's own profile. ivChangeCover makes no such
                // check.
                if(isLoggedInUser) {
                    changeCover = true;
                    changePic = false;
                    imageCropHelper.setNotToCrop(true);
                    imageCropHelper.showProfilePicOptions();
                }
            }
        });

        ivChangeCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCover = true;
                changePic = false;
                imageCropHelper.setNotToCrop(true);
                imageCropHelper.showProfilePicOptions();
            }
        });

        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Public and taking a View, which is the shape Android needs for a handler named in an XML
     * onClick attribute. Its single case does nothing.
     */
    public void OnClickUpdateProfileCard(View v) {


        switch (v.getId()) {
            case R.id.ll_click_me:
                break;

        }
    }


    /**
     * Reads the cached profile, lowers its friend count by one (for example 5 becomes 4) and
     * passes it to updateUserProfile. The cached profile has to be non-null.
     */
    public void decrementFrndsCount() {
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        int newFrndCount = newProfileData.getFriendCount()-1;
        newProfileData.setFriendCount(newFrndCount);
        AuthManager authManager = new AuthManager();
        authManager.updateUserProfile(newProfileData);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK video codes are intercepted. EDIT_VIDEO_FILE passes the "videoFilePath"
        // extra to getVideoDetails, and the other two are consumed.
        if (Activity.RESULT_OK == resultCode) {
            // video results are handled here and not passed on to the crop helper
            switch (requestCode) {
                case EDIT_VIDEO_FILE:
                    if (data != null) {
                       String videoPath = data.getStringExtra("videoFilePath");
                       getVideoDetails(videoPath);
                    }
                    return;
                case GET_VIDEO_DETAIL:
                    return;
                case UPLOAD_VIDEO:
                    return;
            }
        }
        // Any other result reaches the crop helper only while a picture change is pending. The
        // result code is not checked at this point, so a cancelled pick is forwarded as well.
        if(changePic || changeCover) {
            imageCropHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void getVideoDetails(String videoPath) {

    }

    @Override
    public void setProfilePic(Bitmap imgBmpScaled, String imgPath) {
        // Called by the crop helper with the scaled bitmap and the file path. The avatar shows the
        // bitmap at once, before the upload, while the cover keeps its old image until the update
        // reply. Both branches build a token from the package name and upload the file the same
        // way.
        if(changePic) {
            user_civ.setImageBitmap(imgBmpScaled);
            String key = getPackageName();
            Quavodor quavodorToken = new Quavodor();
            String token = quavodorToken.initAccessKey(key).initSecretKey("YOUR_SECRET_KEY").getToken();
            uploadFile(imgPath, token);
        } else if(changeCover) {
            String key = getPackageName();
            Quavodor quavodorToken = new Quavodor();
            String token = quavodorToken.initAccessKey(key).initSecretKey("YOUR_SECRET_KEY").getToken();
            uploadFile(imgPath, token);
        }
    }


    private void uploadFile(String path, String token) {
        // The request carries form fields "token" and "module" = "user" and one file under key
        // "file[0]", always typed image/jpeg. Its reply comes back as "UPLOAD_FILE".
        Map<String, String> properties = new HashMap<>();
        Map<String, File> files = new HashMap<>();
        Map<String, String> mimeTypes = new HashMap<>();
        properties.put("token", token);
        properties.put("module", "user");
        files.put("file[0]", new File(path));
        mimeTypes.put("file[0]", "image/jpeg");
        new UserManager(new UserParser(), this).uploadFile("UPLOAD_FILE", properties, files, mimeTypes);
    }

    private void uploadUserImage(String imgUrl) {
        // Sends an already complete URL straight to the profile update, with no file upload step,
        // then records an analytics event.
        new AuthManager(new AuthParser(), this).updateProfilePicture
                ("UPLOAD_USER_PROFILE_PIC", getAppUserId(), imgUrl);
        sendGAEvents("Sign Up", "Upload", "User Image");
    }

    public long getAppUserId() {
        // Prefers the cached profile's id and falls back to the stored logged-in id when there is
        // no cached profile. The id is returned as a long, while the userId field is an int.
        if(QuavodorApplication.getInstance() != null && QuavodorApplication.getInstance().getNewProfileData() != null) {
            return QuavodorApplication.getInstance().getNewProfileData().getUserId();
        } else {
            return QuavodorApplication.getInstance().getLoggedInUserId();
        }
    }

    @Override
    public void openActivityForResult(Class className, Bundle params, int code) {
        // Extras are attached only when params is non-null. The result arrives in onActivityResult
        // under the given code.
        Intent i = new Intent(this, className);
        if (params != null) {
            i.putExtras(params);
        }
        startActivityForResult(i, code);
    }

    public void handleFriendRequests(String reason) {

    }

    public void uploadSuccess() {
        refresh = true;
    }

    private void gerStarredVideos() {

    }

    private void getOtherUserProfileData() {

    }

    private void getUserRelation() {

    }

    private void handleRequestStatusBtn(String msg) {

    }

    private void launchProfileEditActivity(int userId) {

    }

    private void setActivitiesFragment() {

    }

    private void setVideosFragment() {

    }

    private void showMediaOptions() {

    }

    private void setAboutFragment() {

    }

}

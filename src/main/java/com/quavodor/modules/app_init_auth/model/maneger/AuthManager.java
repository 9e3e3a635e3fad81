/*
 * Keeps local ORMLite copies of boards, grades, board-to-grade mappings and user profiles, and
 * sends the app's account requests. These include login, register, logout, OTP, profile edits and
 * free trial. The request methods only build a URL and parameters and pass them, with the caller's
 * tag, to Manager's getData, postData or postJSONRequest. They store nothing: callers hand parsed
 * results back through the save methods. The logged-in user is the profile row whose
 * isUserLoggedIn column is true. SQL errors are printed and swallowed, so readers return an empty
 * list, null, false or -1 instead of throwing.
 */
package com.quavodor.modules.app_init_auth.model.maneger;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableUtils;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.MLog;
import com.quavodor.application.utilities.NetworkUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.ana.utils.Utils;
import com.quavodor.modules.app_init_auth.AuthConstant;
import com.quavodor.modules.app_init_auth.model.data.BoardData;
import com.quavodor.modules.app_init_auth.model.data.BoardGradeMappingData;
import com.quavodor.modules.app_init_auth.model.data.GradeData;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AuthManager extends Manager {


    public static final String URL_VALIDATE_PINCODE = "https://srv1.learnapp.example/userapi/cities?op_code=validate_pincode&version=2&pincode=";
    public static final String URL_GET_COUNTRY_DETAIL = "https://srv1.learnapp.example/userapi/location?op_code=ip_location&version=2";



    public interface VERIFICATION_TYPE {
        public static final int PASSWORD = 1;
        public static final int OTP = 2;
        public static final int TRUE_CALLER_PAYLOAD = 3;
        public static final int TRUE_CALLER_ACCESS_TOKEN = 4;
    }

    // AUTH URLS
    public static final String USER_LOGOUT = "https://srv1.learnapp.example/userapi/v3/users/_logout";


    public static final String API_REGISTER = "https://srv1.learnapp.example/userapi/v1/register";
    public static final String API_REGISTER_V3 = "https://srv1.learnapp.example/userapi/v3/register";


    public static final String API_LOGIN = "https://srv1.learnapp.example/userapi/v1/login";
    public static final String API_LOGIN_V3 = "https://srv1.learnapp.example/userapi/v3/login";


    public AuthManager(ApiParser parser,
                       OnAPIResponseListener listener) {
        super(parser, listener);
    }

    public AuthManager() {
        super();
    }

    public AuthManager(Dao dao) {
        super(dao);
    }



    /**
     * Always returns a new list, never null. It is empty when the table has no rows or the query
     * fails.
     */
    public ArrayList<BoardData> getBoardList() {

        ArrayList<BoardData> list = new ArrayList<>();
        try {
            List<BoardData> result = getHelper().getBoardDao().queryForAll();
            if (result != null && result.size() > 0) {
                list.addAll(result);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * A null or empty list leaves the table untouched. Otherwise the whole table is replaced. A
     * row whose insert fails is skipped and the rest are still inserted, so the table can end up
     * with fewer rows than the list.
     */
    public void saveBoardList(ArrayList<BoardData> list) {
        if (list != null && list.size() > 0) {
            clearBoardsTable();
            for (BoardData item : list) {
                try {
                    getHelper().getBoardDao().create(item);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void clearBoardsTable() {
        try {
            // clearTable deletes every row but keeps the table itself.
            TableUtils.clearTable(getHelper().getConnectionSource(), BoardData.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only sends the request. The response must be parsed by the caller and passed to
     * saveBoardList to reach the local table.
     */
    public void pullBoardFromServer(final String tag) {
        String url = "https://srv1.learnapp.example/contentapi/v1/curriculum?filters[isSelectable]=1&filters[isActive]=1";

        getData(url, null, tag);
    }

    public void pullGradeFromServer(final String tag,String curriculumId) {
        // curriculumId is concatenated as is; a null argument becomes the text "null" in the URL.
        String url = "https://srv1.learnapp.example/contentapi/v1/grades?filters[curriculumId]=" + curriculumId;
        getData(url, null, tag);
    }

    public NewProfileData getUserProfile(long userId) {
        // -1 is the value getLoggedInUserId returns when nobody is logged in. The method also
        // returns null when no row has this id or the query fails.
        if (userId == -1)
            return null;

        NewProfileData result = null;
        try {
            result = getHelper().getProfileDataDao().queryForId(userId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void saveUserProfile(NewProfileData data) {
        try {
            getHelper().getProfileDataDao().create(data);
            // The application-wide profile is set only after create succeeds. A duplicate id makes
            // create throw, and then the cached profile stays unchanged.
            QuavodorApplication.getInstance().setNewProfileData(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateUserProfile(NewProfileData data) {
        try {
            // update matches the row by its id. As with saving, the cached profile changes only if
            // the write succeeds.
            getHelper().getProfileDataDao().update(data);
            QuavodorApplication.getInstance().setNewProfileData(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public boolean isUserLoggedIn() {

        // Starts at -1 so a failed count also yields false. Any count of 1 or more yields true.
        long numRows = -1;
        try {
            numRows = getHelper().getProfileDataDao().queryBuilder()
                    .where()
                    .eq("isUserLoggedIn", true)
                    .countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return numRows > 0 ? true : false;
    }


    /**
     * Returns the id of the first flagged row, or -1 when none is flagged or the query fails.
     */
    public long getLoggedInUserId() {

        long loggedInUserId = -1;
        try {
            List<NewProfileData> result = getHelper().getProfileDataDao().queryForEq(
                    "isUserLoggedIn", true);
            if (result != null && result.size() > 0) {
                loggedInUserId = result.get(0).getUserId();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return loggedInUserId;
    }

    /**
     * Clears the flag on every other row but does not set it on userId's own row. For example,
     * rows 7 and 9 both flagged, called with 9: row 7 becomes false and row 9 stays true. Row 9
     * would stay false if it was false before.
     */
    public void updateLoggedInUserInUserProfileTable(long userId) {
        try {
            UpdateBuilder<NewProfileData, Long> updateBuilder = getHelper().getProfileDataDao().updateBuilder();
            updateBuilder.updateColumnValue("isUserLoggedIn", false);
            updateBuilder.where()
                    .not().eq("userId", userId);

            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateAllProfileLoggedOut() {
        try {
            // No where clause is added, so both columns are reset on every profile row.
            UpdateBuilder<NewProfileData, Long> updateBuilder = getHelper().getProfileDataDao().updateBuilder();

            updateBuilder.updateColumnValue("isUserLoggedIn", false);
            updateBuilder.updateColumnValue("isProfileDetailFetched", false);
            updateBuilder.update();
            // The cached profile is cleared only after the update succeeds. On an SQL error it
            // keeps its old value.
            QuavodorApplication.getInstance().setNewProfileData(null);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void sendResetPasswordLink(String tag, String email) {

        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("email", email);
        // source_id is always sent as "2".
        queryParams.put("source_id", "2");

        postData("https://srv1.learnapp.example/userapi/v1/users/_forgot_password", null, queryParams, tag);

    }


    public void doLogin(String tag, String email, String password) {

        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("username", email);
        queryParams.put("password", password);
        queryParams.put("login", "1");
        // The network type is read at call time from the application context, not from an
        // activity.
        queryParams.put("networkType", AppUtils.getAvailableNetworkType(QuavodorApplication.getInstance().getApplicationContext()));

        postData(API_LOGIN_V3, null, queryParams, tag);

    }

    public void doRegister(String tag, Map<String, String> queryParams,Activity fromActivity) {

        // Adds networkType to the caller's own map, so the caller sees that entry after the call.
        queryParams.put("networkType", AppUtils.getAvailableNetworkType(QuavodorApplication.getInstance().getApplicationContext()));
        Map<String, String> header = AppUtils.getApiRequestHeader(fromActivity);

        //If referrer is not empty append it to the header map
        String referrer = SharedPrefUtils.getReferrerString(fromActivity);
        if (!TextUtils.isEmpty(referrer)) {
            // The referrer goes in a customref header, prefixed with playStoreReferrer=, and only
            // when it is non-empty.
            header.put("customref", "playStoreReferrer=" + referrer);
        }
        postData(API_REGISTER_V3, header, queryParams, tag);
    }


    public void logout(String tag) {

        // Sends the logout request with no parameters.
        logout(tag, null);

    }


    private void logout(String tag, Map<String, String> queryParams) {
        postData(USER_LOGOUT, null, queryParams, tag);
    }

    public void logoutUser(String tag) {
        // A null tag becomes "LOGOUT", so a listener can still match the response.
        if (tag == null)
            tag = "LOGOUT";

        logout(tag);
    }

    public void logoutApp(Context context, String tag) {
        Map<String, String> queryParams = new HashMap<>();
        // The id comes from the application, with "" appended to turn the long into text.
        queryParams.put("userId", QuavodorApplication.getInstance().getLoggedInUserId() + "");
        queryParams.put("appId", QuavodorApplication.getInstance().getPackageName());
        queryParams.put("deviceId", AppUtils.getUniqueDeviceId(context));
        queryParams.put("source", "1");
        queryParams.put("osVersion", "Android " + android.os.Build.VERSION.RELEASE);
        queryParams.put("appVersion", AppUtils.getAppVersionName(context) + "");
        // deviceType is "Tab" or "Phone", depending on AppUtils.isTablet.
        if (AppUtils.isTablet(context)) {
            queryParams.put("deviceType", "Tab");
        } else {
            queryParams.put("deviceType", "Phone");
        }
        // These two values are always "1" and "0" on this logout path.
        queryParams.put("isLogOut", "1");
        queryParams.put("pushNotificationStatus", "0");
        // Uses the private overload so the device parameters reach the logout request.
        logout(tag, queryParams);
    }

    public void getUserProfileData(String tag, long userId) {
        String url = "https://srv1.learnapp.example/userapi/v3/users/" + userId + "?type=profile";
        getData(url, null, tag);
    }

    public void sendDeviceDetails(Context context) {

        // Needs a cached profile. This line runs before the try, so a null profile is not caught
        // by the handler below.
        String url = "https://srv1.learnapp.example/userapi/v1/users/" + QuavodorApplication.getInstance().getNewProfileData().getUserId();
        String manufacturer = Build.MANUFACTURER;

        String brand = Build.BRAND + "";

        String product = Build.PRODUCT + "";

        String model = Build.MODEL + "";


        try {

            JSONObject jsonObject = new JSONObject();
            JSONObject deviceObject = new JSONObject();


            deviceObject.put("manufacturer", manufacturer + "");
            deviceObject.put("brand", brand + "");
            deviceObject.put("product", product + "");
            deviceObject.put("model", model);

            int connectionType = NetworkUtils.getConnectionType(context);
            String network;

            // Any code other than 0 or 1, for example -1, is reported as "NA".
            switch (connectionType) {
                case 0:
                    network = "WIFI";
                    break;
                case 1:
                    network = "MOBILE_DATA";
                    break;
                default:
                    network = "NA";
                    break;
            }

            deviceObject.put("netConnection", network);
            // Appending to "" turns a null network type or carrier into the text "null" rather
            // than omitting the key.
            deviceObject.put("networkType", "" + NetworkUtils.getNetworkType(context));
            deviceObject.put("carrier", "" + NetworkUtils.getCarrierName(context));

            // The device fields are nested under metadata_device. The request always uses the
            // fixed tag POST_DEVICE_DETAILS.
            jsonObject.put("metadata_device", deviceObject);

            postJSONRequest(url, null, jsonObject, "POST_DEVICE_DETAILS");


        } catch (Exception e) {
            // Any failure, including JSONException, is logged with its message, and no request is
            // sent.
            MLog.e("Exception", e.getMessage());
        }
    }

    public void getCurrentCountryDetail(String tag) {
        getData(URL_GET_COUNTRY_DETAIL, null, tag);
    }

    /**
     * Same contract as getBoardList: never null, empty on no rows or on error.
     */
    public ArrayList<GradeData> getGradeList() {

        ArrayList<GradeData> list = new ArrayList<>();
        try {
            List<GradeData> result = getHelper().getGradeDao().queryForAll();
            if (result != null && result.size() > 0) {
                list.addAll(result);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;

    }

    /**
     * Same replace-all rule as saveBoardList: nothing changes for a null or empty list, and failed
     * rows are skipped.
     */
    public void saveGradeList(ArrayList<GradeData> list) {
        if (list != null && list.size() > 0) {
            clearGradeTable();
            for (GradeData item : list) {
                try {
                    getHelper().getGradeDao().create(item);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public void clearGradeTable() {
        try {
            TableUtils.clearTable(getHelper().getConnectionSource(), GradeData.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * All inserts go through one thread connection with a savepoint taken first. The finally block
     * commits that savepoint whenever one was obtained, even after an exception, and then always
     * releases the connection.
     */
    public void saveBoardGradeMapping(ArrayList<BoardGradeMappingData> list) {
        Savepoint savePoint = null;
        DatabaseConnection conn = null;
        try {
            conn = getHelper().getBoardGradeMappingDao().startThreadConnection();
            savePoint = conn.setSavePoint(null);
            if (list != null && list.size() > 0) {
                // The clear and inserts happen only for a non-empty list. A null list still opens
                // and commits the savepoint with no changes.
                clearBoardGradeMappingTable();
                for (BoardGradeMappingData item : list) {

                    try {
                        getHelper().getBoardGradeMappingDao().create(item);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (savePoint != null) {
                    conn.commit(savePoint);
                }
                getHelper().getBoardGradeMappingDao().endThreadConnection(conn);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public void clearBoardGradeMappingTable() {
        try {
            TableUtils.clearTable(getHelper().getConnectionSource(), BoardGradeMappingData.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null, not an empty list, when the board has no mapping rows or a query fails.
     */
    public List<GradeData> getAllGradesOfABoard(int boardId) {
        try {
            QueryBuilder<BoardGradeMappingData, Integer> queryBuilder = getHelper().getBoardGradeMappingDao().queryBuilder();
            queryBuilder.where().eq("boardId", boardId);
            List<BoardGradeMappingData> boardData = queryBuilder.query();
            if (boardData != null && boardData.size() > 0) {
                List<Integer> gradeIds = new ArrayList<Integer>();
                for (int i = 0; i < boardData.size(); i++) {
                    // Grade ids below 4 are dropped. For example, mappings with grades 2, 4 and 5
                    // produce a query for grades 4 and 5 only.
                    if (boardData.get(i).getGradeId() >= 4) {
                        gradeIds.add(boardData.get(i).getGradeId());
                    }
                }

                QueryBuilder<GradeData, Integer> gradeBuilder = getHelper().getGradeDao()
                        .queryBuilder();
                gradeBuilder.where().in("gradeId", gradeIds);
                return gradeBuilder.query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void sendAuthenticationOTP(final String tag, String profilePhoneCountryCode, String profilePhoneNumber,
                                      String appKey) {
        String url = "https://srv1.learnapp.example/verifyapi/v1/verify/_send_otp";
        HashMap<String, String> queryParams = new HashMap<String, String>(); // holds all the parameters

        queryParams.put("mobile", profilePhoneNumber + "");
        queryParams.put("isd", profilePhoneCountryCode + "");

        if (!TextUtils.isEmpty(appKey)) {
            queryParams.put("app_key", appKey + "");
        }

        postData(url, null, queryParams, tag);
    }

    public void verifyMobileOtp(final String tag, String mobileNumber, String otp) {
        String url = "https://srv1.learnapp.example/verifyapi/v1/verify/_verify_mobile";
        HashMap<String, String> queryParams = new HashMap<String, String>(); // holds all the parameters


        queryParams.put("mobile", mobileNumber + "");

        queryParams.put("user_id", QuavodorApplication.getInstance().getLoggedInUserId() + "");

        queryParams.put("otp", otp + "");

        postData(url, null, queryParams, tag);

    }

    public void doRegisterOrLogin(String tag, Map<String, String> queryParams) {

        postData(API_REGISTER_V3, null, queryParams, tag);

    }

    public void updateProfile(String tag, Map<String, String> queryParams, long userId) {
        String url = "https://srv1.learnapp.example/userapi/v3/users/" + userId;
        postData(url, null, queryParams, tag);
    }

    public void updatePassword(String tag, long userId, String oldPassword, String newPassword) {
        String url = "https://srv1.learnapp.example/userapi/v3/users/" + userId +
                "/_change_password";
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("old_password", oldPassword + "");
        queryParams.put("new_password", newPassword + "");
        queryParams.put("confirm_password", newPassword + "");
        postData(url, null, queryParams, tag);
    }

    public void updateCoverPicture(String tag, long userId, String coverPicUrl) {
        String url = "https://srv1.learnapp.example/userapi/v3/users/" + userId;
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("cover_picture", coverPicUrl);
        postData(url, null, queryParams, tag);
    }

    public void updateProfilePicture(String tag, long userId, String profilePicUrl) {
        String url = "https://srv1.learnapp.example/userapi/v3/users/" + userId;
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("user_image", profilePicUrl);
        postData(url, null, queryParams, tag);
    }

    public void validatePinCode(final String tag, String pinCode) {
        String url = URL_VALIDATE_PINCODE + pinCode;
        Map<String, String> queryParams = new HashMap<>();
        getData(url, queryParams, tag);
    }

    public ArrayList<BoardData> getAllBoardGradeData() {
        ArrayList<BoardData> list = new ArrayList<>();
        try {

            BoardData boardData = null;
            // Groups the mapping rows by board. SQLite's GROUP_CONCAT joins each board's grade ids
            // with commas, so a row comes back as text such as ["3", "4,5"].
            List<String[]> results = getHelper().getBoardGradeMappingDao().queryBuilder()
                    .groupBy("boardId")
                    .selectRaw("boardId,GROUP_CONCAT(gradeId)")
                    .groupBy("boardId").queryRaw().getResults();
            if (results != null & !results.isEmpty()) {
                for (String[] str : results) {
                    if (str != null && str.length > 0) {
                        // The board is looked up in the board table. A board id with mappings but
                        // no board row gives null here.
                        boardData = getBoardData(Utils.parseInt(str[0], 0));
                        if (boardData != null) {
                            // Splitting "4,5" gives ["4","5"]. Those are parsed and resolved to
                            // GradeData rows, and the list replaces the board's grade list.
                            String[] grades = str[1].split(",");
                            if (grades != null && grades.length > 0) {
                                ArrayList<Integer> gradeList = new ArrayList<>();
                                for (String item : grades) {
                                    gradeList.add(Utils.parseInt(item, 0));
                                }
                                boardData.setGradeList(getGradeDataList(gradeList));
                            }

                        }
                        // Rows whose board getBoardData could not find are skipped.
                        if (boardData != null) {
                            list.add(boardData);
                        }
                        MLog.d("dsds", "sdsds");
                    }
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * The returned board always has id 45 and AuthConstant.BOARD_NAME, whatever boardId is passed.
     * Only its grades come from boardId, through getAllGradesOfABoard, so grade ids below 4 are
     * left out.
     */
    public List<BoardData> getNeetPgBoardGradeData(int boardId) {
        ArrayList<BoardData> list = new ArrayList<>();
        try {

            List<BoardGradeMappingData> mappedBoardData = getMappedBoardData(boardId);
            BoardData boardData = new BoardData();
            boardData.setBoardId(45);
            boardData.setBoardName(AuthConstant.BOARD_NAME);
            // No mapping rows, or a failed lookup (null), leaves the result list empty.
            if (mappedBoardData == null || mappedBoardData.isEmpty()) {
                //nothing to do
            } else {
                List<GradeData> gradeDataList = getAllGradesOfABoard(boardId);
                boardData.setGradeList((ArrayList<GradeData>) gradeDataList);
                list.add(boardData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns null on error, so callers can tell a failure from an empty match.
     */
    public List<BoardGradeMappingData> getMappedBoardData(int boardId) {
        try {
            QueryBuilder<BoardGradeMappingData, Integer> mBoardMapping = getHelper().getBoardGradeMappingDao().queryBuilder();
            mBoardMapping.where().eq("boardId", boardId);
            return mBoardMapping.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first row with this boardId, or null when there is none or the query fails.
     */
    public BoardData getBoardData(int boardId) {
        try {
            QueryBuilder<BoardData, Integer> boardBuilder = getHelper().getBoardDao().queryBuilder();
            boardBuilder.where().eq("boardId", boardId);
            List<BoardData> boardDataList = boardBuilder.query();

            if (boardDataList != null && boardDataList.size() > 0) {
                return boardDataList.get(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Never returns null. Ids with no grade row are simply missing from the result.
     */
    public ArrayList<GradeData> getGradeDataList(ArrayList<Integer> arrayList) {
        ArrayList<GradeData> list = new ArrayList<>();
        try {
            QueryBuilder<GradeData, Integer> queryBuilder = getHelper().getGradeDao()
                    .queryBuilder();
            queryBuilder.where().in("gradeId", arrayList);
            List<GradeData> result = queryBuilder.query();
            if (result != null && result.size() > 0) {
                list.addAll(result);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void checkUserSession(String tag) {
        String url = "https://srv1.learnapp.example/userapi/v1/users/_check_shared_session";
        getData(url, null, tag);
    }

    /*================= Free Trial url request ===========================================*/

    public void activateFreeTrial(String tag, String actcode) {
        // The activation code is sent as token. A null code becomes the text "null".
        String url = "https://srv1.learnapp.example/contentapi/v3/user_free_trial/_app_trial";

        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("token", actcode + "");
        postData(url, null, queryParams, tag);
    }

    public void getFreeTrialDetails(String tag) {
        // Like sendDeviceDetails, this needs a cached profile to build the URL.
        String url = "https://srv1.learnapp.example/contentapi/v3/free_content_access?filters[userId]=" + QuavodorApplication.getInstance().getNewProfileData().getUserId();
        getData(url, null, tag);
    }
}

/*
 * Builds request URLs and form maps for the user-profile screens and passes each one, with a
 * caller-supplied tag, to the getData, postData or uploadFiles methods inherited from Manager. The
 * request methods return void, so no result comes back from them directly; validateUserName is the
 * only method that computes its answer locally. Several requests pair with parsers in UserParser,
 * such as the source_id 8 filter for pin-code details and the India check that decides how city
 * ids are read.
 */
package com.quavodor.modules.user_profile.user.model.manager;

import android.content.ContentValues;
import android.net.Uri;

import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserManager extends Manager {

    private static final String TAG = "UserManager";

    private static final String URL_GET_COUNTRY_DETAIL = "https://api.study-portal.example/userapi/location?op_code=ip_location&version=2";
    private static final String API_NEARBY_SCHOOL = "https://api.study-portal.example/schoolapi/schools?" + "op_code=" + "search_nearby_schools";
    private static String API_USER_SCHOOL_INFO = "https://api.study-portal.example/schoolapi/schools?"
            + "op_code=" + "search_city_schools";
    private static final String API_FEEDBACK = "https://api.study-portal.example/users/savenewnavFeedback";
    private static String API_USER_COUNTRIES_INFO = "https://api.study-portal.example/userapi/countries/";
    private static String API_USER_STATES_INFO = "https://api.study-portal.example/userapi/states";
    private static String API_USER_CITIES_INFO = "https://api.study-portal.example/userapi/cities";

    public UserManager() {
    }

    public UserManager(ApiParser apiParser, OnAPIResponseListener appListener) {
        super(apiParser, appListener);

    }

    /**
     * Function to post feedback data
     */
    public void doPostFeedback(String _tag, Map _feedbackParamsMap, HashMap<String, File> uploadImageList) {

        // uploadImageList must not be null; with at least one file the feedback goes out as a file
        // upload to the same endpoint, otherwise as a plain post of the parameter map.
        if (uploadImageList.size() != 0) {
            uploadFiles(API_FEEDBACK, null, _feedbackParamsMap, uploadImageList,_tag);
        } else {
            postData(API_FEEDBACK, null, _feedbackParamsMap, _tag);
        }
    }

    /**
     * Validates a username and returns "isValid" plus an optional "message"
     */
    public ContentValues validateUserName(String email) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("isValid", true);

        // The length check runs first, so a 4-character name gets the length message without the
        // pattern ever being tried; isValid is always present in the result and message only on
        // failure.
        if (email.length() < 5 || email.length() > 20) {
            contentValues.put("isValid", false);
            contentValues.put("message", "Username should be between 5 to 20 characters");
        } else {
            // Lowercase letters and digits only, with at most one separator from . _ - before each
            // later letter or digit and a letter or digit at the end: "john_doe" passes, while
            // "ab..cd" and "abcde_" fail.
            Pattern pattern = Pattern.compile("^[a-z0-9_-]+([._-]{0,1}[a-z0-9]){4,20}$");
            Matcher matcher = pattern.matcher(email);
            contentValues.put("isValid", matcher.matches());
            if (!matcher.matches())
                contentValues.put("message", "Invalid username. Username can contain a-z, 0-9, ., - and _ only");
        }
        return contentValues;
    }

    public void getNearBySchoolSearchResults(String _tag, String address) {
        // Google geocoding lookup by free-text address; the address is percent-encoded, and the
        // reply has the status and results[0].geometry.location shape that
        // UserParser.parseGoogleResponse reads.
        String URL = "https://maps.googleapis.com/maps/api/geocode/json?address=" + Uri.encode(address);
        getData(URL, null, _tag);

    }

    public void getNearBySchoolSearchResults(String _tag, Double latitude, Double longitude) {

        // A null Double is concatenated as the text "null"; for 12.9 and 77.6 the query ends
        // &lat=12.9&long=77.6&mode=2&offset=0&limit=500&certified=1, so only the first 500
        // certified schools are asked for.
        String URL = API_NEARBY_SCHOOL + "&lat=" + latitude;
        URL = URL + "&long=" + longitude;
        URL += "&mode=" + "2";
        URL += "&offset=" + "0";
        URL += "&limit=" + "500";
        URL += "&certified=" + "1";
        getData(URL, null, _tag);

    }

    public void getCurrentCountryDetail(String _tag) {
        getData(URL_GET_COUNTRY_DETAIL, null, _tag);
    }

    public void getUserSchool(String _tag, String schoolName, String countryId) {

        // countryId is appended as given while the school name is encoded; the paging and filter
        // parameters match the nearby search.
        String URL = API_USER_SCHOOL_INFO + "&country_id=" + countryId;

        URL += "&query=" + Uri.encode(schoolName);
        URL += "&mode=" + "2";
        URL += "&offset=" + "0";
        URL += "&limit=" + "500";
        URL += "&certified=" + "1";

        getData(URL, null, _tag);

    }

    public void getStatesList(String tag, int countryId) {
        String URL = API_USER_STATES_INFO;
        URL = URL + "?country_id=" + countryId;
        getData(URL, null, tag);

    }

    public void getCitiesList(String tag, int id, String countryname) {
        String URL = API_USER_CITIES_INFO;
        // For India the id is sent as a state id, for any other country as a country id;
        // countryname must not be null. UserParser.parseCityResponse makes the same India check to
        // choose how to read the reply.
        if (countryname.equals("India"))
            URL = URL + "?state_id=" + id;
        else
            URL = URL + "?country_id=" + id;
        getData(URL, null, tag);

    }

    public void addSchoolManually(String tag, String schoolName, String address, String countryId,
                                  String stateid, String cityid) {
        // Posts the five fields as a form map; null arguments are put into the map unchanged.
        String URL = "https://api.study-portal.example/schoolapi/schools/";
        Map<String, String> map = new HashMap<>();
        map.put("name", schoolName);
        map.put("address", address);
        map.put("countryId", countryId);
        map.put("stateId", stateid);
        map.put("cityId", cityid);
        postData(URL, null, map, tag);

    }

    public void getDetailsFromPin(String tag, String userId) {
        // userId is inserted into the path unencoded; source_id=8 matches the entry that
        // UserParser.parsePinCodeData picks out.
        String URL = "https://api.study-portal.example/userapi/users/" + userId + "/location?source_id=8"
                + "&version=2";
        getData(URL, null, tag);

    }

    public void getCountriesList(String tag) {
        String URL = API_USER_COUNTRIES_INFO;
        getData(URL, null, tag);
    }

    public void uploadFile(String tag, Map<String, String> _uploadImageParams, Map<String, File> _fileList, Map<String, String> userInfo) {
        String URL = "https://upload.study-portal.example/file/upload/";
        uploadFiles(URL, null, _uploadImageParams, _fileList, tag, userInfo);
    }
}

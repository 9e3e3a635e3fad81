/*
 * Turns raw response strings into AppData results: parseApiResponse chooses a parser by
 * requestName and returns null for any name it does not list. Error replies mostly become an
 * AppData with an error message, often with error code 0, while successes carry a data object;
 * school searches map each JSON object to UserSchool through Gson and collect them in Schools.
 * Countries, states and cities become lists of Place sorted by value. City parsing reads the
 * inputkey and inputvalue given to a constructor, so one parser instance is tied to one city
 * request.
 */
package com.quavodor.modules.user_profile.user.model.parser;

import android.content.Context;

import com.google.gson.Gson;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.MLog;
import com.quavodor.modules.app_init_auth.model.data.CountryData;
import com.quavodor.modules.user_profile.user.model.data.MnLocation;
import com.quavodor.modules.user_profile.user.model.data.Place;
import com.quavodor.modules.user_profile.user.model.data.Schools;
import com.quavodor.modules.user_profile.user.model.data.UserSchool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserParser implements ApiParser {

    private static final String TAG = UserParser.class.getName();
    private Context context;
    /**
     * parseCityResponse reads inputkey and inputvalue: inputvalue is the country name and inputkey
     * the top-level JSON key read for India replies.
     */
    private String inputvalue, Cityvalue, inputkey, Statevalue, Countrykey, Countryvalue;

    /**
     * Leaves inputvalue null, so a GET_CITIES response given to this instance throws
     * NullPointerException in parseCityResponse.
     */
    public UserParser() {
        super();
    }

    public UserParser(String Countrykey, String key, String inputvalue) {
        this.Countrykey = Countrykey;
        this.inputkey = key;
        this.inputvalue = inputvalue;
    }

    /**
     * For GET_CITIES, inputvalue "India" makes only the group under key be read; any other country
     * name merges every top-level group of the reply.
     */
    public UserParser(String key, String inputvalue) {
        this.inputkey = key;
        this.inputvalue = inputvalue;
    }

    /**
     * Matching is exact and case-sensitive against the listed names, and a null requestName throws
     * NullPointerException from the string switch. JSONException from parsers that do not catch it
     * passes to the caller.
     */
    @Override
    public AppData parseApiResponse(String _tag, String apiResponse, String requestName)
            throws JSONException {

        switch (requestName) {

            case "current_country_detail":
                return parseCurrentCountryResponse(apiResponse);

            case "feedback_post":
                return parseFeedbackResponse(apiResponse);
            case "request_tag_nearby_school_list":
                return parseNearBySchoolData(apiResponse);
            case "GET_USER_SCHOOL_TAG":
                return parseUserProfileSchoolData(apiResponse);
            case "ADD_SCHOOL_MANUALLY_TAG":
                return parseUserProfileSchool(apiResponse);

            case "GET_INFO_FROM_PINCODE":
                return parsePinCodeData(apiResponse);

            case "GET_COUNTRIES":
                return parseCountriesData(apiResponse);
            case "GET_STATES":
                return parseStatesData(apiResponse);

            case "GET_CITIES":
                return parseCitiesData(apiResponse);

            case "UPLOAD_FILE":
                return parseUploadFile(apiResponse);

            case "nearby_school_list_by_pin_code":
                return parseGoogleResponse(apiResponse);
            case "CHANGE_PASSWORD":
                return parseChangepasswordResponse(apiResponse);

            default:
                return null;

        }

    }

    /**
     * Only status 0 marks a failure, giving error code 0 and the server message; any other status
     * returns an empty AppData, and a missing status throws JSONException.
     */
    private AppData parseFeedbackResponse(String apiResponse) throws JSONException {
        AppData feedback = new AppData();
        JSONObject jsonResponse = new JSONObject(apiResponse);
        if (jsonResponse.getInt("status") == 0) {
            feedback.setErrorCode(0);
            feedback.setErrorMessage(jsonResponse.getString("message"));
        }
        return feedback;
    }

    /**
     * Reads a Google geocoding reply: status "OK" keeps the first result's lat and lng, any other
     * status such as "ZERO_RESULTS" sets a message telling the user to search by name.
     */
    private MnLocation parseGoogleResponse(String apiResponse) throws JSONException {
        MnLocation mnLocation = new MnLocation();
        JSONObject responseData = new JSONObject(apiResponse);
        if (responseData.getString("status").equals("OK")) {
            JSONArray results = responseData.getJSONArray("results");
            // An "OK" reply with an empty results array throws JSONException here.
            JSONObject geometry = results.getJSONObject(0).getJSONObject("geometry");
            JSONObject location = geometry.getJSONObject("location");
            mnLocation.setLatitude(location.getDouble("lat"));
            mnLocation.setLongitude(location.getDouble("lng"));
        } else {
            mnLocation.setErrorMessage("Could not search nearby schools from your pin code. Please search your school by name");
        }
        return mnLocation;
    }

    /**
     * Returns null on any failure, including a missing "schools" key, but an empty Schools when
     * the array is empty, so callers must handle both.
     */
    public static Schools parseNearBySchoolData(String response) {
        Gson gson = null;
        try {
            gson = new Gson();
            Schools parsedFeed = new Schools();
            JSONObject reader = new JSONObject(response);
            JSONArray feedArray = reader.getJSONArray("schools");
            if (feedArray != null && feedArray.length() > 0) {
                for (int i = 0; i < feedArray.length(); i++) {
                    // Entries that are not JSON objects are skipped; each object is turned back
                    // into text so Gson can map it onto UserSchool.
                    JSONObject obj = feedArray.optJSONObject(i);
                    if (obj != null) {
                        UserSchool feed = gson.fromJson(obj.toString(), UserSchool.class);
                        parsedFeed.addFeedList(feed);
                    }
                }
            }
            return parsedFeed;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    private AppData parseStatesData(String apiResponse) {

        List<Place> name = new ArrayList<Place>();

        AppData newValue = new AppData();
        name = parseServerResponse(apiResponse);
        newValue.setData(name);
        return newValue;
    }

    /**
     * Expects a "states" object mapping id to name, for example
     * {"states":{"2":"Goa","1":"Assam"}}, which gives Place 1/Assam then 2/Goa after sorting by
     * name.
     */
    private List<Place> parseServerResponse(String apiResponse) {
        JSONObject jObject = null;

        String mainCategory = "";
        List<Place> m_Place = new ArrayList<Place>();
        try {
            jObject = new JSONObject(apiResponse);

            mainCategory = jObject.get("states").toString();

            JSONObject jArray = jObject.getJSONObject("states");
            Iterator<String> keys = jArray.keys();
            while (keys.hasNext()) {
                Place place = new Place();
                String key = keys.next();
                String value = jArray.getString(key);
                place.setKey(key);
                place.setValue(value);
                m_Place.add(place);

            }
            sortByComparator(m_Place);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // After a parse error this returns the places collected so far, possibly none and
        // unsorted, instead of throwing.
        return m_Place;
    }

    private List<Place> parseCityResponse(String apiResponse) {

        List<Place> m_Place = new ArrayList<Place>();
        // For "India" the object under key inputkey is read as id-to-name pairs, e.g. with
        // inputkey "10", {"10":{"5":"Pune"}} yields 5/Pune.
        if (inputvalue.equals("India")) {
            try {
                JSONObject jObject = null;
                jObject = new JSONObject(apiResponse);
                JSONObject jArray = jObject.getJSONObject("" + inputkey);
                Iterator<String> keys = jArray.keys();
                while (keys.hasNext()) {
                    Place place = new Place();
                    String key = keys.next();
                    String value = jArray.getString(key);
                    place.setKey(key);
                    place.setValue(value);
                    m_Place.add(place);
                }
                sortByComparator(m_Place);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            try {
                JSONObject jObject = null;
                jObject = new JSONObject(apiResponse);
                // Any other country: every top-level object is treated as a group of id-to-name
                // pairs and all groups are merged, so {"a":{"1":"York"},"b":{"2":"Bath"}} gives
                // Bath then York.
                Iterator<String> keys = jObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();

                    JSONObject jArray = jObject.getJSONObject(key);
                    Iterator<String> keys1 = jArray.keys();
                    while (keys1.hasNext()) {
                        Place place = new Place();
                        String key1 = keys1.next();
                        String value = jArray.getString(key1);
                        place.setKey(key1);
                        place.setValue(value);
                        m_Place.add(place);
                    }
                    // Re-sorted after each group, so the merged list ends sorted once all groups
                    // are read.
                    sortByComparator(m_Place);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return m_Place;
    }

    /**
     * Sorts in place by value with String.compareTo, so the order is case-sensitive and "Zurich"
     * comes before "aachen"; every element must be a Place, and the same list is returned.
     */
    private static List sortByComparator(List unsortList) {

        Collections.sort(unsortList, new Comparator<Place>() {
            public int compare(final Place object1, final Place object2) {
                return object1.getValue().compareTo(object2.getValue());
            }
        });
        return unsortList;
    }

    /**
     * Wraps the country list as the AppData's data object, the same way states and cities are
     * wrapped.
     */
    private AppData parseCountriesData(String apiResponse) {
        List<Place> name = new ArrayList<Place>();

        AppData newValue = new AppData();
        name = parseCountryJsonResponse(apiResponse);
        newValue.setData(name);
        return newValue;
    }

    private AppData parseCitiesData(String apiResponse) {
        List<Place> name = new ArrayList<Place>();

        AppData newValue = new AppData();

        name = parseCityResponse(apiResponse);

        newValue.setData(name);
        return newValue;
    }

    /**
     * Every top-level key of the reply becomes one Place with its value read as a string, so
     * {"2":"Chile","1":"Peru"} gives 2/Chile then 1/Peru; on a parse error the places collected so
     * far are returned.
     */
    private List parseCountryJsonResponse(String apiResponse) {

        List<Place> countryArrayList = new ArrayList<Place>();
        try {

            JSONObject jObject = new JSONObject(apiResponse);
            Iterator<String> keys = jObject.keys();
            while (keys.hasNext()) {
                Place place = new Place();
                String key = keys.next();
                String value = jObject.getString(key);
                place.setKey(key);
                place.setValue(value);

                countryArrayList.add(place);
            }

            sortByComparator(countryArrayList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return countryArrayList;

    }

    /**
     * Unlike most parsers here, failure is signalled by data equal to "failed" rather than by an
     * error code, so callers test the data object.
     */
    private AppData parseUserProfileSchool(String apiResponse) throws JSONException {
        AppData feedback = new AppData();
        try {
            JSONObject jsonResponse = new JSONObject(apiResponse);
            // On an "error" key, data becomes the string "failed" and the message is kept. On
            // success, data is the raw response string. Parse errors are reported the same way as
            // an "error" key, with data set to "failed".
            if (jsonResponse.has("error")) {
                JSONObject error = jsonResponse.getJSONObject("error");
                int code = error.optInt("code");
                String message = error.optString("message");
                String err = "failed";
                feedback.setErrorMessage(message);
                feedback.setData(err);
                return feedback;
            } else {
                feedback.setData(apiResponse);
            }
        } catch (Exception e) {
            e.printStackTrace();
            feedback.setErrorMessage(e.getMessage());
            feedback.setData("failed");
        }
        return feedback;
    }

    /**
     * Returns null for status 0 or for status 1 with an empty data array, the first entry whose
     * source_id is "8" on a match, and an empty AppData when nothing matches or status is any
     * other value.
     */
    private AppData parsePinCodeData(String apiResponse) throws JSONException {
        AppData feedback = new AppData();
        JSONObject jsonResponse = new JSONObject(apiResponse);
        if (jsonResponse.getInt("status") == 0) {
            return null;
        } else if (jsonResponse.getInt("status") == 1) {
            JSONArray dataArray = jsonResponse.getJSONArray("data");
            if (dataArray.length() > 0) {
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject datajsonObject = dataArray.getJSONObject(i);
                    // Every entry checked before a match must carry source_id or JSONException is
                    // thrown; the value compared is the string "8", matching the source_id=8 query
                    // UserManager.getDetailsFromPin sends.
                    if (datajsonObject.getString("source_id").equals("8")) {
                        feedback.setData(datajsonObject);
                        return feedback;
                    }
                }
            } else {
                return null;
            }
        }
        return feedback;
    }

    private AppData parseUploadFile(String apiResponse) throws JSONException {
        AppData feedback = new AppData();
        JSONObject jsonResponse = new JSONObject(apiResponse);
        // Failure needs a status other than 1: a nested error object supplies code and message,
        // and without one the code is 0 with the fallback message "Unknown Error"; a reply without
        // status is treated as success.
        if (jsonResponse.has("status") && jsonResponse.getInt("status") != 1) {

            if (jsonResponse.has("error")) {
                JSONObject errorData = jsonResponse.getJSONObject("error");
                feedback.setErrorCode(errorData.optInt("code"));
                feedback.setErrorMessage(errorData.optString("message"));
            } else {

                feedback.setErrorCode(0);
                feedback.setErrorMessage(jsonResponse.optString("error", "Unknown Error"));
            }
        } else if (jsonResponse.has("data")) {
            JSONArray dataArray = jsonResponse.getJSONArray("data");
            if (dataArray != null && dataArray.length() > 0) {
                feedback.setData(dataArray);
            } else
                feedback.setErrorCode(0);
        } else
            feedback.setErrorCode(0);

        return feedback;
    }

    /**
     * Status 1 copies six string fields from data into CountryData, and any missing field throws
     * JSONException to the caller; any other status requires an error object with both message and
     * code.
     */
    private AppData parseCurrentCountryResponse(String apiResponse) throws JSONException {
        CountryData countryData = new CountryData();
        JSONObject jsonResponse = new JSONObject(apiResponse);
        if (jsonResponse.getInt("status") == 1) {
            JSONObject data = jsonResponse.getJSONObject("data");
            countryData.setIpAddress(data.getString("ip"));
            countryData.setCountryId(data.getString("country_id"));
            countryData.setCountryName(data.getString("country_name"));
            countryData.setCountryCode(data.getString("country_code"));
            countryData.setIsActive(data.getString("is_active"));
            countryData.setGeoIpId(data.getString("geoip_id"));
        } else {
            JSONObject error = jsonResponse.getJSONObject("error");
            String message = error.getString("message");
            int code = error.getInt("code");
            countryData.setErrorMessage(message);
            countryData.setErrorCode(code);
        }
        return countryData;

    }

    /**
     * Logs the full response, then gives error code 0 with the message when an error key is
     * present; otherwise the status, if present, is stored as a string, so status 1 becomes data
     * "1".
     */
    private AppData parseChangepasswordResponse(String apiResponse) throws JSONException {
        AppData feedback = new AppData();
        MLog.d("apiResponse", "apiResponse grade\t" + apiResponse);
        JSONObject jsonResponse = new JSONObject(apiResponse);
        if (jsonResponse.has("error")) {
            JSONObject error = jsonResponse.getJSONObject("error");
            int code = error.optInt("code");
            String message = error.optString("message");
            feedback.setErrorCode(0);
            feedback.setErrorMessage(message);
        } else {
            if (jsonResponse.has("status")) {
                feedback.setData(jsonResponse.optString("status"));
            }

        }
        return feedback;
    }

    /**
     * Unlike parseNearBySchoolData, the response itself must be a JSON array; anything else makes
     * this return null, while an empty array gives an empty Schools.
     */
    public static Schools parseUserProfileSchoolData(String response) {
        Gson gson = null;
        try {
            gson = new Gson();

            Schools parsedFeed = new Schools();
            JSONArray reader = new JSONArray(response);
            if (reader.length() > 0) {
                for (int i = 0; i < reader.length(); i++) {
                    JSONObject obj = reader.optJSONObject(i);
                    if (obj != null) {
                        UserSchool feed = gson.fromJson(obj.toString(), UserSchool.class);
                        parsedFeed.addFeedList(feed);
                    }
                }
            }
            return parsedFeed;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

/*
 * Turns JSON responses from the live-class endpoints into AppData results, choosing a parser by
 * request tag in parseApiResponse. Most parsers check for a top-level "error" object first and
 * copy its message, then require "data" plus a success status before reading "data". Endpoints
 * disagree on the success signal: some send the text "success", others the number 1, so each
 * parser tests the form it expects. Two parsers read instance state fixed at construction: the
 * upcoming class ids for student counts, and the list position and toast flag echoed back in
 * enrolment results.
 */
package com.quavodor.modules.live_classes_free.model.parser;

import android.text.TextUtils;

import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.live_classes_free.model.data.EnrollMe;
import com.quavodor.modules.live_classes_free.model.data.FreemiumFreeLiveClassData;
import com.quavodor.modules.live_classes_free.model.data.ProfessorData;
import com.quavodor.modules.live_classes_free.model.data.TestimonialsData;
import com.quavodor.school.modules.live_class.freemium.model.data.FreeClassEnrollInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeLiveClassParser implements ApiParser {
	private static final String TAG = "LiveClassParser";
    /**
     * Class ids whose enrolment counts are wanted. It starts as an empty set, but the set-taking
     * constructor may store null, which is why handleEnrolledStudentCount checks for null before
     * looping.
     */
    private Set<Integer> allUpComingClassIds = new HashSet<>();
    /**
     * Along with isShowToastMsg, this is set only by the two-argument constructor and copied
     * unchanged into every EnrollMe result, so the caller can match a response to the item that
     * sent it.
     */
    private int position;
    private boolean isShowToastMsg;

	@Override
	public AppData parseApiResponse(String tag, String jsonResponse, String requestTag) throws JSONException {
		AppData appData = null;
		switch (requestTag) {
			case "SESSION_DATA_BY_COURSEID":
			case "req_tag_live_class_details":
			case "session_data_by_courseid_detail":
				appData = parseFreemiumLiveClassResponse(jsonResponse);
				break;
			case "GET_MY_ENROLLED_CLASSES":
				appData = handleEnrolmentInformation(jsonResponse);
				break;
			case "GET_ENROLLED_STUDENT_COUNT":
				appData = handleEnrolledStudentCount(jsonResponse);
				break;
			case "req_tag_get_live_class_teacher_profile_V2":
			case "req_tag_get_live_class_teacher_profile_v2_deteail":
				appData = parseTeacherProfileResponse(jsonResponse);
				break;
			case "req_tag_enroll_me":
				appData = parseEnrollMeApiResponse(jsonResponse);
				break;
			case "REQ_TAG_TESTIMONIALS":
				appData = parseTestimonialsData(jsonResponse);
				break;
			case "REQ_TAG_USER_BASIC_PROFILE":
				appData = parseUserBasicProfile(jsonResponse);
				break;
			case "req_tag_live_class_quiz_ids":
				appData = parseQuizIdsResponse(jsonResponse);
				break;
			case "GET_CLASS_RECORDING_URL_REQUEST_TAG":
				appData = parseClassRecordingURLResponse(jsonResponse);
				break;
			case "REQ_TAG_GET_ATTENDEE_URL":
				appData = parseGetAttendeeUrlResponse(jsonResponse);
				break;
		}
		return appData;
	}

	public FreeLiveClassParser(){
    }

	public FreeLiveClassParser(int position, boolean isShowToastMsg) {
		this.position = position;
		this.isShowToastMsg = isShowToastMsg;
	}

    /**
     * Use this constructor for GET_ENROLLED_STUDENT_COUNT; with the default constructor, the
     * counts map stays empty whenever "data" is an object.
     */
    public FreeLiveClassParser(Set<Integer> allUpComingClassIds) {
        this.allUpComingClassIds = allUpComingClassIds;
    }


	/**
	 * Reads only the first element of the "data" array and stores its smap_attendee_url. If
	 * "status" is missing or empty, a bare AppData with neither data nor error comes back. Any
	 * status other than "success" copies responseCode and message as the error.
	 */
	private AppData parseGetAttendeeUrlResponse(String jsonResponse) throws JSONException {
		AppData appData = new AppData();
		JSONObject jsonObject = new JSONObject(jsonResponse);
		if(!TextUtils.isEmpty(jsonObject.optString("status"))){
			if(jsonObject.optString("status").equalsIgnoreCase("success")){
				JSONArray jArr = jsonObject.optJSONArray("data");
				if(jArr != null && jArr.length() > 0){
					JSONObject jObj = jArr.getJSONObject(0);
					appData.setData(AppUtils.parseString(jObj.optString("smap_attendee_url"),null));
				}
			}else{
				appData.setErrorCode(jsonObject.optInt("responseCode"));
				appData.setErrorMessage(jsonObject.optString("message"));
			}
		}
		return appData;
	}

	/**
	 * Builds a class-id to count map whose shape depends on the type of "data". For an object,
	 * each upcoming id is looked up under its decimal string, and missing or unparsable values
	 * become 0. Example: data {"12":"40"} with ids {12, 15} gives {12=40, 15=0}.
	 */
	private AppData handleEnrolledStudentCount(String jsonResponse) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonResponse);
        AppData appData = validateApiResponse(jsonObject);
        if (!appData.isSucceeded()) {
			return appData;
		}
        Map<Integer, Integer> enrolledStudentsCountMap = new HashMap<>();
        // A missing "data" or a non-success status is not an error here; the caller still gets an
        // empty map.
        if (invalidateJson(jsonObject)) {
            appData.setData(enrolledStudentsCountMap);
			return appData;
        }

        Object dataObject = jsonObject.get("data");
        if (dataObject instanceof JSONObject){
            if (allUpComingClassIds != null){
                JSONObject dataObjectJSON = jsonObject.getJSONObject("data");
                for (Integer classId : allUpComingClassIds) {
                    enrolledStudentsCountMap.put(classId,
                            AppUtils.parseInt(dataObjectJSON.optString(String.valueOf(classId),"0"), 0));
                }
                appData.setData(enrolledStudentsCountMap);
            }
        }else if (dataObject instanceof JSONArray){
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            // An empty array means no counts; every upcoming class gets a count of 1
            if (jsonArray.length() == 0){
                if (allUpComingClassIds != null){
                    for (Integer classId : allUpComingClassIds) {
                        enrolledStudentsCountMap.put(classId, 1);
                    }
                }
            }

            appData.setData(enrolledStudentsCountMap);
        }

		return appData;
	}

	/**
	 * Each array entry becomes one FreeClassEnrollInfo, with class id and attended flag parsed as
	 * integers that default to 0. If "data" is not an array, getJSONArray throws a JSONException
	 * to the caller.
	 */
	private AppData handleEnrolmentInformation(String jsonResponse) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonResponse);
        AppData appData = validateApiResponse(jsonObject);
        if (!appData.isSucceeded()) {
			return appData;
		}
        List<FreeClassEnrollInfo> freeClassEnrollInfoList = new ArrayList<>();
        if (invalidateJson(jsonObject)) {
            appData.setData(freeClassEnrollInfoList);
			return appData;
        }
        JSONArray jsonArray = jsonObject.getJSONArray("data");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            FreeClassEnrollInfo enrollInfo = new FreeClassEnrollInfo();
            enrollInfo.setClassId(AppUtils.parseInt(obj.optString("smap_class_id"), 0));
            enrollInfo.setIsAttended(AppUtils.parseInt(obj.optString("smap_is_attended"), 0));
            freeClassEnrollInfoList.add(enrollInfo);
        }
        appData.setData(freeClassEnrollInfoList);
		return appData;
	}

    /**
     * Sets an error only when a top-level "error" object exists. It then uses code 0 and the
     * error's message, defaulting to empty, so callers can test isSucceeded before reading
     * anything else.
     */
    private AppData validateApiResponse(JSONObject jsonObject) throws JSONException {
        AppData appData = new AppData();
        if (jsonObject.has("error")) {
			appData.setErrorCode(0);
			appData.setErrorMessage(jsonObject.getJSONObject("error").optString("message", ""));
        }
        return appData;
    }

    /**
     * The name reads inverted: it returns true when the response is unusable, meaning it is null,
     * lacks "data" or "status", or has a status other than "success" in any case.
     */
    private boolean invalidateJson(JSONObject jsonObject) {
        return !(jsonObject != null && jsonObject.has("data")
                && jsonObject.has("status") && jsonObject.optString("status").equalsIgnoreCase("success"));
    }

    /**
     * An empty "data" array leaves the data unset instead of storing an empty list, so callers
     * cannot always expect a list.
     */
    private AppData parseFreemiumLiveClassResponse(String jsonResponse) throws JSONException {
		List<FreemiumFreeLiveClassData> liveClassDataList = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(jsonResponse);
        AppData appData = validateApiResponse(jsonObject);
        if (!appData.isSucceeded() || invalidateJson(jsonObject)) {
			return appData;
		}
        JSONArray jsonArray = jsonObject.getJSONArray("data");
        if (jsonArray != null && jsonArray.length() != 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                FreemiumFreeLiveClassData liveClassData = new FreemiumFreeLiveClassData();
                liveClassData.setClassId(AppUtils.parseInt(obj.optString("class_id"), 0));
                liveClassData.setBatchId(AppUtils.parseInt(obj.optString("batch_id"), 0));
                liveClassData.setTitle(AppUtils.parseString(obj.optString("title"), ""));
                liveClassData.setDuration(AppUtils.parseInt(obj.optString("duration"), 0));
                liveClassData.setHasMnRecording(AppUtils.parseBoolean(obj.optString("has_mn_recording"),false));
                // All times are parsed as wall-clock values in the Asia/Calcutta zone and then
                // passed through AppUtils.getSelectedTimeofTimeZone. Any failure, such as a
                // missing field parsed as an empty string, is swallowed at the first bad step.
                // Fields set before it are kept; later ones keep their defaults.
                try {
                	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    sdf.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
                    Date startTime;
                    // optString returns the text "null" for a JSON null, so that literal string
                    // stands for an absent start time.
                    if (!obj.optString("start_time").equals("null")){
                        startTime = sdf.parse(obj.optString("start_time"));
                        liveClassData.setStartTime(AppUtils.getSelectedTimeofTimeZone(startTime));
                    }else {
                        // No start time given: place the class far in the future
                        startTime = sdf.parse("2050-01-01 21:00:00");
                        // Here the stored start time is a fixed constant, while the end time below
                        // is still derived from the fallback date parsed just above.
                        liveClassData.setStartTime(2524663800000L);
                    }
                    // The end time is the converted start plus duration minutes in milliseconds. A
                    // 45-minute class adds 45 × 60 × 1000 = 2,700,000 ms.
                    long classEndTime = AppUtils.getSelectedTimeofTimeZone(startTime)
                            + (liveClassData.getDuration() * 60 * 1000);
                    liveClassData.setClassEndTimeInMillis(classEndTime);

                    // stime_info is the current time as the server reports it. If it is missing,
                    // the parse throws and the current time stays unset, but the start and end
                    // times already stored remain.
                    Date currentTime = sdf.parse(obj.optString("stime_info"));
                    liveClassData.setCurrentTimeInMillis(AppUtils.getSelectedTimeofTimeZone(currentTime));

                } catch (Exception e) {
                }
                liveClassData.setChapterName(AppUtils.parseString(obj.optString("chapter_name"), ""));
                liveClassData.setResRecordingUrl(obj.optString("res_recording_url"));
                liveClassData.setMnRecordingUrl(obj.optString("mn_recording_url"));
                liveClassData.setNotesUrl(obj.optString("notes_url"));
                liveClassData.setCourseId(AppUtils.parseInt(obj.optString("course_id"), 0));
                liveClassData.setSubjectId(AppUtils.parseInt(obj.optString("subject_id"), 0));
                liveClassData.setChapterId(AppUtils.parseInt(obj.optString("chapter_id"), 0));
                liveClassData.setDescription(AppUtils.parseString(obj.optString("description"), ""));
                liveClassData.setImage(obj.optString("image"));
                liveClassData.setDesktopThumbnailUrl(obj.optString("desktop_thumbnail"));
                liveClassData.setProfessorId(AppUtils.parseInt(obj.optString("professor_id"), 0));
                liveClassData.setSmapId(AppUtils.parseInt(obj.optString("smap_id"), 0));
                liveClassData.setSmapClassId(AppUtils.parseInt(obj.optString("smap_class_id"), 0));
                liveClassData.setSmapAttendeeUrl(obj.optString("smap_attendee_url"));
                liveClassData.setClassLanguage(AppUtils.parseString(obj.optString("class_langs","")));
                liveClassData.setBatchName(AppUtils.parseString(obj.optString("batch_name","")));
                liveClassData.setAttendeeLimit(obj.optInt("attendee_limit"));
                liveClassData.setInterestedStudentCount(obj.optInt("interested_student_count"));
                // The same smap_id field also feeds setSmapId above, here read with optInt instead
                // of string parsing.
                liveClassData.setStudentMapToClass(obj.optInt("smap_id"));
                liveClassData.setGuestUrl(obj.optString("guest_url"));

                // The attended status is set only when the key is present, so the object's own
                // default stands for classes without enrolment information.
                if(obj.has("smap_is_attended"))
                    liveClassData.setClassAttendedStatus(obj.optInt("smap_is_attended"));
                // The quiz_id field must be an array when present. This call sits outside the try
                // block, so a non-array value throws a JSONException and aborts the whole
                // response. The ids are joined with commas, so ["5","9"] becomes "5,9".
                if(obj.has("quiz_id")){
                    JSONArray jsonArray1 = obj.getJSONArray("quiz_id");
                    if (jsonArray1 != null && jsonArray1.length() > 0) {
                        List<String> quizIdList = new ArrayList<>();
                        for (int z = 0; z < jsonArray1.length(); z++) {
                            quizIdList.add(jsonArray1.optString(z));
                        }
                        if (quizIdList.size() > 0)
                            liveClassData.setQuizId(TextUtils.join(",", quizIdList));
                    }
                }
                liveClassDataList.add(liveClassData);
            }
            appData.setData(liveClassDataList);
        }
		return appData;
	}

    /**
     * Success here means a numeric status of 1, not the text "success". Professors are keyed by
     * prof_id parsed as an integer: an unparsable id falls under key 0, and a repeated id keeps
     * the last entry.
     */
    private AppData parseTeacherProfileResponse(String jsonResponse) throws JSONException {
        AppData appData = new AppData();
        JSONObject jsonObject = new JSONObject(jsonResponse);
        if (jsonObject.has("error")) {
			appData.setErrorCode(0);
			appData.setErrorMessage(jsonObject.getJSONObject("error").optString("message", ""));
        } else if (jsonObject.has("data") && jsonObject.has("status")
                && jsonObject.optInt("status") == 1) {
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null && jsonArray.length() > 0) {
                Map<Integer, ProfessorData> teacherDetailsList = new HashMap<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    ProfessorData professorData = new ProfessorData();
                    JSONObject obj = jsonArray.getJSONObject(i);
                    professorData.setTeacherId(obj.optString("prof_id"));
                    professorData.setTeacherName(obj.optString("prof_name"));
                    professorData.setTeacherQualification(obj.optString("prof_qualification"));
                    professorData.setTeacherProfileImage(obj.optString("prof_image_medium"));
                    professorData.setProfExpertInSubject(obj.optInt("prof_expert_in_subject"));
                    professorData.setProfAbout(obj.optString("prof_about"));
                    teacherDetailsList.put(AppUtils.parseInt(professorData.getTeacherId(), 0), professorData);
                }
                appData.setData(teacherDetailsList);
            }
        }
		return appData;
	}

	/**
	 * The EnrollMe result is returned where AppData is expected. Its status becomes "success" only
	 * when the "data" object contains a key named "success". The position and toast flag are
	 * attached in every case, including errors.
	 */
	private AppData parseEnrollMeApiResponse(String jsonResponse) throws JSONException {
		EnrollMe enrollMe = new EnrollMe();
        JSONObject jsonObject = new JSONObject(jsonResponse);
        if (jsonObject.has("error")) {
			enrollMe.setErrorCode(0);
			enrollMe.setErrorMessage(jsonObject.getJSONObject("error").optString("message", ""));
        } else if (jsonObject.has("data") && jsonObject.has("status") && jsonObject.optInt("status") == 1) {
            // getJSONObject throws if "data" is an array or a string, even when status is 1.
            JSONObject jObj = jsonObject.getJSONObject("data");
            if (jObj != null && jObj.has("success"))
                enrollMe.setEnrollStatus("success");
        }
        enrollMe.setShowToastMsg(isShowToastMsg);
        enrollMe.setPosition(position);
		return enrollMe;
	}

    /**
     * "data" must be an object. If it lacks a "details" array, the caller receives an empty list
     * rather than no data.
     */
    private AppData parseTestimonialsData(String jsonResponse) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonResponse);
        AppData appData = validateApiResponse(jsonObject);
        if (!appData.isSucceeded() || invalidateJson(jsonObject)) {
			return appData;
		}
        List<TestimonialsData> studentFeedbacksData = new ArrayList<>();
        JSONObject dataJsonObject = jsonObject.getJSONObject("data");
        if (dataJsonObject != null && dataJsonObject.has("details")) {
            JSONArray jsonArray = dataJsonObject.getJSONArray("details");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                TestimonialsData studentFeedbackData = new TestimonialsData();
                studentFeedbackData.setUserId(obj.optInt("user_id"));
                studentFeedbackData.setFeedbackComment(obj.optString("cf_comment"));
                studentFeedbacksData.add(studentFeedbackData);
            }
        }
        appData.setData(studentFeedbacksData);
		return appData;
	}

	/**
	 * The map keyed by user id is always set, so an error response carries an empty map alongside
	 * the error message.
	 */
	private AppData parseUserBasicProfile(String jsonResponse) throws JSONException {
		AppData appData = new AppData();
        Map<Integer, NewProfileData> usersDetailsList = new HashMap<>();
        JSONObject jsonObject = new JSONObject(jsonResponse);
        if (jsonObject.has("error")) {
			appData.setErrorCode(0);
			appData.setErrorMessage(jsonObject.getJSONObject("error").optString("message", ""));
        } else if (jsonObject.has("data") && jsonObject.has("status")
                && jsonObject.optInt("status") == 1) {
            JSONObject jObjData = jsonObject.getJSONObject("data");
            if (jObjData != null) {
                // Each key of "data" must map to an array; only its first element's "profile"
                // object is read. The getInt and getString calls for uid, curriculum_id, grade_id
                // and school_name throw if a field is missing, which aborts the whole response
                // rather than skipping one user.
                Iterator<String> keys = jObjData.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONArray jsonArray = jObjData.getJSONArray(key);
                    if (jsonArray != null && jsonArray.length() > 0) {
                        JSONObject jObj = jsonArray.optJSONObject(0);
                        if (jObj != null && jObj.has("profile")) {
                            JSONObject profileJsonObj = jObj.getJSONObject("profile");
                            if (profileJsonObj != null) {
                                NewProfileData newProfileData = new NewProfileData();
                                newProfileData.setUserId(profileJsonObj.getInt("uid"));
                                newProfileData.setUserImageUrlOriginal(AppUtils.parseString(profileJsonObj.optString("picture"),null));
                                newProfileData.setFirstName(AppUtils.parseString(profileJsonObj.optString("first_name"), null));
                                newProfileData.setLastName(AppUtils.parseString(profileJsonObj.optString("last_name"), null));
                                newProfileData.setBoardId(profileJsonObj.getInt("curriculum_id"));
                                newProfileData.setBoardName(AppUtils.parseString(profileJsonObj.optString("curriculum_name"), null));
                                newProfileData.setGradeId(profileJsonObj.getInt("grade_id"));
                                newProfileData.setGradeName(AppUtils.parseString(profileJsonObj.optString("grade_name"), null));
                                newProfileData.setSchoolName(AppUtils.parseString(profileJsonObj.getString("school_name"), null));
                                // getUserId is narrowed to int for the key, so the map matches the
                                // Integer ids used by callers.
                                usersDetailsList.put((int) newProfileData.getUserId(), newProfileData);
                            }
                        }
                    }
                }
            }
        }
		appData.setData(usersDetailsList);
		return appData;
	}

	/**
	 * Keeps only positive testStcMapId values and joins them with commas. Entries 7, 0 and 3 give
	 * "7,3". If no positive id survives, the data stays unset.
	 */
	private AppData parseQuizIdsResponse(String jsonResponse) throws JSONException {
		AppData appData = new AppData();
        JSONObject jsonObject = new JSONObject(jsonResponse);
        if (jsonObject.has("error")) {
			appData.setErrorCode(0);
			appData.setErrorMessage(jsonObject.getJSONObject("error").optString("message", ""));
        } else if (jsonObject.has("data") && jsonObject.has("status") && jsonObject.optInt("status") == 1) {
            JSONArray jArr = jsonObject.optJSONArray("data");
            if (jArr != null && jArr.length() > 0) {
                List<Integer> quizIdList = new ArrayList<>();
                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject jObj = jArr.getJSONObject(i);
                    int quizId = jObj.optInt("testStcMapId");
                    if (quizId > 0)
                        quizIdList.add(quizId);
                }
                if (quizIdList.size() > 0)
                    appData.setData(TextUtils.join(",", quizIdList));
            }
        }
		return appData;
	}

	private AppData parseClassRecordingURLResponse(String jsonResponse) throws JSONException {
		AppData appData = new AppData();
        // A null or blank body returns null instead of an AppData, unlike the other parsers.
        if (jsonResponse != null && !jsonResponse.trim().equals("")) {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("success")
                    && jsonObject.has("data")) {
                // Expects "data" to be an object; its mn_recording_url becomes the result, or an
                // empty string if it is absent.
                appData.setData(jsonObject.getJSONObject("data").optString("mn_recording_url"));
            } else {
                // Any non-success body must carry an "error" object with "code" and "message".
                // Otherwise these get calls throw a JSONException instead of returning an error
                // result.
                JSONObject errorObject = jsonObject.getJSONObject("error");
                appData.setErrorCode(errorObject.getInt("code"));
                appData.setErrorMessage(errorObject.getString("message"));
            }
        } else {
            return null;
        }
		return appData;
	}
}

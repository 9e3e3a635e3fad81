/*
 * Parses server JSON for paid live classes, chapter images, professor details and student
 * attendance, chosen by a request tag in parseApiResponse. Results either go into the database
 * through LiveClassManager or are returned inside an AppData for the caller. The live class list
 * parse gathers classes, their tagged test ids and their SLO entries across all rows, then saves
 * them in one call. It hands back the distinct professor and chapter ids found. The attendance
 * parse merges server rows with the purchased subjects of the current course, so every purchased
 * subject appears even with no attendance yet.
 */
package com.quavodor.modules.live_classes.model.parser;

import android.text.TextUtils;

import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.ServerTimerHelper;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.dashboard.model.data.AttendanceData;
import com.quavodor.modules.live_classes.model.data.LiveClassData;
import com.quavodor.modules.live_classes.model.data.LiveClassProfessor;
import com.quavodor.modules.live_classes.model.data.LiveClassResponse;
import com.quavodor.modules.live_classes.model.data.LiveClassSLOData;
import com.quavodor.modules.live_classes.model.manager.LiveClassManager;
import com.quavodor.modules.product.model.manager.ProductManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveClassParser implements ApiParser {

    @Override
    public AppData parseApiResponse(String url, String response, String tag) throws JSONException {
        // Several attendance tags share one parser. A tag not listed here falls through to return
        // null, so callers must handle a null result.
        switch (tag) {
            case "GET_PAID_LIVE_CLASSES":
                return parseLiveClassListResponse(response);

            case "GET_CHAPTER_IMAGE_URL":
                return parseChapterImageUrl(response);

            case "GET_PROFESSORS_DETAIL":
                return parseProfessorApi(response);
            case "get_current_month_attendance":
            case "GET_CURRENT_MONTH_ATTENDANCE_TILLDATE_TAG":
            case "attendence_request_tilldate_tag":
                return parseStudentAttendanceApiResponse(response);
            case "GET_STUDENT_ATTENDANCE_REPORT":
                return parseStudentAttendanceReportApiResponse(response);


        }
        return null;
    }

    private AppData parseProfessorApi(String response) throws JSONException {
        AppData appData = new AppData();

        JSONObject jsonObject = new JSONObject(response);

        // A response carrying an "error" key returns an empty AppData at once, and nothing is
        // saved.
        if(jsonObject.has("error")){
            return appData;
        }

        // The status check ignores case, so "SUCCESS" is accepted. When the data array is missing
        // or empty, nothing is written and the returned AppData is still empty.
        if(jsonObject.has("data") && jsonObject.has("status") && jsonObject.optString("status").equalsIgnoreCase("success")){

            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if(jsonArray != null && jsonArray.length() > 0){
                List<LiveClassProfessor> professorList = new ArrayList<>();

                for(int i = 0; i < jsonArray.length(); i++){
                    LiveClassProfessor professor = new LiveClassProfessor();

                    JSONObject dataJsonObject = jsonArray.getJSONObject(i);

                    // Each professor gets its id, name, qualification and picture URL from a flat
                    // JSON row. The whole list is then saved in one manager call.
                    professor.setId(AppUtils.parseLong(dataJsonObject.optString("prof_id"), -1L));
                    professor.setName(AppUtils.parseString(dataJsonObject.optString("prof_name")));
                    professor.setQualification(AppUtils.parseString(dataJsonObject.optString("prof_qualification")));
                    professor.setProfilePicUrl(AppUtils.parseString(dataJsonObject.optString("prof_image")));

                    professorList.add(professor);
                }

                LiveClassManager liveClassManager = new LiveClassManager();
                liveClassManager.saveProfessorDetail(professorList);
            }

        }

        return appData;
    }

    private AppData parseChapterImageUrl(String response) throws JSONException {
        AppData appData = new AppData();

        JSONObject jsonObject = new JSONObject(response);

        // Here success means the status string "1", unlike the "success" used by the other
        // parsers. The data field must be an actual array, not an object or a string.
        if(jsonObject.has("status") && jsonObject.getString("status").equals("1") && jsonObject.has("data") && jsonObject.get("data") instanceof JSONArray){
            String chapterImageUrl = "";
            HashMap<Integer, String> chapterImageUrls = new HashMap<>();

            JSONArray jsonArray = jsonObject.getJSONArray("data");

            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject dataJsonObject = jsonArray.getJSONObject(i);

                // getString throws JSONException when a row has no "id". That aborts the whole
                // parse before anything is saved.
                int chapterId = AppUtils.parseInt(dataJsonObject.getString("id"));

                chapterImageUrl = AppUtils.parseString(dataJsonObject.optString("fullImgUrl"), null);

                // Rows with an empty image URL are left out of the map, so their chapters keep
                // whatever image they already had.
                if(!TextUtils.isEmpty(chapterImageUrl)){

                    // relative paths are resolved against the image server
                    if(!chapterImageUrl.contains(".com")){
                        chapterImageUrl = "https://srv1.example/" + chapterImageUrl;
                    }

                    chapterImageUrls.put(chapterId, chapterImageUrl);
                }
            }

            // The update runs even when the map is empty, that is, when every row lacked a URL.
            LiveClassManager liveClassManager = new LiveClassManager();
            liveClassManager.updateChapterImageUrlsInLiveClassTable(chapterImageUrls);

        }

        return appData;
    }

    private AppData parseLiveClassListResponse(String response) throws JSONException {
        // The result is a LiveClassResponse rather than a plain AppData, so it can carry the
        // chapter and professor id sets gathered below.
        LiveClassResponse appData = new LiveClassResponse();

        // The server-adjusted time is read once, so every class saved in this batch gets the same
        // last-sync timestamp.
        long nowMillis = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
        JSONArray jsonArray;

        JSONObject jsonObject = new JSONObject(response);
        if (jsonObject.has("status") && jsonObject.getString("status").equals("success")) {
            jsonArray = jsonObject.getJSONArray("data");

            // Sets remove duplicates: ten classes by the same professor add a single professor id.
            // Ids of 0 are left out by the checks below.
            Set<Long> professorIds = new HashSet<>();
            Set<Integer> chapterIds = new HashSet<>();
            List<LiveClassData> liveClassData = new ArrayList<>();
            // SLOs are keyed by id across all classes, so an SLO shared by several classes becomes
            // a single record that lists all of them.
            HashMap <Integer, LiveClassSLOData> liveClassSLODataMap = new HashMap<>();
            List<LiveClassSLOData> liveClassSLODataList = new ArrayList<>();

            for(int i = 0; i < jsonArray.length(); i++){

                JSONObject dataJsonObject = jsonArray.getJSONObject(i);

                LiveClassData liveClass = new LiveClassData();
                liveClass.setClassId(AppUtils.parseLong(dataJsonObject.getString("class_id"), 0L));
                liveClass.setProfessorId(AppUtils.parseLong(dataJsonObject.optString("professor_id"), 0L));

                if(liveClass.getProfessorId() != 0L) {
                    professorIds.add(liveClass.getProfessorId());
                }

                liveClass.setChapterId(AppUtils.parseInt(dataJsonObject.optString("chapter_id")));
                if(liveClass.getChapterId() != 0){
                    chapterIds.add(liveClass.getChapterId());
                }

                liveClass.setCourseId(AppUtils.parseInt(dataJsonObject.optString("course_id")));
                liveClass.setSubjectId(AppUtils.parseInt(dataJsonObject.optString("subject_id")));
                liveClass.setChapterName(AppUtils.parseString(dataJsonObject.optString("chapter_name")));
                liveClass.setBatchId(AppUtils.parseInt(dataJsonObject.optString("batch_id")));
                liveClass.setClassTitle(AppUtils.parseString(dataJsonObject.optString("title")));
                liveClass.setClassDescription(AppUtils.parseString(dataJsonObject.optString("description")));

                liveClass.setResRecordingURL(AppUtils.parseString(dataJsonObject.optString("res_recording_url"), null));
                liveClass.setHasMnRecordingURL(AppUtils.parseBoolean(dataJsonObject.optString("has_mn_recording"), false));
                liveClass.setMnRecordingURL(AppUtils.parseString(dataJsonObject.optString("mn_recording_url"), null));
                liveClass.setGuestURL(AppUtils.parseString(dataJsonObject.optString("guest_url"), null));
                liveClass.setsMapAttendeeURL(AppUtils.parseString(dataJsonObject.optString("smap_attendee_url"), null));
                liveClass.setNotesURL(AppUtils.parseString(dataJsonObject.optString("notes_url"), null));
                liveClass.setHtmlNotesURL(AppUtils.parseString(dataJsonObject.optString("html_notes_url"), null));

                liveClass.setLastSyncTimeStamp(nowMillis);
                // Only the exact string "1" marks a free class. Anything else, including a missing
                // field, gives false.
                liveClass.setFreeClass(dataJsonObject.optString("is_free_class").equals("1"));
                liveClass.setDuration(AppUtils.parseInt(dataJsonObject.optString("display_time_duration")));

                // The end time is derived from the start plus the duration in minutes. For
                // example, a 45-minute class adds 45*60*1000 = 2,700,000 ms. When there is no
                // start time, both values become -1 as a marker.
                String startTimeStamp = AppUtils.parseString(dataJsonObject.optString("start_time"));
                if(!TextUtils.isEmpty(startTimeStamp)) {
                    liveClass.setStartTime(AppUtils.convert_yyyyMMdd_HHMMSS_IntoMillis(startTimeStamp));
                    liveClass.setEndTime(liveClass.getStartTime() + (liveClass.getDuration() * 60 * 1000));
                } else {
                    liveClass.setStartTime(-1L);
                    liveClass.setEndTime(-1L);
                }

                JSONArray testDetailJSONArray = dataJsonObject.optJSONArray("test_details");
                // The field is reset to empty before building, so a class with no tests stores ""
                // rather than a stale value.
                liveClass.setTaggedClassTestIds("");

                if(testDetailJSONArray != null && testDetailJSONArray.length() > 0){

                    for(int j = 0; j < testDetailJSONArray.length(); j++){
                        JSONObject testDetail = testDetailJSONArray.optJSONObject(j);

                        if(testDetail != null){
                            String testId = testDetail.optString("test_id", null);

                            if(TextUtils.isEmpty(testId)){
                                continue;
                            }
                            // Each test id is wrapped in '#' and joined with commas, so ids 12 and
                            // 34 give "#12#,#34#". The markers let a search for "#12#" skip a
                            // match inside "#123#".
                            testId = "#" + testId + "#";

                            if(TextUtils.isEmpty(liveClass.getTaggedClassTestIds())){
                                liveClass.setTaggedClassTestIds(testId);
                            } else {
                                liveClass.setTaggedClassTestIds(liveClass.getTaggedClassTestIds() + "," + testId);
                            }
                        }
                    }
                }

                JSONArray sloDetailJSONArray = dataJsonObject.optJSONArray("slo_details");

                if(sloDetailJSONArray != null){

                    for(int j = 0; j < sloDetailJSONArray.length(); j++){
                        JSONObject sloDetail = sloDetailJSONArray.optJSONObject(j);

                        if(sloDetail != null){
                            // SLO entries without a parseable id are skipped.
                            int id = AppUtils.parseInt(sloDetail.optString("id"), -1);

                            if(id != -1){
                                LiveClassSLOData liveClassSLOData = liveClassSLODataMap.get(id);

                                if(liveClassSLOData == null){
                                    liveClassSLOData = new LiveClassSLOData();
                                }

                                liveClassSLOData.setId(id);
                                liveClassSLOData.setName(AppUtils.parseString(sloDetail.optString("name")));
                                liveClassSLOData.setDescription(AppUtils.parseString(sloDetail.optString("description")));

                                // Class ids are added in the same "#id#" comma form. An SLO found
                                // under classes 5 and 9 ends up with "#5#,#9#". Its name and
                                // description come from the last row that mentions it.
                                String taggedClassToThisSlo = "#" + liveClass.getClassId() + "#";
                                String taggedClassIds = liveClassSLOData.getTaggedClassIds();

                                if(TextUtils.isEmpty(taggedClassIds)){
                                    liveClassSLOData.setTaggedClassIds(taggedClassToThisSlo);
                                } else {
                                    liveClassSLOData.setTaggedClassIds(taggedClassIds + "," + taggedClassToThisSlo);
                                }

                                liveClassSLODataMap.put(liveClassSLOData.getId(), liveClassSLOData);
                            }
                        }
                    }
                }

                liveClassData.add(liveClass);
            }

            // SLOs are turned into a list only after every class row has run, so each SLO already
            // lists all its classes when saved.
            liveClassSLODataList.addAll(liveClassSLODataMap.values());

            LiveClassManager liveClassManager = new LiveClassManager();
            liveClassManager.savePaidLiveClassesListInDB(liveClassData, liveClassSLODataList);

            // The id sets are filled only on success. On any other status, the returned object
            // carries none of them.
            appData.setChapterIds(chapterIds);
            appData.setProfessorIds(professorIds);
        }
        return appData;
    }

    private AppData parseStudentAttendanceApiResponse(String response) throws JSONException {
        JSONObject jObject = new JSONObject(response);
        JSONArray jArray;
        // The LinkedHashMap keeps the server rows first, in response order, followed by purchased
        // subjects that had no row. Keys are subject ids as strings.
        LinkedHashMap<String,AttendanceData>  attendanceDatas = new LinkedHashMap<>();
        AppData appData = new AppData();
        if (jObject.has("status") && jObject.getString("status").equalsIgnoreCase("success")) {
            jArray = jObject.getJSONArray("data");

            if (jArray != null) {

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject dataObject = jArray.getJSONObject(i);

                    AttendanceData attendanceData = new AttendanceData();
                    // getString throws when any of the four count fields is missing, which ends
                    // the whole parse.
                    attendanceData.setSubjectId(AppUtils.parseInt(dataObject.getString("subject_id"),0));
                    attendanceData.setNotAttendedClasses(AppUtils.parseInt(dataObject.getString("not_attended"),0));
                    attendanceData.setAttendedClasses(AppUtils.parseInt(dataObject.getString("attended"),0));
                    attendanceData.setTotalClasses(AppUtils.parseInt(dataObject.getString("total"),0));

                    attendanceDatas.put(attendanceData.getSubjectId()+"",attendanceData);

                }

            }

            // The purchased subject ids for the current course come back as one comma-separated
            // string. Empty pieces, for example from a trailing comma, are skipped below.
            String subjectIdStrings = new ProductManager().getPurchasedLiveClassSubjectIds(QuavodorApplication.getInstance().getCourseId());

            String subjectIdList[] = subjectIdStrings.split(",");

            // purchased subjects without attendance data get an empty entry
            for(String subjectId: subjectIdList){
                // Suppose purchased subjects are "3,7" and the server returned only subject 3.
                // Then subject 7 is added with zero attended, not-attended and total counts.
                if(!TextUtils.isEmpty(subjectId) && !attendanceDatas.containsKey(subjectId+"")){
                    AttendanceData attendanceData = new AttendanceData();

                    attendanceData.setSubjectId(AppUtils.parseInt(subjectId));
                    attendanceData.setNotAttendedClasses(0);
                    attendanceData.setAttendedClasses(0);
                    attendanceData.setTotalClasses(0);

                    attendanceDatas.put(attendanceData.getSubjectId()+"",attendanceData);
                }
            }

            appData.setData(attendanceDatas);


        }else{
            // On failure the response must contain an error object with an int code and a message.
            // If either is missing, a JSONException is thrown instead.
            JSONObject errorObj =  jObject.getJSONObject("error");
            appData.setErrorCode(errorObj.getInt("code"));
            appData.setErrorMessage(errorObj.getString("message"));
        }

        return appData;
    }



    private AppData parseStudentAttendanceReportApiResponse(String response) throws JSONException {
        JSONObject jObject = new JSONObject(response);
        JSONArray jArray;
        AppData appData = new AppData();
        // On success, the returned AppData carries no data and no error code.
        if (jObject.has("status") && jObject.getString("status").equalsIgnoreCase("success")) {

            jArray = jObject.getJSONArray("data");


        }else{
            JSONObject errorObj =  jObject.getJSONObject("error");
            appData.setErrorCode(errorObj.getInt("code"));
            appData.setErrorMessage(errorObj.getString("message"));
        }

        return appData;
    }


}

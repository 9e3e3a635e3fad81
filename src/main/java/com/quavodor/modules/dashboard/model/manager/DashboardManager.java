/*
 * Supplies dashboard data by two routes. getPopularVideosList builds a filtered video query URL
 * and passes it with the caller's tag to the inherited getData. getPromotionalBanner reads banner
 * JSON from Firebase Remote Config through runInBackground and hands a sorted list to
 * PromotionalBannerCallback through runOnUiThread. The banner route never reports failure; any
 * parse error yields an empty list.
 */
package com.quavodor.modules.dashboard.model.manager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.j256.ormlite.dao.Dao;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.modules.dashboard.model.data.PromotionalData;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardManager extends Manager {
    public DashboardManager(ApiParser apiParser, OnAPIResponseListener onAPIResponseListener) {
        super(apiParser, onAPIResponseListener);
    }
    public DashboardManager() {
    }
    public DashboardManager(Dao dataBaseDao) {
        super(dataBaseDao);
    }
    /**
     * Holds the last callback passed to getPromotionalBanner; delivery uses the method parameter
     * captured by the lambda, so a later call cannot redirect an earlier request.
     */
    PromotionalBannerCallback promotionalBannerCallback;

    /**
     * The query asks for active top videos of video_type 2 for one course and limits the returned
     * fields with projection. The mapTag travels with the request, and DashboardParser parses only
     * responses tagged GET_POPULAR_VIDEOS.
     */
    public void getPopularVideosList(String mapTag, String courseId) {
        String url = "https://srv1.edu-portal.example/contentapi/v3/study_material/_fat_video?";
        url = url + "filters[video_type]=2&filters[top_video]=1&filters[is_active]=1&filters[courseId]=" + courseId + "&projection=title,full_video_path,thumbnail,file_name,video_path,subject_name,thumbnail_large,thumbnail_medium,thumbnail_small,subject_id,slo_id,video_id";
        getData(url, null, mapTag);
    }

    public void getPromotionalBanner(PromotionalBannerCallback promotionalBannerCallback) {
        this.promotionalBannerCallback = promotionalBannerCallback;
        QuavodorApplication.getInstance().runInBackground(() -> {
            ArrayList<PromotionalData> promotionalDataArrayList = null;
            try {
                FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                String get_markett_banner_images = firebaseRemoteConfig.getString("marketing_banner_json");
                // The list is created before parsing, so a config value without a banners key
                // still yields an empty list rather than null.
                promotionalDataArrayList = new ArrayList<>();
                JSONObject promo_banner_object = new JSONObject(get_markett_banner_images);
                if (promo_banner_object.has("banners")) {
                    JSONArray promo_banner_offer_array = promo_banner_object.getJSONArray("banners");
                    for (int i = 0; i < promo_banner_offer_array.length(); i++) {
                        JSONObject arr_object = promo_banner_offer_array.getJSONObject(i);
                        PromotionalData mData = new PromotionalData();
                        // Each key is optional; an absent key leaves the matching PromotionalData
                        // field unset.
                        if (arr_object.has("index"))
                            mData.setIndex(arr_object.getInt("index"));
                        if (arr_object.has("img"))
                            mData.setImg(arr_object.getString("img"));
                        if (arr_object.has("url"))
                            mData.setUrl(arr_object.getString("url"));
                        // Spaces become underscores, so a campaign named Summer Sale is stored as
                        // Summer_Sale.
                        if (arr_object.has("campaign_name"))
                            mData.setCampaign_name(arr_object.getString("campaign_name").replaceAll(" ", "_"));
                        promotionalDataArrayList.add(mData);
                    }
                    // Sorts ascending by index, so banners with index 3, 1 and 2 come back in the
                    // order 1, 2, 3.
                    Collections.sort(promotionalDataArrayList, (obj1, obj2) -> obj1.getIndex() - obj2.getIndex());
                }
            }
            catch (Exception e) {
                // Any failure, such as a config value that is not valid JSON or a wrongly typed
                // field, discards partial results and sends an empty list.
                promotionalDataArrayList = new ArrayList<>();
            }
            // This copy is needed because promotionalDataArrayList is reassigned in the catch
            // block, so the lambda cannot capture it directly.
            ArrayList<PromotionalData> finalPromotionalDataArrayList = promotionalDataArrayList;
            QuavodorApplication.getInstance().runOnUiThread(() -> promotionalBannerCallback.onPromotionalBannerDataInitialize(finalPromotionalDataArrayList));
        });
    }

    /**
     * Receives the banner list on the UI thread; the list may be empty but is never null.
     */
    public interface PromotionalBannerCallback {
        void onPromotionalBannerDataInitialize(ArrayList<PromotionalData> promotionalDataArrayList);
    }
}

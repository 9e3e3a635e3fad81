/*
 * Turns the mobile config response into an AppData that carries the raw text. When the status
 * field is 1, it also pushes two parts of the "data" object into app-wide storage. DOC_PRODUCTS
 * becomes a grade-key-to-string map that is saved through a ConfigManager and set on the
 * application singleton, and paidScreenText goes to SharedPrefUtils. Each handler catches its own
 * exceptions, so one failing does not stop the other.
 */
package com.quavodor.modules.app_init_auth.model.parser;

import android.content.Context;
import android.text.TextUtils;

import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.app_init_auth.model.maneger.ConfigManager;
import com.quavodor.modules.doc.model.data.DOCProductConfig;
import com.quavodor.modules.doc.model.parser.DocParser;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigParser implements ApiParser {
    private static String TAG = DocParser.class.getSimpleName();

    @Override
    public AppData parseApiResponse(String url, String response, String tag) throws JSONException {
        // Only the "MOBILE_CONFIG" tag is parsed; any other tag yields null.
        if ("MOBILE_CONFIG".equals(tag)) {
            return parseConfigData(response);
        }
        return null;
    }

    private AppData parseConfigData(final String response) {

        AppData appData = new AppData();
        // The raw response is stored before parsing, so the caller gets it even when the JSON is
        // invalid or status is not 1.
        appData.setData(response);
        try {
            JSONObject configObject = new JSONObject(response);
            // optInt gives 0 when "status" is absent or not numeric, which skips all handling.
            int status = configObject.optInt("status");
            if (status == 1) {
                // optJSONObject returns null if "data" is missing; each handler then throws inside
                // its own try block and stores nothing.
                JSONObject confgDataJObj = configObject.optJSONObject("data");
                handleDOCProductConfig(confgDataJObj);
                handlePaidScreenConfig(confgDataJObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appData;
    }

    private void handleDOCProductConfig(JSONObject confgDataJObj) {
        try {
            // optString returns "" when the key is absent, which leaves the map empty; a nested
            // object comes back as its JSON text and is parsed again below. For example,
            // {"11":"x"} becomes a map of "11" to "x".
            String docProducts = confgDataJObj.optString("DOC_PRODUCTS");
            HashMap<String, String> gradeIdDoubtsOnChatMap = new HashMap<>();
            if (!TextUtils.isEmpty(docProducts)) {
                JSONObject docProductsJObj = new JSONObject(docProducts);
                Iterator<String> gradekeys = docProductsJObj.keys();
                while (gradekeys.hasNext()) {
                    String gradeKey = gradekeys.next();
                    gradeIdDoubtsOnChatMap.put(gradeKey, docProductsJObj.getString(gradeKey));
                }
            }

            // Even an empty map is saved and set, replacing whatever was stored before; a parse
            // error above skips both steps.
            DOCProductConfig docConfig = new DOCProductConfig();
            docConfig.setGradeIdDoubtsOnChatMap(gradeIdDoubtsOnChatMap);
            ConfigManager configManager = new ConfigManager();
            Context context = QuavodorApplication.getInstance().getApplicationContext();
            configManager.saveSerializedBeanObject(context, "doc_chat_product_config", docConfig);
            QuavodorApplication.getInstance().setGradeIdDoubtsOnChatMap(gradeIdDoubtsOnChatMap);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handlePaidScreenConfig(JSONObject confgDataJObj) {
        try {
            // A missing key stores "" because optString returns an empty string.
            SharedPrefUtils.setPaidText(confgDataJObj.optString("paidScreenText"));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}

package com.quavodor.application.model.manager;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

/**
 * Contract for issuing HTTP calls. All methods return nothing; results arrive later through the
 * implementation's listener. Each call carries a tag that is handed back with its result and can
 * be passed to cancelRequestByTag to drop requests still pending. Headers may be null, in which
 * case the implementation supplies its default request headers instead.
 */
public interface WebServiceRules {

    /**
     * Get data.
     *
     * @param apiUrl   the api url
     * @param headers  the headers If needed else can be null
     * @param tag      for identifying the response we added the request Tag param.
     */
    public void getData(final String apiUrl, final Map<String, String> headers, String tag);

    /**
     * Post data.
     *
     * @param apiUrl  the api url
     * @param headers If needed else can be null
     * @param params  the params
     * @param tag     for identifying the response we added the request Tag param.
     */
    public void postData(final String apiUrl, final Map<String, String> headers, final Map<String, String> params, final String tag);

    /**
     * Put data.
     *
     * @param apiUrl  the api url
     * @param headers If needed else can be null
     * @param params  the params
     * @param tag     the tag
     */
    public void putData(final String apiUrl, final Map<String, String> headers, final Map<String, String> params, final String tag);

    /**
     * Post json request.
     *
     * @param apiUrl  the api url
     * @param headers If needed else can be null
     * @param params  the params
     * @param tag     for identifying the response we added the request Tag param.
     */
    public void postJSONRequest(final String apiUrl, final Map<String, String> headers, final JSONObject params, final String tag);

    /**
     * Method to Upload multiple post parameter of key-value type  and multiple files.
     * (key-value type parameter and File Map required).
     *
     * @param serverUrl   the server url
     * @param headers     the headers
     * @param postParams  the post params
     * @param fileList    the file list
     * @param requestTag  the request tag
     * @param dataPartMap the data part map
     */
    public void uploadFiles(final String serverUrl, final Map<String, String> headers, final Map<String, String> postParams,
                            final Map<String, File> fileList, final String requestTag, final Map<String, String> dataPartMap);

    /**
     * Cancels pending requests with the given tag.
     *
     * @param tag the tag
     */
    public void cancelRequestByTag(String tag);

}

/*
 * Builds a Volley JSON request whose HTTP method depends on whether a body is given, and turns the
 * raw response into an AppData. The response bytes are decoded to text, logged, then either
 * replaced by a session-expired AppData or handed to the ApiParser together with the stored url
 * and request tag. Any parsing exception is reported through the ParsingExceptionCallback, after
 * which the request is cancelled and no response is produced.
 */
package com.quavodor.application.model.manager;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.ParsingExceptionCallback;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.AppUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class MNJsonObjectRequest extends JsonRequest<AppData> {

	private String TAG = WebService.class.getSimpleName();
	private boolean bypassSessionCheck;
	private String url;
	private ApiParser apiParser;
	private String requestTag;
	private ParsingExceptionCallback parsingExceptionCallback;

	public MNJsonObjectRequest(String url, JSONObject jsonRequest,
			Response.Listener<AppData> listener, Response.ErrorListener errorListener,
			String requestTag, ApiParser apiParser,
			ParsingExceptionCallback parsingExceptionCallback,
			boolean bypassSessionCheck) {
		// A null jsonRequest means a GET with no body; any non-null object is sent as its string
		// form in a POST.
		super(jsonRequest == null ? Method.GET : Method.POST, url,
				jsonRequest == null ? null : jsonRequest.toString(), listener,
				errorListener);
		this.requestTag = requestTag;
		this.apiParser = apiParser;
		this.parsingExceptionCallback = parsingExceptionCallback;
		this.bypassSessionCheck = bypassSessionCheck;
		this.url = url;

	}

	@Override
	protected void deliverResponse(AppData response) {
		super.deliverResponse(response);
	}

	@Override
	protected Response<AppData> parseNetworkResponse(NetworkResponse response) {
		AppData appData = null;
		String jsonString;
		try {
			// Uses the charset named in the response headers; if that name is unsupported, the
			// bytes are decoded with the platform default instead.
			jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			jsonString = new String(response.data);
		}
		Log.e(TAG + " " + requestTag + " Response", " : " + jsonString);
		try {
			// When bypassSessionCheck is true the session test is skipped and the body always goes
			// to the parser.
			if (!bypassSessionCheck && AppUtils.isSessionExpired(jsonString)) {
				appData = new AppData();
				// error code for an expired session
				appData.setErrorCode(3);
				appData.setErrorMessage("Session expired !!");
			} else {
				appData = apiParser.parseApiResponse(url, jsonString,
						requestTag);
			}
		} catch (JSONException e) {
			parsingExceptionCallback.onApiParsingException(e);
			e.printStackTrace();
			// Cancelling before returning null keeps Volley from delivering this request to its
			// listeners.
			cancel();
			return null;
		} catch (Exception e) {
			parsingExceptionCallback.onException();
			e.printStackTrace();
			cancel();
			return null;
		}
		// Cache entry is derived from the response headers, so caching follows what the server
		// sends.
		return Response.success(appData, HttpHeaderParser.parseCacheHeaders(response));
	}

}

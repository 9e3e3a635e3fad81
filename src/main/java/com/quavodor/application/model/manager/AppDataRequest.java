package com.quavodor.application.model.manager;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.ParsingExceptionCallback;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.AppUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * The Volley request behind every GET, form POST and PUT of WebService. The body is parsed on the
 * network thread by the manager's ApiParser, so the listener receives AppData. Form fields come
 * from getParams, which WebService overrides.
 */
class AppDataRequest extends Request<AppData> {

	private static final String TAG = AppDataRequest.class.getSimpleName();
	/**
	 * Charset used when the response names none; JSON is UTF-8 by default.
	 */
	private static final String DEFAULT_CHARSET = "utf-8";

	private final Object listenerLock = new Object();
	private Response.Listener<AppData> listener;
	private final String url;
	private final ApiParser apiParser;
	private final String requestTag;
	private final ParsingExceptionCallback parsingExceptionCallback;
	private final boolean bypassSessionCheck;

	public AppDataRequest(int method, String url, Response.Listener<AppData> listener,
			Response.ErrorListener errorListener, ApiParser apiParser, String requestTag,
			ParsingExceptionCallback parsingExceptionCallback, boolean bypassSessionCheck) {
		super(method, url, errorListener);
		this.url = url;
		this.listener = listener;
		this.apiParser = apiParser;
		this.requestTag = requestTag;
		this.parsingExceptionCallback = parsingExceptionCallback;
		this.bypassSessionCheck = bypassSessionCheck;
	}

	/**
	 * Same steps as MNJsonObjectRequest: an expired session becomes AppData with error code 3
	 * (unless bypassed), otherwise the parser reads the body. A parsing failure is reported to the
	 * callback and the request is cancelled, so nothing else is delivered for it.
	 */
	@Override
	protected Response<AppData> parseNetworkResponse(NetworkResponse response) {
		String body;
		try {
			body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, DEFAULT_CHARSET));
		} catch (UnsupportedEncodingException e) {
			body = new String(response.data);
		}
		Log.e(TAG + " " + requestTag + " Response", " : " + body);
		AppData appData;
		try {
			if (!bypassSessionCheck && AppUtils.isSessionExpired(body)) {
				appData = new AppData();
				appData.setErrorCode(3);
				appData.setErrorMessage("Session expired !!");
			} else {
				appData = apiParser.parseApiResponse(url, body, requestTag);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			cancel();
			parsingExceptionCallback.onApiParsingException(e);
			return Response.error(new ParseError(e));
		} catch (Exception e) {
			e.printStackTrace();
			cancel();
			parsingExceptionCallback.onException();
			return Response.error(new ParseError(e));
		}
		return Response.success(appData, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(AppData response) {
		Response.Listener<AppData> responseListener;
		synchronized (listenerLock) {
			responseListener = listener;
		}
		if (responseListener != null) {
			responseListener.onResponse(response);
		}
	}

	/**
	 * Drops the listener as well, so a cancelled request keeps no reference to its caller.
	 */
	@Override
	public void cancel() {
		super.cancel();
		synchronized (listenerLock) {
			listener = null;
		}
	}
}

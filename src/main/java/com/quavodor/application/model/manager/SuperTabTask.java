/*
 * Runs an AsyncTask that wraps the given MnRequest in a new MnResponse off the main thread, then
 * passes the result to the callback on the main thread.
 */
package com.quavodor.application.model.manager;

import android.os.AsyncTask;

import com.quavodor.application.model.data.MnRequest;
import com.quavodor.application.model.data.MnResponse;

public class SuperTabTask extends AsyncTask<Void, Void, MnResponse> {

	private MnRequest mnRequest;
	private SuperTabTaskCallback superTabTaskCallback;
	private static final String TAG = SuperTabTask.class.getSimpleName();
	
	public SuperTabTask(MnRequest mnRequest, SuperTabTaskCallback stCallback) {
		this.mnRequest = mnRequest;
		this.superTabTaskCallback = stCallback;
	}

	@Override
	protected MnResponse doInBackground(Void... params) {
		// A null request yields a null result, which onPostExecute still forwards to the callback.
		if (mnRequest != null) {
			MnResponse mnResponse = new MnResponse();
			return mnResponse.setMnRequest(mnRequest);
		} 
		return null;
	}
	
	@Override
	protected void onPostExecute(MnResponse result) {
		super.onPostExecute(result);
		// Without a callback the result is simply dropped.
		if (null != superTabTaskCallback) {
			superTabTaskCallback.onSuperTabTaskResponse(result);
		}
	}

}

package com.quavodor.application.model.manager;

import com.quavodor.application.model.data.MnResponse;
import com.quavodor.application.model.listener.ParsingExceptionCallback;

/**
 * Implemented by WebService: SuperTabTask hands it the wrapped request, and the Volley requests it
 * builds report parsing failures to it.
 */
public interface SuperTabTaskCallback extends ParsingExceptionCallback {

	/**
	 * Called on the main thread with the task's result, which is null when the task had no
	 * request.
	 */
	void onSuperTabTaskResponse(MnResponse mnResponse);
}

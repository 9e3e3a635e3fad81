/*
 * Result holder for a request that keeps the originating request and a saved offline data file
 * path; setters return this for chaining.
 */
package com.quavodor.application.model.data;

public class MnResponse {
	/**
	 * Starts failed; only setting an offline file path or calling setFailed(false) marks it
	 * successful.
	 */
	private boolean isFailed = true;
	private String offlineDataFilePath;
	private MnRequest mnRequest;

	public String getOfflineDataFilePath() {
		return offlineDataFilePath;
	}

	public MnResponse setOfflineDataFilePath(String offlineDataFilePath) {
		this.isFailed = false;
		this.offlineDataFilePath = offlineDataFilePath;
		return this;
	}

	public MnRequest getMnRequest() {
		return mnRequest;
	}

	public MnResponse setMnRequest(MnRequest mnRequest) {
		this.mnRequest = mnRequest;
		return this;
	}

	public boolean isFailed() {
		return isFailed;
	}

	public MnResponse setFailed(boolean isFailed) {
		this.isFailed = isFailed;
		return this;
	}

}

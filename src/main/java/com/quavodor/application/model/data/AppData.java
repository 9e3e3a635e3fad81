package com.quavodor.application.model.data;

import java.io.Serializable;

/**
 * This class is a generic class to support content of any type from server.
 */
public class AppData extends BaseCardItem implements Serializable {

	public AppData() {
	}

	/**
	 * Using this constructor will help a programmer provide the type of data
	 * being returned from server, during the construction of this class object.
	 * 
	 * @param cardType
	 *            card type of this item
	 */
	public AppData(int cardType) {
		super();
		setMnCardType(cardType);
	}

	/**
	 * Starts true. Setting an error code or an error message turns it false, and nothing in this
	 * class sets it back to true.
	 */
	private boolean succeeded = true;
	private int errorCode;
	private String errorMessage;
	private Object data;

	public Object getData() {
		return data;
	}

	/**
	 * Returns this so calls can be chained. Setting data leaves the success flag as it is.
	 */
	public AppData setData(Object data) {
		this.data = data;
		return this;
	}

	public boolean isSucceeded() {
		return succeeded;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public AppData setErrorCode(int errorCode) {
		succeeded = false;
		this.errorCode = errorCode;
		return this;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public AppData setErrorMessage(String errorMessage) {
		succeeded = false;
		this.errorMessage = errorMessage;
		return this;
	}

}

package com.quavodor.modules.ana.model.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavodor.application.model.data.AppData;
import com.quavodor.modules.ana.utils.InitListener;

/**
 * Result of a like, unlike or flag request. It carries the raw response together with what the
 * request was made for (message, rating, question or answer, list position) and the views to
 * update, so the screen can update the right row. The views are transient: they are never
 * serialized.
 */
public class LikeUnlikeData extends AppData {

	private String jsonResponse;
	private int messageId;
	private int ratingId;
	private String isQuestion;
	private int position;
	private String likeUnlikeView;
	private InitListener initListener;
	private transient ImageView likedImageView;
	private transient TextView likedTextView;
	private transient ImageView unLikedImageView;
	private transient View progressView;
	private transient TextView helpfullTextView;

	public String getJsonResponse() {
		return jsonResponse;
	}

	public void setJsonResponse(String jsonResponse) {
		this.jsonResponse = jsonResponse;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public void setRatingId(int ratingId) {
		this.ratingId = ratingId;
	}

	public String getIsQuestion() {
		return isQuestion;
	}

	public void setIsQuestion(String isQuestion) {
		this.isQuestion = isQuestion;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * @return the action the request was made for ("Like" or "UnLike")
	 */
	public String getLikeUnlikeView() {
		return likeUnlikeView;
	}

	public void setLikeUnlikeView(String likeUnlikeView) {
		this.likeUnlikeView = likeUnlikeView;
	}

	public void setInitListener(InitListener initListener) {
		this.initListener = initListener;
	}

	public void setLikedImageView(ImageView likedImageView) {
		this.likedImageView = likedImageView;
	}

	public void setLikedTextView(TextView likedTextView) {
		this.likedTextView = likedTextView;
	}

	public void setUnLikedImageView(ImageView unLikedImageView) {
		this.unLikedImageView = unLikedImageView;
	}

	public void setProgressView(View progressView) {
		this.progressView = progressView;
	}

	public TextView getHelpfullTextView() {
		return helpfullTextView;
	}

	public void setHelpfullTextView(TextView helpfullTextView) {
		this.helpfullTextView = helpfullTextView;
	}
}

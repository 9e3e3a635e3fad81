package com.quavodor.modules.ana.model.data;

import java.io.Serializable;

/**
 * Base for card models. No serialVersionUID is declared, so the computed default changes whenever
 * the class shape changes.
 */
public class BaseModel extends AnaCardTypeData implements Serializable {

	private String idBase;
	private String subjectNameBase;

	/**
	 * Boxed Integers: -1 marks the like and follow counts as unset, and isLiked starts at 0.
	 * Setters accept null, and unboxing a null result throws NullPointerException.
	 */
	private Integer initialLikeCount = -1;
	private Integer modifiedLikeCount = -1;
	private Integer isLiked = 0;
	private Integer followed = -1;
	/**
	 * Follower count is kept as a string.
	 */
	private String no_of_followers;
	private String text;
	private boolean isImageContained;

	public BaseModel() {
		
	}
	/** 
	* @return subjectName 
	*/
	public String getSubjectName() {
		// Backed by subjectNameBase; subclasses that declare their own subjectName field keep a
		// separate value.
		return subjectNameBase;
	}

	/** 
	* @param subjectNameBase the subjectName to set
	*/
	public void setSubjectName(String subjectNameBase) {
		this.subjectNameBase = subjectNameBase;
	}

	/**
	 * @return the initialLikeCount
	 */
	public Integer getInitialLikeCount() {
		return initialLikeCount;
	}

	/**
	 * @param initialLikeCount
	 *            the initialLikeCount to set
	 */
	public void setInitialLikeCount(Integer initialLikeCount) {
		this.initialLikeCount = initialLikeCount;
	}

	/**
	 * @return the modifiedLikeCount
	 */
	public Integer getModifiedLikeCount() {
		return modifiedLikeCount;
	}

	/**
	 * @param modifiedLikeCount
	 *            the modifiedLikeCount to set
	 */
	public void setModifiedLikeCount(Integer modifiedLikeCount) {
		this.modifiedLikeCount = modifiedLikeCount;
	}

	/**
	 * @return the isLiked
	 */
	public Integer getIsLiked() {
		return isLiked;
	}

	/**
	 * @param isLiked
	 *            the isLiked to set
	 */
	public void setIsLiked(Integer isLiked) {
		this.isLiked = isLiked;
	}

	/**
	 * @return the followed
	 */
	public Integer getFollowed() {
		return followed;
	}

	/**
	 * @param followed
	 *            the followed to set
	 */
	public void setFollowed(Integer followed) {
		this.followed = followed;
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @param text
	 *            the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * @return the isImageContained
	 */
	public boolean isImageContained() {
		return isImageContained;
	}

	/**
	 * @param isImageContained
	 *            the isImageContained to set
	 */
	public void setImageContained(boolean isImageContained) {
		this.isImageContained = isImageContained;
	}

	/**
	 * @return the idBase
	 */
	public String getId() {
		// Backed by idBase.
		return idBase;
	}

	/**
	 * @param idBase
	 *            the idBase to set
	 */
	public void setId(String idBase) {
		this.idBase = idBase;
	}

	/**
	 * @return the no_of_followers
	 */
	public String getNoOfFollowers() {
		return no_of_followers;
	}

	/**
	 * @param no_of_followers
	 *            the no_of_followers to set
	 */
	public void setNoOfFollowers(String no_of_followers) {
		this.no_of_followers = no_of_followers;
	}
	

}

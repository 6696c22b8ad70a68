package com.dalrator.sdk.handler;

/**
 * A rating (stars and comment) the user gives an item; sent to CR_MESSAGE_URL
 * as the form "rating" by RatingTools.
 */
public class DalratorRatings {
	public static final String FROM_NAME = "rating";

	private float rating;
	private String evaluation;
	private Long itemId;

	public DalratorRatings(float rating, String evaluation, Long itemId) {
		this.rating = rating;
		this.evaluation = evaluation;
		this.itemId = itemId;
	}

	public float getRating() {
		return rating;
	}

	public String getEvaluation() {
		return evaluation;
	}

	public Long getItemId() {
		return itemId;
	}
}

/*
 * Declares three no-argument void callbacks, all without return values, for implementers.
 */
package com.dalrator.sdk.ui.module.protocole;

public interface RatingListener {
	public void updateRating();
	public void afterdeleteRating();
	public void ratingUnsuccess();
}

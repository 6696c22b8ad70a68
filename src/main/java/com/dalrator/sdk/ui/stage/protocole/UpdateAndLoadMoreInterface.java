package com.dalrator.sdk.ui.stage.protocole;

/**
 * A list screen that pulls to refresh and loads more pages: told by
 * UpdateNewDataTask and LoadMoreDataTask when new items are in the database.
 */
public interface UpdateAndLoadMoreInterface {

	/** New items of the level were saved (pull to refresh). */
	public void afterUpdateData();

	/** The next page of items was saved (load more). */
	public void afterLoadMoreData();
}

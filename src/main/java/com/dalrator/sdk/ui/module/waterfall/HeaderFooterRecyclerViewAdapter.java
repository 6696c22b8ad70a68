/*
 * Adapter that lays out a RecyclerView as header items, then content items, then footer items.
 * getItemCount adds the three counts. getItemViewType picks the part from the flat position, and
 * onCreateViewHolder uses that type to call the matching factory. onBindViewHolder turns the flat
 * position into an index within its part before calling that part's binder. Subclasses supply the
 * counts and must keep them current, since every call reads them afresh.
 */
package com.dalrator.sdk.ui.module.waterfall;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * A RecyclerView adapter made of three parts, in this order: header items, content items and
 * footer items. Subclasses give the count, the view holders and the binding of each part; positions
 * handed to them are counted within their part.
 */
public abstract class HeaderFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * One view type per part, so all items of a part share holders when views are recycled.
	 */
	private static final int VIEW_TYPE_HEADER = 0;
	private static final int VIEW_TYPE_CONTENT = 1;
	private static final int VIEW_TYPE_FOOTER = 2;

	@Override
	public int getItemCount() {
		return getHeaderItemCount() + getContentItemCount() + getFooterItemCount();
	}

	@Override
	public int getItemViewType(int position) {
		// Headers come first: with 2 headers, positions 0 and 1 are headers.
		int headers = getHeaderItemCount();
		if (position < headers)
			return VIEW_TYPE_HEADER;
		if (position < headers + getContentItemCount())
			return VIEW_TYPE_CONTENT;
		// Every position past headers plus contents is a footer, including positions beyond
		// getItemCount.
		return VIEW_TYPE_FOOTER;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
		case VIEW_TYPE_HEADER:
			return onCreateHeaderItemViewHolder(parent, viewType);
		case VIEW_TYPE_FOOTER:
			return onCreateFooterItemViewHolder(parent, viewType);
		default:
			// Also handles VIEW_TYPE_CONTENT, so content is the default for any other type.
			return onCreateContentItemViewHolder(parent, viewType);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int headers = getHeaderItemCount();
		int contents = getContentItemCount();
		// For example, with 2 headers, 5 contents and 1 footer, position 4 binds content 2 and
		// position 7 binds footer 0.
		if (position < headers) {
			onBindHeaderItemViewHolder(holder, position);
		} else if (position < headers + contents) {
			onBindContentItemViewHolder(holder, position - headers);
		} else {
			onBindFooterItemViewHolder(holder, position - headers - contents);
		}
	}

	protected abstract int getHeaderItemCount();

	protected abstract int getFooterItemCount();

	protected abstract int getContentItemCount();

	protected abstract RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType);

	protected abstract RecyclerView.ViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int viewType);

	protected abstract RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType);

	protected abstract void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position);

	protected abstract void onBindFooterItemViewHolder(RecyclerView.ViewHolder holder, int position);

	protected abstract void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position);
}

package com.dalrator.sdk.ui.view.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of Tags (the choices of one attribute of a product) as tag
 * views that flow left to right and wrap onto new lines, and tells its
 * listener which tag was tapped.
 */
public class TagListView extends ViewGroup {

	/** Told when a tag is tapped. */
	public interface OnTagClickListener {
		void onTagClick(TagView tagView, Tag tag);
	}

	private final List<Tag> tags = new ArrayList<Tag>();
	private OnTagClickListener onTagClickListener;
	private int horizontalSpacing;
	private int verticalSpacing;

	public TagListView(Context context) {
		super(context);
		init();
	}

	public TagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TagListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		horizontalSpacing = (int) (8 * density);
		verticalSpacing = (int) (8 * density);
	}

	/**
	 * Shows these tags instead of the ones shown before.
	 *
	 * @param checkEnable whether the tags can look chosen (each as its Tag says)
	 */
	public void setTags(List list, boolean checkEnable) {
		removeAllViews();
		tags.clear();
		for (int i = 0; i < list.size(); i++) {
			addTag((Tag) list.get(i), checkEnable);
		}
	}

	private void addTag(Tag tag, boolean checkEnable) {
		tags.add(tag);
		TagView tagView = new TagView(getContext());
		tagView.setText(tag.getTitle());
		tagView.setTag(tag);
		tagView.setCheckEnable(checkEnable);
		tagView.setChecked(tag.isChecked());
		tagView.setOnClickListener(new TagClickListener());
		addView(tagView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		this.onTagClickListener = listener;
	}

	/** The view showing this tag, or null. */
	public View getViewByTag(Tag tag) {
		return findViewWithTag(tag);
	}

	/** Passes a tap on a tag view on to the listener. */
	private class TagClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (onTagClickListener != null && v instanceof TagView) {
				onTagClickListener.onTagClick((TagView) v, (Tag) v.getTag());
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int maxRight = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		int widest = 0;
		int childWidthSpec = MeasureSpec.makeMeasureSpec(
				widthMode == MeasureSpec.UNSPECIFIED ? 0
						: Math.max(0, widthSize - getPaddingLeft() - getPaddingRight()),
				widthMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			child.measure(childWidthSpec, childHeightSpec);
			int w = child.getMeasuredWidth();
			if (x > getPaddingLeft() && x + w > maxRight) {
				// no room left on this line
				x = getPaddingLeft();
				y += lineHeight + verticalSpacing;
				lineHeight = 0;
			}
			x += w;
			widest = Math.max(widest, x);
			x += horizontalSpacing;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		int height = y + lineHeight + getPaddingBottom();
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize
				: widest + getPaddingRight();
		if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += lineHeight + verticalSpacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + horizontalSpacing;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}

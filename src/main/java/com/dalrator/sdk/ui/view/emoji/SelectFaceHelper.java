package com.dalrator.sdk.ui.view.emoji;

import android.content.Context;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dalrator.sdk.engine.ResourceRegistry;

/**
 * The emoji panel under a message field: fills the given tool view with a
 * grid of the emoji pictures and a delete key; a tapped picture is handed to
 * the listener as text to insert ("[code]" shown as the picture), the delete
 * key asks the listener to delete the last picture or character.
 */
public class SelectFaceHelper {

	/** Told what the user did on the emoji panel. */
	public interface OnFaceOprateListener {
		void onFaceSelected(SpannableString spanEmojiStr);

		void onFaceDeleted();
	}

	private static final int COLUMNS = 7;

	private final Context context;
	private OnFaceOprateListener faceOprateListener;

	/**
	 * @param toolView the (empty) ViewGroup of the screen that shows the panel
	 */
	public SelectFaceHelper(Context context, View toolView) {
		this.context = context;
		GridView grid = new GridView(context);
		grid.setNumColumns(COLUMNS);
		grid.setGravity(Gravity.CENTER);
		grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		int spacing = dip(6);
		grid.setVerticalSpacing(spacing);
		grid.setPadding(spacing, spacing, spacing, spacing);
		grid.setAdapter(new FaceAdapter());
		grid.setOnItemClickListener(new FaceClickListener());
		if (toolView instanceof ViewGroup) {
			((ViewGroup) toolView).addView(grid, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	public void setFaceOpreateListener(OnFaceOprateListener listener) {
		this.faceOprateListener = listener;
	}

	private int dip(int value) {
		return (int) (value * context.getResources().getDisplayMetrics().density);
	}

	private boolean isDeleteKey(int position) {
		return position == EmojiParser.CODES.length;
	}

	/** The emoji pictures, then the delete key. */
	private class FaceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return EmojiParser.CODES.length + 1;
		}

		@Override
		public Object getItem(int position) {
			return isDeleteKey(position) ? null : EmojiParser.CODES[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view = (ImageView) convertView;
			if (view == null) {
				view = new ImageView(context);
				view.setLayoutParams(new AbsListView.LayoutParams(dip(32), dip(32)));
				view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			if (isDeleteKey(position)) {
				view.setImageResource(ResourceRegistry.getResourceId("R.drawable.emoji_delete"));
			} else {
				view.setImageResource(ParseEmojiMsgUtil.faceResource(EmojiParser.CODES[position]));
			}
			return view;
		}
	}

	/** Hands a tapped picture or the delete key on to the listener. */
	private class FaceClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (faceOprateListener == null) {
				return;
			}
			if (isDeleteKey(position)) {
				faceOprateListener.onFaceDeleted();
			} else {
				faceOprateListener.onFaceSelected(
						ParseEmojiMsgUtil.faceString(context, EmojiParser.CODES[position]));
			}
		}
	}
}

/*
 * Menu entry whose image and label both start the share screen for the item and parent ids given
 * to setOnClickListener.
 */
package com.dalrator.sdk.function;

import android.content.Context;
import android.view.View;

import com.dalrator.sdk.engine.SpotLiveEngine;

public class ShareFunction extends DalratorFunction {

	public ShareFunction(Context context, String functionName, int functionImageResource) {
		super(context, functionName, functionImageResource);
	}

	@Override
	public void setOnClickListener(final Long itemId, final Long parentId) {
		super.setOnClickListener(itemId, parentId);

		functionImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// String.valueOf of a Long gives its decimal text, so ids 12 and 3 become "12" and
				// "3", while a null id becomes "null".
				SpotLiveEngine.startShareActivity(context, "" + String.valueOf(itemId), "" + String.valueOf(parentId));
			}
		});
		functionTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				SpotLiveEngine.startShareActivity(context, "" + String.valueOf(itemId), "" + String.valueOf(parentId));
			}
		});
	}

}

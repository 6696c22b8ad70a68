/*
 * Menu entry whose image and label both open the next screen through MousekeTools.displayNextUi
 * with code 100018.
 */
package com.dalrator.sdk.function;

import android.content.Context;
import android.view.View;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;

public class DazibaoFunction extends DalratorFunction {

	/**
	 * Set only by the six-argument constructor; with the three-argument one all three stay null
	 * and are passed on as null.
	 */
	Long itemId, parentId, spotLayout;

	public DazibaoFunction(Context context, String functionName, int functionImageResource) {
		super(context, functionName, functionImageResource);
	}

	public DazibaoFunction(Context context, String functionName, int functionImageResource, Long itemId, Long parentId,
			Long spotLayout) {
		super(context, functionName, functionImageResource);
		this.itemId = itemId;
		this.parentId = parentId;
		this.spotLayout = spotLayout;
	}

	@Override
	public void setOnClickListener(final Long itemId, final Long parentId) {
		super.setOnClickListener(itemId, parentId);

		functionImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Passes an empty string and the shared SpotLiveEngine.userInfo together with the
				// stored ids and layout.
				MousekeTools.displayNextUi(DazibaoFunction.this.itemId, DazibaoFunction.this.parentId, 100018, "",
						DazibaoFunction.this.spotLayout, SpotLiveEngine.userInfo, context);
			}
		});
		functionTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				MousekeTools.displayNextUi(DazibaoFunction.this.itemId, DazibaoFunction.this.parentId, 100018, "",
						DazibaoFunction.this.spotLayout, SpotLiveEngine.userInfo, context);
			}
		});
	}

}

/*
 * Menu entry whose image and label both open the next screen with code 25 and no item or parent
 * id. The two handlers differ only in the layout value they pass.
 */
package com.dalrator.sdk.function;

import android.content.Context;
import android.view.View;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;

public class UserInfoFunction extends DalratorFunction {

	public UserInfoFunction(Context context, String functionName, int functionImageResource) {
		super(context, functionName, functionImageResource);
	}

	@Override
	public void setOnClickListener(final Long itemId, final Long parentId) {

		super.setOnClickListener(itemId, parentId);

		functionImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The image passes 1L when SpotLiveEngine.SecretKey equals the literal checked
				// here and 0L otherwise; the label below always passes 0L.
				MousekeTools.displayNextUi(null, null, 25, "",
						SpotLiveEngine.SecretKey.equals("YOUR_SECRET_KEY") ? 1L : 0L,
						SpotLiveEngine.userInfo, context);
			}
		});
		functionTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				MousekeTools.displayNextUi(null, null, 25, "", 0l, SpotLiveEngine.userInfo,
						context);
			}
		});
	}
}

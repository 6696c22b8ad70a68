/*
 * Menu entry whose image and label both open the next screen with code 22. The target comes from
 * the AyTransaction given to the four-argument constructor rather than from the setOnClickListener
 * arguments.
 */
package com.dalrator.sdk.function;

import android.content.Context;
import android.view.View;

import java.util.List;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;

public class SearchFunction extends DalratorFunction {
	/**
	 * Set only by the four-argument constructor; the click handlers read it on every tap.
	 */
	AyTransaction transaction;

	public SearchFunction(Context context, String functionName, int functionImageResource) {
		super(context, functionName, functionImageResource);
	}

	public SearchFunction(Context context, String functionName, int functionImageResource, AyTransaction transaction) {
		super(context, functionName, functionImageResource);
		this.transaction = transaction;
	}

	@Override
	public void setOnClickListener(final Long itemId, final Long parentId) {
		super.setOnClickListener(itemId, parentId);

		functionImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The home page id is swapped for the id of the first item that
				// MousekeTools.getAllItems returns for it. Any other transaction id is used
				// directly, and the parent id always comes from the transaction.
				Long transactionId = transaction.getTransactionId();
				if (transactionId == DalratorConfSetting.HomePageId) {

					List<Item> homeItem = MousekeTools.getAllItems(transactionId.longValue());
					// Relies on the home page having at least one item, since get(0) on an empty
					// list throws.
					transactionId = homeItem.get(0).getItemId();
				}

				// Layout value 0 and an empty string are passed, together with the shared
				// SpotLiveEngine.userInfo.
				MousekeTools.displayNextUi(transactionId, transaction.getParentId(), 22, "", 0l,
						SpotLiveEngine.userInfo, context);
			}
		});
		functionTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Long transactionId = transaction.getTransactionId();
				if (transactionId == DalratorConfSetting.HomePageId) {

					List<Item> homeItem = MousekeTools.getAllItems(transactionId.longValue());
					transactionId = homeItem.get(0).getItemId();
				}

				MousekeTools.displayNextUi(transactionId, transaction.getParentId(), 22, "", 0l,
						SpotLiveEngine.userInfo, context);
			}
		});
	}
}

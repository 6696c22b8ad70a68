/*
 * Click handler that flips the module's showMore flag, swaps the arrow icon to match, then
 * rebuilds the shop list for the new state and resizes the list view.
 */
package com.dalrator.sdk.pay;

import android.view.View;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.tools.AvoidDoubleClick;

class CheckOrderModuleShowMoreListener
  implements View.OnClickListener
{
  final CheckOrderModule module;

  CheckOrderModuleShowMoreListener(CheckOrderModule module)
  {
    this.module = module;
  }

  @Override
  public void onClick(View view)
  {
    // A click is ignored whenever AvoidDoubleClick.clickAble() returns false.
    if (AvoidDoubleClick.clickAble())
    {
      if (!this.module.showMore)
      {
        this.module.checkMore.setImageResource(ResourceRegistry.getResourceId("R.drawable.more_up"));
        this.module.showMore = true;
      }
      else
      {
        this.module.checkMore.setImageResource(ResourceRegistry.getResourceId("R.drawable.more_down"));
        this.module.showMore = false;
      }
      // This runs after showMore has changed, so the list is rebuilt for the new state; the height
      // is set and the adapter notified only afterwards.
      this.module.initCurrentShopList(this.module.showMore);
      MousekeTools.setListViewHeightBasedOnChildren(this.module.shopsInfoListView);
      this.module.shopsInfoAdapter.notifyDataSetChanged();
    }
  }
}

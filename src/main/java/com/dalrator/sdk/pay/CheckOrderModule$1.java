package com.dalrator.sdk.pay;

import android.view.View;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.tools.AvoidDoubleClick;

class CheckOrderModule$1
  implements View.OnClickListener
{
  final CheckOrderModule this$0;

  CheckOrderModule$1(CheckOrderModule module)
  {
    this.this$0 = module;
  }

  @Override
  public void onClick(View view)
  {
    if (AvoidDoubleClick.clickAble())
    {
      if (!this.this$0.showMore)
      {
        this.this$0.checkMore.setImageResource(ResourceRegistry.getResourceId("R.drawable.more_up"));
        this.this$0.showMore = true;
      }
      else
      {
        this.this$0.checkMore.setImageResource(ResourceRegistry.getResourceId("R.drawable.more_down"));
        this.this$0.showMore = false;
      }
      this.this$0.initCurrentShopList(this.this$0.showMore);
      MousekeTools.setListViewHeightBasedOnChildren(this.this$0.shopsInfoListView);
      this.this$0.shopsInfoAdapter.notifyDataSetChanged();
    }
  }
}

/*
 * Switches the owning module's shop list between its expanded and collapsed forms. Each accepted
 * click flips the module's showMore flag and swaps the checkMore arrow icon. It then rebuilds the
 * current shop list from the new flag, resizes the list view to its children and notifies the
 * adapter.
 */
package com.dalrator.sdk.ui.module.clean;

import android.view.View;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.tools.AvoidDoubleClick;

class CleanOrderModuleShowMoreListener implements View.OnClickListener {
    CleanOrderModuleShowMoreListener(CleanOrderModule cleanOrderModule) {
        this.owner = cleanOrderModule;
    }

    @Override
    public void onClick(View view) {
        if (AvoidDoubleClick.clickAble()) {
            // When collapsed, the icon becomes the up arrow and the flag is set. Otherwise the
            // down arrow is shown and the flag is cleared.
            if (!this.owner.showMore) {
                this.owner.checkMore.setImageResource(ResourceRegistry.getResourceId("R.drawable.more_up"));
                this.owner.showMore = true;
            } else {
                this.owner.checkMore.setImageResource(ResourceRegistry.getResourceId("R.drawable.more_down"));
                this.owner.showMore = false;
            }
            // This runs after the flag changes so that initCurrentShopList receives the new value.
            // The height and adapter updates follow it.
            this.owner.initCurrentShopList(this.owner.showMore);
            MousekeTools.setListViewHeightBasedOnChildren(this.owner.shopsInfoListView);
            this.owner.shopsInfoAdapter.notifyDataSetChanged();
        }
    }
  private final CleanOrderModule owner;
}

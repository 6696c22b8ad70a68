/*
 * Toggles the like state of one row when its icon is tapped. The listener keeps the adapter, the
 * row position and that row's view holder. On an allowed click it asks the module whether the item
 * is already liked, swaps the icon image to match the new state, saves that state through the
 * module, and then animates the icon.
 */
package com.dalrator.sdk.ui.module.dazibao;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.tools.AvoidDoubleClick;

class DazibaoModuleDazibaoAdapterLikeListener implements View.OnClickListener {

    final DazibaoModule.DazibaoAdapter adapter;
    private final int position;
    private final DazibaoViewHolder viewHolder;

    DazibaoModuleDazibaoAdapterLikeListener(DazibaoModule.DazibaoAdapter dazibaoadapter,
            int position, DazibaoViewHolder dazibaoviewholder) {
        adapter = dazibaoadapter;
        this.position = position;
        viewHolder = dazibaoviewholder;
    }

    @Override
    public void onClick(View v) {
        if (AvoidDoubleClick.clickAble()) {
            // When the item is already liked, the unliked icon is shown and false is stored, so a
            // second tap reverses the first.
            if (adapter.module
                    .isBeDianzan(adapter.module.items_dazibao
                            .get(position))) {
                viewHolder.dianzan_img
                        .setImageResource(ResourceRegistry
                                .getResourceId("R.drawable.dianzan_no"));
                adapter.module
                        .saveDianzanState(
                                false,
                                adapter.module.items_dazibao
                                        .get(position));
            } else {
                viewHolder.dianzan_img
                        .setImageResource(ResourceRegistry
                                .getResourceId("R.drawable.dianzan_yes"));
                adapter.module
                        .saveDianzanState(
                                true,
                                adapter.module.items_dazibao
                                        .get(position));
            }
            // The animation runs in both branches; it is loaded by resource name through
            // ResourceRegistry using the adapter's context.
            viewHolder.dianzan_img
                    .startAnimation(AnimationUtils
                            .loadAnimation(
                                    adapter.context,
                                    ResourceRegistry
                                            .getResourceId("R.anim.dianzan_anim")));
        }
    }
}

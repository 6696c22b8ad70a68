/*
 * Stand-in for android.support.v7.widget.DefaultItemAnimator (support library v7
 * recyclerview), which no registry reachable here serves: items inserted into the adapter
 * fade in when they first appear.
 */
package android.support.v7.widget;

import android.view.animation.AlphaAnimation;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {

	private static final long ADD_DURATION = 120;

	@Override
	public void animateAdd(RecyclerView.ViewHolder holder) {
		AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setDuration(ADD_DURATION);
		holder.itemView.startAnimation(fadeIn);
	}
}

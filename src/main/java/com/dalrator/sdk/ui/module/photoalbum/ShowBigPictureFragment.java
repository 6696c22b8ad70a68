/*
 * Shows one image full-screen for the big-picture screen. newInstance copies the image's id, time,
 * type and isPimg flag into the arguments, and onCreate reads them back. onCreateView builds the
 * request state from them and picks the merchant or the general URL builder before loading the
 * image. A tap on the image finishes the host activity, and a long press is swallowed.
 */
package com.dalrator.sdk.ui.module.photoalbum;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.ShowBigPicture;
import com.dalrator.sdk.ui.view.photoview.PhotoViewAttacher;

public class ShowBigPictureFragment extends Fragment {
	private SpotliveImageView imageView;
	private PhotoViewAttacher mAttacher;

	private String id;
	private String time;
	private String type;
	boolean isPimg;

	public static ShowBigPictureFragment newInstance(ShowBigPicture.DalratorImg dalratorImg) {
		final ShowBigPictureFragment f = new ShowBigPictureFragment();

		final Bundle args = new Bundle();
		args.putString("id", dalratorImg.id);
		args.putString("time", dalratorImg.time);
		args.putString("type", dalratorImg.type);
		args.putBoolean("isPimg", dalratorImg.isPimg);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		id = getArguments() != null ? getArguments().getString("id") : null;
		time = getArguments() != null ? getArguments().getString("time") : null;
		type = getArguments() != null ? getArguments().getString("type") : null;
		isPimg = getArguments() != null ? getArguments().getBoolean("isPimg")
				: null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater
				.inflate(
						ResourceRegistry
								.getResourceId("R.layout.com_dalrator_sdk_ui_stage_base_aygalleryactivity_item"),
						container, false);

		imageView = (SpotliveImageView) v
				.findViewById(ResourceRegistry
						.getResourceId("R.id.ayGalleryItemImage"));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		// -1 equals RelativeLayout.TRUE, so the rule is on and the full-size image view is centred
		// in its parent.
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		imageView.setLayoutParams(lp);

		// For isPimg images the stored type is replaced by "pimgthumb", and makeMerchantsImageUrl
		// is used instead of makeImageUrl.
		if (isPimg) {
			type = "pimgthumb";
		}
		PostImageState pis = MousekeTools.getImagePis(id, "0",
				DalratorConfSetting.backGroundImageSize, type, "0_0");

		String imageUrl = isPimg ? MousekeTools.makeMerchantsImageUrl(time, pis)
				: MousekeTools.makeImageUrl(null, time, pis);

		imageView.setImageUrl("true", imageUrl, pis, null,
				DalratorConfSetting.defaultFallbackResource, true);

		// A plain click listener, so a tap anywhere on the image view closes the activity.
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// Returning true marks the long press as handled, so no click fires after it and the
		// activity stays open.
		imageView
				.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						return true;
					}
				});

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

}

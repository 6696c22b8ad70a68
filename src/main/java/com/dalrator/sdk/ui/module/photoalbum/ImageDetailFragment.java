/*
 * Shows one album photo as a page of the photo pager. newInstance packs an item's id and load time
 * into the fragment's arguments, and onCreate reads them back. onCreateView builds the image URL
 * from those two values, loads it into the image view and attaches a photo-tap handler that closes
 * the host activity. Values must travel through the arguments bundle and not through constructor
 * parameters, because Android re-creates fragments from their arguments.
 */
package com.dalrator.sdk.ui.module.photoalbum;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.view.photoview.PhotoViewAttacher;

public class ImageDetailFragment extends Fragment {
	private SpotliveImageView imageView;
	private PhotoViewAttacher mAttacher;

	private String itemId;
	private String time;

	public static ImageDetailFragment newInstance(Item item) {
		final ImageDetailFragment f = new ImageDetailFragment();

		final Bundle args = new Bundle();
		// Concatenating with an empty string turns the numeric id into text, so 42 becomes "42",
		// which is the string form getImagePis takes.
		args.putString("itemId", "" + item.getItemId());
		args.putString("time", item.getTime());
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both fields stay null when the fragment was created without arguments.
		itemId = getArguments() != null ? getArguments().getString("itemId")
				: null;
		time = getArguments() != null ? getArguments().getString("time") : null;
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

		// Same image-state parameters (background size, "albumphoto", "0_0") as downloadPicture in
		// the pager module, so the picture shown and the picture saved use one request shape.
		PostImageState pis = MousekeTools.getImagePis(itemId, "0",
				DalratorConfSetting.backGroundImageSize, "albumphoto", "0_0");

		String imageUrl = MousekeTools.makeImageUrl(null, time, pis);

		imageView.setImageUrl("true", imageUrl, pis, null,
				DalratorConfSetting.defaultFallbackResource, true);

		mAttacher = new PhotoViewAttacher(imageView);
		mAttacher
				.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

					@Override
					public void onPhotoTap(View view, float x, float y) {
						// A tap on the photo finishes the whole host activity, not just this page.
						getActivity().finish();
					}
				});

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

}

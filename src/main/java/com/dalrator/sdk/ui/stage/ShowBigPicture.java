/*
 * Shows one or more images in a swipeable pager. Callers either pass a JSON array built by
 * getPictureJsonStr under allPictureInfo, or pass a single image's id, time, type and isPimg flag
 * under the other extra keys. onCreate turns either input into a list of DalratorImg records.
 * getImgs records which entry is marked isChoose in showImage_index. The adapter builds one
 * ShowBigPictureFragment per record, and the pager then jumps to that index.
 */
package com.dalrator.sdk.ui.stage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.photoalbum.ShowBigPictureFragment;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;
import com.dalrator.sdk.ui.view.photoview.MutipleTouchViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowBigPicture extends DalratorActivity {

	/**
	 * Intent extra keys; allPictureInfo takes precedence over the single-image keys whenever it is
	 * present.
	 */
	public static final String allPictureInfo = "allPictureInfo";
	public static final String bigPictureIdKey = "bigPictureItemId";
	public static final String bigPicturePimg = "bigPicturePimg";
	public static final String bigPictureTimeKey = "bigPictureTimeKey";
	public static final String bigPictureTypeKey = "bigPictureTypeKey";
	String allPictureStr;
	BitmapDisplaySize displaySize;
	String id;
	ImagePagerAdapter imagePagerAdapter;
	SpotliveImageView img;

	Intent intent;

	boolean isPimg = false;

	String picType;

	/**
	 * Page opened first; it stays 0 unless getImgs finds an entry with isChoose set.
	 */
	int showImage_index = 0;

	String time;

	MutipleTouchViewPager viewPager;

	/**
	 * Writes each DalratorImg as an object with id, time, type, isPimg and isChoose, the same keys
	 * getImgs reads back. A null or empty list yields an empty string rather than "[]". Passing
	 * that as allPictureInfo makes the JSONArray constructor in getImgs throw, so the pager opens
	 * with no pages.
	 */
	public static String getPictureJsonStr(List list) {
		if (list == null || list.size() == 0)
			return "";
		int size = list.size();

		JSONArray jsonArray = new JSONArray();
		for (int x = 0; x < size; x++) {
			JSONObject j = new JSONObject();
			DalratorImg img = (DalratorImg) list.get(x);
			try {
				j.put("id", img.id);
				j.put("time", img.time);
				// A null type is written as wallpaper, matching the default onCreate applies to a
				// single image.
				j.put("type", img.type == null ? "wallpaper" : img.type);
				j.put("isPimg", img.isPimg);
				j.put("isChoose", img.isChoose);
				jsonArray.put(j);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonArray.toString();
	}

	/**
	 * Missing keys leave the record's defaults: null strings and false flags. If a JSON error
	 * occurs, records parsed before it are kept and the rest are dropped.
	 */
	private List getImgs(String imgStr) {
		List dalratorImgs = new ArrayList();
		try {
			JSONArray imgArray = new JSONArray(imgStr);
			int k = imgArray.length();
			for (int i = 0; i < k; i++) {
				JSONObject j = (JSONObject) imgArray.opt(i);
				DalratorImg img = new DalratorImg();
				if (j.has("id"))
					img.id = j.getString("id");
				if (j.has("time"))
					img.time = j.getString("time");
				if (j.has("type"))
					img.type = j.getString("type");
				if (j.has("isPimg"))
					img.isPimg = j.getBoolean("isPimg");
				if (j.has("isChoose"))
					img.isChoose = j.getBoolean("isChoose");
				if (img != null) {
					// Later marked entries overwrite earlier ones, so with isChoose set on items 1
					// and 3 the pager opens at index 3.
					if (img.isChoose)
						showImage_index = i;
					dalratorImgs.add(img);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dalratorImgs;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceRegistry.getResourceId("R.layout.dialog_photo_entry"));

		intent = getIntent();
		id = intent.getStringExtra(bigPictureIdKey);
		time = intent.getStringExtra(bigPictureTimeKey);
		picType = intent.getStringExtra(bigPictureTypeKey);
		if (picType == null)
			picType = "wallpaper";
		isPimg = intent.getBooleanExtra(bigPicturePimg, false);
		allPictureStr = intent.getStringExtra(allPictureInfo);
		viewPager = ((MutipleTouchViewPager) findViewById(ResourceRegistry.getResourceId("R.id.large_image_viewpager")));
		imagePagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
		List dalratorImg = new ArrayList();
		// Without a list, a one-item list is built from the single extras and marked chosen, while
		// showImage_index stays 0.
		if (allPictureStr != null) {
			dalratorImg = getImgs(allPictureStr);
		} else {
			DalratorImg img = new DalratorImg();
			img.id = id;
			img.isChoose = true;
			img.isPimg = isPimg;
			img.time = time;
			img.type = picType;
			dalratorImg.add(img);
		}
		imagePagerAdapter.setItems(dalratorImg);
		viewPager.setAdapter(imagePagerAdapter);
		viewPager.setCurrentItem(showImage_index, true);

	}

	public static class DalratorImg {
		public String id;
		public boolean isChoose;
		public boolean isPimg;
		public String time;
		public String type;
	}

	private class ImagePagerAdapter extends FragmentPagerAdapter {

		List items;

		public ImagePagerAdapter(final FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Reports zero pages until setItems has been called.
			return items == null ? 0 : items.size();
		}

		@Override
		public Fragment getItem(final int position) {
			return ShowBigPictureFragment.newInstance((DalratorImg) items.get(position));
		}

		public void setItems(final List items) {
			this.items = items;
		}
	}
}

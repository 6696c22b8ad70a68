/*
 * Presents a swipeable photo album with a bottom toolbar, showing either the transaction's type
 * "6" items or the user's favorite pictures. setAndStart reads the favorites-mode flag, inflates
 * the layout, wires the toolbar buttons and attaches a fragment pager adapter over the chosen
 * list. PhotoPageChangeListener then keeps currentIndex, item, the title and the favorite icon in
 * step with the selected page. Button handlers resolve the current item through getItemFromTouch.
 * The favorite button's requests report back through setFavorite, which re-enables the button.
 */
package com.dalrator.sdk.ui.module.photoalbum;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.FavoriteTools;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveBitmap;
import com.dalrator.sdk.ui.fragment.UserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.protocole.FavoriteListener;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.view.photoview.MutipleTouchViewPager;
import com.dalrator.sdk.ui.view.photoview.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumPagerModule extends SpotliveModule implements
		UserInfoInterface, FavoriteListener {

	BitmapDisplaySize displaySize;
	MutipleTouchViewPager viewPager;
	/**
	 * Page that setAndStart opens on; it is static, so all instances share it, and it is read here
	 * without being reset.
	 */
	public static int showImage_index = 0;

	RelativeLayout photo_layout;
	LinearLayout photo_gongneng_layout;
	ImageView fanhuiUserInfo, guanzhu, shoucang, xiazai, share, pingjia;
	View.OnClickListener onClickListener;
	String picturePath;
	/**
	 * Selected page index, written by PhotoPageChangeListener and read by getItemFromTouch.
	 */
	int currentIndex = 0;
	/**
	 * True when the pager lists favorite pictures instead of transaction items; copied from
	 * FavoriteTools at start and cleared in ayRecycle.
	 */
	boolean isMyfavoritePicture = false;
	boolean currentPictureHasFavorite = false;
	Item item;
	/**
	 * Blocks a second favorite add or delete request until setFavorite reports that the first one
	 * finished.
	 */
	boolean isFavoriting = false;
	/**
	 * Lets spotliveOnResume call notifyDataSetChanged only once the adapter is attached to the
	 * pager.
	 */
	boolean hasSetAdapter = false;

	public PhotoAlbumPagerModule(Context context) {
		super(context);
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		allViewsInLayout.add(photo_layout);
		allViewsInLayout.add(photo_gongneng_layout);
		allViewsInLayout.add(fanhuiUserInfo);
		allViewsInLayout.add(guanzhu);
		allViewsInLayout.add(shoucang);
		allViewsInLayout.add(xiazai);
		allViewsInLayout.add(share);
		allViewsInLayout.add(pingjia);

	}

	@Override
	public void updateList() {
		// Reloads the transaction's type "6" items from offset 0 and hands them to the adapter
		// before the base refresh runs.
		showList = MousekeTools.getItemsFromType(transaction.getTransactionId(),
				"6", 0);
		imagePagerAdapter.setItems(showList);
		imagePagerAdapter.notifyDataSetChanged();
		super.updateList();

		// A single space is the title when no item is selected.
		String title = " ";
		if (item != null) {
			title = item.getTitle();
			if (title.equals("")) {
				title = "";
			}
		}
		setTitle(title);
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (imagePagerAdapter != null) {
			// Favorites are re-read on each resume so the list and the favorite icon reflect what
			// is currently stored.
			favorites = FavoriteTools.getAllMyFavoriteItems("picture");
			if (isMyfavoritePicture) {
				imagePagerAdapter.setItems(favorites);
			} else {
				imagePagerAdapter.setItems(showList);
			}
			if (hasSetAdapter) {
				imagePagerAdapter.notifyDataSetChanged();
			}

			int currentItem = viewPager.getCurrentItem();
			// Skips the item lookup when there is no valid page; with an empty list the count is
			// 0, so index 0 fails this check. The favorite icon below is still drawn from the last
			// known state.
			if (currentItem == -1 || currentItem >= imagePagerAdapter.getCount()) {
				return;
			}
			if (isMyfavoritePicture) {
				currentPictureHasFavorite = FavoriteTools
						.currentItemHasFavorite(((Item) favorites
								.get(currentItem)).getItemId());
				item = (Item) favorites.get(currentItem);
			} else {
				item = (Item) showList.get(currentItem);
				currentPictureHasFavorite = FavoriteTools
						.currentItemHasFavorite(item.getItemId());
			}
		}

		if (currentPictureHasFavorite) {
			shoucang.setImageResource(ResourceRegistry
					.getResourceId("R.drawable.favorite_success"));
		} else {
			shoucang.setImageResource(ResourceRegistry
					.getResourceId("R.drawable.favorite_before"));
		}
	}

	/**
	 * Picks the download folder: the camera folder on external storage when it is mounted, else
	 * the bare path "/DCIM/Camera".
	 */
	private void initSavePicturePath() {
		String sdStatus = Environment.getExternalStorageState();
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			picturePath = Environment.getExternalStorageDirectory() + "/DCIM/Camera";
		} else {
			picturePath = "/DCIM/Camera";
		}
	}

	@Override
	public void setAndStart(final AyTransaction transaction) {
		// The static flag is consumed and reset, so a later album opens in normal mode unless the
		// flag is set again.
		isMyfavoritePicture = FavoriteTools.isShowMyfavoritePicture;
		FavoriteTools.isShowMyfavoritePicture = false;
		initSavePicturePath();

		if (!isMyfavoritePicture) {
			// Only normal mode runs the base start; favorites mode loads its list directly, while
			// showList is loaded in both modes.
			super.setAndStart(transaction);
		} else {
			favorites = FavoriteTools.getAllMyFavoriteItems("picture");
		}
		showList = MousekeTools.getItemsFromType(transaction.getTransactionId(),
				"6", 0);
		photo_layout = (RelativeLayout) View
				.inflate(
						context,
						ResourceRegistry
								.getResourceId("R.layout.com_dalrator_sdk_ui_stage_base_aygalleryactivity"),
						null);

		photo_gongneng_layout = (LinearLayout) findViewById(photo_layout,
				ResourceRegistry.getResourceId("R.id.photo_gongneng_layout"));
		currentLayout.addView(photo_layout, params);

		// 让gongneng层显示在底部开始
		photo_gongneng_layout.setGravity(Gravity.BOTTOM);
		// Padding the toolbar by the container's bottom padding keeps its buttons out of that
		// padded strip.
		photo_gongneng_layout.setPadding(0, 0, 0,
				currentLayout.getPaddingBottom());

		// 让gongneng层显示在底部结束
		Animation toolbarInAni = AnimationUtils.loadAnimation(context,
				ResourceRegistry.getResourceId("R.anim.in_from_bottom"));
		photo_gongneng_layout.startAnimation(toolbarInAni);

		// Must follow the lookup of photo_gongneng_layout, because the buttons are found inside
		// it.
		init5Btns();

		viewPager = (MutipleTouchViewPager) findViewById(photo_layout,
				ResourceRegistry.getResourceId("R.id.photo_album_viewpager"));

		// The cast requires the module's context to be a FragmentActivity, whose support fragment
		// manager hosts the page fragments.
		imagePagerAdapter = new ImagePagerAdapter(
				((FragmentActivity) context).getSupportFragmentManager());
		if (isMyfavoritePicture) {
			imagePagerAdapter.setItems(favorites);
		} else {
			imagePagerAdapter.setItems(showList);
		}
		viewPager.setAdapter(imagePagerAdapter);
		viewPager.setOnPageChangeListener(pageListener);
		hasSetAdapter = true;
		// If this changes the page, PhotoPageChangeListener loads the item, title and favorite
		// icon for it.
		viewPager.setCurrentItem(showImage_index, true);
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		isMyfavoritePicture = false;
	}

	/**
	 * Initialised at construction so the listener already exists when setAndStart registers it.
	 */
	public ViewPager.OnPageChangeListener pageListener = new PhotoPageChangeListener(
			this);
	List favorites;
	private List showList = new ArrayList();

	ImagePagerAdapter imagePagerAdapter;

	/**
	 * Builds a new ImageDetailFragment per position from whichever list setItems last received; a
	 * null list gives zero pages.
	 */
	private class ImagePagerAdapter extends FragmentPagerAdapter {
		List items;

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public void setItems(List items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Fragment getItem(int position) {
			return ImageDetailFragment.newInstance((Item) items.get(position));
		}
	}

	/**
	 * Builds the same image request as the pager page, decodes the bitmap and saves it as a PNG
	 * named by title plus current milliseconds, so a title "Lake" at 123 ms gives "Lake123.png"
	 * and repeated saves don't overwrite each other. The broadcast then asks the media scanner to
	 * index the external storage root.
	 */
	final void downloadPicture(String savePath, Item photoItem) {
		PostImageState pis = MousekeTools.getImagePis(photoItem.getItemId()
				+ "", "0", DalratorConfSetting.backGroundImageSize, "albumphoto",
				"0_0");
		String imageUrl = MousekeTools.makeImageUrl(parentItem,
				photoItem.getTime(), pis);
		SpotliveBitmap bm = new SpotliveBitmap(imageUrl, pis, null, null);
		MousekeTools.savePhotoToSDCard(context, savePath,
				photoItem.getTitle() + System.currentTimeMillis() + ".png",
				bm.getBitmap(context));
		context.sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
						+ Environment.getExternalStorageDirectory())));
	}

	/**
	 * In favorites mode the item comes from the favorites list; otherwise it comes from the
	 * engine's model handler for this transaction at the same index.
	 */
	final void getItemFromTouch() {
		if (isMyfavoritePicture) {
			item = (Item) favorites.get(currentIndex);
		} else {
			item = SpotLiveEngine.spotliveModelHandler.getItemAtPosition(
					transaction, currentIndex);
		}
	}

	/**
	 * Logs the four edges of the displayed rectangle each time the photo matrix changes.
	 */
	private class MatrixChangeListener implements
			PhotoViewAttacher.OnMatrixChangedListener {

		@Override
		public void onMatrixChanged(RectF rect) {
			AyLog.d("RectF", "left => " + rect.left + " top => " + rect.top
					+ " right => " + rect.right + " bottom => " + rect.bottom);
		}

	}

	/**
	 * Each toolbar handler starts with AvoidDoubleClick, so rapid repeat taps are dropped.
	 */
	private void init5Btns() {
		fanhuiUserInfo = (ImageView) photo_gongneng_layout.findViewById(ResourceRegistry
				.getResourceId("R.id.photo_btn_fanhuishoucang"));
		fanhuiUserInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				ActivityStack.removeLast();
			}
		});
		shoucang = (ImageView) photo_gongneng_layout.findViewById(ResourceRegistry
				.getResourceId("R.id.photo_btn_shoucang"));
		shoucang.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				// Favoriting needs a login: the login screen opens with loginFromClickBtn set, and
				// the tap goes no further.
				if (!DalratorLoginAdapter.hasLogin()) {
					Intent intent = new Intent();
					LoginUiActivity.loginFromClickBtn = true;
					intent.setClass(context, LoginUiActivity.class);
					context.startActivity(intent);
					return;
				}
				getItemFromTouch();
				// A delete clears the favorite state at once, while an add leaves it for the
				// setFavorite callback to set; both keep isFavoriting true until that callback.
				if (isFavoriting) {
					return;
				}
				isFavoriting = true;
				if (currentPictureHasFavorite) {
					FavoriteTools.sendFavoriteDeleteRequest(FavoriteTools
							.getFavoriteItemFromItemId(item.getItemId()),
							context, PhotoAlbumPagerModule.this, "picture");
					currentPictureHasFavorite = false;
				} else {
					FavoriteTools.sendFavoriteAddRequest(item, context, 100012,
							PhotoAlbumPagerModule.this, "picture");
				}
			}
		});
		xiazai = (ImageView) photo_gongneng_layout.findViewById(ResourceRegistry
				.getResourceId("R.id.photo_btn_xiazai"));
		xiazai.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				getItemFromTouch();
				// Saves the selected picture into the folder chosen by initSavePicturePath.
				downloadPicture(picturePath, item);
			}
		});
		share = (ImageView) photo_gongneng_layout.findViewById(ResourceRegistry
				.getResourceId("R.id.photo_btn_fenxiang"));
		share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				// Share needs the transaction for its id and parent id; only those ids, as
				// strings, are passed on.
				if (transaction == null) {
					return;
				}
				getItemFromTouch();
				SpotLiveEngine.startShareActivity(context, transaction
						.getTransactionId()
						+ "", transaction.getParentId() + "");
			}
		});

		pingjia = (ImageView) photo_gongneng_layout.findViewById(ResourceRegistry
				.getResourceId("R.id.photo_btn_pingjia"));
		pingjia.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				// Rating also needs a login and returns after opening the login screen.
				if (!DalratorLoginAdapter.hasLogin()) {
					Intent intent = new Intent();
					LoginUiActivity.loginFromClickBtn = true;
					intent.setClass(context, LoginUiActivity.class);
					context.startActivity(intent);
					return;
				}
				getItemFromTouch();
				// Opens the next level for the selected item with code "100019" and the item's own
				// layout.
				displayNextLevel(item.getItemId(), item.getParentId(),
						"100019", "", item.getSpotLayout());
			}
		});
	}

	/**
	 * Called after a favorite request ends: re-enables the favorite button and redraws its icon
	 * from the stored state of the current item.
	 */
	@Override
	public void setFavorite() {
		isFavoriting = false;
		currentPictureHasFavorite = FavoriteTools
				.currentItemHasFavorite(item.getItemId());
		if (currentPictureHasFavorite) {
			shoucang.setImageResource(ResourceRegistry
					.getResourceId("R.drawable.favorite_success"));
		} else {
			shoucang.setImageResource(ResourceRegistry.getResourceId("R.drawable.shoucang_icon"));
		}
	}

	@Override
	public void updateAdapter(String type) {

	}
}

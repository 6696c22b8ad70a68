/*
 * Shows up to three child images of an item as one block: a title row, then a column of up to two
 * smaller images on the left and a big image on the right. getView builds the view tree once and
 * initView, which must run after it, loads the children, keeps at most three, sizes the slots in
 * initAlldisplaySize and fills them through getImg. Children fill the left column first; only a
 * third child fills the big slot, whose height matches the whole column. Each image opens its own
 * child item when tapped.
 */
package com.dalrator.sdk.ui.module.touchset;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.helpers.DownloadImageSize;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 右大
 */
public class ThreePictureRightBigUnikey extends TouchParent implements
        TouchSetItemInterface {


    private LinearLayout mainLayout, allImageLayout, twoImgLayout;

    private RelativeLayout part3TitleLayout;
    private SpotliveImageView bigImg, smallImg_1, smallImg_2;
    private TextView part3Title;
    private int showCount = 3;
    /**
     * The children being shown, at most showCount; click listeners read it at tap time, so they
     * follow the latest initView call.
     */
    List currentItems;
    private List showItems;
    /**
     * Layout params per slot, set by initAlldisplaySize; getImg leaves a slot untouched while its
     * params are null.
     */
    private LinearLayout.LayoutParams bigImgP, smallImg_1P, smallImg_2P;
    private int halfScreenWidth;
    /**
     * Gap used both as slot margins and as size deductions, so each slot's size plus margins
     * equals the scaled image area.
     */
    private int imgPad = pad_total_layout * 2;

    public ThreePictureRightBigUnikey(Context mContext) {
        super(mContext);
    }

    @Override
    public View getView(Item item) {
        this.item = item;
        // Views are built only on the first call; later calls reuse them and only replace the
        // item.
        if (mainLayout == null) {
            mainLayout = new LinearLayout(mContext);
            mainLayout.setOrientation(LinearLayout.VERTICAL);

            allImageLayout = new LinearLayout(mContext);
            allImageLayout.setOrientation(LinearLayout.HORIZONTAL);

            twoImgLayout = new LinearLayout(mContext);
            twoImgLayout.setOrientation(LinearLayout.VERTICAL);

            part3TitleLayout = (RelativeLayout) View.inflate(mContext,
                    ResourceRegistry.getResourceId("R.layout.macro_more_layout"),
                    null);
            part3Title = (TextView) part3TitleLayout
                    .findViewById(ResourceRegistry.getResourceId("R.id.macro_more_title"));
            part3Title.setTextSize(titleTxtSize);
            part3Title.setTextColor(ThemeColors.colorGray);
            mainLayout.addView(part3TitleLayout);
            //先初始化3张图片
            bigImg = new SpotliveImageView(mContext);
            smallImg_1 = new SpotliveImageView(mContext);
            smallImg_2 = new SpotliveImageView(mContext);
            bigImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The small images stretch to their slot, while the big one is cropped to fill it.
            smallImg_1.setScaleType(ImageView.ScaleType.FIT_XY);
            smallImg_2.setScaleType(ImageView.ScaleType.FIT_XY);
            //组合加入到容器后，再加入到主容器
            allImageLayout.addView(twoImgLayout);
            allImageLayout.addView(bigImg);
            twoImgLayout.addView(smallImg_1);
            twoImgLayout.addView(smallImg_2);

            mainLayout.addView(allImageLayout);
        }
        return mainLayout;
    }


    /**
     * Scales the image height to a display width keeping the aspect ratio, computing before
     * dividing; returns 0 if either dimension is 0: 800x600 at width 540 gives 405.
     */
    private int getH2show(int w2display, DownloadImageSize imgsize) {
        int w = imgsize.w;
        int h = imgsize.h;
        if (h != 0 && w != 0) {
            return h * w2display / w;
        } else {
            return 0;
        }
    }

    private void initAlldisplaySize(int halfScreenWidth) {
        switch (currentItems.size()) {
            case 0:
                allImageLayout.setVisibility(View.GONE);
                break;
            case 1:
                DownloadImageSize mSize = MousekeTools.getDownloadImageSizeFromItem((Item) currentItems.get(0));
                int h2show = getH2show(halfScreenWidth, mSize);
                // One child goes to the top-left slot; width deducts the left margin imgPad and
                // right margin imgPad / 2.
                smallImg_1P = new LinearLayout.LayoutParams(halfScreenWidth - imgPad - imgPad / 2, h2show - imgPad - imgPad / 2);
                break;
            case 2:
                DownloadImageSize downloadImageSizeFromItem = MousekeTools.getDownloadImageSizeFromItem((Item) currentItems.get(0));
                DownloadImageSize downloadImageSizeFromItem1 = MousekeTools.getDownloadImageSizeFromItem((Item) currentItems.get(1));

                int h2show2 = getH2show(halfScreenWidth, downloadImageSizeFromItem);
                int h2show3 = getH2show(halfScreenWidth, downloadImageSizeFromItem1);

                // Each of two children keeps its own scaled height, minus its vertical margins.
                smallImg_1P = new LinearLayout.LayoutParams(halfScreenWidth - imgPad - imgPad / 2, h2show2 - imgPad - imgPad / 2);

                smallImg_2P = new LinearLayout.LayoutParams(halfScreenWidth - imgPad - imgPad / 2, h2show3 - imgPad - imgPad / 2);
                break;
            case 3:
                DownloadImageSize mSize1 = MousekeTools.getDownloadImageSizeFromItem((Item) currentItems.get(0));
                DownloadImageSize mSize2 = MousekeTools.getDownloadImageSizeFromItem((Item) currentItems.get(1));
                // Only the first two children's sizes are read; the big slot takes its height from
                // them.
                int small_1_h = getH2show(halfScreenWidth, mSize1);
                int small_2_h = getH2show(halfScreenWidth, mSize2);

                smallImg_1P = new LinearLayout.LayoutParams(halfScreenWidth - imgPad - imgPad / 2, small_1_h - imgPad - imgPad / 2);
                smallImg_2P = new LinearLayout.LayoutParams(halfScreenWidth - imgPad - imgPad / 2, small_2_h - imgPad - imgPad / 2);

                // With small heights 300 and 200 and imgPad 20, small slots are 270 and 170,
                // adding margins gives 300 + 200 = 500, and the big slot is 460 plus 20 + 20 of
                // margin, level with the column.
                bigImgP = new LinearLayout.LayoutParams(halfScreenWidth - imgPad - imgPad / 2, small_2_h + small_1_h - imgPad * 2);
                break;
        }
        // Margins leave imgPad on outer edges and imgPad / 2 on each side of the gap, making a
        // full imgPad between images.
        if (bigImgP != null)
            bigImgP.setMargins(imgPad / 2, imgPad, imgPad, imgPad);
        if (smallImg_1P != null)
            smallImg_1P.setMargins(imgPad, imgPad, imgPad / 2, imgPad / 2);
        if (smallImg_2P != null)
            smallImg_2P.setMargins(imgPad, imgPad / 2, imgPad / 2, imgPad);
    }

    private void getImg(Item item, String type, SpotliveImageView imageview,
                        LinearLayout.LayoutParams imageViewLayoutParams) {
        if (imageViewLayoutParams != null) {
            // The request is always built with the fixed type "mosaic", whatever the type argument
            // holds.
            PostImageState pis = MousekeTools.getImagePis("" + item.getItemId(), "0",
                    DalratorConfSetting.backGroundImageSize, "mosaic", "0_0");
            // Size is set before loading, so the image loads into a slot of its final size.
            imageview.setLayoutParams(imageViewLayoutParams);
            String imgUrl = MousekeTools.makeImageUrl(parentItem, item.getTime(), pis);
            imageview.setImageUrl(item.getImage(), imgUrl, pis, null, null, false);
        }
    }

    @Override
    public void initView() {
        // Child image URLs are built with this item as parent.
        parentItem = item;
        // A fresh list is filled only when there are more than three children; otherwise the
        // returned list is used as is.
        currentItems = new ArrayList();
        showItems = MousekeTools.getShowItems(item.getItemId(), 0, 1);
        if (showItems.size() <= showCount) {
            currentItems = showItems;
        } else {
            for (int i = 0; i < showCount; i++)
                currentItems.add((Item) showItems.get(i));
        }

        // Half the screen width is read on every call and is the full slot width before margins.
        int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
        halfScreenWidth = screenWidth / 2;
        if (MousekeTools.hideTitle(item)) {
            part3TitleLayout.setVisibility(View.GONE);
        } else {
            part3TitleLayout.setVisibility(View.VISIBLE);
        }
        part3Title.setText(item.getTitle());
        // All views are shown again first, since the switch below only ever hides them.
        allImageLayout.setVisibility(View.VISIBLE);
        smallImg_1.setVisibility(View.VISIBLE);
        smallImg_2.setVisibility(View.VISIBLE);
        bigImg.setVisibility(View.VISIBLE);
        // Must run before the switch, which passes these params to getImg.
        initAlldisplaySize(halfScreenWidth);
        switch (currentItems.size()) {
            case 1:
                getImg((Item) currentItems.get(0), "flyer", smallImg_1, smallImg_1P);
                smallImg_2.setVisibility(View.GONE);
                // With fewer than three children the big slot is hidden and only the left column
                // shows.
                bigImg.setVisibility(View.GONE);
                break;
            case 2:
                getImg((Item) currentItems.get(0), "flyer", smallImg_1, smallImg_1P);
                getImg((Item) currentItems.get(1), "flyer", smallImg_2, smallImg_2P);
                bigImg.setVisibility(View.GONE);
                break;
            case 3:
                getImg((Item) currentItems.get(0), "flyer", smallImg_1, smallImg_1P);
                getImg((Item) currentItems.get(1), "flyer", smallImg_2, smallImg_2P);
                getImg((Item) currentItems.get(2), "flyer", bigImg, bigImgP);
                break;
            default:
                // With no children the whole image row is hidden.
                allImageLayout.setVisibility(View.GONE);
                break;
        }

        bigImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    // The big image shows the third child, so it opens index 2; getType must hold
                    // an integer string or parseInt throws.
                    Item mitem = (Item) currentItems.get(2);
                    MousekeTools.displayNextUi(mitem.getItemId(), mitem.getParentId(), Integer.parseInt(mitem.getType()), mitem.getOption1(), mitem.getSpotLayout(), SpotLiveEngine.userInfo, mContext);
                }
            }
        });

        smallImg_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    // The top-left image shows the first child.
                    Item mitem = (Item) currentItems.get(0);
                    MousekeTools.displayNextUi(mitem.getItemId(), mitem.getParentId(), Integer.parseInt(mitem.getType()), mitem.getOption1(), mitem.getSpotLayout(), SpotLiveEngine.userInfo, mContext);
                }

            }
        });

        smallImg_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    // The lower-left image shows the second child.
                    Item mitem = (Item) currentItems.get(1);
                    MousekeTools.displayNextUi(mitem.getItemId(), mitem.getParentId(), Integer.parseInt(mitem.getType()), mitem.getOption1(), mitem.getSpotLayout(), SpotLiveEngine.userInfo, mContext);
                }

            }
        });

    }
}

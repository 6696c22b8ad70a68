/*
 * Builds a content block with an optional title/subtitle header above a row: a large image of the
 * first item on the left, two fifths of the screen wide, and a right column. The column holds the
 * second item's image above two rows of up to three text buttons for items three to eight. getView
 * loads the item list once, sizes everything in initLayoutParams, builds and caches the view tree
 * through initMainLayout and newViews, and returns mainLayout. initView must run after getView: it
 * fills in the header, images and button texts, and hides every slot the item count leaves empty.
 * Each filled slot opens its own item's next screen through MousekeTools.displayNextUi, behind an
 * AvoidDoubleClick guard.
 */
package com.dalrator.sdk.ui.module.touchset;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.theme.ThemeColors;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;

import java.util.List;

public class YiHaoDianLeftBigImgUnikey extends TouchParent implements
        TouchSetItemInterface {

    /**
     * Size of every button in both button rows; one object is shared by all six buttons.
     */
    private LinearLayout.LayoutParams ayBtn_p;
    private LinearLayout.LayoutParams bigImg_p;
    /**
     * Shared by firstLayout and by all three of its children (background, image, hidden text), so
     * a change to it resizes all four at once.
     */
    private RelativeLayout.LayoutParams right_img_p;
    /**
     * Whole right column: w_right wide and exactly as tall as the big image, so both halves of the
     * row line up.
     */
    private LinearLayout.LayoutParams right_p;
    /**
     * Used for both button rows; each row is aybtnH tall.
     */
    private LinearLayout.LayoutParams right_p_aybutton_layout;

    private LinearLayout mainLayout;

    private LinearLayout viewMainLayout;

    // 左右排列的第一个控件
    private SpotliveImageView imageView_left;

    // 第一层Layout
    private RelativeLayout firstLayout;
    // 横行第一个控件
    private SpotliveImageView img_first;

    private LinearLayout firstLayout_Bg;

    /**
     * Padding in pixels on img_first; it insets the image inside firstLayout_Bg, which has the
     * same size, so the background's edge stays visible around the picture.
     */
    private int firstImageOffsetSize = 1;

    // 第二层
    private LinearLayout secondLayout;
    // 横行第二个控件
    private AyButton secondLayout_1;
    private AyButton secondLayout_2;
    private AyButton secondLayout_3;

    // 第三层
    private LinearLayout thirdLayout;
    // 横行第三个控件
    private AyButton thirdLayout_1;
    private AyButton thirdLayout_2;
    private AyButton thirdLayout_3;

    private RelativeLayout part3TitleLayout;
    private TextView part3Title;
    private TextView part3Subtitle;

    /**
     * Height left for the top-right image after the two button rows are taken from the big image
     * height.
     */
    private int imgH_small = 0;
    private int aybtnH = 0;

    private int bigImg_h = 0;
    private int bigImg_w;

    private int w_right;

    private LinearLayout rightLayout;

    /**
     * Raw list from MousekeTools.getShowItems; its entries are cast to Item on each read, and its
     * size picks every branch in initLayoutParams and initView.
     */
    private List showItems;

    /**
     * Stacked on top of img_first inside firstLayout; it gets the second item's title but is set
     * to GONE in set2LayoutValue.
     */
    private TextView txt_first;

    /**
     * Widths are fixed here from the screen width. For a 1080 px screen, bigImg_w = 1080*2/5 = 432
     * and aybtnH = 1080*2/15 = 144. w_right = 1080*3/5 - 2*pad = 648 - 2*pad, which leaves room
     * for the outer padding on both sides.
     */
    public YiHaoDianLeftBigImgUnikey(Context ctx) {
        super(ctx);

        w_right = SpotliveTabBarRootActivity.getScreenWidth() * 3 / 5
                - pad_total_layout * 2;
        bigImg_w = SpotliveTabBarRootActivity.getScreenWidth() * 2 / 5;

        aybtnH = SpotliveTabBarRootActivity.getScreenWidth() * 2 / 15;
    }

    /**
     * Must run after showItems is set and before newViews, which reads right_p_aybutton_layout and
     * ayBtn_p.
     */
    private void initLayoutParams() {

        // With no items the big image falls back to a square. Otherwise its height comes from the
        // first item's bitmap scaled to bigImg_w, so a 432 px wide slot holding an image twice as
        // wide as it is tall gives bigImg_h = 216.
        switch (showItems.size()) {
        case 0:
            bigImg_h = bigImg_w;
            break;

        default:
            Item item = (Item) showItems.get(0);
            bigImg_h = MousekeTools.getBitmapDisplaySizeFromItemAndWidth(
                    bigImg_w, item).getHeight();
            break;
        }

        bigImg_p = new LinearLayout.LayoutParams(bigImg_w, bigImg_h);

        // 设定整体高度
        right_p = new LinearLayout.LayoutParams(w_right, bigImg_h);

        // The two button rows take 2*aybtnH, and the top-right image gets the rest. For example,
        // 432 - 2*144 = 144.
        imgH_small = bigImg_h - aybtnH * 2;
        // 设定anybutton高度
        right_p_aybutton_layout = new LinearLayout.LayoutParams(w_right, aybtnH);
        right_p_aybutton_layout.gravity = Gravity.CENTER_VERTICAL;
        right_img_p = new RelativeLayout.LayoutParams(w_right, imgH_small);

        // 小图宽度，是分层设定的宽度的1/3，减去pad的一半
        ayBtn_p = new LinearLayout.LayoutParams(w_right / 3 - pad_total_layout
                / 2, aybtnH - pad_total_layout);
        // 上、右有边界
        ayBtn_p.setMargins(0, pad_total_layout / 2, pad_total_layout / 2, 0);
        ayBtn_p.gravity = Gravity.CENTER;
    }

    /**
     * The list is fetched and the tree built only on the first call, while mainLayout is null.
     * Later calls update this.item but return the cached view with the original items.
     */
    @Override
    public View getView(Item item) {
        this.item = item;
        if (null == mainLayout) {

            // Must come before initLayoutParams, which reads showItems.size().
            showItems = MousekeTools.getShowItems(item.getItemId(), 0, 1);
            initLayoutParams();
            initMainLayout();
        }

        return mainLayout;
    }

    /**
     * Order matters: newViews creates every view before any addView call here.
     */
    private void initMainLayout() {

        newViews();

        // Horizontal row: the big left image, then the right column with the image area above the
        // two button rows.
        viewMainLayout.addView(imageView_left, bigImg_p);
        viewMainLayout.addView(rightLayout, right_p);
        rightLayout.addView(firstLayout, right_img_p);

        rightLayout.addView(secondLayout, right_p_aybutton_layout);
        rightLayout.addView(thirdLayout, right_p_aybutton_layout);
        // The RelativeLayout stacks its children in the order added, so the background sits at the
        // bottom, then the image, then the text on top.
        firstLayout.addView(firstLayout_Bg, right_img_p);
        firstLayout.addView(img_first, right_img_p);
        img_first.setPadding(firstImageOffsetSize, firstImageOffsetSize,
                firstImageOffsetSize, firstImageOffsetSize);
        firstLayout.addView(txt_first, right_img_p);
    }

    private void hideView(View v) {
        v.setVisibility(View.GONE);
    }

    /**
     * Only called when showItems has at least two entries. Fills the top-right area with the
     * second item's image, requested at exactly w_right by imgH_small.
     */
    private void set2LayoutValue() {

        final Item item = (Item) showItems.get(1);

        // 设置文字
        txt_first.setText(item.getTitle());
        txt_first.setPadding(pad_total_layout, 0, pad_total_layout, 0);
        txt_first.setGravity(Gravity.CENTER_VERTICAL);
        txt_first.setVisibility(View.GONE);
        PostImageState pis = MousekeTools.getImagePis(item.getItemId() + "",
                "0", DalratorConfSetting.backGroundImageSize, "flyer", "0_0");
        pis.setModifyBitmap(true);
        BitmapDisplaySize displaySize = new BitmapDisplaySize();
        displaySize.setWidth(w_right);
        displaySize.setHeight(imgH_small);
        // parentItem is set at the start of initView, before any of the set* methods run.
        String imageUrl = MousekeTools.makeImageUrl(parentItem,
                item.getTime(), pis);
        img_first.setImageUrl(item.getImage(), imageUrl, pis, displaySize,
                null, false);

        // The click target is the whole firstLayout, so taps on the image, the background or the
        // hidden text all open the second item.
        firstLayout.setClickable(true);
        firstLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // AvoidDoubleClick.clickAble() decides whether this tap goes through; when it
                // returns false the tap does nothing.
                if (!AvoidDoubleClick.clickAble()) {
                    return;
                }
                // Integer.parseInt throws NumberFormatException if the item's type is not a
                // decimal integer string.
                MousekeTools.displayNextUi(item.getItemId(),
                        item.getParentId(), Integer.parseInt(item.getType()),
                        item.getOption1(), item.getSpotLayout(),
                        SpotLiveEngine.userInfo, mContext);
            }
        });
    }

    /**
     * Fills the big left image with the first item. No display size is passed, so the image view
     * gets only the url and pis, unlike the top-right image.
     */
    private void set1LayoutValue() {

        final Item item = (Item) showItems.get(0);

        PostImageState pis = MousekeTools.getImagePis(item.getItemId() + "",
                "0", DalratorConfSetting.backGroundImageSize, "flyer", "0_0");
        String imageUrl = MousekeTools.makeImageUrl(parentItem,
                item.getTime(), pis);
        // The right padding of half a pad forms the gap between the big image and the right
        // column.
        imageView_left.setPadding(0, 0, pad_total_layout / 2, 0);
        imageView_left.setImageUrl(item.getImage(), imageUrl, pis, null, null,
                false);
        imageView_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!AvoidDoubleClick.clickAble()) {
                    return;
                }
                MousekeTools.displayNextUi(item.getItemId(),
                        item.getParentId(), Integer.parseInt(item.getType()),
                        item.getOption1(), item.getSpotLayout(),
                        SpotLiveEngine.userInfo, mContext);
            }
        });
    }

    /**
     * Puts one item's title on a button and makes a tap open that item. The text size comes from
     * MousekeTools.getRightSize(12, 10, 12), truncated to int.
     */
    private void setBtnLayoutValue(AyButton btn, final Item item) {
        // 设置文字
        btn.setText(item.getTitle());
        btn.setTextSize((int) MousekeTools.getRightSize(12, 10, 12));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!AvoidDoubleClick.clickAble()) {
                    return;
                }
                MousekeTools.displayNextUi(item.getItemId(),
                        item.getParentId(), Integer.parseInt(item.getType()),
                        item.getOption1(), item.getSpotLayout(),
                        SpotLiveEngine.userInfo, mContext);
            }
        });
    }

    /**
     * Reads right_p_aybutton_layout and ayBtn_p, so initLayoutParams must have run first.
     */
    private void newViews() {

        // The header comes from a layout resource; part3Title and part3Subtitle are looked up
        // inside it and are later shown or hidden by initView.
        part3TitleLayout = (RelativeLayout) View.inflate(mContext,
                ResourceRegistry.getResourceId("R.layout.macro_more_layout"),
                null);
        part3TitleLayout.setPadding(pad_total_layout, top_pad,
                pad_total_layout, bottom_pad);
        part3Title = (TextView) part3TitleLayout
                .findViewById(ResourceRegistry
                        .getResourceId("R.id.macro_more_title"));
        part3Subtitle = (TextView) part3TitleLayout
                .findViewById(ResourceRegistry
                        .getResourceId("R.id.macro_more_subtitle"));
        part3Title.setTextColor(ThemeColors.colorGray);

        // Vertical outer container: the header first, then the image and button row below it.
        mainLayout = new LinearLayout(mContext);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        viewMainLayout = new LinearLayout(mContext);
        viewMainLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainLayout.addView(part3TitleLayout);
        mainLayout.addView(viewMainLayout);

        mainLayout.setPadding(pad_total_layout, 0, pad_total_layout,
                pad_total_layout);

        rightLayout = new LinearLayout(mContext);
        rightLayout.setOrientation(LinearLayout.VERTICAL);

        firstLayout = new RelativeLayout(mContext);
        firstLayout.setGravity(Gravity.CENTER_VERTICAL);
        firstLayout.setPadding(pad_total_layout / 2, 0, pad_total_layout / 2,
                0);
        firstLayout_Bg = new LinearLayout(mContext);
        firstLayout_Bg.setOrientation(LinearLayout.VERTICAL);
        firstLayout_Bg
                .setBackgroundResource(ResourceRegistry
                        .getResourceId("R.drawable.bg_black_bian_no_yuanjiao"));

        // Both button rows inflate the same layout. findViewById is called on each row, so the
        // shared left, middle and right ids resolve to that row's own three buttons.
        secondLayout = (LinearLayout) View
                .inflate(
                        mContext,
                        ResourceRegistry
                                .getResourceId("R.layout.touch_yihaodian_btn_layout"),
                        null);
        secondLayout.setLayoutParams(right_p_aybutton_layout);
        secondLayout.setGravity(Gravity.BOTTOM);
        secondLayout.setPadding(pad_total_layout / 2, 0, 0, 0);
        thirdLayout = (LinearLayout) View
                .inflate(
                        mContext,
                        ResourceRegistry
                                .getResourceId("R.layout.touch_yihaodian_btn_layout"),
                        null);
        thirdLayout.setGravity(Gravity.BOTTOM);
        thirdLayout.setLayoutParams(right_p_aybutton_layout);
        thirdLayout.setPadding(pad_total_layout / 2, 0, 0, 0);

        secondLayout_1 = (AyButton) secondLayout
                .findViewById(ResourceRegistry
                        .getResourceId("R.id.touch_yihaodian_btn_left"));
        secondLayout_2 = (AyButton) secondLayout
                .findViewById(ResourceRegistry
                        .getResourceId("R.id.touch_yihaodian_btn_middle"));
        secondLayout_3 = (AyButton) secondLayout
                .findViewById(ResourceRegistry
                        .getResourceId("R.id.touch_yihaodian_btn_right"));
        thirdLayout_1 = (AyButton) thirdLayout
                .findViewById(ResourceRegistry
                        .getResourceId("R.id.touch_yihaodian_btn_left"));
        thirdLayout_2 = (AyButton) thirdLayout
                .findViewById(ResourceRegistry
                        .getResourceId("R.id.touch_yihaodian_btn_middle"));
        thirdLayout_3 = (AyButton) thirdLayout
                .findViewById(ResourceRegistry
                        .getResourceId("R.id.touch_yihaodian_btn_right"));

        secondLayout_1.setLayoutParams(ayBtn_p);
        secondLayout_2.setLayoutParams(ayBtn_p);
        secondLayout_3.setLayoutParams(ayBtn_p);

        thirdLayout_1.setLayoutParams(ayBtn_p);
        thirdLayout_2.setLayoutParams(ayBtn_p);
        thirdLayout_3.setLayoutParams(ayBtn_p);

        imageView_left = new SpotliveImageView(mContext);
        img_first = new SpotliveImageView(mContext);
        txt_first = new TextView(mContext);
    }

    /**
     * Relies on getView having built the views and loaded showItems; it touches the header views
     * and the showItems list directly.
     */
    @Override
    public void initView() {
        // Must come first: set1LayoutValue and set2LayoutValue pass parentItem to makeImageUrl.
        parentItem = item;
        String subString = item.getSubtitle();
        // When the title is hidden, the whole header is dropped if there is no subtitle; otherwise
        // only the subtitle shows. When the title is shown, the subtitle is added only if it is
        // non-empty. The subtitle always uses one size below titleTxtSize.
        if (MousekeTools.hideTitle(item)) {
            if (null == subString || "".equals(subString)) {
                part3TitleLayout.setVisibility(View.GONE);
            } else {
                part3Title.setVisibility(View.GONE);
                part3Subtitle.setVisibility(View.VISIBLE);
                part3Subtitle.setTextSize(titleTxtSize - 1);
                part3Subtitle.setText(subString);
            }
        } else {
            part3TitleLayout.setVisibility(View.VISIBLE);
            part3Title.setVisibility(View.VISIBLE);
            if (subString == null || "".equals(subString)) {
                part3Subtitle.setVisibility(View.GONE);
            } else {
                part3Subtitle.setVisibility(View.VISIBLE);
                part3Subtitle.setTextSize(titleTxtSize - 1);
                part3Subtitle.setText(subString);
            }
        }
        // The item count decides how many slots are filled: the left image takes index 0, the
        // top-right image index 1, and indexes 2 to 7 go to secondLayout_1..3 and then
        // thirdLayout_1..3. For 5 items, indexes 2, 3 and 4 fill the second row and the third
        // row's buttons are hidden. showItems is loaded only once, so the GONE states set here
        // stay in place for the life of the view.
        switch (showItems.size()) {
        case 0:
            viewMainLayout.setVisibility(View.GONE);
            break;
        // With one item only the left image is filled. The top-right area and all six buttons are
        // hidden, but the right column keeps its width.
        case 1:
            viewMainLayout.setVisibility(View.VISIBLE);
            hideView(firstLayout);
            hideView(secondLayout_1);
            hideView(secondLayout_2);
            hideView(secondLayout_3);
            hideView(thirdLayout_1);
            hideView(thirdLayout_2);
            hideView(thirdLayout_3);
            set1LayoutValue();
            break;
        case 2:
            viewMainLayout.setVisibility(View.VISIBLE);
            set1LayoutValue();
            set2LayoutValue();
            hideView(secondLayout_1);
            hideView(secondLayout_2);
            hideView(secondLayout_3);
            hideView(thirdLayout_1);
            hideView(thirdLayout_2);
            hideView(thirdLayout_3);
            break;
        case 3:
            viewMainLayout.setVisibility(View.VISIBLE);
            set1LayoutValue();
            set2LayoutValue();
            setBtnLayoutValue(secondLayout_1, (Item) showItems.get(2));
            hideView(secondLayout_2);
            hideView(secondLayout_3);
            hideView(thirdLayout_1);
            hideView(thirdLayout_2);
            hideView(thirdLayout_3);
            break;
        case 4:
            viewMainLayout.setVisibility(View.VISIBLE);
            set1LayoutValue();
            set2LayoutValue();
            setBtnLayoutValue(secondLayout_1, (Item) showItems.get(2));
            setBtnLayoutValue(secondLayout_2, (Item) showItems.get(3));
            hideView(secondLayout_3);
            hideView(thirdLayout_1);
            hideView(thirdLayout_2);
            hideView(thirdLayout_3);
            break;
        case 5:
            viewMainLayout.setVisibility(View.VISIBLE);
            set1LayoutValue();
            set2LayoutValue();
            setBtnLayoutValue(secondLayout_1, (Item) showItems.get(2));
            setBtnLayoutValue(secondLayout_2, (Item) showItems.get(3));
            setBtnLayoutValue(secondLayout_3, (Item) showItems.get(4));
            hideView(thirdLayout_1);
            hideView(thirdLayout_2);
            hideView(thirdLayout_3);
            break;
        case 6:
            viewMainLayout.setVisibility(View.VISIBLE);
            set1LayoutValue();
            set2LayoutValue();
            setBtnLayoutValue(secondLayout_1, (Item) showItems.get(2));
            setBtnLayoutValue(secondLayout_2, (Item) showItems.get(3));
            setBtnLayoutValue(secondLayout_3, (Item) showItems.get(4));
            setBtnLayoutValue(thirdLayout_1, (Item) showItems.get(5));
            hideView(thirdLayout_2);
            hideView(thirdLayout_3);
            break;
        case 7:
            viewMainLayout.setVisibility(View.VISIBLE);
            set1LayoutValue();
            set2LayoutValue();
            setBtnLayoutValue(secondLayout_1, (Item) showItems.get(2));
            setBtnLayoutValue(secondLayout_2, (Item) showItems.get(3));
            setBtnLayoutValue(secondLayout_3, (Item) showItems.get(4));
            setBtnLayoutValue(thirdLayout_1, (Item) showItems.get(5));
            setBtnLayoutValue(thirdLayout_2, (Item) showItems.get(6));
            hideView(thirdLayout_3);
            break;
        case 8:
            viewMainLayout.setVisibility(View.VISIBLE);
            set1LayoutValue();
            set2LayoutValue();
            setBtnLayoutValue(secondLayout_1, (Item) showItems.get(2));
            setBtnLayoutValue(secondLayout_2, (Item) showItems.get(3));
            setBtnLayoutValue(secondLayout_3, (Item) showItems.get(4));
            setBtnLayoutValue(thirdLayout_1, (Item) showItems.get(5));
            setBtnLayoutValue(thirdLayout_2, (Item) showItems.get(6));
            setBtnLayoutValue(thirdLayout_3, (Item) showItems.get(7));
            break;

        // More than eight items are handled like eight; entries from index 8 onward are not shown.
        default:
            viewMainLayout.setVisibility(View.VISIBLE);
            set1LayoutValue();
            set2LayoutValue();
            setBtnLayoutValue(secondLayout_1, (Item) showItems.get(2));
            setBtnLayoutValue(secondLayout_2, (Item) showItems.get(3));
            setBtnLayoutValue(secondLayout_3, (Item) showItems.get(4));
            setBtnLayoutValue(thirdLayout_1, (Item) showItems.get(5));
            setBtnLayoutValue(thirdLayout_2, (Item) showItems.get(6));
            setBtnLayoutValue(thirdLayout_3, (Item) showItems.get(7));
            break;
        }
    }

}

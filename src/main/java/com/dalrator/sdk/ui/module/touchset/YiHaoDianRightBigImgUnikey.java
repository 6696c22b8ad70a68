/*
 * Builds and fills a product block: a title header above a row that holds a left column and a
 * right image. The left column stacks a large image and two rows of three buttons. getView must
 * run first: it loads the child items once, derives all sizes from the screen width, creates the
 * layout params and then the views, and caches the result in mainLayout. initView then fills the
 * header from the parent item. It assigns the children by position: item 0 goes to the left image,
 * items 1 to 6 to the buttons and item 7 to the right image. Each filled view opens its item's
 * next screen through MousekeTools.displayNextUi.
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
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;

import java.util.List;

/**
 * Every click handler here shares the same guard and target. AvoidDoubleClick.clickAble() filters
 * repeated taps, and the item's type string is parsed with Integer.parseInt, so a non-numeric type
 * throws NumberFormatException when the view is tapped.
 */
public class YiHaoDianRightBigImgUnikey extends TouchParent implements TouchSetItemInterface {
    private LinearLayout mainLayout;
    private LinearLayout viewMainLayout;
    private LinearLayout leftLayout;
    /**
     * The layout params are built by initLayoutParams before any view exists, because newViews
     * applies left_p_aybutton_layout and ayBtn_p while it creates the button rows.
     */
    private LinearLayout.LayoutParams left_p;
    private LinearLayout.LayoutParams left_p_aybutton_layout;
    private LinearLayout.LayoutParams ayBtn_p;
    private RelativeLayout.LayoutParams left_img_p;
    private LinearLayout.LayoutParams right_p;
    private SpotliveImageView imageView_right;
    private SpotliveImageView img_first;
    private TextView txt_first;
    /**
     * These widths split the screen about 3:2. The left side loses twice pad_total_layout, so with
     * a 1080 px screen and a padding of 10, w_left is 648 - 20 = 628 and w_right is 432.
     */
    private int w_left, w_right;
    /**
     * This is the height of the left image. It is taken from item 0's bitmap size at width w_left,
     * or is w_right / 3 when there are no items.
     */
    private int imgH_small = 0;
    /**
     * This is the height of one button row: screen width * 2 / 15, which is 144 on a 1080 px
     * screen.
     */
    private int aybtnH = 0;
    /**
     * The right image height equals the full left column (image plus two button rows), so both
     * columns line up at top and bottom.
     */
    private int imgH_r = 0;

    private LinearLayout secondLayout;
    private LinearLayout thirdLayout;
    private RelativeLayout firstLayout;
    private LinearLayout firstLayout_Bg;

    private AyButton secondLayout_1, secondLayout_2, secondLayout_3;
    private AyButton thirdLayout_1, thirdLayout_2, thirdLayout_3;

    /**
     * This list is loaded once in getView and never refreshed. Later getView calls return the
     * cached layout, so its size decides which views initView fills.
     */
    private List showItems;

    private RelativeLayout part3TitleLayout;
    private TextView part3Title;
    private TextView part3Subtitle;

    /**
     * This inset is applied to each side of img_first, so the background layer stacked beneath it
     * shows in a 1 px margin around the image.
     */
    private int firstImageOffsetSize = 1;
    public YiHaoDianRightBigImgUnikey(Context context) {
        super(context);
    }

    /**
     * This depends on showItems, w_left, w_right and aybtnH, which getView sets just before
     * calling it.
     */
    private void initLayoutParams(){
        switch (showItems.size()) {
            case 0:
                // With no items there is no bitmap to measure, so a fixed height is used: 432 / 3
                // = 144 for a 432 px right column.
                imgH_small = w_right / 3;
                break;
            default:
                Item item = (Item) showItems.get(0);
                BitmapDisplaySize picSize = MousekeTools.getBitmapDisplaySizeFromItemAndWidth(w_left , item);
                imgH_small = picSize.getHeight();
                break;
        }

        // The left column is the image plus two button rows. With an image height of 300 and
        // aybtnH of 144, that gives 300 + 288 = 588.
        left_p = new LinearLayout.LayoutParams(w_left,
                imgH_small + aybtnH * 2);
        left_img_p = new RelativeLayout.LayoutParams(w_left,
                imgH_small);
        imgH_r = imgH_small + aybtnH * 2;
        right_p = new LinearLayout.LayoutParams(w_right,
                imgH_r);
        left_p_aybutton_layout = new LinearLayout.LayoutParams(w_left ,
                aybtnH);
        left_p_aybutton_layout.gravity = Gravity.CENTER_VERTICAL;
        // Each button takes a third of the left width minus half the padding. With w_left 628 and
        // padding 10 that is 209 - 5 = 204 wide and 144 - 10 = 134 high.
        ayBtn_p = new LinearLayout.LayoutParams(w_left / 3
                - pad_total_layout / 2, aybtnH - pad_total_layout);

        // The top and right margins of half the padding separate the buttons within a row.
        // Together with the size reduction, three buttons still fit in w_left.
        ayBtn_p.setMargins(0, pad_total_layout / 2, pad_total_layout / 2, 0);
        ayBtn_p.gravity = Gravity.CENTER;
    }

    @Override
    public View getView(Item item) {
        this.item = item;
        parentItem = item;
        if (mainLayout == null) {
            showItems = MousekeTools.getShowItems(item.getItemId() , 0, 1);
            // Integer arithmetic multiplies before it divides, so 1080 * 3 / 5 gives exactly 648
            // and not a truncated fraction times the width.
            w_left = SpotliveTabBarRootActivity.getScreenWidth() * 3 / 5 - pad_total_layout * 2;
            w_right = SpotliveTabBarRootActivity.getScreenWidth() * 2 / 5;
            aybtnH = SpotliveTabBarRootActivity.getScreenWidth() * 2 / 15;
            // Order matters here. The params must exist before initMainLayout, because newViews
            // attaches them to the button rows and buttons.
            initLayoutParams();
            initMainLayout();
        }
        return mainLayout;
    }

    /**
     * This assembles the view tree created by newViews. The horizontal viewMainLayout holds the
     * left column and the right image, and the left column holds the image area above the two
     * button rows.
     */
    private void initMainLayout() {
        newViews();
        viewMainLayout.addView(leftLayout, left_p);

        viewMainLayout.addView(imageView_right, right_p);
        leftLayout.addView(firstLayout, left_img_p);

        leftLayout.addView(secondLayout, left_p_aybutton_layout);
        leftLayout.addView(thirdLayout, left_p_aybutton_layout);

        // background frame, image and title are stacked on top of each other
        firstLayout.addView(firstLayout_Bg, left_img_p);
        // The same left_img_p instance is shared by all three stacked children and by firstLayout
        // itself, so all of them take the full image size.
        firstLayout.addView(img_first, left_img_p);
        img_first.setPadding(firstImageOffsetSize, firstImageOffsetSize, firstImageOffsetSize, firstImageOffsetSize);

        firstLayout.addView(txt_first, left_img_p);
    }

    private void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * This fills the left image area from item 0. The title text is set but the TextView stays
     * GONE, so only the image and its click target are shown.
     */
    private void set1LayoutValue() {
        final Item item = (Item) showItems.get(0);
        txt_first.setText(item.getTitle());
        txt_first.setPadding(pad_total_layout, 0, pad_total_layout, 0);
        txt_first.setGravity(Gravity.CENTER_VERTICAL);
        txt_first.setVisibility(View.GONE);

        // The image request is keyed by the child item's id, and the parent item and the child's
        // time are combined into the URL by makeImageUrl.
        PostImageState imagePis = MousekeTools.getImagePis("" + item.getItemId(), "0", DalratorConfSetting.backGroundImageSize, "flyer", "0_0");

        String urlImg = MousekeTools.makeImageUrl(parentItem, item.getTime() , imagePis);
        // No display size is passed here, unlike the right image. The image area's size comes from
        // left_img_p, which was set from item 0's measured bitmap height.
        img_first.setImageUrl(item.getImage(), urlImg, imagePis, null, null, false);
        // The click is set on firstLayout, not on the image view. Because of this, the whole
        // stacked area, padding included, opens the item.
        firstLayout.setClickable(true);
        firstLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    MousekeTools.displayNextUi(item.getItemId(), item.getParentId(), Integer.parseInt(item.getType()), item.getOption1(), item.getSpotLayout(), SpotLiveEngine.userInfo, mContext);
                }
            }
        });
    }

    /**
     * This fills the right image from item 7. initView calls it only when there are at least eight
     * items.
     */
    private void set8LayoutValue() {

        final Item item = (Item) showItems.get(7);
        PostImageState imagePis = MousekeTools.getImagePis("" + item.getItemId(), "0", DalratorConfSetting.backGroundImageSize, "flyer", "0_0");
        // Bitmap modification is enabled here, and the explicit size w_right by imgH_r passed
        // below asks for the image at exactly the column's dimensions.
        imagePis.setModifyBitmap(true);
        BitmapDisplaySize spz = new BitmapDisplaySize();
        spz.setWidth(w_right);
        spz.setHeight(imgH_r);
        String urlImg = MousekeTools.makeImageUrl(parentItem, item.getTime() , imagePis);
        imageView_right.setImageUrl(item.getImage(), urlImg, imagePis, spz, null, false);
        imageView_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    MousekeTools.displayNextUi(item.getItemId(), item.getParentId(), Integer.parseInt(item.getType()), item.getOption1(), item.getSpotLayout(), SpotLiveEngine.userInfo, mContext);
                }
            }
        });
    }

    /**
     * This sets one button's title, text size and click target. Buttons that initView does not
     * pass in here are hidden instead.
     */
    private void setBtnLayoutValue(AyButton btn, final Item item) {
        btn.setText(item.getTitle());
        // The size from getRightSize is truncated to an int before use, so any fraction is
        // dropped.
        btn.setTextSize((int) MousekeTools.getRightSize(12.0F, 10.0F, 12.0F));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvoidDoubleClick.clickAble()) {
                    MousekeTools.displayNextUi(item.getItemId(), item.getParentId(), Integer.parseInt(item.getType()), item.getOption1(), item.getSpotLayout(), SpotLiveEngine.userInfo, mContext);
                }
            }
        });
    }

    /**
     * Every view is created fresh and stored in its field. initMainLayout then attaches the views
     * in its own order.
     */
    private void newViews() {
        part3TitleLayout = (RelativeLayout) View.inflate(mContext, ResourceRegistry.getResourceId("R.layout.macro_more_layout"),null);
        part3TitleLayout.setPadding(pad_total_layout, top_pad, pad_total_layout,
                bottom_pad);
        part3Title = (TextView) part3TitleLayout
                .findViewById(ResourceRegistry.getResourceId("R.id.macro_more_title"));
        part3Subtitle = (TextView) part3TitleLayout
                .findViewById(ResourceRegistry.getResourceId("R.id.macro_more_subtitle"));

        part3Title.setTextColor(ThemeColors.colorGray);
        part3Title.setTextSize(DalratorConfSetting.listview_title_text_size);
        mainLayout = new LinearLayout(mContext);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        // Padding is set only on the left and bottom. The right edge relies on the right image
        // running to the screen edge.
        mainLayout.setPadding(pad_total_layout, 0, 0, pad_total_layout);
        viewMainLayout = new LinearLayout(mContext);
        viewMainLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainLayout.addView(part3TitleLayout);
        mainLayout.addView(viewMainLayout);

        leftLayout = new LinearLayout(mContext);
        leftLayout.setOrientation(LinearLayout.VERTICAL);
        firstLayout = new RelativeLayout(mContext);
        firstLayout.setGravity(Gravity.CENTER_VERTICAL);
        firstLayout.setPadding(0, 0, pad_total_layout / 2, 0);
        firstLayout_Bg = new LinearLayout(mContext);
        firstLayout_Bg.setOrientation(LinearLayout.VERTICAL);
        firstLayout_Bg.setBackgroundResource(ResourceRegistry.getResourceId("R.drawable.bg_black_bian_no_yuanjiao"));
        // Both button rows are inflated from the same layout resource, so they contain the same
        // ids. Each findViewById below is scoped to its own row, so the two sets of three buttons
        // stay separate.
        secondLayout = (LinearLayout) View.inflate(mContext, ResourceRegistry.getResourceId("R.layout.touch_yihaodian_btn_layout"), null);
        secondLayout.setPadding(0, 0, pad_total_layout / 2, 0);
        // The layout params set here are replaced when initMainLayout adds the row with the same
        // left_p_aybutton_layout instance.
        secondLayout.setLayoutParams(left_p_aybutton_layout);
        secondLayout.setGravity(Gravity.BOTTOM);
        thirdLayout = (LinearLayout) View.inflate(mContext, ResourceRegistry.getResourceId("R.layout.touch_yihaodian_btn_layout"), null);
        thirdLayout.setPadding(0, 0, pad_total_layout / 2, 0);
        thirdLayout.setGravity(Gravity.BOTTOM);
        thirdLayout.setLayoutParams(left_p_aybutton_layout);

        secondLayout_1 = (AyButton) secondLayout
                .findViewById(ResourceRegistry.getResourceId("R.id.touch_yihaodian_btn_left"));
        secondLayout_2 = (AyButton) secondLayout
                .findViewById(ResourceRegistry.getResourceId("R.id.touch_yihaodian_btn_middle"));
        secondLayout_3 = (AyButton) secondLayout
                .findViewById(ResourceRegistry.getResourceId("R.id.touch_yihaodian_btn_right"));
        thirdLayout_1 = (AyButton) thirdLayout
                .findViewById(ResourceRegistry.getResourceId("R.id.touch_yihaodian_btn_left"));
        thirdLayout_2 = (AyButton) thirdLayout
                .findViewById(ResourceRegistry.getResourceId("R.id.touch_yihaodian_btn_middle"));
        thirdLayout_3 = (AyButton) thirdLayout
                .findViewById(ResourceRegistry.getResourceId("R.id.touch_yihaodian_btn_right"));

        secondLayout_1.setLayoutParams(ayBtn_p);
        secondLayout_2.setLayoutParams(ayBtn_p);
        secondLayout_3.setLayoutParams(ayBtn_p);
        thirdLayout_1.setLayoutParams(ayBtn_p);
        thirdLayout_2.setLayoutParams(ayBtn_p);
        thirdLayout_3.setLayoutParams(ayBtn_p);

        imageView_right = new SpotliveImageView(mContext);
        img_first = new SpotliveImageView(mContext);

        txt_first = new TextView(mContext);
    }

    @Override
    public void initView() {
        String title = item.getTitle();
        String subtitle = item.getSubtitle();
        if (title != null && !"".equals(title)) {
            part3Title.setVisibility(View.VISIBLE);
            part3Title.setTextSize(titleTxtSize);
            part3Title.setText(title);
        } else {
            part3Title.setVisibility(View.GONE);
        }
        // When hideTitle is true, the header disappears entirely if there is no subtitle.
        // Otherwise only the subtitle is shown, one text size smaller than the title.
        if (MousekeTools.hideTitle(item)) {
            if (subtitle == null || "".equals(subtitle)) {
                part3TitleLayout.setVisibility(View.GONE);
            } else {
                part3Title.setVisibility(View.GONE);
                part3Subtitle.setVisibility(View.VISIBLE);
                part3Subtitle.setTextSize(titleTxtSize - 1);
                part3Subtitle.setText(subtitle);
            }
        } else {
            part3TitleLayout.setVisibility(View.VISIBLE);
            part3Title.setVisibility(View.VISIBLE);

            if (subtitle == null || "".equals(subtitle)) {
                part3Subtitle.setVisibility(View.GONE);
            } else {
                part3Subtitle.setVisibility(View.VISIBLE);
                part3Subtitle.setTextSize(titleTxtSize - 1);
                part3Subtitle.setText(subtitle);
            }
        }
        // The title text is set again here whatever the branches above chose. Its visibility, as
        // set by those branches, still decides whether it shows.
        part3Title.setText(item.getTitle());

        int size = showItems.size();
        AyLog.d("\u4e00\u53f7\u5e97", "size = " + size + " itemTitle-->" + item.getTitle() + "  id = " + item.getItemId());
        // item 0 fills the left image, items 1-6 the buttons, item 7 the right image
        switch (size) {
            // With no children, the whole image and button row is removed and only the header area
            // remains.
            case 0:
                viewMainLayout.setVisibility(View.GONE);
                break;
            // For one to seven items, buttons past the last item are set to GONE, and
            // set8LayoutValue is not called, so no image is loaded into the right view. For
            // example, five items fill the left image, three buttons in the first row and one in
            // the second, and hide the other two.
            case 1:
                viewMainLayout.setVisibility(View.VISIBLE);
                set1LayoutValue();
                hideView(secondLayout_1);
                hideView(secondLayout_2);
                hideView(secondLayout_3);
                hideView(thirdLayout_1);
                hideView(thirdLayout_2);
                hideView(thirdLayout_3);
                break;
            case 2:
                viewMainLayout.setVisibility(View.VISIBLE);
                set1LayoutValue();
                setBtnLayoutValue(secondLayout_1, (Item) showItems.get(1));
                hideView(secondLayout_2);
                hideView(secondLayout_3);
                hideView(thirdLayout_1);
                hideView(thirdLayout_2);
                hideView(thirdLayout_3);
                break;
            case 3:
                viewMainLayout.setVisibility(View.VISIBLE);
                set1LayoutValue();
                setBtnLayoutValue(secondLayout_1, (Item) showItems.get(1));
                setBtnLayoutValue(secondLayout_2, (Item) showItems.get(2));
                hideView(secondLayout_3);
                hideView(thirdLayout_1);
                hideView(thirdLayout_2);
                hideView(thirdLayout_3);
                break;
            case 4:
                viewMainLayout.setVisibility(View.VISIBLE);
                set1LayoutValue();
                setBtnLayoutValue(secondLayout_1, (Item) showItems.get(1));
                setBtnLayoutValue(secondLayout_2, (Item) showItems.get(2));
                setBtnLayoutValue(secondLayout_3, (Item) showItems.get(3));
                hideView(thirdLayout_1);
                hideView(thirdLayout_2);
                hideView(thirdLayout_3);
                break;
            case 5:
                viewMainLayout.setVisibility(View.VISIBLE);
                set1LayoutValue();
                setBtnLayoutValue(secondLayout_1, (Item) showItems.get(1));
                setBtnLayoutValue(secondLayout_2, (Item) showItems.get(2));
                setBtnLayoutValue(secondLayout_3, (Item) showItems.get(3));
                setBtnLayoutValue(thirdLayout_1, (Item) showItems.get(4));
                hideView(thirdLayout_2);
                hideView(thirdLayout_3);
                break;
            case 6:
                viewMainLayout.setVisibility(View.VISIBLE);
                set1LayoutValue();
                setBtnLayoutValue(secondLayout_1, (Item) showItems.get(1));
                setBtnLayoutValue(secondLayout_2, (Item) showItems.get(2));
                setBtnLayoutValue(secondLayout_3, (Item) showItems.get(3));
                setBtnLayoutValue(thirdLayout_1, (Item) showItems.get(4));
                setBtnLayoutValue(thirdLayout_2, (Item) showItems.get(5));
                hideView(thirdLayout_3);
                break;
            case 7:
                viewMainLayout.setVisibility(View.VISIBLE);
                set1LayoutValue();
                setBtnLayoutValue(secondLayout_1, (Item) showItems.get(1));
                setBtnLayoutValue(secondLayout_2, (Item) showItems.get(2));
                setBtnLayoutValue(secondLayout_3, (Item) showItems.get(3));
                setBtnLayoutValue(thirdLayout_1, (Item) showItems.get(4));
                setBtnLayoutValue(thirdLayout_2, (Item) showItems.get(5));
                setBtnLayoutValue(thirdLayout_3, (Item) showItems.get(6));
                break;
            case 8:
                viewMainLayout.setVisibility(View.VISIBLE);
                set1LayoutValue();
                setBtnLayoutValue(secondLayout_1, (Item) showItems.get(1));
                setBtnLayoutValue(secondLayout_2, (Item) showItems.get(2));
                setBtnLayoutValue(secondLayout_3, (Item) showItems.get(3));
                setBtnLayoutValue(thirdLayout_1, (Item) showItems.get(4));
                setBtnLayoutValue(thirdLayout_2, (Item) showItems.get(5));
                setBtnLayoutValue(thirdLayout_3, (Item) showItems.get(6));
                set8LayoutValue();
                break;
            // With more than eight items, only the first eight are shown. The rest of showItems is
            // ignored.
            default:
                viewMainLayout.setVisibility(View.VISIBLE);
                set1LayoutValue();
                setBtnLayoutValue(secondLayout_1, (Item) showItems.get(1));
                setBtnLayoutValue(secondLayout_2, (Item) showItems.get(2));
                setBtnLayoutValue(secondLayout_3, (Item) showItems.get(3));
                setBtnLayoutValue(thirdLayout_1, (Item) showItems.get(4));
                setBtnLayoutValue(thirdLayout_2, (Item) showItems.get(5));
                setBtnLayoutValue(thirdLayout_3, (Item) showItems.get(6));
                set8LayoutValue();
                break;
        }
    }

}

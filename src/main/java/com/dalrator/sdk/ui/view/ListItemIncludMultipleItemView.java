/*
 * Shows a horizontal row of square cells, one per Item, each with an image above a single-line
 * title that is cut off with an ellipsis at the end. setItems stores the items and column count
 * and builds the cells, recording each cell, image and title in parallel lists by index. setImage
 * must come after it and binds each item's image URL, title and click action to the cell at the
 * same index. Tapping an image opens the next screen for that item.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;

/** 某些layout 的模板中 包含多个item等样式时使用 */
public class ListItemIncludMultipleItemView extends LinearLayout {
    /**
     * Only this constructor sets parentItem, which setImage passes to makeImageUrl; the other
     * constructors leave it null.
     */
    public ListItemIncludMultipleItemView(Context context, Item item) {
        super(context);
        parentItem = item;
        this.context = context;
    }

    public ListItemIncludMultipleItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public ListItemIncludMultipleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Parallel lists: index i in each holds the item, image, title and cell for the same position.
     */
    List items = new ArrayList();
    List images = new ArrayList();
    List titles = new ArrayList();
    List layouts = new ArrayList();
    /**
     * Number of cells that share the screen width; 3 unless setItems passes another value.
     */
    int column = 3;
    Context context;
    Item parentItem;

    /**
     * Builds the cells immediately, so an empty list adds nothing.
     */
    public void setItems(List items, int column) {
        this.items = items;
        this.column = column;
        initLayout();
    }

    private void initLayout() {
        int len = items.size();
        if (len == 0)
            return;

        setOrientation(HORIZONTAL);
        // Each cell is a square whose side is the screen width divided by column, for example 1080
        // / 3 = 360 px, with 2 px margins.
        int width = SpotliveTabBarRootActivity.getScreenWidth() / column;
        int padding = (int) MousekeTools.getRightSize(6, 3, 8);// 内边距

        setPadding(padding, padding, padding, padding);
        setBackgroundColor(Color.WHITE);

        LayoutParams layoutParams = new LayoutParams(width, width);
        layoutParams.setMargins(2, 2, 2, 2);

        // Height 0 with weight 1 lets the image take whatever height the title leaves in the
        // square cell.
        LayoutParams imgLP = new LayoutParams(width, 0);
        imgLP.weight = 1;
        imgLP.gravity = Gravity.CENTER;

        LayoutParams txtLP = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        txtLP.gravity = Gravity.CENTER;

        // Creates one vertical cell per item and adds each to this row in order.
        for (int i = 0; i < len; i++) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(VERTICAL);
            layouts.add(linearLayout);
            linearLayout.setLayoutParams(layoutParams);
            SpotliveImageView iv = new SpotliveImageView(context);
            images.add(iv);
            iv.setLayoutParams(imgLP);
            TextView_Login txtView = new TextView_Login(context);
            txtView.setGravity(Gravity.CENTER);
            txtView.setSingleLine();
            txtView.setEllipsize(TextUtils.TruncateAt.END);
            txtView.setLayoutParams(txtLP);
            titles.add(txtView);
            linearLayout.addView(iv, imgLP);
            linearLayout.addView(txtView, txtLP);
            addView(linearLayout, layoutParams);
        }

    }

    /**
     * Needs setItems first, since it reads the layouts, images and titles lists built there.
     */
    public void setImage() {
        int len = items.size();
        if (len == 0)
            return;

        // Marks up to three cells visible; with more than three items this switch changes nothing.
        switch (len) {
        case 1:
            ((LinearLayout) layouts.get(0)).setVisibility(View.VISIBLE);
            break;
        case 2:
            ((LinearLayout) layouts.get(0)).setVisibility(View.VISIBLE);
            ((LinearLayout) layouts.get(1)).setVisibility(View.VISIBLE);
            break;
        case 3:
            ((LinearLayout) layouts.get(0)).setVisibility(View.VISIBLE);
            ((LinearLayout) layouts.get(1)).setVisibility(View.VISIBLE);
            ((LinearLayout) layouts.get(2)).setVisibility(View.VISIBLE);
            break;

        default:
            break;
        }

        for (int i = 0; i < len; i++) {
            final Item item = (Item) items.get(i);
            // Image parameters are keyed by the item's id and use the configured background image
            // size.
            PostImageState pis = MousekeTools.getImagePis(item.getItemId() + "", "1",
                    DalratorConfSetting.backGroundImageSize, "mosaic", "0_0");
            String bigImgUrl = MousekeTools.makeImageUrl(parentItem, item.getTime(), pis);
            ((SpotliveImageView) images.get(i)).setImageUrl(item.getImage(), bigImgUrl, pis, null,
                    ResourceRegistry.getResourceId("R.drawable.no_image_icone"));
            ((TextView) titles.get(i)).setText(item.getTitle());

            ((SpotliveImageView) images.get(i)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item's type is parsed as an int here, so a non-numeric type throws
                    // NumberFormatException when the image is tapped.
                    MousekeTools.displayNextUi(item.getItemId(), item.getParentId(), Integer.parseInt(item.getType()),
                            item.getOption1(), item.getSpotLayout(), SpotLiveEngine.userInfo, context);
                }
            });
        }
    }
}

/*
 * Plain bundle of view and helper references for one item, with no methods or constructor logic;
 * every field is public, starts null and is set and read directly by whoever fills it in.
 */
package com.dalrator.sdk.ui.module.base;

import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.broker.media.ImageViewDisplayHandler;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.pay.ControlNumberButton;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.view.BadgeView;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.horizontallistview.HorizontalListView;

/**
 * Nothing here fills or checks the fields, so any widget a given layout lacks stays null and
 * readers must check before use; text, image, badge, progress, checkbox, list and adapter
 * references sit side by side and may be used in any combination.
 */
public class SingleItemModuleViewHolder {
    public
    SpotliveImageView spotliveImageView;

    public
    LinearLayout moneylayout;

    public
    RelativeLayout layout;
    public

    TextView txt_title;
    public

    TextView_Login txt_login_title;

    public
    TextView txt_title_context;
    public
    TextView txt_data;

    public
    TextView textView_empty;

    public
    TextView tax;

    public
    TextView txt_data_context;
    public
    TextView txt_subTitle;
    public
    TextView txt_subTitle_context;
    public
    TextView txt_attrs;
    public
    TextView txt_price;
    public
    TextView txt_price_current;
    public

    ImageViewDisplayHandler imageViewDisplayHandler;


    public
    SpotliveImageView deleteImg;
    public
    PostImageState pis;

    public
    BadgeView badgeView;

    public
    ProgressBar bar;

    public
    HorizontalListView horizontalListView;

    public
    ControlNumberButton cnb;

    public
    CheckBox checkBox;


    public
    ImageView imageView;
    public
    BaseAdapter baseAdapter;

}

/*
 * Plain holder for the views of one list row, letting adapter code and listeners reach them
 * through fields: a picture grid with two possible adapters, the user image, title, rating bar,
 * several text labels and the action icons. DazibaoModuleDazibaoAdapterLikeListener keeps a
 * reference and changes dianzan_img directly.
 */
package com.dalrator.sdk.ui.module.dazibao;

import android.widget.ImageView;
import android.widget.RatingBar;

import com.dalrator.sdk.forum.ForumPictureAdapter;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.TextView_Login;

public class DazibaoViewHolder {
    public DalratorGridView dalratorGridView;
    public DazibaoPicturesAdapter dazibaoPicturesAdapter;
    public ForumPictureAdapter forumPictureAdapter;
    public SpotliveImageView user_img;
    public TextView_Login title;
    public RatingBar ratingBar;
    public TextView_Login userName_txt;
    public TextView_Login userProvide_txt;
    public TextView_Login follow_txt;
    public TextView_Login description;
    public TextView_Login favorite_txt;
    public TextView_Login pingjia_txt;
    public TextView_Login share_txt;
    public ImageView follow_img;
    public ImageView favorite_img;
    public ImageView dianzan_img;
    public ImageView pingjia_img;
    public ImageView share_img;
    public ImageView delete_img;
    public ImageView jubao_img;
}

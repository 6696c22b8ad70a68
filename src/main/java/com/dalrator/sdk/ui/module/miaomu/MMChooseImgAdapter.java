/*
 * Grid adapter that shows chosen images in one of two modes. In the first mode it shows local file
 * paths that can be edited, with delete buttons, tap-to-preview and a trailing add cell. In the
 * second mode it shows MerchantsImage records loaded by URL, with no editing. setImageUrls and
 * setImageList switch modes by setting the other list to null. Cell size comes from the screen
 * width divided by column+1, minus the spacing, and it is recomputed whenever the column count
 * changes. Deleting a path removes it from the list, deletes the file and redraws the grid.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceRegistry;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.imagecache.WebImageCache;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.customdialog.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MMChooseImgAdapter extends BaseAdapter {
    Context context;
    // 允许放几张图
    int maxCount;

    List imgUrls;
    List imgList;
    FrameLayout.LayoutParams paramsIMG;
    AbsListView.LayoutParams paramsLayout;

    int gridWidth;
    int column = 4;
    /**
     * space is subtracted from each cell width, and imageW is the side of the square used for both
     * the image and the cell layout params.
     */
    int space, imageW = 0;

    int addImageResId = ResourceRegistry.getResourceId("R.drawable.add_image");
    int photoResId = ResourceRegistry.getResourceId("R.drawable.add_image");

    public MMChooseImgAdapter(Context context, int space) {
        // 默认放一张.
        maxCount = 1;
        this.context = context;
        this.space = space;
        imgUrls = new ArrayList();
        imgList = new ArrayList();
        initSize();
    }

    public void setColumn(int column) {
        this.column = column;
        initSize();
    }

    private void initSize() {
        // Example: a 1080 px screen with the default 4 columns gives 1080/5 = 216; with space 10
        // each square is 206 px.
        gridWidth = (SpotliveTabBarRootActivity.getScreenWidth()) / (column + 1);
        // 减去间隔
        imageW = gridWidth - space;
        paramsIMG = new FrameLayout.LayoutParams(imageW, imageW);
        paramsLayout = new AbsListView.LayoutParams(imageW, imageW);
    }

    public void setImageUrls(List urls) {
        this.imgUrls = urls;
        imgList = null;
    }

    public void setImageList(List list) {
        this.imgUrls = null;
        imgList = list;
    }

    public void setMaxCount(int count) {
        this.maxCount = count;
    }

    @Override
    public int getCount() {
        // imgUrls takes priority, and when both lists are null the size is 0.
        int size = imgUrls == null ? (imgList == null ? 0 : imgList.size()) : imgUrls.size();
        // An extra add cell is appended until the list reaches maxCount. With maxCount 3, two
        // paths give 3 cells and three paths also give 3.
        return size == maxCount ? size : size + 1;
    }

    @Override
    public Object getItem(int arg0) {
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View arg1, ViewGroup arg2) {
        // A new view is inflated on every call and the recycled view is ignored, so listeners and
        // layout params never carry over between positions.
        View inflate = View.inflate(context, ResourceRegistry.getResourceId("R.layout.upload_info_item"), null);
        SpotliveImageView iv = (SpotliveImageView) inflate
                .findViewById(ResourceRegistry.getResourceId("R.id.upload_info_item_img"));
        iv.setLayoutParams(paramsIMG);// 显示
        inflate.setLayoutParams(paramsLayout);// 间隔

        ImageView delete = (ImageView) inflate.findViewById(ResourceRegistry.getResourceId("R.id.upload_info_item_delete"));
        delete.setImageResource(ResourceRegistry.getResourceId("R.drawable.upload_info_delete"));
        if (imgUrls != null) {
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final int length = imgUrls.size();
            // The cell at index length is the trailing add cell. It hides the delete button, gets
            // no preview listener, and shows photoResId when the list is empty or addImageResId
            // otherwise.
            if (position == length) {
                // in this case , deleteView invisible!
                delete.setVisibility(View.GONE);
                if (length == 0) {
                    iv.setImageResource(photoResId);
                } else {
                    iv.setImageResource(addImageResId);
                }
            } else {
                delete.setVisibility(View.VISIBLE);
                iv.setImageBitmap(WebImageCache.readBitMap((String) imgUrls.get(position)));

                // Tapping a picture opens a borderless dialog with the full bitmap, and tapping
                // that image closes it.
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final AlertDialog dialog = new AlertDialog.Builder(context).create();
                        ImageView imageView = new ImageView(context);
                        imageView.setImageBitmap(WebImageCache.readBitMap((String) imgUrls.get(position)));
                        dialog.setView(imageView, 0, 0, 0, 0);
                        dialog.show();
                        imageView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v1) {
                                dialog.dismiss();
                            }
                        });
                    }
                });

            }

            // This listener is attached to every cell, but the add cell's delete button is hidden,
            // so only picture cells can trigger it; position indexes imgUrls.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (AvoidDoubleClick.clickAble()) {
                        String absolutePath = (String) imgUrls.get(position);
                        showDeleteImgDialog(absolutePath);
                    }
                }
            });
        } else {
            delete.setVisibility(View.GONE);
            // Only positions inside the list are filled, and the image shows the fallback resource
            // before setImageUrl gets the thumbnail URL.
            if (position < imgList.size()) {
                MerchantsImage merchantsImage = (MerchantsImage) imgList.get(position);
                iv.setImageResource(DalratorConfSetting.defaultFallbackResource);
                String type = "pimgthumb";
                String thumbInfo = "0_0";
                // Builds a thumbnail request from the image id with fixed type and size strings,
                // then turns it into the URL passed to the image view.
                PostImageState imagePis = MousekeTools.getImagePis("" + merchantsImage.id, "0",
                        DalratorConfSetting.backGroundImageSize, type, thumbInfo);
                final String imageUrl = MousekeTools.makeMerchantsImageUrl(merchantsImage, imagePis);
                AyLog.d("SearchGoodsAdapter", imageUrl);
                iv.setImageUrl("true", imageUrl, imagePis, null, DalratorConfSetting.defaultFallbackResource, true);
            }
        }
        return inflate;
    }

    final void showDeleteImgDialog(final String absolutePath) {
        // The dialog is built on the top activity from ActivityStack rather than on the adapter's
        // context.
        CustomDialog.Builder builder = new CustomDialog.Builder((Context) ActivityStack.peek().get());
        builder.setTitle("删除图片 ?")
                .setNegativeButton(ResourceRegistry.getResourceId("R.string.positive"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Acts only when AvoidDoubleClick.clickAble() returns true, the same gate
                        // used by the delete icon.
                        if (AvoidDoubleClick.clickAble()) {
                            dialog.dismiss();
                            // Removes the first matching path, deletes that file on disk and
                            // redraws, so getCount drops by one.
                            imgUrls.remove(absolutePath);
                            deleteImgCache(absolutePath);
                            notifyDataSetChanged();
                        }
                    }
                }).setPositiveButton(ResourceRegistry.getResourceId("R.string.cancle"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (AvoidDoubleClick.clickAble()) {
                            dialog.dismiss();
                        }
                    }
                }).create().show();
    }

    final void deleteImgCache(String absolutePath) {
        MousekeTools.deleteFile(new File(absolutePath));
    }
}

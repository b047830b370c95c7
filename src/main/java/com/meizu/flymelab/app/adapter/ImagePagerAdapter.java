/*
 * Supplies the full-screen viewer's pages. instantiateItem builds a fresh ImageView for a position
 * and fills it from the first source the picture has. destroyItem removes the view and cancels the
 * request tagged with the picture's URL. release cancels by every picture's URL and drops the
 * activity, after which taps do nothing.
 */
package com.meizu.flymelab.app.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meizu.flymelab.R;
import com.meizu.flymelab.app.activity.FullScreenImageActivity;
import com.meizu.flymelab.app.utils.AssetImageLoader;
import com.meizu.flymelab.data.api.RequestManager;
import com.meizu.flymelab.data.model.PictureInfoModel;

import flyme.support.v4.view.PagerAdapter;

import java.util.ArrayList;

/**
 * One page per picture, from its URL, its resource or its asset. A tap on a page closes the
 * viewer with its exit animation.
 */
public class ImagePagerAdapter extends PagerAdapter {
    /**
     * Not final because release sets it to null.
     */
    private FullScreenImageActivity activity;
    private final ArrayList<PictureInfoModel> pictures;

    public ImagePagerAdapter(FullScreenImageActivity activity, ArrayList<PictureInfoModel> pictures) {
        this.activity = activity;
        this.pictures = pictures;
    }

    @Override
    public int getCount() {
        return pictures == null ? 0 : pictures.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ImageView page = new ImageView(container.getContext());
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        PictureInfoModel picture = pictures.get(position);
        // Sources are tried in this order: URL, resource id, asset path. A picture with an empty
        // URL, resource id 0 and an asset path goes to the asset loader; with none of the three
        // the page stays blank.
        if (!TextUtils.isEmpty(picture.getPictureUrl())) {
            // image_background shows while the image loads and again if the load fails.
            RequestManager.getInstance().loadImage(picture.getPictureUrl(), page,
                    R.drawable.image_background, R.drawable.image_background);
        } else if (picture.getLocalPictureId() != 0) {
            page.setImageResource(picture.getLocalPictureId());
        } else if (!TextUtils.isEmpty(picture.getLocalAssetsPicturePath())) {
            AssetImageLoader.loadAssetBitmap(picture.getLocalAssetsPicturePath(), Bitmap.Config.ARGB_8888,
                    new AssetImageLoader.AssetImageCallback() {
                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            page.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadFailed() {
                            page.setImageResource(R.drawable.image_background);
                        }
                    });
        }
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.startExitAnimation();
                }
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // cancelRequest skips a null URL, so pages filled from a resource or an asset are removed
        // without a cancel.
        RequestManager.getInstance().cancelRequest(pictures.get(position).getPictureUrl());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity is the whole test.
        return view == object;
    }

    /**
     * Cancels the pictures still loading and lets go of the activity.
     */
    public void release() {
        for (PictureInfoModel picture : pictures) {
            RequestManager.getInstance().cancelRequest(picture.getPictureUrl());
        }
        activity = null;
    }
}

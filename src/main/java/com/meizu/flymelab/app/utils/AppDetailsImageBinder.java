/*
 * Fills a horizontal LinearLayout with rounded thumbnail views for one app's details, optionally
 * preceded by a video cover slot with a centered play icon. bindTo or update builds the row and
 * recycle tears it down; the container, details, listener and imagesReady fields carry state
 * between those calls and the click handlers. Each thumbnail comes from a remote URL, a drawable
 * id or an asset file, in that order of preference. A picture click first writes every child's
 * window position and size into the shared picture list, then hands that list to the listener.
 */
package com.meizu.flymelab.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meizu.flymelab.R;
import com.meizu.flymelab.app.widget.RoundCornerImageView;
import com.meizu.flymelab.data.api.RequestManager;
import com.meizu.flymelab.data.model.AppDetailsItemModel;
import com.meizu.flymelab.data.model.PictureInfoModel;

import java.util.ArrayList;
import java.util.List;

public class AppDetailsImageBinder {

    /**
     * Design aspect used only to derive each view's height from the configured width.
     */
    private final int designWidth = 1440;
    private final int designHeight = 810;

    protected OnImageClickListener listener;
    private LinearLayout container;
    /**
     * Reset to false at the start of every addImages and set true by the last view's first global
     * layout, so clicks on a half-built row do nothing.
     */
    private boolean imagesReady = false;
    /**
     * Kept only so recycle can cancel the thumbnail requests it started.
     */
    private AppDetailsItemModel details;

    /**
     * A null container is ignored and leaves the saved container unchanged. Null details leave the
     * row empty. Views are built from the application context.
     */
    public void bindTo(LinearLayout container, AppDetailsItemModel details) {
        if (container == null) {
            return;
        }
        this.container = container;
        container.removeAllViews();
        if (details != null) {
            addImages(container.getContext().getApplicationContext(), details);
        }
    }

    /**
     * Rebuilds with the container saved by the last bindTo. Before any bindTo, or after recycle,
     * that container is null and bindTo returns without doing anything.
     */
    public void update(AppDetailsItemModel details) {
        if (container != null && container.getChildCount() > 0) {
            container.removeAllViews();
        }
        bindTo(container, details);
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    private void addImages(final Context context, final AppDetailsItemModel details) {
        imagesReady = false;
        this.details = details;
        final List<PictureInfoModel> images = new ArrayList<>();
        List<PictureInfoModel> pictureInfoModel = details.getPictureInfos();
        int imageCount;
        // The slot count is the number of pictures, plus one when a video URL is present. For
        // example, 3 pictures and a video give 4 slots, and a video alone gives 1. With neither,
        // nothing is added.
        if (pictureInfoModel == null || pictureInfoModel.isEmpty()) {
            if (!TextUtils.isEmpty(details.getVedioUrl())) {
                imageCount = 1;
            } else {
                return;
            }
        } else if (!TextUtils.isEmpty(details.getVedioUrl())) {
            imageCount = pictureInfoModel.size() + 1;
        } else {
            imageCount = pictureInfoModel.size();
        }
        int imgViewWidth = context.getResources().getDimensionPixelSize(R.dimen.details_image_width);
        // Height is the width scaled by 1440/810, with one truncating division at the end. For
        // example, a 270 px width gives 270 * 1440 / 810 = 480 px.
        int imgViewHeight = imgViewWidth * designWidth / designHeight;

        for (int i = 0; i < imageCount; i++) {
            final int position = i;
            final RoundCornerImageView image = new RoundCornerImageView(context);
            image.setDuplicateParentStateEnabled(true);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            int cornerRadius = context.getApplicationContext().getResources().getInteger(R.integer.detail_image_item_corner_radius);
            image.setCornerRadius(cornerRadius, cornerRadius);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgViewWidth, imgViewHeight);
            int leftMargin = 0;
            // The first slot gets the inner margin on its left and the last slot gets it on its
            // right. Every other side gets the item margin, and a single slot gets the inner
            // margin on both sides.
            if (i == 0) {
                leftMargin = (int) context.getResources().getDimension(R.dimen.detail_image_item_inner_margin);
            } else {
                leftMargin = (int) context.getResources().getDimension(R.dimen.detail_image_item_margin);
            }
            int rightMargin = 0;
            if (i == imageCount - 1) {
                rightMargin = context.getResources().getDimensionPixelSize(R.dimen.detail_image_item_inner_margin);
            } else {
                rightMargin = (int) context.getResources().getDimension(R.dimen.detail_image_item_margin);
            }
            params.setMargins(leftMargin, 0, rightMargin, 0);


            // The video cover occupies slot 0. The FrameLayout takes the row params and goes into
            // the container, while the image fills it and the play icon sits centered on top.
            if (!TextUtils.isEmpty(details.getVedioUrl()) && i == 0) {

                RequestManager.getInstance().loadImage(details.getVedioCoverUrl(), image, R.drawable.image_background, R.drawable.image_background);

                final FrameLayout frameLayout = new FrameLayout(context);
                frameLayout.setLayoutParams(params);
                FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                imgParams.gravity = Gravity.CENTER;
                image.setLayoutParams(imgParams);
                frameLayout.addView(image);
                container.addView(frameLayout);


                ImageView playImageView = new ImageView(context);
                int videoBtn = context.getResources().getDimensionPixelOffset(R.dimen.wh_play_btn_small);
                FrameLayout.LayoutParams videoBtnParams = new FrameLayout.LayoutParams(
                        videoBtn, videoBtn);
                videoBtnParams.gravity = Gravity.CENTER;
                playImageView.setImageResource(R.drawable.mz_play);
                frameLayout.addView(playImageView, videoBtnParams);


                // A synthetic model at index 0 keeps images aligned with the container's children,
                // so images.get(k) describes child k.
                PictureInfoModel model = new PictureInfoModel();
                model.setPictureUrl(details.getVedioCoverUrl());
                model.setVedioUrl(details.getVedioUrl());
                images.add(0, model);
            } else {
                PictureInfoModel model;
                // With a video, slot i maps to picture i - 1; for example, slot 2 reads picture 1.
                if (!TextUtils.isEmpty(details.getVedioUrl())) {
                    model = pictureInfoModel.get(i - 1);
                } else {
                    model = pictureInfoModel.get(i);
                }
                // If none of the three sources is set, the view shows nothing. An asset bitmap
                // arrives at once when cached, otherwise later on the main thread.
                if (!TextUtils.isEmpty(model.getLittlePictureUrl())) {
                    RequestManager.getInstance().loadImage(model.getLittlePictureUrl(), image,
                            R.drawable.image_background, R.drawable.image_background);
                } else if (model.getLocalLittlePictureId() != 0) {
                    image.setImageResource(model.getLocalLittlePictureId());
                } else if (!TextUtils.isEmpty(model.getLocalLittleAssetsPicturePath())) {
                    AssetImageLoader.loadAssetBitmap(model.getLocalLittleAssetsPicturePath(), Bitmap.Config.RGB_565, new AssetImageLoader.AssetImageCallback() {
                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            if (bitmap != null) {
                                image.setImageBitmap(bitmap);
                            }
                        }

                        @Override
                        public void onLoadFailed() {

                        }
                    });
                }
                image.setLayoutParams(params);
                container.addView(image);

                images.add(model);
            }
            // Only the last view gets this listener because it is added last. The listener removes
            // itself, so imagesReady flips once per build.
            if (i == imageCount - 1) {
                image.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        imagesReady = true;
                        image.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imagesReady) {
                        // The video slot reports only its URL; bounds are recorded only for
                        // picture clicks.
                        if (!TextUtils.isEmpty(details.getVedioUrl()) && position == 0) {
                            if (listener != null) {
                                listener.onVideoClicked(details.getVedioUrl());
                            }
                        } else {
                            if (listener != null) {
                                // write each child's on-screen position and size into its picture info
                                for (int i = 0; i < container.getChildCount(); i++) {
                                    View child = container.getChildAt(i);
                                    // Children and images share indexes, and the size check skips
                                    // any child without a model. Coordinates are window-relative
                                    // and the models are updated in place, so the listener sees
                                    // this click's values.
                                    if (child != null && i < images.size()) {
                                        int[] location = new int[2];
                                        child.getLocationInWindow(location);
                                        PictureInfoModel model = images.get(i);
                                        model.setX(location[0]);
                                        model.setY(location[1]);
                                        model.setHeight(child.getHeight());
                                        model.setWidth(child.getWidth());
                                    }
                                }
                                listener.onImageClicked(v, images, position);
                            }
                        }

                    }
                }
            });
        }
    }

    /**
     * Drops the listener, cancels remote thumbnail requests keyed by their little-picture URLs,
     * clears the bitmaps of direct ImageView children, and forgets the container. After this,
     * update does nothing until bindTo is called again. The video cover sits inside a FrameLayout,
     * so this loop does not reach it.
     */
    public void recycle() {
        listener = null;
        if (container != null) {
            if (details != null) {
                if (details.getPictureInfos() != null) {
                    for (PictureInfoModel model : details.getPictureInfos()) {
                        if (model != null) {
                            RequestManager.getInstance().cancelRequest(model.getLittlePictureUrl());
                        }
                    }
                }
            }
            details = null;
            for (int i = 0; i < container.getChildCount(); i++) {
                View view = container.getChildAt(i);
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageBitmap(null);
                }
            }
            container.removeAllViews();
            container = null;
        }
    }

    /**
     * Picture clicks pass the clicked view, the shared list with filled-in bounds and the slot
     * index; video clicks pass only the URL.
     */
    public interface OnImageClickListener {
        void onImageClicked(View sharedView, List<PictureInfoModel> images, int position);

        void onVideoClicked(String vedioUrl);
    }
}

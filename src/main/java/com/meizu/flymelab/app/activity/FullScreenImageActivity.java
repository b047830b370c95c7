/*
 * Shows the pictures passed in the launching intent in a full-screen pager and animates the
 * current page between its recorded thumbnail rectangle and full screen. onCreate reads the
 * extras, builds the pager and one layout per picture in the TabScrollerLayout, and, on a fresh
 * start only, schedules the enter animation, which stores the scale and translation it started
 * from. A back press runs the exit animation, which reuses those stored values shifted by the gap
 * between the opened thumbnail and the one now shown, then finishes with no system transition. An
 * AtomicBoolean stops a second back press from starting another exit while one is running.
 */
package com.meizu.flymelab.app.activity;

import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.meizu.common.util.d;
import com.meizu.flymelab.R;
import com.meizu.flymelab.app.adapter.ImagePagerAdapter;
import com.meizu.flymelab.app.widget.TabScrollerLayout;
import com.meizu.flymelab.data.model.PictureInfoModel;
import com.meizu.flymelab.stats.StatsTracker;
import com.meizu.flymelab.util.Logger2;
import com.meizu.flymelab.util.SystemBarUtils;

import flyme.support.v4.view.ViewPager;
import flyme.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class FullScreenImageActivity extends AppCompatActivity {
    private ArrayList<PictureInfoModel> pictures;
    private int currentIndex;
    private int previousIndex;
    private String packageName;
    private ImagePagerAdapter adapter;
    private Bundle savedState;
    private d scrollHelper;
    private Drawable background;
    private ViewPager viewPager;
    private TabScrollerLayout scroller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // One black drawable serves as the pager background and as the target of both alpha
        // animators, so a fade changes what the pager shows.
        background = new ColorDrawable(Color.BLACK);

        super.onCreate(savedInstanceState);
        SystemBarUtils.setImmersiveFlags(getWindow());
        setContentView(R.layout.activity_fullscreen_viewpager_layout);
        savedState = savedInstanceState;
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            pictures = bundle.getParcelableArrayList("ExtraImageArray");
            packageName = bundle.getString("ExtraAppPackageName");
            // getInt gives 0 when the key is absent, and with no extras at all currentIndex also
            // stays 0.
            currentIndex = bundle.getInt("ExtraAppImageIndex");
        } else {
            pictures = new ArrayList<>();
            packageName = getPackageName();
        }
        // Remembers the page that was opened, so the exit can measure how far the current
        // thumbnail lies from the one the enter animation started at.
        previousIndex = currentIndex;

        initViews();
        // A recreated activity skips the enter animation, so the enter fields stay 0 and the exit
        // takes the shrink-fade branch, which also tests savedState.
        if (savedState == null) {
            // Recorded at entry so the exit can tell whether the activity is still in landscape.
            wasLandscape = isLandscape();
            runEnterAnimation(viewPager);
        }
        StatsTracker.getInstance().onEventProperty("event_enter_activity", "FullScreenImageActivity", "param_feature_package_name", packageName);
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.fullscreen_viewpager);
        viewPager.setBackground(background);
        scroller = (TabScrollerLayout) findViewById(R.id.fullscreen_pager_scroller);
        scrollHelper = scroller.getTabScroller();
        scrollHelper.a(getResources().getDrawable(R.drawable.mz_full_screen_picture_scrollbar));
        viewPager.a(new ViewPager.g() {
            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {
                // Updated on every scroll callback, so a back press returns to the thumbnail of
                // the page currently under the pager.
                currentIndex = position;
                viewPager.setTransitionName("detail:header:image" + position);
                if (scrollHelper != null) {
                    scrollHelper.a(position, positionOffset);
                    if (scroller.getVisibility() != View.VISIBLE) {
                        scroller.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void a(int position) {
                Logger2.debug(FullScreenImageActivity.this.getClass().getSimpleName(), "onPageSelected position=" + position);
            }

            @Override
            public void b(int state) {

            }
        });

        adapter = new ImagePagerAdapter(this,pictures);
        addPageLayouts();
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(adapter);
        if (savedState != null) {
            viewPager.setBackground(background);
        }
        // Set after the adapter is attached so the first page shown is the index from the extras.
        viewPager.setCurrentItem(currentIndex);
        scrollHelper.a(this.currentIndex);
    }

    public TabScrollerLayout getScroller() {
        return scroller;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after every finish here and turns off the system exit transition, since the
        // thumbnail animation takes its place.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // With no pictures there is no thumbnail to return to, so the activity closes at once.
        if (pictures != null && !pictures.isEmpty()) {
            startExitAnimation();
        } else {
            finish();
        }
    }

    private void addPageLayouts() {
        // Each zero-width layout has weight 1, so the layouts share the scroller's width equally;
        // with 4 pictures each gets a quarter.
        for (int i = 0; i < pictures.size(); i++) {
            RelativeLayout relativeLayout = new RelativeLayout(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            relativeLayout.setLayoutParams(params);
            scroller.addView(relativeLayout);
            scrollHelper.a(relativeLayout);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.release();
        }
        viewPager.removeAllViews();
        StatsTracker.getInstance().onEventProperty("event_exit_activity", "FullScreenImageActivity", "param_feature_package_name", packageName);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // 第三方缩略图动画前的准备工作和缩略图放大显示的入口
    public void runEnterAnimation(final View view) {
        // An index past the list end leaves the view untransformed and full size.
        if (pictures == null || currentIndex >= pictures.size()) {
            return;
        }
        final PictureInfoModel model = pictures.get(currentIndex);
        // Waiting for the pre-draw pass makes sure the view has its size and screen position,
        // which animateFromThumbnail divides by and subtracts; the listener removes itself so it
        // runs once.
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setBackground(background);
                    }
                };
                animateFromThumbnail(view, model.getX(), model.getY(), model.getWidth(), model.getHeight(), runnable);

                // Returning true lets this frame draw, already showing the starting transform.
                return true;
            }
        });
    }

    private float enterScaleX;
    private float enterScaleY;
    private float enterTranslationX;
    private float enterTranslationY;

    // 缩略图动画
    public void animateFromThumbnail(View view, int thumbnailLeft, int thumbnailTop, int thumbnailWidth, int thumbnailHeight, Runnable runnable) {
        //全屏背景的边距
        int bgPadding = (int) getResources().getDimension(R.dimen.full_screen_content_thumb_padding);
        // Scale factors to make the large version the same size as the thumbnail
        final float scaleX = (float) (thumbnailWidth - bgPadding * 2) / view.getWidth();
        // Padding is taken off both sides of the thumbnail first; a 300 px wide thumbnail with 10
        // px padding over a 1080 px view gives 280 / 1080, about 0.26.
        final float scaleY = (float) (thumbnailHeight - bgPadding * 2) / view.getHeight();
        int screenCoordinates[] = new int[2];
        view.getLocationOnScreen(screenCoordinates);
        // With the pivot at the top-left, this offset moves the view's corner from its screen
        // position onto the padded thumbnail corner, and scaling keeps that corner in place.
        final float translationX = thumbnailLeft - screenCoordinates[0] + bgPadding;
        final float translationY = thumbnailTop - screenCoordinates[1] + bgPadding;

        view.setTranslationX(translationX);
        view.setTranslationY(translationY);
        view.setPivotX(0);
        view.setPivotY(0);
        view.setScaleX(scaleX);
        view.setScaleY(scaleY);

        // Kept so the exit animation can shrink back to the same rectangle.
        enterScaleX = scaleX;
        enterScaleY = scaleY;
        enterTranslationX = translationX;
        enterTranslationY = translationY;

        view.animate().setDuration(400).scaleX(1).scaleY(1)
                .translationX(0).translationY(0)
                .setInterpolator(new DecelerateInterpolator(2.5f))
                .withEndAction(runnable);

        //用户开图片是横图，竖图的动画区别
        if (thumbnailHeight < thumbnailWidth) {
            // Wide thumbnails also fade the black background in from transparent over the same 400
            // ms.
            this.viewPager.setBackground(this.background);
            ObjectAnimator darkenBg = ObjectAnimator.ofInt(this.background, "alpha",
                    0, 255);
            darkenBg.setInterpolator(new DecelerateInterpolator(1.5f));
            darkenBg.setDuration(400L);
            darkenBg.start();
        }
    }

    //线程同步标志变量，应对快速多次操作
    private volatile AtomicBoolean animating = new AtomicBoolean(false);

    // 缩略图返回动画
    public void doRunOutAnimation(final View view) {

        // An index past the list end closes the activity with no animation.
        if (pictures == null || currentIndex >= pictures.size()) {
            finish();
            return;
        }
        // Set before either branch and cleared in both, so startExitAnimation ignores back presses
        // until the exit ends.
        animating.set(true);
        final PictureInfoModel model = pictures.get(currentIndex);

        // A thumbnail at (0, 0) gives no position to return to, and a recreated activity never
        // ran the enter animation that keeps it, so these close with a centred shrink-fade.
        if (savedState != null || (model.getX() == 0 && model.getY() == 0)) {
            finish();
            // Called after finish has already set (0, 0), so this later override takes its place.
            overridePendingTransition(-1, R.anim.shrink_fade_out_center);
            animating.set(false);
        } else {
            int diffX = 0;
            int diffY = 0;
            // Shifting by the gap moves the target onto the current thumbnail: previous x 100 and
            // current x 400 give diffX -300, so the end translation grows by 300 px.
            if (previousIndex < pictures.size() && currentIndex < pictures.size()) {
                final PictureInfoModel previousPicture = pictures.get(previousIndex);
                final PictureInfoModel currentPicture = pictures.get(currentIndex);

                diffX = previousPicture.getX() - currentPicture.getX();
                diffY = previousPicture.getY() - currentPicture.getY();
            }
            if (wasLandscape && isLandscape()) {
                // The product reduces to enterScaleY, so the shrink becomes uniform; scales 0.25
                // and 0.4 both end at 0.4.
                enterScaleX = enterScaleX * (enterScaleY / enterScaleX);
            }
            view.animate().setDuration(400).scaleX(enterScaleX).scaleY(enterScaleY)
                    .translationX(enterTranslationX - diffX).translationY(enterTranslationY - diffY)
                    .setInterpolator(new DecelerateInterpolator(2.5f))
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            animating.set(false);
                        }
                    });

            // Both ends are 0, so the background turns fully transparent at the start and stays so
            // while the view shrinks.
            ObjectAnimator darkenBg = ObjectAnimator.ofInt(this.background, "alpha",
                    0, 0);
            darkenBg.setInterpolator(new DecelerateInterpolator(1.5f));
            darkenBg.setDuration(400L);
            darkenBg.start();
        }
    }

    // 缩略图返回动画的入口
    public void startExitAnimation() {
        // Ignores the call when there is no pager, an exit is already running, or the activity is
        // already going away.
        if (viewPager == null || animating.get() || isFinishing() || isDestroyed()) return;
        doRunOutAnimation(viewPager);
    }

    //以下部分是辅助方法和标志变量
    private boolean wasLandscape = false;

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}

/*
 * Shows the details of one feature: the id read from the launch extras goes to the presenter,
 * whose result arrives in showData and fills the settings block, the description text and an image
 * and video strip. Each of the five failure and empty callbacks falls back to an error view with a
 * tap-to-retry, but only while no details have loaded. Tapping the feedback label asks the
 * authenticator for a token, possibly through an intermediate screen whose result re-enters the
 * token request via onActivityResult, and on success starts an external feedback page described as
 * JSON. The loaded model in details is the shared state that decides whether errors replace the
 * content and which package name the stats events report.
 */
package com.meizu.flymelab.app.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.meizu.account.oauth.MzAuthenticator;
import com.meizu.account.oauth.OnMzAuthListener;
import com.meizu.flymelab.R;
import com.meizu.flymelab.app.FlymeLabApplication;
import com.meizu.flymelab.app.utils.AppDetailsImageBinder;
import com.meizu.flymelab.app.utils.DeviceUtils;
import com.meizu.flymelab.app.widget.LoadDataView;
import com.meizu.flymelab.app.widget.NoConnectionAlertDialog;
import com.meizu.flymelab.app.widget.details.DetailsSettingLayout;
import com.meizu.flymelab.app.widget.player.VideoWindowLauncher;
import com.meizu.flymelab.app.widget.scroll.ScrollViewHelper;
import com.meizu.flymelab.data.model.AppDetailsItemModel;
import com.meizu.flymelab.data.model.PictureInfoModel;
import com.meizu.flymelab.presenter.AppDetailsPresenter;
import com.meizu.flymelab.presenter.BasePresenter;
import com.meizu.flymelab.stats.StatsTracker;

import java.util.ArrayList;
import java.util.List;

public class AppDetailsActivity extends BaseActivity<AppDetailsItemModel>
        implements
        View.OnClickListener,
        AppDetailsImageBinder.OnImageClickListener {

    /**
     * Ties the screen started by startAuthForResult to onActivityResult, which repeats the token
     * request only for this code together with RESULT_OK.
     */
    private static final int PERMISSION_REQUEST_CODE = 0x01;
    /**
     * These extra keys match the literal keys FlymeLabActivity.openFeature puts when it opens this
     * screen, so renaming one side breaks the hand-over.
     */
    private static final String EXTRA_APP_ID = "featureId";
    private static final String EXTRA_APP_NAME = "featureName";
    private static final String EXTRA_PACKAGE_NAME = "featurePackageName";
    private static final String EXTRA_GIVEN_PACKAGE_NAME = "givenPackageName";
    /**
     * Stats event names; the details event is sent from onCreate, the feedback event after a token
     * has been obtained.
     */
    private static final String FEEDBACK_EVENT = "event_click_feedback";
    private static final String REDIRECT_TO_DETAILS_EVENT = "event_show_details";
    private static final String ACTIVITY_NAME = "AppDetailsActivity";
    private static final String PARAM_FEATURE_PACKAGE_NAME = "param_feature_package_name";

    private ScrollView scrollView;
    private LinearLayout settingContainer;
    private TextView introLabel;
    private HorizontalScrollView horizontalScrollView;
    private LinearLayout scrollContainer;
    private TextView infoText;
    private DetailsSettingLayout settingsView;
    private LoadDataView loadDataView;
    private AppDetailsImageBinder imageGallery;
    private TextView feedbackView;

    private MzAuthenticator authenticator;
    private NoConnectionAlertDialog loginTipDialog;

    /**
     * Filled by readIntentExtras, which BaseActivity.onCreate runs before createPresenter and
     * bindPresenter, so the presenter already sees the id; it stays 0 when the extra is absent.
     */
    private int featureId;
    private String featureName;
    private String featurePackageName;
    private String givenPackageName;
    /**
     * Null until the first non-null showData; while null, errors replace the content with the
     * error view and onRetry shows the loading spinner.
     */
    private AppDetailsItemModel details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate reads the extras and creates the presenter, so featureId is set before
        // requestData below uses it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        // One authenticator per activity; onDestroy cancels it so a pending token request does not
        // call back into a destroyed screen.
        authenticator = new MzAuthenticator(FlymeLabApplication.getAppContext(), "basic");
        initViews();
        // Views are looked up first because showData, reached through the presenter, writes into
        // them.
        requestData();
        // Reports the package name from the launch extras, since the details have not loaded yet.
        StatsTracker.getInstance().onEventProperty(REDIRECT_TO_DETAILS_EVENT,
                ACTIVITY_NAME, PARAM_FEATURE_PACKAGE_NAME, featurePackageName);
    }

    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.activity_details_scrollview);
        ScrollViewHelper.setup(scrollView);
        settingContainer = (LinearLayout) findViewById(R.id.item_details_setting_container);
        introLabel = (TextView) findViewById(R.id.details_label_feture_intro);
        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.details_scrollview);
        ScrollViewHelper.setup(horizontalScrollView);
        scrollContainer = (LinearLayout) findViewById(R.id.details_scrollview_container);
        infoText = (TextView) findViewById(R.id.details_info);
        feedbackView = (TextView) findViewById(R.id.details_feedback);
        feedbackView.setOnClickListener(this);

        imageGallery = new AppDetailsImageBinder();
        // details is still null here; real content reaches the gallery later through
        // imageGallery.update in showData.
        imageGallery.bindTo(scrollContainer, details);
        imageGallery.setOnImageClickListener(this);
        settingsView = new DetailsSettingLayout(settingContainer);
        loadDataView = (LoadDataView) findViewById(R.id.load_data_view);
    }

    private void requestData() {
        BasePresenter<AppDetailsItemModel> presenter = getPresenter();
        // The instanceof test also rejects null; the id is set again and a full reload runs, which
        // through refreshPresenter calls reload and then retry.
        if (presenter != null && presenter instanceof AppDetailsPresenter) {
            ((AppDetailsPresenter) presenter).setAppId(featureId);
            refreshPresenter(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.details_feedback:
                requestAuthToken();
                break;
            default:
                break;
        }
    }

    @Override
    public void onVideoClicked(String videoUrl) {
        // Null or empty URLs are ignored; the URL is passed both as intent data and as an extra.
        if (!TextUtils.isEmpty(videoUrl)) {
            Intent intent = new Intent();
            intent.setData(Uri.parse(videoUrl));
            intent.putExtra("VideoPlayType", "browser");
            intent.putExtra("VideoPlayUrl", videoUrl);
            VideoWindowLauncher.launch(this, intent);
        }
    }

    @Override
    public void onImageClicked(View image, List<PictureInfoModel> pictures, int index) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), FullScreenImageActivity.class);
        Bundle arguments = new Bundle();
        // The Bundle takes an ArrayList, so the list handed in by the gallery must be an ArrayList
        // at runtime for this cast to succeed.
        arguments.putParcelableArrayList("ExtraImageArray", (ArrayList)pictures);
        arguments.putInt("ExtraAppImageIndex", index);
        // Before the details load there is no package name, so the viewer receives null.
        String packageName = details == null ? null : details.getPackageName();
        arguments.putString("ExtraAppPackageName", packageName);
        intent.putExtras(arguments);
        startActivity(intent);
        // Zero resources turn off the transition animation for the viewer.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // The base class clears the alive flag first, so loading-view helpers called afterwards do
        // nothing.
        super.onDestroy();
        if (imageGallery != null) {
            imageGallery.recycle();
        }
        if (settingsView != null) {
            settingsView.reset();
        }
        if (authenticator != null) {
            authenticator.cancel();
        }
        if (loginTipDialog != null) {
            loginTipDialog.dismissDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result or any other request code does nothing; the user has to tap feedback
        // again.
        if (requestCode == PERMISSION_REQUEST_CODE && resultCode == RESULT_OK) {
            requestAuthToken();
        }
    }

    @Override
    public void onRetry() {
        // The empty view is cleared on every retry, but the spinner appears only while nothing has
        // loaded, so a retry after a successful load keeps the content on screen.
        super.onRetry();
        clearLoadingView();
        if (details == null) {
            showLoadingView();
        }
    }

    @Override
    public void showData(AppDetailsItemModel item) {
        // Shown even for a null item, undoing the GONE set by showNetworkErrorView; a null item
        // keeps whatever was displayed before.
        scrollView.setVisibility(View.VISIBLE);
        if (item != null) {
            // Both the empty view and the progress indicator are removed before the content is
            // filled in.
            clearLoadingView();
            hideLoadingView();
            details = item;
            if (settingsView != null) {
                settingsView.loadSettings(details.getPackageName(), details.getSettings());
            }
            infoText.setText(details.getContent());
            imageGallery.update(details);
            updateViewVisibility(item);
        }
    }

    @Override
    public void onFailed() {
        showNetworkErrorView();
    }

    @Override
    public void onLoadFailed() {
        super.onLoadFailed();
        showNetworkErrorView();
    }

    @Override
    public void onRequestFailed() {
        super.onRequestFailed();
        showNetworkErrorView();
    }

    @Override
    public void onEmpty() {
        super.onEmpty();
        showNetworkErrorView();
    }

    @Override
    public void onResponseError() {
        super.onResponseError();
        showNetworkErrorView();
    }

    @Override
    protected void readIntentExtras(Intent intent) {
        if (intent != null) {
            featureId = intent.getIntExtra(EXTRA_APP_ID, 0);
            featureName = intent.getStringExtra(EXTRA_APP_NAME);
            featurePackageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
            givenPackageName = intent.getStringExtra(EXTRA_GIVEN_PACKAGE_NAME);
            setActionBarTitle(featureName);
        }
    }

    @Override
    protected void bindPresenter(BasePresenter<AppDetailsItemModel> presenter) {
        if (presenter instanceof AppDetailsPresenter) {
            ((AppDetailsPresenter) presenter).setAppId(featureId);
        }
    }

    @Override
    protected BasePresenter<AppDetailsItemModel> createPresenter() {
        return new AppDetailsPresenter();
    }

    @Override
    protected void updateLoadingState(boolean onLine) {
        if (onLine && loadDataView != null) {
            // Only a returning connection while the error stub is showing triggers a refresh, and
            // it is the lighter retry without a reload.
            if (loadDataView.isStubEmptyViewVisible()) {
                refreshPresenter(false);
            }
        }
    }

    private void submitFeedback(String token) {
        // A non-empty given package name wins; otherwise the feedback concerns this app's own
        // package, while the stats event below reports the package of the loaded details.
        final String packageName = !TextUtils.isEmpty(givenPackageName) ? givenPackageName : getPackageName();
        launchFeedback(token, packageName, null);
        StatsTracker.getInstance().onEventProperty(FEEDBACK_EVENT, ACTIVITY_NAME,
                PARAM_FEATURE_PACKAGE_NAME, details == null ? null : details.getPackageName());
    }

    private void launchFeedback(String token, String packageName, String style) {
        // 获取当前应用版本
        String appVersionName = "1.0.0";
        try {
            appVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The JSON names the target page, its theme and its app info; the params object carries
        // the package, token, colour (null from submitFeedback) and this app's version, and the
        // whole object is passed as a string extra.
        JSONObject option = new JSONObject();
        option.put("url", "creator://com.meizu.feedback.sdk");
        option.put("target", getPackageName());
        JSONObject theme = new JSONObject();
        JSONObject statusBar = new JSONObject();
        statusBar.put("transparent", true);
        statusBar.put("darkIcon", true);
        JSONObject actionBar = new JSONObject();
        actionBar.put("hide",true);
        theme.put("immersion", false);  // 全面屏手机 是否启动全面屏沉浸状态栏
        theme.put("statusBar",statusBar);
        theme.put("actionBar",actionBar);
        option.put("theme", theme);
        JSONObject appInfo = new JSONObject();
        appInfo.put("pkgName", "com.meizu.feedback.sdk");
        appInfo.put("appName", "FeedBack");
        appInfo.put("minPlatformVersion", "0.15.0");
        option.put("appinfo", appInfo);
        JSONObject param = new JSONObject();
        param.put("package_name", packageName);
        param.put("token", token);
        param.put("color", style);
        param.put("appVersion", appVersionName);// 应用版本号
        option.put("params", param);
        // Explicit component; if it is not installed, startActivity throws
        // ActivityNotFoundException, which this method does not catch.
        ComponentName componentName =  new ComponentName("com.meizu.creator.launcher",
                "com.meizu.creator.launcher.LauncherActivity");
        Intent intent = new Intent();
        intent.putExtra("launcher_info",option.toJSONString());
        intent.setComponent(componentName);
        startActivity(intent);
    }


    private void startAuthForResult(Intent permissionIntent) {
        startActivityForResult(permissionIntent, PERMISSION_REQUEST_CODE);
    }

    private void updateViewVisibility(AppDetailsItemModel item) {
        if (horizontalScrollView == null || introLabel == null || infoText == null) {
            return;
        }
        int pictureCounts = item.getPictureCounts();
        String videoUrl = item.getVedioUrl();
        // The strip is visible when there is at least one picture or a non-empty video URL.
        horizontalScrollView.setVisibility(pictureCounts != 0 || !TextUtils.isEmpty(videoUrl) ? View.VISIBLE : View.GONE);
        infoText.setVisibility(TextUtils.isEmpty(item.getContent()) ? View.GONE : View.VISIBLE);
        // The label depends on the two visibilities just set. Example: 0 pictures, no video URL
        // and some content text give strip GONE, text VISIBLE, label VISIBLE; with no content text
        // too, all three are GONE.
        introLabel.setVisibility(horizontalScrollView.getVisibility() != View.GONE || infoText.getVisibility() != View.GONE ?
                View.VISIBLE : View.GONE);
    }

    private void requestAuthToken() {
        authenticator.getAuthToken(true, true, null, new OnMzAuthListener() {

            @Override
            public void onHandleIntent(Intent intent) {
                // The authenticator hands over an intent to start; its result comes back through
                // onActivityResult, which repeats this request on RESULT_OK.
                startAuthForResult(intent);
            }

            @Override
            public void onError(int errorCode, String message) {
                switch (errorCode) {
                    // Only error code 2 shows the dialog; it is created once, reused, and not
                    // shown again while already showing. Other codes are ignored.
                    case 2:
                        if (loginTipDialog == null) {
                            loginTipDialog = new NoConnectionAlertDialog(AppDetailsActivity.this);
                        }
                        if (!loginTipDialog.isShowing()) {
                            loginTipDialog.showDialog();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSuccess(String token) {
                submitFeedback(token);
            }
        });
    }

    private void showNetworkErrorView() {
        // With details already loaded an error keeps the current content; otherwise the content is
        // hidden and the empty view offers a retry that calls retry without reload.
        if (details == null) {
            showEmptyView(getString(R.string.status_network_error), null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refreshPresenter(false);
                        }
                    });
            scrollView.setVisibility(View.GONE);
        }
    }

    public void showLoadingView() {
        // These helpers do nothing before the view has been found or after onDestroy, when
        // isActive returns false.
        if (loadDataView != null && isActive()) {
            loadDataView.hideEmptyView();
            loadDataView.showProgressDelayed(getString(R.string.mc_loading_view_text));
        }
    }

    public void hideLoadingView() {
        if (loadDataView != null && isActive()) {
            loadDataView.hideProgress();
        }
    }

    public void showEmptyView(String hint, Drawable image, View.OnClickListener onClickListener) {
        if (loadDataView != null && isActive()) {
            loadDataView.hideProgress();
            // The default refresh icon is supplied only when a click listener exists and no image
            // was given; the theme-aware getDrawable overload needs API 21 or later.
            if (image == null && onClickListener != null) {
                if (DeviceUtils.isLollipopOrLater()) {
                    image = getResources().getDrawable(R.drawable.mz_ic_empty_view_refresh, null);
                } else {
                    image = getResources().getDrawable(R.drawable.mz_ic_empty_view_refresh);
                }
            }
            loadDataView.showEmptyView(hint, image, onClickListener);
        }
    }

    public void clearLoadingView() {
        if (loadDataView != null && isActive()) {
            loadDataView.hideEmptyView();
        }
    }
}

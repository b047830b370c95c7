/*
 * Lists the available features. On create it either shows a consent dialog or, when consent is
 * already stored, builds the list and loads it through the presenter; showData fills the adapter
 * only once the list exists. Tapping a feature either starts an external target described by the
 * item or opens AppDetailsActivity with the item's fields as extras. Creation also records a stats
 * event, runs an update check and writes a flag into a content provider, and destruction cancels
 * pending requests through the request manager.
 */
package com.meizu.flymelab.app.activity;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.meizu.flymelab.R;
import com.meizu.flymelab.app.FlymeLabApplication;
import com.meizu.flymelab.app.adapter.FeatureListAdapter;
import com.meizu.flymelab.app.adapter.listener.OnFeatureClickListener;
import com.meizu.flymelab.app.adapter.listener.OnFeatureLongClickListener;
import com.meizu.flymelab.app.utils.ItemSpacingUtils;
import com.meizu.flymelab.app.utils.ThreadUtils;
import com.meizu.flymelab.app.widget.LoadDataView;
import com.meizu.flymelab.app.widget.SafeLinearLayoutManager;
import com.meizu.flymelab.data.api.RequestManager;
import com.meizu.flymelab.data.model.AppFeatureListModel;
import com.meizu.flymelab.presenter.AppFeatureListPresenter;
import com.meizu.flymelab.presenter.BasePresenter;
import com.meizu.flymelab.stats.StatsTracker;
import com.meizu.flymelab.util.Logger2;
import com.meizu.flymelab.util.PreferenceUtils;
import com.meizu.update.UpdateInfo;

import flyme.support.v7.app.m;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.u;

import java.util.List;

public class FlymeLabActivity extends BaseActivity<List<AppFeatureListModel>>
        implements OnFeatureClickListener<AppFeatureListModel>,
        OnFeatureLongClickListener<AppFeatureListModel> {

    private static final String ACTIVITY_NAME = "FlymeLabActivity";
    private static final String REDIRECT_TO_FEATURES_EVENT = "event_show_features";

    private MzRecyclerView featureList;
    private FeatureListAdapter featureAdapter;
    private LoadDataView loadDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Decides whether the list is built now or only after the dialog answer, so later
        // presenter results are ignored until then.
        checkPermission();
        StatsTracker.getInstance().onEvent(REDIRECT_TO_FEATURES_EVENT, ACTIVITY_NAME);
        checkUpdate();
        // Runs on every creation of this screen.
        markFeaturesSeen();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        com.meizu.update.c.b.a(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        com.meizu.update.c.b.b(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RequestManager.getInstance().cancelAll();
    }

    private void setupFeatureList() {
        // A null title takes the empty-title branch of setActionBarTitle.
        setActionBarTitle(null);
        featureList = (MzRecyclerView) findViewById(R.id.main_recyclerview);
        SafeLinearLayoutManager layout = new SafeLinearLayoutManager(this);
        featureList.setLayoutManager(layout);
        final int decorationOffsetNarrow = this.getResources().getDimensionPixelOffset(R.dimen.view_divider_margin_horizontal);
        final int decorationOffsetWide = ItemSpacingUtils.getItemSpacing(this);
        u decoration = new u(this);
        decoration.a(new u.a() {
            @Override
            public int[] a(int position) {
                return position == 0 ?
                        new int[]{decorationOffsetWide / 2, decorationOffsetWide / 2} :
                        new int[]{decorationOffsetNarrow, decorationOffsetNarrow};
            }
        });
        featureList.a(decoration);
        featureAdapter = new FeatureListAdapter();
        featureAdapter.setOnItemClickListener(this);
        featureAdapter.setOnItemLongClickListener(this);
        featureList.setAdapter(featureAdapter);
        loadDataView = (LoadDataView) findViewById(R.id.load_data_view);
        // Hidden until showData reports an empty list.
        loadDataView.setVisibility(View.GONE);
    }

    private void reloadFeatures() {
        refreshPresenter(true);
    }

    @Override
    protected void readIntentExtras(Intent intent) {
    }

    @Override
    protected void bindPresenter(BasePresenter<List<AppFeatureListModel>> presenter) {
    }

    @Override
    protected BasePresenter<List<AppFeatureListModel>> createPresenter() {
        return new AppFeatureListPresenter();
    }

    @Override
    public void onItemClick(View view, AppFeatureListModel item) {
        try {
            openFeature(item);
        } catch (ActivityNotFoundException e){
            Logger2.error(ACTIVITY_NAME, "onItemClick error", e);
        }
        StatsTracker.getInstance().onEventProperty("event_click_feature",
                ACTIVITY_NAME, "param_feature_package_name",
                item == null ? null : item.getPackageName());
    }

    @Override
    public boolean onItemLongClick(View view, AppFeatureListModel item) {
        // Returning false leaves long clicks unconsumed.
        return false;
    }

    @Override
    public void showData(List<AppFeatureListModel> data) {
        // Nothing is shown before consent sets up the list.
        if (featureAdapter == null) {
            return;
        }
        // A null or empty list shows the no-feature view and empties the adapter.
        if (data == null || data.isEmpty()) {
            loadDataView.showNoFeatureView();
            featureAdapter.clear();
        } else if (featureAdapter != null) {
            loadDataView.hideNoFeatureView();
            featureAdapter.setData(data);
        }
    }

    @Override
    protected void updateLoadingState(boolean onLine) {
        // Unlike the details screen, any returning connection triggers a retry, whether or not an
        // error is showing.
        if (onLine) {
            refreshPresenter(false);
        }
    }

    @Override
    public void onFailed() { }

    private void openFeature(AppFeatureListModel item) {
        if (item == null) {
            return;
        }
        Intent intent = new Intent();
        // A non-zero flag means an external target; a non-empty package restricts the intent to
        // that package.
        if (item.getIsSkipApp() != 0) {  // 外跳
            String packageName = item.getSkipPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
            String target = item.getSkipTargetApp();
            if (!TextUtils.isEmpty(target)) {
                // Type 1 treats the target as a scheme-prefixed description handled by
                // applySkipTarget, type 0 as a URI to view; any other type leaves the intent with
                // no action or component.
                switch (item.getSkipType()) {
                    case 1:
                        applySkipTarget(intent, packageName, target);
                        break;
                    case 0:
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(target));
                        break;
                    default:
                        break;
                }
            }
        } else {
            // These extras are read by AppDetailsActivity.readIntentExtras under the same keys.
            intent.setClass(FlymeLabActivity.this, AppDetailsActivity.class);
            intent.putExtra("featureId", item.getFeatureId());
            intent.putExtra("featureName", item.getName());
            intent.putExtra("featurePackageName", item.getPackageName());
            intent.putExtra("givenPackageName", item.getGivenPackageName());
        }
        startActivity(intent);
        overridePendingTransition(R.anim.mz_activity_to_next_open_enter, R.anim.mz_activity_to_next_open_exit);
    }

    private void applySkipTarget(Intent intent, String packageName, String target){
        Uri targetUri = Uri.parse(target);
        String srchme = targetUri.getScheme();
        String host = targetUri.getAuthority();
        if (!TextUtils.isEmpty(srchme)) {
            switch (srchme) {
                case "class":
                    // Without a package no class can be named; the empty intent then finds no
                    // activity.
                    if (!TextUtils.isEmpty(packageName)) {
                        intent.setClassName(packageName, host);
                    }
                    break;
                case "action":
                    intent.setAction(host);
                    break;
                default:
                    break;
            }
        }
    }

    private void checkPermission() {
        // Consent is remembered in preferences; without it the dialog decides whether the screen
        // continues.
        boolean isPermissionGranted = PreferenceUtils.getBoolean(
                getApplicationContext(), "preferences_permission", false);
        if (!isPermissionGranted) {
            m dialog = new m(
                    this,
                    R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert);
            dialog.a(getString(R.string.permission_text));
            dialog.a(new m.a() {
                @Override
                public void a(DialogInterface dialogInterface, boolean isPrompt, boolean isChecked) {
                    if (isChecked) {
                        // The stored value is isPrompt, not isChecked, so consent is only
                        // remembered when isPrompt is true; otherwise the dialog appears again on
                        // the next launch.
                        PreferenceUtils.setBoolean(getApplicationContext(),
                                "preferences_permission", isPrompt);
                        FlymeLabApplication.getInstance().setPermissionGranted(isChecked);
                        setupFeatureList();
                        //点击同意及继续
                        reloadFeatures();
                    } else {
                        //点击不同意 退出
                        finish();
                    }
                }
            });
            dialog.d().show();
        } else {
            setupFeatureList();
            reloadFeatures();
        }
    }

    private void checkUpdate() {
        com.meizu.update.c.c.a(this, new com.meizu.update.c.a() {
            @Override
            public void a(int status, final UpdateInfo updateInfo) {
                switch (status) {
                    case 0:
                        // Acts only on status 0 with an update present and a live activity; the
                        // follow-up call runs on the main thread.
                        if (updateInfo.mExistsUpdate && isActive()) {
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    com.meizu.update.c.c.a(FlymeLabActivity.this, updateInfo);
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void markFeaturesSeen() {
        ContentResolver resolver = getContentResolver();
        ContentValues values = new ContentValues();
        values.put("exist_new_feature", "false");
        Uri uri = Uri.parse("content://com.meizu.flymelab.features.status/existNewFeatureProvider/exist_new_feature");
        // Inserts exist_new_feature set to "false" at the provider URI above each time this screen
        // is created.
        resolver.insert(uri, values);
        Logger2.log(ACTIVITY_NAME, "changeExistNewFeatureStatus  false");
    }
}

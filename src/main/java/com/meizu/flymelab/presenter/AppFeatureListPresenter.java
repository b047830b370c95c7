/*
 * Keeps the list of feature entries, drops entries whose apps are missing or unsupported on this
 * device, and tells each feature app when it appears or disappears. Both cache loads and network
 * replies are filtered before BasePresenter dispatches them. A cache load (onLoaded) only replaces
 * the features field. A network reply (onSuccess, then onReceive) saves the list to ModelCache,
 * diffs it against features and broadcasts the changes. The features field is the baseline for the
 * next diff, so a network reply that arrives before any cache load broadcasts every package in it
 * as available.
 */
package com.meizu.flymelab.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.meizu.flymelab.app.FlymeLabApplication;
import com.meizu.flymelab.app.utils.FeatureListProvider;
import com.meizu.flymelab.data.api.RequestManager;
import com.meizu.flymelab.data.api.cache.ModelCache;
import com.meizu.flymelab.data.model.AppFeatureListModel;
import com.meizu.flymelab.util.Logger2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppFeatureListPresenter extends BasePresenter<List<AppFeatureListModel>> {

    private List<AppFeatureListModel> features = new ArrayList<>();

    @Override
    protected void onReceive(List<AppFeatureListModel> models) {
        notifyChanges(models);
    }

    @Override
    protected void onDataChanged(List<AppFeatureListModel> models) {
        replaceFeatures(models);
    }

    @Override
    protected void fetchFromNetwork(RequestManager.Callback<List<AppFeatureListModel>> callback) {
        RequestManager.getInstance().fetchFeatureList(this);
    }

    /**
     * A null list leaves the old baseline in place, unlike notifyChanges, which empties it.
     */
    protected void replaceFeatures(List<AppFeatureListModel> models) {
        if (models != null) {
            features.clear();
            features.addAll(models);
        }
    }

    @Override
    public void onSuccess(List<AppFeatureListModel> models) {
        deliverFeatures(models);
    }

    @Override
    public void onLoaded(List<AppFeatureListModel> models) {
        receiveFeatures(models);
    }

    /**
     * Filters in place before super.onSuccess, so the result listener and notifyChanges both
     * receive the filtered list.
     */
    public void deliverFeatures(List<AppFeatureListModel> models) {
        filterFeatures(models);
        super.onSuccess(models);
    }

    public void receiveFeatures(List<AppFeatureListModel> models) {
        filterFeatures(models);
        super.onLoaded(models);
    }

    /**
     * Example: old features [a, b] and new models [b, c] broadcast c with available true and a
     * with available false, delete a's feature id from the cache, then make features [b, c]. A
     * null models list logs a warning, marks every old package unavailable and empties features. A
     * package listed twice in models and absent before is broadcast twice.
     */
    protected void notifyChanges(List<AppFeatureListModel> models) {
        ModelCache.getInstance().saveFeatureList(models);

        if (features != null) {
            List<Integer> deletedFeatures = new ArrayList<>();
            List<String> newPkgs = new ArrayList<>();
            List<String> oldPkgs = new ArrayList<>();
            List<String> availablePkgs = new ArrayList<>();
            List<String> unavailablePkgs = new ArrayList<>();

            for (AppFeatureListModel model : features) {
                oldPkgs.add(model.getPackageName());
            }

            if (models != null) {
                for (AppFeatureListModel model : models) {
                    newPkgs.add(model.getPackageName());
                    if (!oldPkgs.contains(model.getPackageName()))
                        availablePkgs.add(model.getPackageName());
                }
            } else {
                Logger2.warn("AppFeatureListPresenter", "AppFeatureList is null!");
            }

            for (AppFeatureListModel model : features) {
                if (!newPkgs.contains(model.getPackageName())) {
                    deletedFeatures.add(model.getFeatureId());
                    unavailablePkgs.add(model.getPackageName());
                }
            }

            ModelCache.getInstance().deleteFeatures(deletedFeatures);

            // 分开状态变化，并发送广播
            Context context = FlymeLabApplication.getAppContext();
            for(String pkg : availablePkgs) {
                // The action is the target package name plus a fixed suffix, and the boolean extra
                // "available" tells whether the feature came or went.
                Intent intent = new Intent(pkg + ".action.flymelab.AVAILABLE_CHANGED");
                intent.putExtra("available", true);
                context.sendBroadcast(intent);
            }

            for(String pkg : unavailablePkgs) {
                Intent intent = new Intent(pkg + ".action.flymelab.AVAILABLE_CHANGED");
                intent.putExtra("available", false);
                context.sendBroadcast(intent);
            }

            // The new list becomes the baseline only after the broadcasts have been sent.
            features.clear();
            if (models != null) {
                features.addAll(models);
            }
        }
    }

    @Override
    protected void fetchFromCache(ModelCache.ResultListener<List<AppFeatureListModel>> listener) {
        Context context = FlymeLabApplication.getAppContext();
        // 首次运行
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag is written at once, so the bundled FeatureListProvider list is used on the
        // first call only and later calls read whatever ModelCache holds. On that first run
        // listener.onLoaded is called directly, before this method returns.
        if(!preferences.getBoolean("not_first_run", false)) {
            preferences.edit().putBoolean("not_first_run", true).apply();
            List<AppFeatureListModel> features = FeatureListProvider.getFeatures(context.getApplicationContext());
            ModelCache.getInstance().saveFeatureList(features);
            listener.onLoaded(features);
        } else {
            ModelCache.getInstance().loadFeatureList(listener);
        }
    }

    /**
     * 移除未安装或当前设备不支持的功能
     */
    private void filterFeatures(List<AppFeatureListModel> models) {
        Context context = FlymeLabApplication.getAppContext();

        if(models != null) {
            // Iterator removal changes the caller's list, so that list must support remove.
            // Locking on it excludes other code that synchronizes on the same list. Null entries
            // are kept untouched.
            synchronized (models) {
                for (Iterator<AppFeatureListModel> iterator = models.iterator(); iterator.hasNext();) {
                    AppFeatureListModel item = iterator.next();
                    if (item == null) continue;
                    if(!isAvailable(item)) {
                        iterator.remove();
                        continue;
                    }

                    // These two packages need a further device capability check from
                    // FeatureListProvider even when installed; any other package stays once
                    // isAvailable holds.
                    switch (item.getPackageName()) {
                        case "com.meizu.netcontactservice":
                            if(!FeatureListProvider.hasBreakingScamActivity(context)) {
                                iterator.remove();
                                Logger2.debug("AppFeatureListPresenter", " Safe family not surported!");
                            }
                            break;
                        case "com.android.settings.appcloner":
                            if(!FeatureListProvider.isCloneSupported(context)) {
                                iterator.remove();
                                Logger2.debug("AppFeatureListPresenter", " MultiOpen not surported!");
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * 检测应用是否可用
     *
     * @param model 待测试数据
     * @return 是否可用
     */
    private boolean isAvailable(AppFeatureListModel model) {
        // With no skip package, the entry is available when either its own package or its given
        // package is installed; with a skip package, only that one counts. Example: a skip package
        // that is set but not installed gives false even if the own package is installed.
        return ((TextUtils.isEmpty(model.getSkipPackageName())
                && (isInstalled(model.getPackageName())
                        || isInstalled(model.getGivenPackageName())))
                || !TextUtils.isEmpty(model.getSkipPackageName())
                && isInstalled(model.getSkipPackageName()));
    }

    /**
     * 检测应用是否安装
     *
     * @param pkg 包名
     * @return 是否安装
     */
    private boolean isInstalled(String pkg) {
        // Null or empty names count as not installed, and a missing package is logged and also
        // gives false.
        if (!TextUtils.isEmpty(pkg)) {
            PackageManager packageManager = FlymeLabApplication.getAppContext().getPackageManager();
            try {
                return packageManager.getPackageInfo(pkg, 0) != null;
            } catch (PackageManager.NameNotFoundException e) {
                Logger2.warn("AppFeatureListPresenter", pkg + " app not install!");
            }
        }
        return false;
    }
}

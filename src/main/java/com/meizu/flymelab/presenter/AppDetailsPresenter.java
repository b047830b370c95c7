/*
 * Loads one app's details, keyed by appId, from ModelCache or RequestManager and passes them
 * through BasePresenter's listener callbacks. Network replies are saved back to the cache, and
 * cache loads go to onModelChanged, which is empty here so subclasses can override it.
 */
package com.meizu.flymelab.presenter;

import com.meizu.flymelab.data.api.RequestManager;
import com.meizu.flymelab.data.api.cache.ModelCache;
import com.meizu.flymelab.data.model.AppDetailsItemModel;

public class AppDetailsPresenter extends BasePresenter<AppDetailsItemModel> {

    /**
     * Stays 0 until setAppId runs; both fetch paths read it at call time.
     */
    private int appId;
    @Override
    protected void onReceive(AppDetailsItemModel detailsItemModel) {
        cacheModel(detailsItemModel);
    }

    @Override
    protected void onDataChanged(AppDetailsItemModel detailsItemModel) {
        onModelChanged(detailsItemModel);
    }

    @Override
    protected void fetchFromNetwork(RequestManager.Callback<AppDetailsItemModel> callback) {
        RequestManager.getInstance().fetchAppDetails(appId, this);
    }
    
    protected void onModelChanged(AppDetailsItemModel model) {
    }
    
    protected void cacheModel(AppDetailsItemModel model) {
        ModelCache.getInstance().saveDetail(model);
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }
    @Override
    protected void fetchFromCache(ModelCache.ResultListener<AppDetailsItemModel> listener) {
        ModelCache.getInstance().loadDetail(appId, listener);
    }

}

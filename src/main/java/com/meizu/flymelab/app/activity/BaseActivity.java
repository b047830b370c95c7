/*
 * Shared base for the screens that load data through a presenter. onCreate runs a fixed order:
 * mark alive, set up the action bar, read the launch extras, create the presenter, let the
 * subclass bind it, register this activity as its result and error listener, then subscribe to
 * network changes. Both onDataLoaded and onDataUpdated end in showData, network changes end in
 * updateLoadingState, and the failure callbacks do nothing unless overridden. onDestroy clears the
 * alive flag, hands the activity to the application's watcher and unsubscribes from network
 * changes.
 */
package com.meizu.flymelab.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.meizu.flymelab.app.FlymeLabApplication;
import com.meizu.flymelab.app.utils.NetWorkStateReceiver;
import com.meizu.flymelab.presenter.BasePresenter;
import com.meizu.flymelab.util.SystemBarUtils;

import flyme.support.v7.app.AppCompatActivity;
import flyme.support.v7.app.a;

public abstract class BaseActivity<T> extends AppCompatActivity
        implements NetWorkStateReceiver.NetworkStateListener,
        BasePresenter.ResultListener<T>,
        BasePresenter.ErrorListener {

    /**
     * Cached by getActionBarCompat on first use.
     */
    private a actionBar;
    private BasePresenter<T> presenter;
    /**
     * True from onCreate until onDestroy; subclasses read it through isActive to skip view work on
     * a destroyed screen.
     */
    private boolean isAlive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isAlive = true;
        setupActionBar();
        // Extras are read before createPresenter and bindPresenter so the subclass can pass parsed
        // values into the presenter.
        readIntentExtras(getIntent());
        presenter = createPresenter();
        bindPresenter(presenter);
        // createPresenter may return null; then no listeners are set and refreshPresenter does
        // nothing.
        if (presenter != null) {
            presenter.setResultListener(this);
            presenter.setErrorListener(this);
        }
        NetWorkStateReceiver.getInstance().addListener(this);
        SystemBarUtils.applyNavigationBarTheme(getApplicationContext(), getWindow());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isAlive = false;
        FlymeLabApplication.getActivityWatcher().watch(this);
        // Pairs with addListener in onCreate so the shared receiver stops calling into this
        // activity.
        NetWorkStateReceiver.getInstance().removeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes the screen and consumes the event.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRetry() { }

    @Override
    public void onDataUpdated(T t) {
        showData(t);
    }

    @Override
    public void onEmpty() { }

    @Override
    public void onResponseError() { }

    @Override
    public void onLoadFailed() { }

    @Override
    public void onDataLoaded(T t) {
        showData(t);
    }

    @Override
    public void onRequestFailed() { }

    @Override
    public void onNetworkLost() {
        updateLoadingState(false);
    }

    @Override
    public void onNetworkAvailable() {
        updateLoadingState(true);
    }

    private void setupActionBar() {
        a actionBar = getActionBarCompat();
        if (actionBar != null) {
            actionBar.c(true);
            actionBar.a(true);
            actionBar.b(true);
        }
    }

    protected BasePresenter<T> getPresenter() {
        return presenter;
    }

    protected a getActionBarCompat() {
        // A null result is not kept, so getSupportActionBar is asked again on the next call.
        if (actionBar == null) {
            actionBar = getSupportActionBar();
        }
        return actionBar;
    }

    protected void setActionBarTitle(String title) {
        // A null or empty title takes the first branch and no title text is set.
        if (TextUtils.isEmpty(title)) {
            getActionBarCompat().c(false);
        } else {
            getActionBarCompat().c(true);
            getActionBarCompat().a(title);
        }
    }

    /**
     * A full reload calls reload and then retry; otherwise only retry runs.
     */
    protected void refreshPresenter(boolean isFullReload) {
        if (presenter != null) {
            if (isFullReload) {
                presenter.reload();
            }
            presenter.retry();
        }
    }

    protected boolean isActive() {
        return isAlive;
    }

    /**
     * Default does nothing; subclasses decide how to react to connectivity.
     */
    protected void updateLoadingState(boolean onLine) { }

    protected abstract BasePresenter<T> createPresenter();

    protected abstract void readIntentExtras(Intent intent);

    protected abstract void bindPresenter(BasePresenter<T> presenter);

    protected abstract void showData(T data);

}

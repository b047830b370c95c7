package com.meizu.flymelab.presenter;

import com.a.a.a_2;
import com.a.a.h;
import com.a.a.j;
import com.a.a.k;
import com.a.a.q;
import com.a.a.r;
import com.a.a.s;
import com.meizu.flymelab.data.api.RequestManager;
import com.meizu.flymelab.data.api.cache.ModelCache;
import com.meizu.flymelab.data.api.error.ApiException;

import java.lang.ref.WeakReference;

/**
 * 定义展示_更新_请求等基本业务逻辑
 */
public abstract class BasePresenter<T> implements ModelCache.ResultListener<T>, RequestManager.Callback<T> {

    /**
     * Listeners are held weakly, so the presenter never keeps a view alive. The caller must keep
     * its own strong reference, or callbacks silently stop.
     */
    protected WeakReference<ResultListener> listenerRef;
    protected WeakReference<ErrorListener> errorListenerRef;

    public void setResultListener(ResultListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListenerRef = new WeakReference<>(listener);
    }

    public interface ResultListener<T> {
        void onDataLoaded(T data);

        void onDataUpdated(T data);

        void onLoadFailed();

        void onRequestFailed();
    }

    public interface ErrorListener {
        void onRetry();

        void onFailed();

        void onEmpty();

        void onError2();
    }

    /**
     * The result listener gets the data before the subclass hook onReceive runs.
     */
    @Override
    public void onSuccess(T object) {

        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onDataLoaded(object);
        }

        onReceive(object);
    }

    /**
     * With an error listener set, j, h and r go to it and other types fall through to the result
     * listener. Without one, those three are dropped. Types that match no branch reach neither
     * listener.
     */
    @Override
    public void onError(s error) {
        if (errorListenerRef != null && errorListenerRef.get() != null) {

            if (error instanceof j) {
                errorListenerRef.get().onFailed();
            } else if (error instanceof h) {
                errorListenerRef.get().onEmpty();
            } else if (error instanceof r) {
                errorListenerRef.get().onError2();
            } else {
                if (listenerRef != null && listenerRef.get() != null) {
                    if (error instanceof a_2) {
                        listenerRef.get().onLoadFailed();
                    } else if (error instanceof k) {
                        listenerRef.get().onRequestFailed();
                    } else if (error instanceof q) {
                        listenerRef.get().onLoadFailed();
                    } else if (error instanceof ApiException) {
                        listenerRef.get().onLoadFailed();
                    }
                }
            }
        } else {
            if (listenerRef != null && listenerRef.get() != null) {
                if (error instanceof a_2) {
                    listenerRef.get().onLoadFailed();
                } else if (error instanceof k) {
                    listenerRef.get().onRequestFailed();
                } else if (error instanceof q) {
                    listenerRef.get().onLoadFailed();
                } else if (error instanceof ApiException) {
                    listenerRef.get().onLoadFailed();
                }
            }
        }
    }

    @Override
    public void onStart() {
    }
    /**
     * Subclass state is updated before the listener is told.
     */
    @Override
    public void onLoaded(T object) {
        onDataChanged(object);
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onDataUpdated(object);
        }
    }

    /**
     * onRetry is sent before the request starts, with this presenter as the callback.
     */
    public void retry() {
        if (errorListenerRef != null && errorListenerRef.get() != null) {
            errorListenerRef.get().onRetry();
        }
        fetchFromNetwork(this);
    }

    /**
     * The cache read is skipped when no result listener is still reachable.
     */
    public void reload() {
        if (listenerRef != null && listenerRef.get() != null) {
            fetchFromCache(this);
        }
    }


    protected abstract void onReceive(T object);

    protected abstract void onDataChanged(T object);

    protected abstract void fetchFromCache(ModelCache.ResultListener<T> listener);

    protected abstract void fetchFromNetwork(RequestManager.Callback<T> callback);
}

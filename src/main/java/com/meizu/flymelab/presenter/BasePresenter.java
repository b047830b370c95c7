/*
 * Base for presenters that load one value of type T from a local cache or the network and report
 * it to a ResultListener and an ErrorListener. The presenter is its own callback for both sources:
 * cache results arrive at onLoaded, and network replies arrive at onSuccess or onError. Subclasses
 * supply the two fetch calls and the two hooks that each path ends in. reload starts a cache load
 * and retry starts a network load.
 */
package com.meizu.flymelab.presenter;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.meizu.flymelab.data.api.RequestManager;
import com.meizu.flymelab.data.api.cache.ModelCache;
import com.meizu.flymelab.data.api.error.ApiException;

import java.lang.ref.WeakReference;

/**
 * 定义展示_更新_请求等基本业务逻辑
 */
public abstract class BasePresenter<T> implements ModelCache.ResultListener<T>, RequestManager.Callback<T> {

    /**
     * Held weakly so the presenter does not keep its listeners alive. Once a listener is
     * collected, or if it was never set, its callbacks are skipped without error.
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

        void onResponseError();
    }

    /**
     * The listener is told before onReceive runs, and onReceive is still called when no listener
     * is set.
     */
    @Override
    public void onSuccess(T object) {

        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onDataLoaded(object);
        }

        onReceive(object);
    }

    /**
     * With an error listener set, NoConnectionError, NetworkError and TimeoutError go to it and other types fall through to the result
     * listener. Without one, those three are dropped. Types that match no branch reach neither
     * listener.
     */
    @Override
    public void onError(VolleyError error) {
        if (errorListenerRef != null && errorListenerRef.get() != null) {

            if (error instanceof NoConnectionError) {
                errorListenerRef.get().onFailed();
            } else if (error instanceof NetworkError) {
                errorListenerRef.get().onEmpty();
            } else if (error instanceof TimeoutError) {
                errorListenerRef.get().onResponseError();
            } else {
                if (listenerRef != null && listenerRef.get() != null) {
                    if (error instanceof AuthFailureError) {
                        listenerRef.get().onLoadFailed();
                    } else if (error instanceof ParseError) {
                        listenerRef.get().onRequestFailed();
                    } else if (error instanceof ServerError) {
                        listenerRef.get().onLoadFailed();
                    } else if (error instanceof ApiException) {
                        listenerRef.get().onLoadFailed();
                    }
                }
            }
        } else {
            if (listenerRef != null && listenerRef.get() != null) {
                if (error instanceof AuthFailureError) {
                    listenerRef.get().onLoadFailed();
                } else if (error instanceof ParseError) {
                    listenerRef.get().onRequestFailed();
                } else if (error instanceof ServerError) {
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
     * This is the reverse order of onSuccess: the subclass hook updates its state first, then the
     * listener gets onDataUpdated.
     */
    @Override
    public void onLoaded(T object) {
        onDataChanged(object);
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onDataUpdated(object);
        }
    }

    /**
     * Requests from the network whether or not any listener is still set; onRetry fires first.
     */
    public void retry() {
        if (errorListenerRef != null && errorListenerRef.get() != null) {
            errorListenerRef.get().onRetry();
        }
        fetchFromNetwork(this);
    }

    /**
     * No cache read starts when there is no live result listener to receive it.
     */
    public void reload() {
        if (listenerRef != null && listenerRef.get() != null) {
            fetchFromCache(this);
        }
    }


    /**
     * Called from onSuccess with each network reply, after the listener.
     */
    protected abstract void onReceive(T object);

    /**
     * Called from onLoaded with each cache result, before the listener.
     */
    protected abstract void onDataChanged(T object);

    protected abstract void fetchFromCache(ModelCache.ResultListener<T> listener);

    protected abstract void fetchFromNetwork(RequestManager.Callback<T> callback);
}

/*
 * Sends the feature API's GET requests and loads images through one Volley queue. The fetch
 * methods build a URL from the base URL, call onStart on the caller's thread and queue a request
 * tagged with that URL. That request turns the body into a ResultModel on Volley's thread and
 * passes either the value or an error to the callback. The singleton is built on first use, which
 * must come after the application's onCreate has stored the context.
 */
package com.meizu.flymelab.data.api;

import android.content.Context;
import android.widget.ImageView;

import com.alibaba.fastjson.TypeReference;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.meizu.flymelab.app.FlymeLabApplication;
import com.meizu.flymelab.app.utils.JsonParser;
import com.meizu.flymelab.data.api.cache.BitmapMemoryCache;
import com.meizu.flymelab.data.api.error.ApiException;
import com.meizu.flymelab.data.model.AppDetailsItemModel;
import com.meizu.flymelab.data.model.AppFeatureListModel;
import com.meizu.flymelab.data.model.ResultModel;
import com.meizu.gslb2.GslbCore;
import com.meizu.gslb2.GslbGlobals;
import com.meizu.gslb2.volley.VolleyHttpStack;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The feature API's client. Every request, images included, goes through one Volley queue whose
 * host names GSLB resolves. Each API reply is a ResultModel envelope; code 200 is success.
 */
public class RequestManager {
    private static final int CODE_SUCCESS = 200;
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully built
     * manager.
     */
    private static volatile RequestManager instance;

    private final RequestQueue queue;
    private final ImageLoader imageLoader;

    public interface Callback<T> {
        /**
         * Called synchronously on the calling thread, before the request is queued.
         */
        void onStart();

        void onSuccess(T result);

        void onError(VolleyError error);
    }

    private RequestManager(Context context) {
        // Must be set before the GslbCore on the next line is built.
        GslbGlobals.storageLocation = context.getFilesDir().getAbsolutePath();
        queue = Volley.newRequestQueue(context, new VolleyHttpStack(new GslbCore(context)));
        imageLoader = new ImageLoader(queue, BitmapMemoryCache.getInstance());
    }

    public static RequestManager getInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager(FlymeLabApplication.getAppContext());
                }
            }
        }
        return instance;
    }

    public void fetchFeatureList(Callback<List<AppFeatureListModel>> callback) {
        // The anonymous TypeReference subclass keeps the full generic type at run time, so the
        // parser can build the list inside the envelope.
        fetch(baseUrl() + "/featureList",
                new TypeReference<ResultModel<List<AppFeatureListModel>>>() {}, callback);
    }

    /**
     * featureId is appended as a query value: 42 gives a URL ending in
     * /featureDetails?featureId=42.
     */
    public void fetchAppDetails(int featureId, Callback<AppDetailsItemModel> callback) {
        fetch(baseUrl() + "/featureDetails?featureId=" + featureId,
                new TypeReference<ResultModel<AppDetailsItemModel>>() {}, callback);
    }

    public void loadImage(String url, ImageView view, int defaultResId, int errorResId) {
        imageLoader.get(url, ImageLoader.getImageListener(view, defaultResId, errorResId));
    }

    public void cancelRequest(String url) {
        if (url != null) {
            // Cancels every queued request whose tag equals url. fetch tags each API request with
            // its URL, so two fetches of the same URL are cancelled together.
            queue.cancelAll(url);
        }
    }

    public void cancelAll() {
        // The filter accepts every request, so everything in the queue is cancelled, image loads
        // included.
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    /** The feature API's base URL: the setting flymelab.api.url. */
    private static String baseUrl() {
        // Read on every call, so a change to the property affects only the requests built
        // afterwards.
        return System.getProperty("flymelab.api.url", "https://flymelab-api.example/api");
    }

    private <T> void fetch(String url, TypeReference<ResultModel<T>> type, Callback<T> callback) {
        callback.onStart();
        Request<T> request = new ModelRequest<>(url, type, callback);
        request.setTag(url);
        // Skips Volley's response cache, so every fetch goes to the network.
        request.setShouldCache(false);
        queue.add(request);
    }

    private static class ModelRequest<T> extends Request<T> {
        private final TypeReference<ResultModel<T>> type;
        private final Callback<T> callback;

        ModelRequest(String url, TypeReference<ResultModel<T>> type, final Callback<T> callback) {
            super(Method.GET, url, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    callback.onError(error);
                }
            });
            this.type = type;
            this.callback = callback;
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                // Runs on Volley's worker thread; the body is decoded as UTF-8 whatever the
                // response headers say.
                ResultModel<T> result = JsonParser.parseResult(new String(response.data, StandardCharsets.UTF_8), type);
                if (result == null) {
                    return Response.error(new ParseError(response));
                }
                // A parsed envelope with any code other than 200, say 404, becomes an ApiException
                // carrying that code and message, and it reaches onError.
                if (result.getCode() != CODE_SUCCESS) {
                    return Response.error(new ApiException(result.getCode(), result.getMessage()));
                }
                // A 200 reply with no value reaches onSuccess as null.
                return Response.success(result.getValue(), null);
            } catch (ParseError e) {
                return Response.error(e);
            }
        }

        @Override
        protected void deliverResponse(T result) {
            callback.onSuccess(result);
        }
    }
}

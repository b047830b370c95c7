/*
 * Each public method wraps one provider-helper call in a task for the shared worker. Tasks run in
 * the order they were submitted, so a load queued after a save or a delete sees its effect.
 * onBegin fires on the caller's thread before the task is queued. Deletes and detail saves give no
 * signal when they finish.
 */
package com.meizu.flymelab.data.api.cache;

import com.meizu.flymelab.app.utils.ThreadUtils;
import com.meizu.flymelab.data.db.FlymeLabProviderHelper;
import com.meizu.flymelab.data.model.AppDetailsItemModel;
import com.meizu.flymelab.data.model.AppFeatureListModel;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The asynchronous face of FlymeLabProviderHelper: the work runs on one background thread, in the
 * order it was asked for, and results and the end of a save are reported on the main thread.
 */
public class ModelCache {
    private static final ModelCache instance = new ModelCache();
    /**
     * The worker is never shut down, so it serves the whole process.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public interface ResultListener<T> {
        void onLoaded(T result);
    }

    public interface SaveListener {
        void onBegin();

        void onEnd();
    }

    public static ModelCache getInstance() {
        return instance;
    }

    public void saveFeatureList(List<AppFeatureListModel> features) {
        saveFeatureList(features, null);
    }

    public void saveFeatureList(final List<AppFeatureListModel> features, final SaveListener listener) {
        if (listener != null) {
            // Runs before the task is queued, so onBegin always comes before onEnd.
            listener.onBegin();
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // The list is used as passed, when the task runs, so edits made to it before then
                // reach the stored data.
                FlymeLabProviderHelper.getInstance().saveFeatureList(features);
                if (listener != null) {
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onEnd();
                        }
                    });
                }
            }
        });
    }

    public void deleteFeatures(final List<Integer> featureIds) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // featureIds is read only when the task runs, so changing the list before then
                // changes what gets deleted.
                FlymeLabProviderHelper.getInstance().deleteFeatures(featureIds);
            }
        });
    }

    public void loadFeatureList(final ResultListener<List<AppFeatureListModel>> listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // The listener must be non-null; it receives whatever the helper returned, null
                // included.
                deliver(listener, FlymeLabProviderHelper.getInstance().loadFeatureList());
            }
        });
    }

    public void saveDetail(final AppDetailsItemModel details) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                FlymeLabProviderHelper.getInstance().saveFeatureDetails(details);
            }
        });
    }

    public void loadDetail(final int featureId, final ResultListener<AppDetailsItemModel> listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                deliver(listener, FlymeLabProviderHelper.getInstance().loadFeatureDetails(featureId));
            }
        });
    }

    /**
     * Posts to the main thread, so the listener code runs where views may be touched.
     */
    private <T> void deliver(final ResultListener<T> listener, final T result) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onLoaded(result);
            }
        });
    }
}

/*
 * Drives the app's data path from presenters to storage and checks what each step leaves behind.
 * Presenters fetch from the local test server. Their results land in the provider tables and in
 * listener callbacks, which are recorded as labels in heard. The other tests call ModelCache, the
 * content providers and JsonParser directly. Every test starts from TestEnv.device() with the
 * server's request log emptied. The flymelab.api.url property is read before each test and written
 * back after it, because one test repoints it to force failures.
 */
package com.meizu.flymelab.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.TypeReference;
import com.android.volley.ParseError;
import com.meizu.flymelab.TestEnv;
import com.meizu.flymelab.app.utils.JsonParser;
import com.meizu.flymelab.data.api.cache.ModelCache;
import com.meizu.flymelab.data.db.FlymeLabProvider;
import com.meizu.flymelab.data.model.AppDetailsItemModel;
import com.meizu.flymelab.data.model.AppFeatureListModel;
import com.meizu.flymelab.data.model.ResultModel;
import com.meizu.flymelab.presenter.AppDetailsPresenter;
import com.meizu.flymelab.presenter.AppFeatureListPresenter;
import com.meizu.flymelab.presenter.BasePresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The feature API through Volley and GSLB, the cache and the providers. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * Copy of flymelab.api.url taken in start so that restoreApi can put it back after
     * failuresAreSortedForTheListeners has changed it twice.
     */
    private String apiUrl;
    /**
     * One label per callback, in the order the callbacks arrive. Both listener factories and every
     * presenter in a test share this list, so the tests can wait on its size or on whole entries.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void start() {
        TestEnv.device();
        // Assertions check the request log for exact entries, so requests from an earlier test
        // must not remain in it.
        TestEnv.SERVER.requests.clear();
        apiUrl = System.getProperty("flymelab.api.url");
    }

    @After
    public void restoreApi() {
        System.setProperty("flymelab.api.url", apiUrl);
    }

    /**
     * Generic so that one factory serves both the list presenter and the details presenter. Data
     * callbacks record the value's toString, so the first test counts entries rather than
     * comparing them.
     */
    private <T> BasePresenter.ResultListener<T> listener() {
        return new BasePresenter.ResultListener<T>() {
            @Override
            public void onDataLoaded(T data) {
                heard.add("loaded " + data);
            }

            @Override
            public void onDataUpdated(T data) {
                heard.add("updated " + data);
            }

            @Override
            public void onLoadFailed() {
                heard.add("load failed");
            }

            @Override
            public void onRequestFailed() {
                heard.add("request failed");
            }
        };
    }

    /**
     * onRetry records nothing, so retries never change heard. Since heard.contains compares whole
     * entries, the label "failed" can only come from onFailed and never matches "load failed".
     */
    private BasePresenter.ErrorListener errors() {
        return new BasePresenter.ErrorListener() {
            @Override
            public void onRetry() {
            }

            @Override
            public void onFailed() {
                heard.add("failed");
            }

            @Override
            public void onEmpty() {
                heard.add("empty");
            }

            @Override
            public void onResponseError() {
                heard.add("response error");
            }
        };
    }

    /**
     * Counts every row at the URI with no projection, selection or order. Try-with-resources
     * closes the cursor even when an assertion inside await throws.
     */
    private static int count(Uri uri) {
        try (Cursor cursor = TestEnv.context().getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * One presenter loads the feature list and the other loads details for feature 2, both running
     * at the same time. The test then checks the listeners, the provider rows and the server log.
     */
    @Test
    public void featuresAndDetailsComeFromTheApiThroughGslbAndAreKept() {
        TestEnv.install("com.meizu.gamemode", "com.meizu.smartreply");
        AppFeatureListPresenter features = new AppFeatureListPresenter();
        BasePresenter.ResultListener<List<AppFeatureListModel>> listListener = listener();
        features.setResultListener(listListener);
        features.retry();
        AppDetailsPresenter details = new AppDetailsPresenter();
        BasePresenter.ResultListener<AppDetailsItemModel> detailsListener = listener();
        details.setResultListener(detailsListener);
        details.setAppId(2);
        details.retry();

        // All four conditions are polled together because fetching and storing run asynchronously.
        // The test needs one callback per presenter, three list rows and one details row.
        assertTrue(TestEnv.await(() -> heard.size() == 2 && count(FlymeLabProvider.FEATURE_LIST_URI) == 3
                && count(FlymeLabProvider.FEATURE_DETAILS_URI) == 1));
        // The server logs each request as method, host:port and path. The first check prints the
        // whole log when it fails.
        String direct = "GET 127.0.0.1:" + TestEnv.SERVER.port() + " /api/";
        assertTrue(TestEnv.SERVER.requests.toString(), TestEnv.SERVER.requests.contains(direct + "featureList"));
        assertTrue(TestEnv.SERVER.requests.contains(direct + "featureDetails?featureId=2"));
        // The details are read back through FlymeLabProviderHelper, which shows they were stored
        // and not only handed to the listener.
        AppDetailsItemModel kept = ModelCache.getInstance() == null ? null
                : com.meizu.flymelab.data.db.FlymeLabProviderHelper.getInstance().loadFeatureDetails(2);
        assertEquals("Game mode", kept.getName());
        assertEquals(2, kept.getPictureInfos().size());
        assertEquals(2, kept.getSettings().size());
    }

    /**
     * The same presenter is retried three times under three setups. Earlier labels stay in heard,
     * so each wait looks for a label that is new at that point.
     */
    @Test
    public void failuresAreSortedForTheListeners() {
        AppDetailsPresenter presenter = new AppDetailsPresenter();
        BasePresenter.ResultListener<AppDetailsItemModel> resultListener = listener();
        presenter.setResultListener(resultListener);
        BasePresenter.ErrorListener errorListener = errors();
        presenter.setErrorListener(errorListener);

        // The server has no feature 99, which ends in onLoadFailed on the result listener.
        presenter.setAppId(99);
        presenter.retry();
        assertTrue(TestEnv.await(() -> heard.contains("load failed")));

        // With "?api=" at the end of the base URL, the appended API path falls into the query
        // string. The reply is then the media file rather than JSON, which gives onRequestFailed.
        System.setProperty("flymelab.api.url", "http://127.0.0.1:" + TestEnv.SERVER.port() + "/media/tone.wav?api=");
        presenter.retry();
        assertTrue(TestEnv.await(() -> heard.contains("request failed")));

        // Port 1 is not the test server's port, so the request cannot connect and only the error
        // listener's onFailed fires.
        System.setProperty("flymelab.api.url", "http://127.0.0.1:1/api");
        presenter.retry();
        assertTrue(TestEnv.await(() -> heard.contains("failed")));
    }

    /**
     * A single feature with id 7 is saved, loaded back and then deleted.
     */
    @Test
    public void modelCacheWorksInTheBackgroundAndAnswersOnTheMainThread() {
        AppFeatureListModel feature = new AppFeatureListModel();
        feature.setFeatureId(7);
        feature.setPackageName("com.example.seven");
        List<String> steps = new ArrayList<>();
        ModelCache.getInstance().saveFeatureList(Collections.singletonList(feature), new ModelCache.SaveListener() {
            @Override
            public void onBegin() {
                steps.add("begin");
            }

            @Override
            public void onEnd() {
                steps.add(Looper.myLooper() == Looper.getMainLooper() ? "end on main" : "end elsewhere");
            }
        });
        // onBegin has already run when saveFeatureList returns, because this check comes before
        // any waiting. onEnd arrives later and is checked for the main looper.
        assertEquals(Collections.singletonList("begin"), steps);
        assertTrue(TestEnv.await(() -> steps.size() == 2));
        assertEquals("end on main", steps.get(1));

        List<List<AppFeatureListModel>> loaded = new ArrayList<>();
        // The load callback gets the whole list, so loaded.get(0).get(0) is the feature saved
        // above.
        ModelCache.getInstance().loadFeatureList(loaded::add);
        assertTrue(TestEnv.await(() -> loaded.size() == 1));
        assertEquals("com.example.seven", loaded.get(0).get(0).getPackageName());

        // After the only feature is deleted by id, the next load gives null rather than an empty
        // list.
        ModelCache.getInstance().deleteFeatures(Collections.singletonList(7));
        ModelCache.getInstance().loadFeatureList(loaded::add);
        assertTrue(TestEnv.await(() -> loaded.size() == 2));
        assertNull(loaded.get(1));
    }

    /**
     * Four rows go in, but the count stays at 3: rows (1,a,x), (2,b,x), (3,c,y) plus (4,a,y) leave
     * a single row for package "a". That leaves names x, y and y, so grouping by name gives 2
     * rows. After the rename, the delete and the batch, only packages b and d remain.
     */
    @Test
    public void providersAnswerOtherApps() throws Exception {
        ContentResolver resolver = TestEnv.context().getContentResolver();
        Uri list = FlymeLabProvider.FEATURE_LIST_URI;
        resolver.bulkInsert(list, new ContentValues[]{row(1, "a", "x"), row(2, "b", "x"), row(3, "c", "y")});
        resolver.insert(list, row(4, "a", "y"));
        assertEquals(3, count(list));
        try (Cursor cursor = resolver.query(list.buildUpon().appendQueryParameter("groupBy", "name").build(),
                new String[]{"name"}, null, null, "name")) {
            assertEquals(2, cursor.getCount());
        }
        try (Cursor cursor = resolver.query(list.buildUpon().appendQueryParameter("limit", "1").build(), null, null, null, null)) {
            assertEquals(1, cursor.getCount());
        }
        ContentValues rename = new ContentValues();
        rename.put("name", "w");
        assertEquals(1, resolver.update(list, rename, "package_name=?", new String[]{"b"}));
        assertEquals(1, resolver.delete(list, "package_name=?", new String[]{"c"}));
        // The batch runs in order: insert (5,d,v), then delete package "a". The provider list then
        // holds b (renamed to w) and d.
        resolver.applyBatch("com.meizu.flymelab", new ArrayList<>(Arrays.asList(
                ContentProviderOperation.newInsert(list).withValues(row(5, "d", "v")).build(),
                ContentProviderOperation.newDelete(list).withSelection("package_name=?", new String[]{"a"}).build())));

        List<String> packages = new ArrayList<>();
        // The packageNameList path returns package names in column 0. They are sorted before the
        // comparison because the query gives no order.
        try (Cursor cursor = resolver.query(Uri.parse("content://com.meizu.flymelab.features/packageNameList"), null, null, null, null)) {
            while (cursor.moveToNext()) {
                packages.add(cursor.getString(0));
            }
        }
        Collections.sort(packages);
        assertEquals(Arrays.asList("b", "d"), packages);

        // A separate authority keeps a single flag. getType returns the stored value, and once the
        // flag is deleted it returns an empty string rather than null.
        Uri flag = Uri.parse("content://com.meizu.flymelab.features.status/existNewFeatureProvider/exist_new_feature");
        ContentValues value = new ContentValues();
        value.put("exist_new_feature", "true");
        resolver.insert(flag, value);
        assertEquals("true", resolver.getType(flag));
        resolver.delete(flag, null, null);
        assertEquals("", resolver.getType(flag));
    }

    /**
     * Builds a row for the three columns these provider checks use: feature_id, package_name and
     * name.
     */
    private static ContentValues row(int id, String packageName, String name) {
        ContentValues values = new ContentValues();
        values.put("feature_id", id);
        values.put("package_name", packageName);
        values.put("name", name);
        return values;
    }

    /**
     * A value that does not fit the declared type still yields the envelope, with its code and
     * message and a null value. Text that is not JSON raises Volley's ParseError with a cause.
     * parseObject gives null for truncated input instead of throwing.
     */
    @Test
    public void jsonParserFallsBackToTheEnvelopeAndRefusesWhatIsNoJson() throws Exception {
        TypeReference<ResultModel<AppDetailsItemModel>> type = new TypeReference<ResultModel<AppDetailsItemModel>>() {};
        ResultModel<AppDetailsItemModel> envelope =
                JsonParser.parseResult("{\"code\":500,\"message\":\"down\",\"value\":\"not an object\"}", type);
        assertEquals(500, envelope.getCode());
        assertEquals("down", envelope.getMessage());
        assertNull(envelope.getValue());
        try {
            JsonParser.parseResult("<html>", type);
            // This AssertionError is not a ParseError, so it escapes the catch and fails the test
            // if parsing succeeds.
            throw new AssertionError("parsed");
        } catch (ParseError expected) {
            assertNotNull(expected.getCause());
        }
        assertNull(JsonParser.parseObject("[1,", new TypeReference<List<Integer>>() {}));
    }
}

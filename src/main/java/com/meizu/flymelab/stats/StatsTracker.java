/*
 * Sends page-view and event statistics through one shared client. Page names are turned into
 * lower-case underscore form, and event properties with empty values are removed before sending.
 * init creates the single instance, whose constructor sets up the client from the app's manifest
 * key and FeatureSwitch.hasPermission(). getInstance returns null until init has run.
 */
package com.meizu.flymelab.stats;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.meizu.flymelab.app.FlymeLabApplication;
import com.meizu.flymelab.util.FeatureSwitch;
import com.meizu.flymelab.util.Logger2;
import com.meizu.statsapp.v3.a_2;
import com.meizu.statsapp.v3.b_2;
import com.meizu.statsapp.v3.d;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StatsTracker {

    private static final String TAG = StatsTracker.class.getSimpleName();

    private static StatsTracker instance = null;
    private static String appKey;
    private d statsClient;
    String pageProperty = "page_property";

    private StatsTracker() {
        initStats(FeatureSwitch.hasPermission());
    }

    /**
     * Double-checked creation: only the first call builds the instance, and later calls do
     * nothing.
     */
    public static void init() {
        if (instance == null) {
            synchronized (StatsTracker.class) {
                if (instance == null) {
                    instance = new StatsTracker();
                }
            }
        }
    }

    public static StatsTracker getInstance() {
        return instance;
    }

    /**
     * mode comes from FeatureSwitch.hasPermission(). The key is read from the app's manifest
     * meta-data. If the package lookup fails, the stack trace is printed and setup continues with
     * appKey unchanged, which is null on first use.
     */
    private void initStats(boolean mode) {
        a_2 config = new a_2();
        // The second flag is the inverse of FeatureSwitch.hasPermission().
        config.a(false).b(!mode);

        // init stats sdk
        Context context = FlymeLabApplication.getAppContext();

        try {
            appKey = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("com.meizu.usagestats.key.appkey");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        d.a(FlymeLabApplication.getInstance(),
                b_2.APP, appKey, config);
        statsClient = d.a();
    }

    public void onPageStart(String page) {
        page = formatPageName(page);
        statsClient.a(page);
        Logger2.debug(TAG, "onPageStart pageName == ", page);
    }

    public void onPageStop(String page) {
        onPageStopWithProperties(page, null);
    }

    /**
     * The caller's map is copied, and only a non-empty one produces the extra call under the name
     * in pageProperty; empty values are not removed here, unlike in sendEvent. The page-stop call
     * follows in every case.
     */
    public void onPageStopWithProperties(String page, Map<String, String> properties) {
        page = formatPageName(page);
        if (properties != null && properties.size() > 0) {
            Map<String, String> newProperties = new HashMap<>();
            newProperties.putAll(properties);
            statsClient.a(pageProperty, page, newProperties);
            Logger2.debug(TAG, "onPageStop pageName ==  ", page,
                    ",name = page_property ",
                    ",properties==" , newProperties.toString());
        }
        statsClient.b(page);
        Logger2.debug(TAG, "onPageStop pageName == ", page);
    }

    public void onEvent(String name, String page) {
        sendEvent(name, page, null);
    }

    public void onEventProperty(String name, String page, String key, String value) {
        // The event is sent without properties only when both key and value are empty. Example:
        // key "title" with value "" builds {title=""}, which removeEmptyValues empties, so an
        // empty map is sent instead of null.
        if (TextUtils.isEmpty(key) && TextUtils.isEmpty(value)) {
            sendEvent(name, page, null);
        } else {
            Map<String, String> properties = new HashMap<>();
            properties.put(key, value);
            sendEvent(name, page, properties);
        }
    }

    public void onEventWithProperties(String name, String page, Map<String, String> properties) {
        // Always sends a fresh map, empty for null or empty input, so removeEmptyValues never
        // edits the caller's map.
        Map<String, String> newProperties = new HashMap<>();
        if (properties != null && properties.size() > 0) {
            newProperties.putAll(properties);
        }

        sendEvent(name, page, newProperties);
    }

    private void sendEvent(String name, String page, Map<String, String> properties) {
        page = formatPageName(page);

        // Edits the map it is given; the public methods pass either null or a map built inside
        // this class.
        removeEmptyValues(properties);
        statsClient.a(name, page, properties);
        Logger2.debug(TAG, "onEvent name = ", name, ", page == ", page, ", properties = ", properties);
    }

    /**
     * 页面名转换为统计的下划线命名规则：
     * "HomeFragment" --> "home_fragment"(命名中包含'_'则取第一个'_'之前的字符串--“Home_xx” -->"home")
     */
    private static String formatPageName(String page) {
        if (TextUtils.isEmpty(page)) {
            return page;
        }

        // 页面名若为下划线命名方式，不处理命名
        if (Character.isLowerCase(page.charAt(0))) {
            return page;
        }

        // 页面名字包含'_'，则采用第一个\'_\'之前的字符串
        int index = page.indexOf("_");
        // A leading underscore gives index 0, so nothing is cut and "_Foo" becomes "__foo".
        // Example: "Detail_Page" is cut at 6 to "Detail", giving "detail".
        if (index > 0) {
            page = page.substring(0, index);
        }

        StringBuilder builder = new StringBuilder();
        // Every upper-case letter after the first gets its own underscore, so "URLPage" becomes
        // "u_r_l_page".
        for (int i = 0; i < page.length(); i++) {
            char ch = page.charAt(i);
            // 首字符小写
            if (i == 0) {
                ch = Character.toLowerCase(ch);
                builder.append(ch);
            } else if (Character.isUpperCase(ch)) {
                ch = Character.toLowerCase(ch);
                builder.append("_").append(ch);
            } else {
                builder.append(ch);
            }
        }
        return builder.toString();
    }

    /**
     * 参数若有value为空的情况，则在本地进行过滤，如：
     * {"title": ""}  --> {}
     */
    private void removeEmptyValues(Map<String, String> properties) {
        if (properties == null) return;

        // Removal goes through the iterator so the map can shrink during the loop. Null values
        // count as empty, and the map must support removal.
        for (Iterator<Map.Entry<String, String>> iterator = properties.entrySet().iterator(); iterator.hasNext(); ) {
            if (TextUtils.isEmpty(iterator.next().getValue())) {
                iterator.remove();
            }
        }
    }
}

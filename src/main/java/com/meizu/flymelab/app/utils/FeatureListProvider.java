/*
 * Builds the fixed list of lab features shown to the user, each as an AppFeatureListModel naming a
 * package and a jump target. The breaking-scam entry is included only when some activity resolves
 * its telecom URI, and the clone entry only when isCloneSupported allows it. The night-mode and
 * picker entries are always included. Each nested class reads its strings from application
 * resources in static initializers, so the application context must be available before any of
 * them is first touched.
 */
package com.meizu.flymelab.app.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.meizu.flymelab.R;
import com.meizu.flymelab.app.FlymeLabApplication;
import com.meizu.flymelab.data.model.AppDetailsItemModel;
import com.meizu.flymelab.data.model.AppFeatureListModel;
import com.meizu.flymelab.data.model.PictureInfoModel;

import java.util.ArrayList;
import java.util.List;

public class FeatureListProvider {

    /**
     * The order is fixed: breaking scam, clone, night mode, picker. The result always holds at
     * least the last two.
     */
    public static List<AppFeatureListModel> getFeatures(Context context) {
        List<AppFeatureListModel> result = new ArrayList<>();
        if (hasBreakingScamActivity(context)) {
            result.add(BreakingScamFeature.getFeature());
        }
        if (isCloneSupported(context)) {
            result.add(CloneFeature.getFeature());
        }
        result.add(NightModeFeature.getFeature());
        result.add(PickerFeature.getFeature());
        return result;
    }

    public static boolean hasBreakingScamActivity(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("telecom://com.meizu.breakingscam.BreakingScamActivity"));
        // MATCH_DEFAULT_ONLY counts only activities that accept the default category, the same set
        // a plain startActivity with this intent would consider.
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfoList.size() > 0;
    }

    public static boolean isCloneSupported(Context context) {
        // Returns false for every context, so getFeatures does not add the clone entry.
        return false;
    }

    /**
     * Parameter names differ from the setters they feed: skipApp sets IsSkipApp, skipApkId sets
     * SkipPackageName, hasAppJump sets SkipType, jumpData sets SkipTargetApp, skipTitle sets
     * GivenPackageName and remindVersions sets GivenAppVersions. Callers must therefore pass
     * arguments by position in this order.
     */
    private static AppFeatureListModel buildFeature(
            int appId,
            String packageName,
            String name,
            String tips,
            String label,
            String color,
            int skipApp,
            String skipApkId,
            int hasAppJump,
            String jumpData,
            String skipTitle,
            String remindVersions) {
        AppFeatureListModel model = new AppFeatureListModel();
        model.setFeatureId(appId);
        model.setPackageName(packageName);
        model.setName(name);
        model.setTips(tips);
        model.setFeatureLabel(label);
        model.setLabelColor(color);
        model.setIsSkipApp(skipApp);
        model.setSkipPackageName(skipApkId);
        model.setSkipType(hasAppJump);
        model.setSkipTargetApp(jumpData);
        model.setGivenPackageName(skipTitle);
        model.setGivenAppVersions(remindVersions);
        return model;
    }

    public static class BreakingScamFeature {
        /**
         * Resolved once, when the class is first loaded. The values need a non-null application
         * context at that moment and do not follow a later locale change.
         */
        public static final String title = FlymeLabApplication.getAppContext().getString(R.string.config_breaking_scam_name);
        public static final String tips = FlymeLabApplication.getAppContext().getString(R.string.config_breaking_scam_tips);
        public static final String label = FlymeLabApplication.getAppContext().getString(R.string.config_breaking_scam_label);
        public static final String labelColor = FlymeLabApplication.getAppContext().getString(R.string.config_breaking_scam_label_color);


        public static AppFeatureListModel getFeature() {
            // Uses skip type 0, with the same telecom URI that hasBreakingScamActivity queries as
            // its jump data. The other features use skip type 1 with action targets.
            return buildFeature(
                    0,
                    "com.meizu.netcontactservice",
                    title,
                    tips,
                    label,
                    labelColor,
                    1,
                    "com.meizu.netcontactservice",
                    0,
                    "telecom://com.meizu.breakingscam.BreakingScamActivity",
                    "",
                    "");
        }
    }

    public static class NightModeFeature {
        public static final String title = FlymeLabApplication.getAppContext().getString(R.string.config_night_mode_open_name);
        public static final String tips = FlymeLabApplication.getAppContext().getString(R.string.config_night_mode_open_tips);
        public static final String label = FlymeLabApplication.getAppContext().getString(R.string.config_night_mode_open_label);
        public static final String labelColor = FlymeLabApplication.getAppContext().getString(R.string.config_night_mode_open_label_color);

        public static AppFeatureListModel getFeature() {
            // Night mode jumps to an action handled in this app's own package.
            return buildFeature(
                    0,
                    "com.meizu.flymelab.nightmode",
                    title,
                    tips,
                    label,
                    labelColor,
                    1,
                    "com.meizu.flymelab",
                    1,
                    "action://com.meizu.flymelab.intent.NIGHTMODE_SETTINGS",
                    "",
                    "");
        }

        public static AppDetailsItemModel getDetails() {
            // Each path serves as both thumbnail and full picture. Only asset paths are set on
            // each model, and no video URL is set on the details, so AppDetailsImageBinder builds
            // no video slot and loads each thumbnail through its asset branch.
            final String[] pictureUrlArray = new String[]{
                    "night_mode_images/eye_protection.png",
                    "night_mode_images/immersive_reading.png",
                    "night_mode_images/seamless_switching.png"
            };
            AppDetailsItemModel detailsItemModel = new AppDetailsItemModel();
            detailsItemModel.setPackageName("com.meizu.flymelab.nightmode");

            List<PictureInfoModel> list = new ArrayList<>();

            for (String loadPath : pictureUrlArray) {
                PictureInfoModel model = new PictureInfoModel();
                model.setLocalLittleAssetsPicturePath(loadPath);
                model.setLocalAssetsPicturePath(loadPath);
                list.add(model);
            }
            detailsItemModel.setPictureInfos(list);
            return detailsItemModel;
        }
    }

    public static class CloneFeature {
        public static final String title = FlymeLabApplication.getAppContext().getString(R.string.config_multi_open_name);
        public static final String tips = FlymeLabApplication.getAppContext().getString(R.string.config_multi_open_tips);
        /**
         * Title and tips come from the multi-open strings, while label and color come from the
         * child-mode strings.
         */
        public static final String label = FlymeLabApplication.getAppContext().getString(R.string.config_child_mode_label);
        public static final String labelColor = FlymeLabApplication.getAppContext().getString(R.string.config_child_mode_label_color);


        public static AppFeatureListModel getFeature() {
            // The jump target is a settings action in the system settings package.
            return buildFeature(
                    0,
                    "com.android.settings.appcloner",
                    title,
                    tips,
                    label,
                    labelColor,
                    1,
                    "com.android.settings",
                    1,
                    "action://com.meizu.settings.APP_CLONE_SETTINGS",
                    "",
                    "");
        }
    }

    public static class PickerFeature {
        public static final String title = FlymeLabApplication.getAppContext().getString(R.string.config_picker_open_name);
        public static final String tips = FlymeLabApplication.getAppContext().getString(R.string.config_picker_open_tips);
        public static final String label = FlymeLabApplication.getAppContext().getString(R.string.config_picker_open_label);
        public static final String labelColor = FlymeLabApplication.getAppContext().getString(R.string.config_picker_open_label_color);


        public static AppFeatureListModel getFeature() {
            // The picker entry opens its own settings action in its own package.
            return buildFeature(
                    0,
                    "com.meizu.picker",
                    title,
                    tips,
                    label,
                    labelColor,
                    1,
                    "com.meizu.picker",
                    1,
                    "action://com.meizu.picker.action.activity.SETTING",
                    "",
                    "");
        }
    }
}

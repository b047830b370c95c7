/*
 * On boot completion it passes the boot intent to a fresh night-mode receiver, then sets up the
 * feature list. On the first run it saves the feature list to the model cache and broadcasts
 * availability only after the save ends; on later boots it broadcasts at once.
 */
package com.meizu.flymelab.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.meizu.flymelab.app.utils.FeatureListProvider;
import com.meizu.flymelab.component.nightmode.NightModeReceiver;
import com.meizu.flymelab.data.api.cache.ModelCache;
import com.meizu.flymelab.data.model.AppFeatureListModel;
import com.meizu.flymelab.util.Logger2;

import java.util.List;

public class FlymeLabBootCompleteReceiver extends BroadcastReceiver {

	private static final String TAG = FlymeLabBootCompleteReceiver.class.getSimpleName();
	private Context context;
	private Intent intent;

	@Override
	public void onReceive(Context ctx, Intent it) {
		// Any other action is ignored, so the fields below stay unset.
		if(it.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
			Logger2.log(TAG, "onReceive ---> ACTION_BOOT_COMPLETED");
			// Stored in fields so the helper methods below share the same context and intent
			// without passing them along.
			context = ctx;
			intent = it;
			handleBoot();
		}
	}

	private void handleBoot() {
		// The night-mode receiver is called directly with the same boot intent, not through a new
		// broadcast.
		createNightModeReceiver().onReceive(context,intent);
		initFeatureList();
	}

	private BroadcastReceiver createNightModeReceiver() {
		return new NightModeReceiver();
	}

	// On the first run the feature list is saved before the availability broadcast is sent
	private void initFeatureList() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String firstRun = "not_first_run";
		if (!sharedPreferences.getBoolean(firstRun, false)) {
			// The flag is written before the save starts, so a later boot takes the else branch
			// even if this save never reaches onEnd.
			sharedPreferences.edit().putBoolean(firstRun, true)
					.apply();
		} else {
			sendFlymeLabAvailable();
			return;
		}
		List<AppFeatureListModel> mapList = FeatureListProvider.getFeatures(context.getApplicationContext());
		ModelCache.getInstance().saveFeatureList(mapList, new ModelCache.SaveListener() {
			@Override
			public void onBegin() {
			}

			@Override
			public void onEnd() {
				sendFlymeLabAvailable();
			}
		});
	}

	private void sendFlymeLabAvailable(){
		// A new local Intent that carries only the action, shadowing the stored boot intent.
		Intent intent = new Intent("com.meizu.flymelab.action.FLYMELAB_AVAILABLE");
		context.sendBroadcast(intent);
		Logger2.log(TAG, "send flymelab availbale broadcast");
	}
}

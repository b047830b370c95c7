/*
 * Pairs a package name with a list of push settings; the list reference is stored as given, and
 * both fields start null.
 */
package com.meizu.flymelab.data.model;

import java.util.List;

public class PushMessageModel {
	private String packageName;
	private List<PushSettingModel> settings;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public List<PushSettingModel> getSettings() {
		return settings;
	}

	public void setSettings(List<PushSettingModel> settings) {
		this.settings = settings;
	}


}

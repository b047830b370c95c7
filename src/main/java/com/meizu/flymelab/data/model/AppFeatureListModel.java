/*
 * Mutable holder for one entry in a feature list: package and display name, label text and colour,
 * an end time, a feature id, tips, and a group of skip and given-app fields. It has only plain
 * getters and setters, and no field depends on another.
 */
package com.meizu.flymelab.data.model;

public class AppFeatureListModel {
	private String packageName;
	private String name;
	private String featureLabel;
	private String labelColor;
	/**
	 * A long that reads 0 until set; this class does no time conversion or comparison.
	 */
	private long endTime;
	private int featureId;
	private String tips;
	/**
	 * Held as an int, not a boolean, so callers test its value; it defaults to 0.
	 */
	private int isSkipApp;
	private String skipPackageName;
	/**
	 * Defaults to 0; no mapping from its values to behaviour lives in this class.
	 */
	private int skipType;
	private String skipTargetApp;
	private String givenPackageName;
	/**
	 * Held as a single String with no splitting or parsing here.
	 */
	private String givenAppVersions;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFeatureLabel() {
		return featureLabel;
	}

	public void setFeatureLabel(String featureLabel) {
		this.featureLabel = featureLabel;
	}

	public String getLabelColor() {
		return labelColor;
	}

	public void setLabelColor(String labelColor) {
		this.labelColor = labelColor;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getFeatureId() {
		return featureId;
	}

	public void setFeatureId(int featureId) {
		this.featureId = featureId;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public int getIsSkipApp() {
		return isSkipApp;
	}

	public void setIsSkipApp(int isSkipApp) {
		this.isSkipApp = isSkipApp;
	}

	public String getSkipPackageName() {
		return skipPackageName;
	}

	public void setSkipPackageName(String skipPackageName) {
		this.skipPackageName = skipPackageName;
	}

	public int getSkipType() {
		return skipType;
	}

	public void setSkipType(int skipType) {
		this.skipType = skipType;
	}

	public String getSkipTargetApp() {
		return skipTargetApp;
	}

	public void setSkipTargetApp(String skipTargetApp) {
		this.skipTargetApp = skipTargetApp;
	}

	public String getGivenPackageName() {
		return givenPackageName;
	}

	public void setGivenPackageName(String givenPackageName) {
		this.givenPackageName = givenPackageName;
	}

	public String getGivenAppVersions() {
		return givenAppVersions;
	}

	public void setGivenAppVersions(String givenAppVersions) {
		this.givenAppVersions = givenAppVersions;
	}
}

/*
 * Mutable holder for one feature's detail data: its id, package, name and text, a picture list
 * with a flag and count, video and cover data, and a settings list. It has only plain getters and
 * setters, with no validation and no derived values.
 */
package com.meizu.flymelab.data.model;

import java.util.List;

public class AppDetailsItemModel {
	private int featureId;
	private String packageName;
	private String name;
	private String content;
	/**
	 * The flag and the count are stored apart from pictureInfos, and nothing here keeps them in
	 * step with the list's size.
	 */
	private boolean existedPicture;
	private int pictureCounts;
	/**
	 * The setter keeps the caller's list reference, so later changes to that list show through the
	 * getter; it is null until set.
	 */
	private List<PictureInfoModel> pictureInfos;
	private boolean existedVedio;
	/**
	 * The size fields are long and read 0 when never set, the same as an explicit zero.
	 */
	private long vedioSize;
	private String vedioUrl;
	private long vedioCoverSize;
	private String vedioCoverUrl;
	/**
	 * Stored by reference like pictureInfos and null until its setter runs.
	 */
	private List<SettingsModel> settings;
	public int getFeatureId() {
		return featureId;
	}
	public void setFeatureId(int featureId) {
		this.featureId = featureId;
	}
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
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public boolean isExistedPicture() {
		return existedPicture;
	}
	public void setExistedPicture(boolean existedPicture) {
		this.existedPicture = existedPicture;
	}
	public int getPictureCounts() {
		return pictureCounts;
	}
	public void setPictureCounts(int pictureCounts) {
		this.pictureCounts = pictureCounts;
	}
	public List<PictureInfoModel> getPictureInfos() {
		return pictureInfos;
	}
	public void setPictureInfos(List<PictureInfoModel> pictureInfos) {
		this.pictureInfos = pictureInfos;
	}
	public boolean isExistedVedio() {
		return existedVedio;
	}
	public void setExistedVedio(boolean existedVedio) {
		this.existedVedio = existedVedio;
	}
	public long getVedioSize() {
		return vedioSize;
	}
	public void setVedioSize(long vedioSize) {
		this.vedioSize = vedioSize;
	}
	public String getVedioUrl() {
		return vedioUrl;
	}
	public void setVedioUrl(String vedioUrl) {
		this.vedioUrl = vedioUrl;
	}
	public long getVedioCoverSize() {
		return vedioCoverSize;
	}
	public void setVedioCoverSize(long vedioCoverSize) {
		this.vedioCoverSize = vedioCoverSize;
	}
	public String getVedioCoverUrl() {
		return vedioCoverUrl;
	}
	public void setVedioCoverUrl(String vedioCoverUrl) {
		this.vedioCoverUrl = vedioCoverUrl;
	}
	public List<SettingsModel> getSettings() {
		return settings;
	}
	public void setSettings(List<SettingsModel> settings) {
		this.settings = settings;
	}
}

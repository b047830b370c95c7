/*
 * Describes one picture with a full and a small variant, each having a remote URL and size, a
 * local resource id and a local asset path, plus a video URL and position and size values. It can
 * cross process or storage boundaries in two ways: through Android's Parcel, via the constructor
 * that reads a Parcel, writeToParcel and CREATOR, or through Java serialization. Both parcel paths
 * rely on the same field order.
 */
package com.meizu.flymelab.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PictureInfoModel implements Parcelable, Serializable {
	private int pictureSize;
	private String pictureUrl;

	/**
	 * Ints default to 0 when unset, so an unset id and an explicit 0 look the same after a round
	 * trip.
	 */
	private int localPictureId;
	private String localAssetsPicturePath;

	private int littlePictureSize;
	private String littlePictureUrl;

	private int localLittlePictureId;
	private String localLittleAssetsPicturePath;

	private String vedioUrl;

	/**
	 * Geometry is carried as plain ints; no unit or bounds are enforced here.
	 */
	private int height;
	private int width;
	private int x;
	private int y;

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
	 * a field on one side only shifts every later value, for example width would land in height.
	 */
	protected PictureInfoModel(Parcel in) {
		pictureSize = in.readInt();
		// Parcel strings may be null and come back as null, so unset URLs and paths survive the
		// round trip.
		pictureUrl = in.readString();
		localPictureId = in.readInt();
		localAssetsPicturePath = in.readString();
		littlePictureSize = in.readInt();
		littlePictureUrl = in.readString();
		localLittlePictureId = in.readInt();
		localLittleAssetsPicturePath = in.readString();
		vedioUrl = in.readString();
		height = in.readInt();
		width = in.readInt();
		x = in.readInt();
		y = in.readInt();
	}

	/**
	 * Lets callers build an empty instance and fill it with the setters.
	 */
	public PictureInfoModel() {

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must mirror the constructor's read order; the flags argument is ignored.
		dest.writeInt(pictureSize);
		dest.writeString(pictureUrl);
		dest.writeInt(localPictureId);
		dest.writeString(localAssetsPicturePath);
		dest.writeInt(littlePictureSize);
		dest.writeString(littlePictureUrl);
		dest.writeInt(localLittlePictureId);
		dest.writeString(localLittleAssetsPicturePath);
		dest.writeString(vedioUrl);
		dest.writeInt(height);
		dest.writeInt(width);
		dest.writeInt(x);
		dest.writeInt(y);
	}

	@Override
	public int describeContents() {
		// Returning 0 states that the parcel holds no file descriptors.
		return 0;
	}

	/**
	 * The Parcelable machinery finds this public static field by name to rebuild instances, so it
	 * must keep that name and modifiers.
	 */
	public static final Creator<PictureInfoModel> CREATOR = new Creator<PictureInfoModel>() {
		@Override
		public PictureInfoModel createFromParcel(Parcel in) {
			return new PictureInfoModel(in);
		}

		@Override
		public PictureInfoModel[] newArray(int size) {
			// Returns an array of the requested size filled with nulls, which Parcel uses when
			// reading typed arrays.
			return new PictureInfoModel[size];
		}
	};

	public int getLittlePictureSize() {
		return littlePictureSize;
	}

	public void setLittlePictureSize(int littlePictureSize) {
		this.littlePictureSize = littlePictureSize;
	}

	public String getLittlePictureUrl() {
		return littlePictureUrl;
	}

	public void setLittlePictureUrl(String littlePictureUrl) {
		this.littlePictureUrl = littlePictureUrl;
	}

	public String getLocalAssetsPicturePath() {
		return localAssetsPicturePath;
	}

	public void setLocalAssetsPicturePath(String localAssetsPicturePath) {
		this.localAssetsPicturePath = localAssetsPicturePath;
	}

	public String getLocalLittleAssetsPicturePath() {
		return localLittleAssetsPicturePath;
	}

	public void setLocalLittleAssetsPicturePath(
			String localLittleAssetsPicturePath) {
		this.localLittleAssetsPicturePath = localLittleAssetsPicturePath;
	}

	public int getLocalPictureId() {
		return localPictureId;
	}

	public void setLocalPictureId(int localPictureId) {
		this.localPictureId = localPictureId;
	}

	public int getLocalLittlePictureId() {
		return localLittlePictureId;
	}

	public void setLocalLittlePictureId(int localLittlePictureId) {
		this.localLittlePictureId = localLittlePictureId;
	}

	public int getPictureSize() {
		return pictureSize;
	}

	public void setPictureSize(int pictureSize) {
		this.pictureSize = pictureSize;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public String getVedioUrl() {
		return vedioUrl;
	}

	public void setVedioUrl(String vedioUrl) {
		this.vedioUrl = vedioUrl;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}
}

/*
 * Plain bean of three strings with no defaults, so any field the source leaves out reads back as
 * null. The code names the setting, and the type decides how the value is read.
 */
package com.meizu.flymelab.data.model;

/**
 * One setting in a push message: type "0" is a switch ("on" or not), "1" and "2" are strings.
 */
public class PushSettingModel {
    private String settingCode;
    private String settingType;
    private String settingValue;

    public String getSettingCode() {
        return settingCode;
    }

    public void setSettingCode(String settingCode) {
        this.settingCode = settingCode;
    }

    public String getSettingType() {
        return settingType;
    }

    public void setSettingType(String settingType) {
        this.settingType = settingType;
    }

    public String getSettingValue() {
        return settingValue;
    }

    public void setSettingValue(String settingValue) {
        this.settingValue = settingValue;
    }
}

/*
 * Pair of an option code and an option name, both null until their setters run; both of
 * SettingsModel's option lists hold these.
 */
package com.meizu.flymelab.data.model;

/**
 * One option of a choice setting.
 */
public class SettingOptionsModel {
    private String optionCode;
    private String optionName;

    public String getOptionCode() {
        return optionCode;
    }

    public void setOptionCode(String optionCode) {
        this.optionCode = optionCode;
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }
}

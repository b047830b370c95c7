/*
 * Bean for one setting that can carry both field sets side by side. Nothing here picks between
 * them, so readers must check which set is filled. children makes the settings a tree of any
 * depth.
 */
package com.meizu.flymelab.data.model;

import java.util.List;


/**
 * One setting row. Type 0 is a switch, 1 a single and 2 a multiple choice; old entries carry key, name,
 * type and options, newer ones the setting* fields. Children are the settings that depend on this one.
 */
public class SettingsModel {
    private String key;
    private String name;
    /**
     * int fields default to 0, so an entry that leaves out its type reads as a switch.
     */
    private int type;
    /**
     * Lists and strings start as null, so an entry with no options leaves this null rather than
     * empty.
     */
    private List<SettingOptionsModel> options;
    private String settingCode;
    private String settingName;
    /**
     * Uses the same 0, 1, 2 coding as type and the same default of 0.
     */
    private int settingType;
    private List<SettingOptionsModel> settingOptions;
    /**
     * Kept as a string whatever the type.
     */
    private String defaultValue;
    /**
     * Each child is a full SettingsModel, so its own children nest further.
     */
    private List<SettingsModel> children;
    private SettingsPropsModel props;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<SettingOptionsModel> getOptions() {
        return options;
    }

    public void setOptions(List<SettingOptionsModel> options) {
        this.options = options;
    }

    public String getSettingCode() {
        return settingCode;
    }

    public void setSettingCode(String settingCode) {
        this.settingCode = settingCode;
    }

    public String getSettingName() {
        return settingName;
    }

    public void setSettingName(String settingName) {
        this.settingName = settingName;
    }

    public int getSettingType() {
        return settingType;
    }

    public void setSettingType(int settingType) {
        this.settingType = settingType;
    }

    public List<SettingOptionsModel> getSettingOptions() {
        return settingOptions;
    }

    public void setSettingOptions(List<SettingOptionsModel> settingOptions) {
        this.settingOptions = settingOptions;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public List<SettingsModel> getChildren() {
        return children;
    }

    public void setChildren(List<SettingsModel> children) {
        this.children = children;
    }

    public SettingsPropsModel getProps() {
        return props;
    }

    public void setProps(SettingsPropsModel props) {
        this.props = props;
    }
}

package com.meizu.flymelab.app.widget.details;

/**
 * Implemented by DetailsSettingLayout, which stores the value and updates dependents.
 */
public interface ChoiceListener {

    /**
     * 单选，用户选择了新的选项时回调
     * 或多选，用户点击确定时回调
     *
     * @param settingKey   设置项的key
     * @param settingValue 设置的值（多选时，逗号隔开）
     */
    public void onChoiceChanged(String catalogCode, String settingKey, String settingValue);
}

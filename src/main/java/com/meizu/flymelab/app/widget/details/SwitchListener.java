package com.meizu.flymelab.app.widget.details;

/**
 * Implemented by DetailsSettingLayout, which stores the value and updates dependents.
 */
public interface SwitchListener {

    /**
     * 用户切换了switch的状态时回调
     *
     * @param settingKey 设置项的key
     * @param isChecked  设置的值
     */
    public void onSwitchChanged(String catalogCode, String settingKey, boolean isChecked);
}

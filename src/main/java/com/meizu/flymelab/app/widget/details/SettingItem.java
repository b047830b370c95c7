/*
 * Operations a controlling setting uses to show, hide, enable or disable a row.
 */
package com.meizu.flymelab.app.widget.details;

public interface SettingItem {
    public void hide();
    public void show();
    public void disable();
    public void enable();
}

/*
 * Holds two raw strings, a close status and a condition, with no parsing; both stay null until
 * set.
 */
package com.meizu.flymelab.data.model;

public class SettingsPropsModel {
    private String closeStatus;
    private String condition;

    public String getCloseStatus() {
        return closeStatus;
    }

    public void setCloseStatus(String closeStatus) {
        this.closeStatus = closeStatus;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }
}

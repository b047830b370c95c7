/*
 * Renders a tree of SettingsModel entries into one container as switch and choice rows separated
 * by dividers, and shows, hides, enables or disables child rows according to their parent's
 * current value. loadSettings clears everything, adds rows depth first, indexes every setting and
 * its parent to child links, drops the trailing divider and applies the dependency rules once.
 * Afterwards it is the listener for every row it created: each change is written through
 * SystemSettingsManager with notification and then pushed to the changed setting's children. All
 * maps share one key, the setting's key or its settingCode when the key is empty.
 */
package com.meizu.flymelab.app.widget.details;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.flymelab.R;
import com.meizu.flymelab.app.utils.SystemSettingsManager;
import com.meizu.flymelab.util.ArrayUtils;
import com.meizu.flymelab.util.Logger2;
import com.meizu.flymelab.data.model.SettingsModel;
import com.meizu.flymelab.data.model.SettingsPropsModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailsSettingLayout implements ChoiceListener, SwitchListener {

    private ViewGroup container;

    private LayoutInflater inflater;
    private Context context;

    private Map<String, SettingsModel> settingsByKey; // 按key（无key时按settingCode）索引每一个Setting
    /**
     * Row objects by the same key, used to show, hide, enable or disable children.
     */
    private Map<String, SettingItem> itemsByKey;
    /**
     * Only children without children of their own appear under a parent; see indexSettings.
     */
    private Map<String, List<String>> childKeys; // setting的键链表
    /**
     * The divider added after each row, by the row's key, so a hidden row can hide its divider
     * too.
     */
    private Map<String, View> dividers;

    public DetailsSettingLayout(ViewGroup container) {
        this.container = container;
        this.context = container.getContext();
        this.inflater = LayoutInflater.from(context);

        settingsByKey = new HashMap<String, SettingsModel>();
        itemsByKey = new HashMap<String, SettingItem>();
        childKeys = new HashMap<String, List<String>>();
        dividers = new HashMap<String, View>();
    }

    /**
     * A null list leaves the current rows untouched. Rows must be added before indexing and
     * refreshing, since the refresh acts on the rows in itemsByKey.
     */
    public void loadSettings(String catalogCode, List<SettingsModel> list) {
        if (list != null) {
            reset();
            addItems(list, catalogCode);
            indexSettings(list, null);
            // 去掉最后一个分割线
            if (container.getChildCount() >= 1) {
                // Each row is followed by its divider, so when any row was added the last child is
                // a divider.
                container.removeViewAt(container.getChildCount() - 1);
            }

            // Applies the stored parent values once so children start in the matching state.
            refreshDependents();
        }
    }

    public void reset() {
        if (container != null) {
            container.removeAllViews();
        }

        clearCaches();
    }

    private void clearCaches() {
        if (childKeys != null) {
            childKeys.clear();
        }
        if (settingsByKey != null) {
            settingsByKey.clear();
        }
        if (itemsByKey != null) {
            itemsByKey.clear();
        }
        if (dividers != null) {
            dividers.clear();
        }
    }

    /**
     * Recurses depth first. A child with its own non-empty children is recursed into but not added
     * to its parent's list, so only childless children are controlled by a parent. Every setting
     * at every level goes into settingsByKey, and a duplicate key overwrites the earlier model.
     */
    private void indexSettings(List<SettingsModel> children, SettingsModel parent) {
        if (children != null) {
            for (SettingsModel model : children) {
                if (model.getChildren() != null) {
                    if (model.getChildren().size() > 0) {
                        indexSettings(model.getChildren(), model);
                    } else {
                        if (parent != null) {
                            List<String> subKeys = childKeys.get(keyOf(parent));
                            if (subKeys == null) {
                                subKeys = new ArrayList<>();
                            }
                            subKeys.add(keyOf(model));
                            childKeys.put(keyOf(parent), subKeys);
                        }
                    }
                } else {
                    if (parent != null) {
                        List<String> subKeys = childKeys.get(keyOf(parent));
                        if (subKeys == null) {
                            subKeys = new ArrayList<>();
                        }
                        subKeys.add(keyOf(model));
                        childKeys.put(keyOf(parent), subKeys);
                    }
                }

                if (TextUtils.isEmpty(model.getKey())) {
                    settingsByKey.put(model.getSettingCode(), model);
                } else {
                    settingsByKey.put(model.getKey(), model);
                }
            }
        }
    }

    /**
     * The key a setting is indexed by: its key, or its settingCode when it has none.
     */
    private static String keyOf(SettingsModel model) {
        return TextUtils.isEmpty(model.getKey()) ? model.getSettingCode() : model.getKey();
    }

    /**
     * The type comes from settingType in the settingCode style and from type otherwise: 0 makes a
     * switch row, 1 a single choice row, 2 a multi choice row. Any other type, or a row whose
     * createView returns null, adds no view or divider, yet its children are still added right
     * after it.
     */
    private void addItems(List<SettingsModel> settingList, String catalogCode) {
        if (settingList != null) {
            for (SettingsModel model : settingList) {
                View itemView = null;
                int type;
                if (TextUtils.isEmpty(model.getKey())) {
                    type = model.getSettingType();
                } else {
                    type = model.getType();
                }

                switch (type) {
                    case 0:
                        itemView = createSwitchItem(container, catalogCode, model);
                        break;
                    case 1:
                        itemView = createChoiceItem(container, catalogCode, model, true);
                        break;
                    case 2:
                        itemView = createChoiceItem(container, catalogCode, model, false);
                        break;
                }

                if (container != null && itemView != null) {
                    container.addView(itemView);
                    View divider = inflater.inflate(R.layout.view_divider, container, false);
                    container.addView(divider);
                    dividers.put(TextUtils.isEmpty(model.getKey()) ? model.getSettingCode() : model.getKey(), divider);
                }


                if (model.getChildren() != null && model.getChildren().size() > 0) {
                    addItems(model.getChildren(), catalogCode);
                }
            }
        }
    }

    /**
     * The row is registered before its view is built. Only key-style models get a default written,
     * and that happens before createView reads the stored state.
     */
    private View createSwitchItem(ViewGroup parent, String catalogCode, SettingsModel model) {
        SwitchSettingItem item = new SwitchSettingItem();
        if (TextUtils.isEmpty(model.getKey())) {
            itemsByKey.put(model.getSettingCode(), item);
        } else {
            applyDefaultBoolean(catalogCode, model);
            itemsByKey.put(model.getKey(), item);
        }
        return item.createView(parent, inflater, catalogCode, model, this);
    }

    private View createChoiceItem(ViewGroup parent, String catalogCode, SettingsModel model, boolean singleChoice) {
        ChoiceSettingItem item = new ChoiceSettingItem();
        if (TextUtils.isEmpty(model.getKey())) {
            itemsByKey.put(model.getSettingCode(), item);
        } else {
            applyDefaultChoice(model);
            itemsByKey.put(model.getKey(), item);
        }
        return item.createView(context, parent, inflater, catalogCode, model, singleChoice, this);
    }

    /**
     * An int of -1 marks the setting as unset; only then, and only with a non-empty default, it
     * writes true exactly when the default is "on", so a default of "off" stores false. A
     * SecurityException is logged and the setting stays unset.
     */
    private void applyDefaultBoolean(String catalogCode, SettingsModel model) {
        if (model != null) {
            boolean newStyle = TextUtils.isEmpty(model.getKey());
            int cur = newStyle ? SystemSettingsManager.getInstance().getInt(model.getSettingCode(), -1)
                    : SystemSettingsManager.getInstance().getInt(model.getKey(), -1);
            if (cur == -1 && !TextUtils.isEmpty(model.getDefaultValue())) {
                String defaultValue = model.getDefaultValue();
                try {
                    SystemSettingsManager.getInstance().putBoolean(catalogCode,
                            newStyle ? model.getSettingCode() : model.getKey(),
                            "on".equals(defaultValue), false, false);
                } catch (SecurityException e) {
                    Logger2.error("DetailsSettingLayout", "can't put default boolean setting", e);
                }
            }
        }
    }

    /**
     * A null value marks the setting as unset, while an existing empty string is kept. The default
     * is stored as given, before the row reads it.
     */
    private void applyDefaultChoice(SettingsModel model) {
        if (model != null) {
            boolean newStyle = TextUtils.isEmpty(model.getKey());
            String cur = newStyle ? SystemSettingsManager.getInstance().getString(model.getSettingCode())
                    : SystemSettingsManager.getInstance().getString(model.getKey());
            if (cur == null && !TextUtils.isEmpty(model.getDefaultValue())) {
                String defaultValue = model.getDefaultValue();
                try {
                    SystemSettingsManager.getInstance().putString(newStyle ? model.getSettingCode() : model.getKey(),
                            defaultValue);
                } catch (SecurityException e) {
                    Logger2.error("DetailsSettingLayout", "can't put default choice setting", e);
                }
            }
        }
    }

    /**
     * Each parent's model picks its type: a switch parent passes its enabled state, any other
     * parent its stored string, matching the two forms updateDependents expects.
     */
    private void refreshDependents() {
        for (String parentKey : childKeys.keySet()) {
            int parentType = TextUtils.isEmpty(settingsByKey.get(parentKey).getKey()) ? settingsByKey.get(parentKey).getSettingType()
                    : settingsByKey.get(parentKey).getType();
            if (parentType == 0) {
                updateDependents(parentKey, SystemSettingsManager.getInstance().isSettingEnabled(parentKey), null);
            } else {
                updateDependents(parentKey, false, SystemSettingsManager.getInstance().getString(parentKey));
            }
        }
    }

    @Override
    public void onChoiceChanged(String catalogCode, String settingKey, String settingValue) {
        SystemSettingsManager.getInstance().putStringAndNotify(catalogCode, settingKey, settingValue);
        updateDependents(settingKey, false, settingValue);
    }

    @Override
    public void onSwitchChanged(String catalogCode, String settingKey, boolean isChecked) {
        SystemSettingsManager.getInstance().putBooleanAndNotify(catalogCode, settingKey, isChecked, true, false);
        updateDependents(settingKey, isChecked, null);
    }

    /**
     * The parent's condition lists option codes that must all be in the comma separated value,
     * with alternatives separated by ';': with value "a,b,c" and condition "d;a,c" the second
     * alternative is met. A switch parent (valueStr null) meets it when checked. closeStatus
     * "hidden" shows or hides each child and its divider, "disable" enables or disables it, and
     * anything else changes nothing.
     */
    private void updateDependents(String control, boolean isChecked, String valueStr) {
        List<String> children = childKeys.get(control);
        SettingsModel settingsModel = settingsByKey.get(control);
        SettingsPropsModel propsModel = null;
        if (settingsModel != null) {
            propsModel = settingsModel.getProps();
        }

        if (children != null && !children.isEmpty() && propsModel != null) {
            String closeStatus = propsModel.getCloseStatus();
            for (String subKey : children) {
                SettingItem subView = itemsByKey.get(subKey);
                // The condition belongs to the parent, so every child is judged by the same one.
                String subCondition = propsModel.getCondition();
                boolean conditionIsSatisfied = false;
                if (subView != null) {
                    if (valueStr != null) {
                        if (subCondition == null) {
                            // A choice parent without a condition stops the whole method, leaving
                            // every child as it is.
                            return;
                        } else if (subCondition.contains(";")) {
                            for (String condition : subCondition.split(";")) {
                                if (ArrayUtils.containsAll(valueStr.split(","), condition.split(","))) {
                                    conditionIsSatisfied = true;
                                    break;
                                }
                            }
                        } else {
                            conditionIsSatisfied = ArrayUtils.containsAll(valueStr.split(","), subCondition.split(","));
                        }
                    } else {
                        conditionIsSatisfied = isChecked;
                    }

                    if (conditionIsSatisfied) {
                        if ("hidden".equals(closeStatus)) {
                            subView.show();
                            View divider = dividers.get(subKey);
                            if (divider != null && divider.getVisibility() == View.GONE) {
                                divider.setVisibility(View.VISIBLE);
                            }
                        } else if ("disable".equals(closeStatus)) {
                            subView.enable();
                        }
                    } else {
                        if ("hidden".equals(closeStatus)) {
                            subView.hide();
                            View divider = dividers.get(subKey);
                            if (divider != null && divider.getVisibility() == View.VISIBLE) {
                                divider.setVisibility(View.GONE);
                            }
                        } else if ("disable".equals(closeStatus)) {
                            subView.disable();
                        }
                    }
                }
            }
        }
    }

}

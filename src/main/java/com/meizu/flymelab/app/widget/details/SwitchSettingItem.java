/*
 * Builds a settings row with a name and a switch bound to one boolean system setting, using the
 * settingCode style when the model's key is empty. The switch starts from the stored state. Every
 * later change, whether from the switch or from a tap on the row, is reported to the
 * SwitchListener with the page key and the setting's key or code.
 */
package com.meizu.flymelab.app.widget.details;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.meizu.common.widget.Switch;
import com.meizu.flymelab.R;
import com.meizu.flymelab.app.utils.SystemSettingsManager;
import com.meizu.flymelab.data.model.SettingsModel;

public class SwitchSettingItem implements SettingItem {

    private SettingsModel model;
    private String pageKey;
    private SwitchListener listener;
    private View itemView;
    private TextView nameView;
    private Switch switchView;
    private boolean useSettingCode; // 是Setting的code还是key

    /**
     * Returns null for a null model or one with neither key nor settingCode, so the caller must
     * handle a missing view.
     */
    public View createView(ViewGroup parent, LayoutInflater inflater, String pageKey, SettingsModel model, SwitchListener listener) {
        if (model != null) {
            if (!TextUtils.isEmpty(model.getKey()) || !TextUtils.isEmpty(model.getSettingCode())) {
                useSettingCode = TextUtils.isEmpty(model.getKey());
                this.pageKey = pageKey;
                this.model = model;
                this.listener = listener;
                itemView = inflater.inflate(R.layout.item_details_setting_switch, parent, false);
                nameView = (TextView) itemView.findViewById(R.id.details_setting_name);
                if (useSettingCode) {
                    nameView.setText(this.model.getSettingName());
                } else {
                    nameView.setText(this.model.getName());
                }
                switchView = (Switch) itemView.findViewById(R.id.details_setting_switch);
                boolean isOn = useSettingCode ? SystemSettingsManager.getInstance().isSettingEnabled(model.getSettingCode())
                        : SystemSettingsManager.getInstance().isSettingEnabled(model.getKey());
                // The initial state is set before the change listener is attached, so building the
                // row reports nothing.
                switchView.setChecked(isOn);
                switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (SwitchSettingItem.this.listener != null) {
                            if (useSettingCode) {
                                SwitchSettingItem.this.listener.onSwitchChanged(SwitchSettingItem.this.pageKey, SwitchSettingItem.this.model.getSettingCode(), isChecked);
                            } else {
                                SwitchSettingItem.this.listener.onSwitchChanged(SwitchSettingItem.this.pageKey, SwitchSettingItem.this.model.getKey(), isChecked);
                            }
                        }
                    }
                });
                // A row tap flips the switch, which fires the change listener above, so both paths
                // report the same way.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchView.setChecked(!switchView.isChecked());
                    }
                });

                return itemView;
            }
        }

        return null;
    }

    @Override
    public void hide() {
        if (itemView != null) {
            itemView.setVisibility(View.GONE);
        }
    }

    @Override
    public void show() {
        if (itemView != null) {
            itemView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Blocks both the switch and row taps and greys the name; the switch keeps its checked state.
     */
    @Override
    public void disable() {
        if (switchView != null) {
            switchView.setEnabled(false);
        }
        if (itemView != null) {
            itemView.setClickable(false);
        }
        if (nameView != null) {
            nameView.setTextColor(nameView.getContext().getColor(R.color.black_alpha_20));
        }
    }

    @Override
    public void enable() {
        if (switchView != null) {
            switchView.setEnabled(true);
        }
        if (itemView != null) {
            itemView.setClickable(true);
        }
        if (nameView != null) {
            nameView.setTextColor(nameView.getContext().getColor(R.color.black_alpha_100));
        }
    }
}

/*
 * Builds one settings row for a choice setting, shows the chosen option names as its summary and
 * opens a single or multi choice dialog on tap. createView reads the current value from
 * SystemSettingsManager as a comma separated list of option codes. It fills parallel name, code
 * and checked arrays from the model's options, then wires the dialog for the chosen mode. Single
 * choice writes the picked code at once and closes the dialog. Multi choice edits a pending copy
 * of the checks and commits it only on confirm, and each commit is reported to the ChoiceListener
 * with the catalog code and setting key.
 */
package com.meizu.flymelab.app.widget.details;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.flymelab.R;
import com.meizu.flymelab.app.utils.SystemSettingsManager;
import com.meizu.flymelab.util.ArrayUtils;
import com.meizu.flymelab.util.Logger2;
import com.meizu.flymelab.data.model.SettingOptionsModel;
import com.meizu.flymelab.data.model.SettingsModel;

import java.util.List;

public class ChoiceSettingItem implements SettingItem {

    /**
     * Built once in createView and reused for every tap, so the items set before each show replace
     * those of the previous tap while title, icon and buttons stay.
     */
    private AlertDialog.Builder dialogBuilder;

    private String title; //弹出显示的标题
    private String settingKey;
    private List<SettingOptionsModel> options;
    private boolean singleChoice;
    /**
     * optionNames, optionCodes, checked and pendingChecked are parallel arrays sized to options,
     * so index i refers to the same option in each.
     */
    private String[] optionNames;
    private String[] optionCodes;
    private boolean[] checked; // 选择状态
    private boolean[] pendingChecked; // 变更选择状态，用于多选对话框使用
    private int selectedIndex; // 当前选中的选项
    /**
     * Receives each committed value; every call site checks it for null first.
     */
    private ChoiceListener listener;
    private String catalogCode;
    private boolean useSettingCode; // 是Setting的code还是key

    private View itemView;
    private TextView titleView;
    private TextView summaryView;

    /**
     * Returns null when the model is null or has neither key nor settingCode, so the caller must
     * handle a missing view. An empty key selects the settingCode style, which reads settingName,
     * settingCode and settingOptions instead of name, key and options.
     */
    public View createView(Context context, ViewGroup parent, LayoutInflater inflater, String catalogCode, SettingsModel model, boolean singleChoice, ChoiceListener listener) {
        if (model != null) {
            if (!TextUtils.isEmpty(model.getKey()) || !TextUtils.isEmpty(model.getSettingCode())) {
                useSettingCode = TextUtils.isEmpty(model.getKey());

                if (useSettingCode) {
                    title = model.getSettingName();
                    settingKey = model.getSettingCode();
                    options = model.getSettingOptions();
                } else {
                    title = model.getName();
                    settingKey = model.getKey();
                    options = model.getOptions();
                }

                this.catalogCode = catalogCode;
                this.singleChoice = singleChoice;
                this.listener = listener;

                dialogBuilder = new AlertDialog.Builder(context)
                        .setIconAttribute(android.R.attr.alertDialogIcon);
                dialogBuilder.setTitle(title);
                itemView = inflater
                        .inflate(R.layout.item_details_setting_radio, parent, false);
                titleView = (TextView) itemView.findViewById(R.id.details_setting_title);
                titleView.setText(title);
                summaryView = (TextView) itemView.findViewById(R.id.details_setting_summary);
                // The stored value is a comma separated list of option codes, so "a,c" checks the
                // options with codes a and c; an empty or missing value leaves nothing checked.
                String[] selected = new String[]{};
                String systemValue = SystemSettingsManager.getInstance().getString(settingKey);
                if (!TextUtils.isEmpty(systemValue)) {
                    selected = systemValue.split(",");
                }
                // The arrays must exist before the loop fills them by index.
                initOptionArrays(options);

                for (int i = 0; i < options.size(); i++) {
                    // An option lacking a code or a name ends setup here: the view is returned
                    // without summary, dialog buttons or click handler, and later array slots stay
                    // unset.
                    if (TextUtils.isEmpty(options.get(i).getOptionCode()) || TextUtils.isEmpty(options.get(i).getOptionName())) {
                        return itemView;
                    }
                    SettingOptionsModel optionsModel = options.get(i);
                    optionNames[i] = optionsModel.getOptionName();
                    String optionCode = optionsModel.getOptionCode();
                    optionCodes[i] = optionCode;
                    boolean isChecked = ArrayUtils.contains(optionCode, selected);
                    checked[i] = isChecked;
                }

                if (this.singleChoice) {
                    setupSingleChoice();
                } else {
                    setupMultiChoice();
                }

                // Dialog items are set on every tap, just before show, so the dialog reflects the
                // current selectedIndex or pendingChecked.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ChoiceSettingItem.this.singleChoice) {
                            showSingleChoiceDialog();
                        } else {
                            showMultiChoiceDialog();
                        }
                        dialogBuilder.show();
                    }
                });

                return itemView;
            }
        }

        return null;
    }

    private void initOptionArrays(List<SettingOptionsModel> options) {
        optionNames = new String[options.size()];
        optionCodes = new String[options.size()];
        checked = new boolean[options.size()];
        pendingChecked = new boolean[options.size()];
    }

    /**
     * Needs checked filled first, since initSingleChoiceValue derives selectedIndex from it.
     */
    private void setupSingleChoice() {
        initSingleChoiceValue(catalogCode, settingKey, optionCodes, checked);
        summaryView.setText(optionNames[selectedIndex]);
    }

    private void setupMultiChoice() {
        // Seeds the pending copy so the first dialog shows the stored checks.
        System.arraycopy(checked, 0, pendingChecked, 0, checked.length);
        dialogBuilder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirm commits the pending checks, then joins the codes of checked options with
                // commas and no gaps: checks true,false,true on codes a,b,c give "a,c", and no
                // checks give an empty string.
                System.arraycopy(pendingChecked, 0, checked, 0, checked.length);
                StringBuilder codeStr = new StringBuilder();
                for (int i = 0; i < pendingChecked.length; i++) {
                    if (pendingChecked[i]) {
                        if (i > 0) {
                            if (codeStr.length() > 0) {
                                codeStr.append(",");
                            }
                        }
                        codeStr.append(optionCodes[i]);
                    }
                }
                updateSummary(optionNames, checked);
                if (listener != null) {
                    listener.onChoiceChanged(catalogCode, settingKey, codeStr.toString());
                }
            }
        }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel and back both discard edits by restoring pending from the committed
                // checks, so a reopened dialog starts from the last confirmed state.
                System.arraycopy(checked, 0, pendingChecked, 0, checked.length);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                System.arraycopy(checked, 0, pendingChecked, 0, checked.length);
            }
        });

        updateSummary(optionNames, checked);
    }

    /**
     * selectedIndex becomes the index of the first checked option, so checks false,true,true give
     * 1. When none is checked the count reaches the length, the first option is chosen and its
     * code written to the setting; a SecurityException from that write is only logged and the
     * in-memory choice stands.
     */
    private void initSingleChoiceValue(String catalogCode, String settingCode, String[] optionCodes, boolean[] checked) {
        selectedIndex = 0;
        int size = checked.length;
        for (int i = 0; i < size; i++) {
            if (checked[i]) {
                break;
            }
            selectedIndex++;
        }

        // 没有选中项时默认选中第一项
        if (selectedIndex == checked.length) {
            selectedIndex = 0;
            try {
                if (optionCodes.length > 0) {
                    SystemSettingsManager.getInstance().putString(settingCode, optionCodes[0]);
                }
            } catch (SecurityException e) {
                Logger2.error("SettingChoiceItemView", "can't init single choise data", e);
            }
        }
    }

    private void showSingleChoiceDialog() {
        // which is the tapped index into the arrays; the code is stored with notification, the
        // summary updated and the dialog closed before the listener hears of it.
        dialogBuilder.setSingleChoiceItems(optionNames, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SystemSettingsManager.getInstance().putStringAndNotify(catalogCode, settingKey, optionCodes[which]);
                selectedIndex = which;
                summaryView.setText(optionNames[which]);
                dialog.cancel();
                if (listener != null) {
                    listener.onChoiceChanged(catalogCode, settingKey, optionCodes[which]);
                }
            }
        });
    }

    private void showMultiChoiceDialog() {
        // The dialog shows pendingChecked and each toggle updates only that array, leaving checked
        // unchanged until confirm.
        dialogBuilder.setMultiChoiceItems(optionNames, pendingChecked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                pendingChecked[which] = isChecked;
            }
        });
    }

    private void updateSummary(String[] items, boolean[] checked) {
        if (summaryView != null) {
            String name = joinCheckedNames(items, checked);
            summaryView.setText(name);
        }
    }

    /**
     * Returns null when the arrays differ in length, otherwise each checked name followed by a
     * space: names A,B,C with checks true,false,true give "A C ", and none checked gives an empty
     * string.
     */
    private String joinCheckedNames(String[] curItems, boolean[] curChecked) {
        if (curItems.length != curChecked.length) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < curItems.length; i++) {
            if (curChecked[i]) {
                sb.append(curItems[i]).append(" ");
            }
        }
        return sb.toString();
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
     * Greys title and summary and stops row taps, so no dialog can open; enable restores the
     * colours and the tap.
     */
    @Override
    public void disable() {
        if (titleView != null) {
            titleView.setTextColor(titleView.getContext().getColor(R.color.black_alpha_20));
        }
        if (summaryView != null) {
            summaryView.setTextColor(summaryView.getContext().getColor(R.color.black_alpha_20));
        }
        if (itemView != null) {
            itemView.setClickable(false);
        }
    }

    @Override
    public void enable() {
        // Title and summary get different alpha colours here.
        if (titleView != null) {
            titleView.setTextColor(titleView.getContext().getColor(R.color.black_alpha_100));
        }
        if (summaryView != null) {
            summaryView.setTextColor(summaryView.getContext().getColor(R.color.black_alpha_40));
        }
        if (itemView != null) {
            itemView.setClickable(true);
        }
    }
}

/*
 * Builds the settings screen at runtime by inflating row layouts and appending them, in call
 * order, to the bound vertical contentLayout inside initViews. Row factories such as
 * createSwitchRow, createIconRow and createSectionHeader return detached views, and initViews then
 * attaches click or checked listeners to them. Each choice row refills the shared optionList,
 * marks the stored choice and hands the list to showOptionDialog. That dialog's selection callback
 * writes the choice to SettingsPrefs and updates the row's right-hand text. Each switch row reads
 * its preference once and writes it back on every toggle, and onResume refreshes the clarity label
 * from the stored quality.
 */
package com.dranevo.recorder.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.dranevo.recorder.R;
import com.dranevo.recorder.activity.AboutActivity;
import com.dranevo.recorder.activity.AgentWebActivity;
import com.dranevo.recorder.base.BaseFragment;
import com.dranevo.recorder.bean.SelectableOption;
import com.dranevo.recorder.common.FloatPermissionHelper;
import com.dranevo.recorder.dialog.SelectDialog;
import com.dranevo.recorder.dialog.ShareAppDlg;
import com.dranevo.recorder.settings.SettingsPrefs;
import com.dranevo.recorder.utils.CacheUtils;
import com.dranevo.recorder.utils.CountdownUtils;
import com.dranevo.recorder.settings.MediaFileUtils;
import com.dranevo.recorder.utils.MarketUtils;
import com.dranevo.recorder.utils.NetworkUtils;
import com.dranevo.recorder.utils.RecordMode;
import com.dranevo.recorder.utils.RxBus;
import com.dranevo.recorder.utils.StorageUtils2;
import com.dranevo.recorder.wallpaper.VWSettingActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * activity, clarityView and countdownView are assigned in initViews; clarityView stays null until
 * then, which onResume checks for.
 */
public class MyFragment extends BaseFragment {
    /**
     * One list is reused by every choice row: each click clears and refills it before passing it
     * to showOptionDialog, so the dialog holds the options of the row last tapped.
     */
    private List<SelectableOption> optionList = new ArrayList<>();
    /**
     * Holds the most recent dialog so that one still showing can be dismissed before a new one is
     * created.
     */
    private SelectDialog optionDialog;

    @BindView(R.id.my_fragment_content) LinearLayout contentLayout;
    private Activity activity;
    private TextView clarityView;
    private TextView countdownView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my;
    }

    /**
     * Inflates the plain row layout and sets its left text to title. The right text is hidden with
     * INVISIBLE, which unlike GONE keeps its space in the row.
     */
    private View createSimpleRow(String title, @DrawableRes int iconRes) {
        View row = View.inflate(activity, R.layout.layout_money, null);
        TextView moneyTxt = row.findViewById(R.id.my_money_txt);
        moneyTxt.setText(title);
        TextView serciceTxt = row.findViewById(R.id.my_service_txt);
        serciceTxt.setVisibility(View.INVISIBLE);
        return row;
    }

    private void showOptionDialog(final TextView targetView, final String type, String title, List<SelectableOption> options) {
        // Unless RecordMode reports stopped, a toast is shown and no dialog opens, so these
        // settings cannot be changed through this path during a recording.
        if (!RecordMode.isStopped()) {
            Toast.makeText(getActivity(), getResources().getString(R.string.picture_stop_tips), Toast.LENGTH_SHORT).show();
            return;
        }
        // Dismisses a dialog that is still showing so that at most one option dialog is on screen
        // before the field is replaced.
        if (optionDialog != null && optionDialog.isShowing()) {
            optionDialog.dismiss();
        }
        optionDialog = new SelectDialog(getContext(), title, options);
        optionDialog.setOnSelectedListener(new SelectDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(SelectableOption option) {
                // type selects which preference the chosen option updates; a code other than "1"
                // to "4" leaves both the text and the preferences unchanged.
                switch (type) {
                    // Clarity stores the numeric item value (1 to 3), posts 193 on the RxBus
                    // instance and logs an analytics event.
                    case "1" : {
                        targetView.setText(option.getItemName());
                        SettingsPrefs.setQuality(getContext(), option.getItemValue());
                        RxBus.getInstance().post(193);
                        MobclickAgent.onEvent(getActivity(), "Click_Super");
                        break;
                    }
                    // Bitrate and frame rate store the label itself: picking "8 Mbps" saves the
                    // string "8 Mbps", which is what the row's preselection later compares
                    // against.
                    case "2" :
                        targetView.setText(option.getItemName());
                        SettingsPrefs.setBitrate(getContext(), option.getItemName());
                        break;
                    case "3" :
                        targetView.setText(option.getItemName());
                        SettingsPrefs.setFramerate(getContext(), option.getItemName());
                        break;
                    // Countdown stores the numeric item value (1, 2 or 3) rather than the label.
                    case "4" :
                        targetView.setText(option.getItemName());
                        SettingsPrefs.setCountdown(getContext(), option.getItemValue());
                        break;
                }
            }
        });
        optionDialog.show();
    }

    /**
     * The share dialog is shown through a transaction added to the back stack, so Back pops it.
     * Any fragment already tagged "shareApp" is removed in the same transaction.
     */
    private void showShareDialog() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Fragment fragment = getFragmentManager().findFragmentByTag("shareApp");
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }
        fragmentTransaction.addToBackStack(null);
        ShareAppDlg shareDialog = new ShareAppDlg();
        shareDialog.show(fragmentTransaction, "shareApp");
    }

    /**
     * Inflates an icon row with an image, a title and a second line of text; unlike
     * createSwitchRow, it hides nothing when a text is empty.
     */
    private View createIconRow(@DrawableRes int iconRes, String title, String introduce) {
        View row = View.inflate(activity, R.layout.layout_icon_row, null);
        ImageView iconView = row.findViewById(R.id.row_icon);
        iconView.setImageResource(iconRes);
        TextView titleView = row.findViewById(R.id.row_title);
        titleView.setText(title);
        TextView introduceView = row.findViewById(R.id.row_introduce);
        introduceView.setText(introduce);
        return row;
    }

    private View createDivider() {
        View row = View.inflate(activity, R.layout.layout_divider, null);

        return row;
    }

    /**
     * Maps the stored quality to a label: 1, 2 and 3 give the lower, middle and better clarity
     * strings, and any other value gives an empty string. For example, quality 2 returns the
     * clarity_middle text.
     */
    private String getClarityLabel() {
        String label = "";
        switch (SettingsPrefs.getQuality(activity)) {
            case 1:
                label = getContext().getString(R.string.clarity_lower);
                break;

            case 2:
                label = getContext().getString(R.string.clarity_middle);
                break;

            case 3:
                label = getContext().getString(R.string.clarity_better);
                break;

            default:
                break;

        }

        return label;
    }

    /**
     * Builds the row used by most entries. A null or empty introduceString or rightString hides
     * that text with GONE so the row collapses, and showArrow and showSwitch toggle the trailing
     * arrow and the SwitchCompat. No call in initViews passes true for both.
     */
    private View createSwitchRow(@DrawableRes int iconRes, String stringRes, String introduceString, String rightString, boolean showArrow, boolean showSwitch) {
        View row = View.inflate(activity, R.layout.layout_switch_row, null);
        ImageView iconView = row.findViewById(R.id.switch_row_icon);
        iconView.setImageResource(iconRes);
        TextView titleTextView = row.findViewById(R.id.switch_title);
        titleTextView.setText(stringRes);
        TextView introduceTextView = row.findViewById(R.id.switch_introduce);
        if (!TextUtils.isEmpty(introduceString)) {
            introduceTextView.setText(introduceString);
        } else {
            introduceTextView.setVisibility(View.GONE);
        }

        TextView rightTextView = row.findViewById(R.id.switch_right_desc);
        if (!TextUtils.isEmpty(rightString)) {
            rightTextView.setText(rightString);
        } else {
            rightTextView.setVisibility(View.GONE);
        }
        ImageView arrowIcon = row.findViewById(R.id.switch_arrow);
        if (showArrow) {
            arrowIcon.setVisibility(View.VISIBLE);
        } else {
            arrowIcon.setVisibility(View.GONE);
        }
        SwitchCompat switchAction = row.findViewById(R.id.switch_action);
        if (showSwitch) {
            switchAction.setVisibility(View.VISIBLE);
        } else {
            switchAction.setVisibility(View.GONE);
        }
        return row;
    }

    private View createSpacer() {
        return View.inflate(activity, R.layout.layout_spacer, null);
    }

    /**
     * The header layout reuses the switch_title id; titleRes is a string resource id resolved
     * through the activity.
     */
    private View createSectionHeader(int titleRes) {
        View row = View.inflate(activity, R.layout.layout_section_header, null);
        TextView txtView = row.findViewById(R.id.switch_title);
        txtView.setText(activity.getString(titleRes));
        return row;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Cached for the row factories, which inflate with it, so it has to be set before any of
        // them runs.
        activity = getActivity();
        // header
        View headerLayout = View.inflate(activity, R.layout.layout_header, null);
        contentLayout.addView(headerLayout);
        // Tapping the header clears the app cache through CacheUtils.
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CacheUtils.clearCache(getContext());
            }
        });
        // spacer
        contentLayout.addView(createSpacer());

        // The watermark header, its row and the divider after it are added only when isAdHidden
        // returns true.
        if (SettingsPrefs.isAdHidden(getActivity())) {

        // watermark
        contentLayout.addView(createSectionHeader(R.string.erase_watermark));
        // Uses hardcoded title and description texts. A tap passes another app's package name and
        // a web page address to MarketUtils.
        View eraseMark = createIconRow(R.mipmap.ic_hole, "视频照片去水印", "免费专业短视频无痕去水印");
        contentLayout.addView(eraseMark);
        eraseMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketUtils.getInstance().jumpToMarket(getActivity(),
                        "com.saima.erasemark", "https://app.mi.com/details?id=com.saima.erasemark");
            }
        });
            contentLayout.addView(createDivider());
        }
        // settings
        contentLayout.addView(createSectionHeader(R.string.settings_section_label));
        // Clarity row has no intro text, no arrow and no switch, and its right text is the current
        // clarity label. The right TextView is kept in a field so the dialog and onResume can
        // update it.
        View clarityRow = createSwitchRow(R.drawable.ic_clarity, activity.getString(R.string.settings_clarity), "", getClarityLabel(), false, false);
        clarityView = clarityRow.findViewById(R.id.switch_right_desc);
        contentLayout.addView(clarityRow);
        clarityRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Options are listed best first, with values 3, 2 and 1 matching getClarityLabel.
                // The loop marks the first option whose value equals the stored quality, so
                // quality 1 preselects the last entry and an unknown value preselects none.
                optionList.clear();
                optionList.add(new SelectableOption("超清", 3, false));
                optionList.add(new SelectableOption("高清", 2, false));
                optionList.add(new SelectableOption("标清", 1, false));
                for (SelectableOption opt : optionList) {
                    if (SettingsPrefs.getQuality(activity) == opt.getItemValue()) {
                        opt.setSelected(true);
                        break;
                    }
                }
                showOptionDialog(clarityView, "1", activity.getString(R.string.settings_clarity), optionList);
            }
        });

        // Bitrate row shows the stored bitrate string as its right text; its TextView is held in a
        // final local so the click listener can pass it on.
        View bitrateRow = createSwitchRow(R.drawable.ic_bitrate, activity.getString(R.string.settings_bitrate), activity.getString(R.string.settings_avoid_tips), SettingsPrefs.getBitrate(activity), false, false);
        final TextView bitrateView = bitrateRow.findViewById(R.id.switch_right_desc);
        bitrateRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionList.clear();
                // Preselection compares the stored bitrate to each label with equals, so it is
                // marked only if it matches a label exactly, such as "5 Mbps". Case "2" ignores
                // these numeric values.
                optionList.add(new SelectableOption("自动(推荐)", 0, false));
                optionList.add(new SelectableOption("12 Mbps", 2, false));
                optionList.add(new SelectableOption("8 Mbps", 3, false));
                optionList.add(new SelectableOption("5 Mbps", 4, false));
                optionList.add(new SelectableOption("4 Mbps", 5, false));
                optionList.add(new SelectableOption("3 Mbps", 6, false));
                optionList.add(new SelectableOption("2 Mbps", 7, false));
                optionList.add(new SelectableOption("1.5 Mbps", 8, false));
                optionList.add(new SelectableOption("1 Mbps", 9, false));
                for (SelectableOption opt : optionList) {
                    if (SettingsPrefs.getBitrate(activity).equals(opt.getItemName())) {
                        opt.setSelected(true);
                        break;
                    }
                }
                showOptionDialog(bitrateView, "2", activity.getString(R.string.settings_bitrate), optionList);
            }
        });

        View framerateRow = createSwitchRow(R.drawable.ic_framerate, activity.getString(R.string.settings_framerate), activity.getString(R.string.settings_framerate_tips), SettingsPrefs.getFramerate(activity), false, false);
        final TextView framerateView = framerateRow.findViewById(R.id.switch_right_desc);
        framerateRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionList.clear();
                // Uses the same label matching as bitrate, and case "3" saves the label. For
                // example, a stored "30 FPS" preselects the fifth entry.
                optionList.add(new SelectableOption("自动(推荐)", 1, false));
                optionList.add(new SelectableOption("60 FPS", 2, false));
                optionList.add(new SelectableOption("50 FPS", 3, false));
                optionList.add(new SelectableOption("40 FPS", 4, false));
                optionList.add(new SelectableOption("30 FPS", 5, false));
                optionList.add(new SelectableOption("25 FPS", 6, false));
                optionList.add(new SelectableOption("20 FPS", 7, false));
                optionList.add(new SelectableOption("15 FPS", 8, false));
                for (SelectableOption opt : optionList) {
                    if (SettingsPrefs.getFramerate(activity).equals(opt.getItemName())) {
                        opt.setSelected(true);
                        break;
                    }
                }
                showOptionDialog(framerateView, "3", activity.getString(R.string.settings_framerate), optionList);
            }
        });

        // export file
        View exportSizeRow = createSwitchRow(R.drawable.ic_filesize, activity.getString(R.string.settings_file_export_path),
                activity.getString(R.string.settings_support_nas),
                activity.getString(R.string.settings_free_space,
                        MediaFileUtils.formatFileSize(StorageUtils2.getTotalStorage()),
                        MediaFileUtils.formatFileSize(StorageUtils2.getAvailableStorage())),
                false, false);
        // The right text fills settings_free_space with the formatted total and available storage.
        // It is computed once while the view is built and is not refreshed on resume; the row has
        // no click listener.
        contentLayout.addView(exportSizeRow);
        contentLayout.addView(createDivider());


        // section settings
        contentLayout.addView(createSectionHeader(R.string.settings_section_permissions));
        // Float-window row shows only its switch, since rightString is empty and the arrow is off.
        View fwRow = createSwitchRow(R.drawable.ic_window, activity.getString(R.string.settings_float_window), activity.getString(R.string.settings_float_introduce), "", false, true);
        final SwitchCompat fwSwitch = fwRow.findViewById(R.id.switch_action);
        // The saved state is applied before the listener is attached, so restoring it does not
        // write back to preferences; the switch rows below follow the same order.
        fwSwitch.setChecked(SettingsPrefs.isFloatWindowOn(getContext()));
        contentLayout.addView(fwRow);
        fwSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle writes the new state straight to SettingsPrefs; no other view is
                // updated.
                SettingsPrefs.setFloatWindowStatus(getContext(), isChecked);
            }
        });

        View shakeRow = createSwitchRow(R.drawable.ic_gyro, activity.getString(R.string.settings_controls_shake), activity.getString(R.string.settings_shake_hint), "", false, true);
        final SwitchCompat shakeSwitch = shakeRow.findViewById(R.id.switch_action);
        shakeSwitch.setChecked(SettingsPrefs.isControlShake(getContext()));
        contentLayout.addView(shakeRow);
        shakeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsPrefs.setControlShake(getContext(), isChecked);
            }
        });

        // Timer row's right text comes from CountdownUtils.getCountdownLabel. The TextView is kept
        // in countdownView for the dialog callback.
        View timerRow = createSwitchRow(R.drawable.ic_timer, activity.getString(R.string.settings_timer), activity.getString(R.string.settings_timer_hint), CountdownUtils.getCountdownLabel(activity), false, false);
        countdownView = timerRow.findViewById(R.id.switch_right_desc);
        timerRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without overlay permission, the permission dialog is shown instead of the
                // options and the countdown stays as it is.
                if (!FloatPermissionHelper.hasOverlayPermission(getActivity())) {
                    FloatPermissionHelper.showPermissionDialog(getActivity(), null, null);
                    return;
                }
                optionList.clear();
                // Case "4" stores the values 1 to 3. Preselection compares
                // CountdownUtils.getCountdownLabel to these item names, so a choice is marked only
                // if that helper returns one of these exact strings.
                optionList.add(new SelectableOption("无倒计时", 1, false));
                optionList.add(new SelectableOption("3s", 2, false));
                optionList.add(new SelectableOption("5s", 3, false));
                for (SelectableOption opt : optionList) {
                    if (CountdownUtils.getCountdownLabel(activity).equals(opt.getItemName())) {
                        opt.setSelected(true);
                        break;
                    }
                }
                showOptionDialog(countdownView, "4", activity.getString(R.string.settings_timer), optionList);
            }
        });

        // The screen-off and caller rows repeat the switch pattern, each backed by its own
        // SettingsPrefs flag.
        View screenRow = createSwitchRow(R.drawable.ic_screenoff, activity.getString(R.string.settings_screen_off), "", "", false, true);
        final SwitchCompat screenSwitch = screenRow.findViewById(R.id.switch_action);
        screenSwitch.setChecked(SettingsPrefs.isScreenOffRecNormal(getContext()));
        contentLayout.addView(screenRow);
        screenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsPrefs.setScreenOffRecNormal(getContext(), isChecked);
            }
        });

        View callRow = createSwitchRow(R.drawable.ic_caller, activity.getString(R.string.settings_caller), "", "", false, true);
        final SwitchCompat callSwitch = callRow.findViewById(R.id.switch_action);
        callSwitch.setChecked(SettingsPrefs.isCallerPause(getContext()));
        contentLayout.addView(callRow);
        callSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsPrefs.setCallerPause(getContext(), isChecked);
            }
        });

        // Arrow-only row that opens a web page in AgentWebActivity, titled with the
        // permission-help string and passing work type 1.
        View firstPermissionRow = createSwitchRow(R.drawable.ic_tutorial2, activity.getString(R.string.busmain_how_setting_permission), "", "", true, false);
        contentLayout.addView(firstPermissionRow);
        firstPermissionRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgentWebActivity.startWithWorkType(getActivity(), R.string.busmain_how_setting_permission,
                        "https://jingyan.baidu.com/article/e52e36151b342640c70c5156.html", 1);
            }
        });

        contentLayout.addView(createDivider());
        // mark floating window
        contentLayout.addView(createSectionHeader(R.string.float_window_mark_des));
        // Opens VWSettingActivity through the fragment's startActivity, whereas the About row
        // starts from the host activity.
        View vwRow = createSwitchRow(R.drawable.ic_mark, activity.getString(R.string.float_window_mark), "", "", true, false);
        contentLayout.addView(vwRow);
        vwRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, VWSettingActivity.class);
                startActivity(intent);
            }
        });
        // other sections
        View linkRow = createSimpleRow(NetworkUtils.getNetworkName(activity), NetworkUtils.getNetworkIconRes(activity));
        contentLayout.addView(linkRow);
        linkRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        View faqRow = createSwitchRow(R.drawable.ic_faq, activity.getString(R.string.settings_questions), "", "", true, false);
        contentLayout.addView(faqRow);
        faqRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The FAQ page is loaded from the app's bundled assets.
                AgentWebActivity.start(getActivity(), R.string.faq_page_title, "file:///android_asset/questions.html");
            }
        });

        View rateRow = createSwitchRow(R.drawable.ic_rate, activity.getString(R.string.settings_rate_app), "", "", true, false);
        contentLayout.addView(rateRow);
        rateRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the market this app's own package name, read from the context when tapped,
                // together with a web page address.
                MarketUtils.getInstance().jumpToMarket(getActivity(),
                        getContext().getPackageName(), "https://a.app.qq.com/o/simple.jsp?pkgname=com.dranevo.recorder");
            }
        });

        // Title is settings_share_app formatted with the app name.
        View shareRow = createSwitchRow(R.drawable.ic_share, activity.getString(R.string.settings_share_app, activity.getString(com.dranevo.recorder.R.string.app_name)), "", "", true, false);
        contentLayout.addView(shareRow);
        shareRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });

        View aboutRow = createSwitchRow(R.drawable.ic_about, activity.getString(R.string.settings_about), "", "", true, false);
        contentLayout.addView(aboutRow);
        aboutRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the stored quality on every resume; the null check covers a resume before
        // initViews has assigned clarityView.
        if (clarityView != null) {
            clarityView.setText(getClarityLabel());
        }
    }
}

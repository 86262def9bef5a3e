/*
 * Settings screen that shows the app version and the current recording quality, and opens
 * permission, document, wallpaper and share actions. The quality label is kept current from three
 * sources: SettingsPrefs at start, RxBus Integer events with value 193, and activity results 101
 * and 102, which also store the new quality. The RxBus subscription lives from initViews until
 * onDestroy disposes it.
 */
package com.dranevo.recorder.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.OnClick;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import com.dranevo.recorder.R;
import com.dranevo.recorder.base.BaseActivity;
import com.dranevo.recorder.common.FloatPermissionHelper;
import com.dranevo.recorder.settings.SettingsPrefs;
import com.dranevo.recorder.utils.MediaUtils2;
import com.dranevo.recorder.utils.RxBus;
import com.dranevo.recorder.wallpaper.VWSettingActivity;

public class SettingsActivity extends BaseActivity {
    @BindView(R.id.rl_clear_cache)
    RelativeLayout rlClearCache;
    @BindView(R.id.sc_wifi_play)
    SwitchCompat scWifiPlay;
    @BindView(R.id.tv_cache_size)
    TextView tvCacheSize;
    @BindView(R.id.tv_protocol)
    TextView tvProtocol;
    @BindView(R.id.tv_quality)
    TextView tvQuality;
    @BindView(R.id.tv_set_notification)
    TextView tvSetNotification;
    @BindView(R.id.tv_update)
    TextView tvUpdate;
    @BindView(R.id.tv_version)
    TextView versionText;
    /**
     * Held so onDestroy can dispose the subscription; otherwise the bus would keep calling into a
     * destroyed activity.
     */
    private Disposable eventSubscription;

    @Override
    public int getLayoutId() {
        return R.layout.activity_settings_layout;
    }

    @Override
    public void initViews() {
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            // Flag 0 asks for basic package info, and versionName is shown as it is; if the lookup
            // fails, the label keeps its layout text.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionText.setText(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The label is filled before subscribing, so it is correct even if no event ever arrives.
        refreshQualityText();
        eventSubscription = RxBus.getInstance().toObservable(Integer.class).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer event) {
                // 193 signals that the recording quality was changed elsewhere
                switch (event) {
                    case 193:
                        refreshQualityText();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void refreshQualityText() {
        // Maps stored values 1, 2 and 3 to the medium, high and super-high labels; any other
        // value, such as 0, leaves the label as it was.
        int quality = SettingsPrefs.getQuality(this);
        switch (quality) {
            case 1:
                tvQuality.setText(getResources().getString(R.string.setting_quality_medium));
                break;
            case 2:
                tvQuality.setText(getResources().getString(R.string.setting_quality_high));
                break;
            case 3:
                tvQuality.setText(getResources().getString(R.string.setting_quality_super_high));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is logged before filtering, cancelled ones included.
        Log.i("XFan-SettingsActivity", requestCode + ":" + resultCode);
        // Cancelled or failed results change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Result 101 stores quality 2 and 102 stores 3. Each sets the same label that
            // refreshQualityText would pick for that value.
            case 101:
                SettingsPrefs.setQuality(this, 2);
                tvQuality.setText(getResources().getString(R.string.setting_quality_high));
                break;
            case 102:
                SettingsPrefs.setQuality(this, 3);
                tvQuality.setText(getResources().getString(R.string.setting_quality_super_high));
                break;
            
            default:
                break;
        }
    }

    /**
     * Nine ids are bound to this handler; SettingsActivity_ViewBinding wires each of them to this
     * method.
     */
    @OnClick(value = {
            R.id.ll_setting_control_permission,
            R.id.tv_update,
            R.id.tv_protocol,
            R.id.ll_privacy,
            R.id.ll_about,
            R.id.ll_help,
            R.id.rl_clear_cache,
            R.id.ll_wallpaper,
            R.id.rl_share
    })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_setting_control_permission:
                // Asks for the overlay permission through the helper.
                FloatPermissionHelper.requestOverlayPermission(this);
                break;
            case R.id.tv_protocol:
                AgentWebActivity.start(SettingsActivity.this, R.string.service_protocal, "file:///android_asset/service_protocal.htm");
                break;
            case R.id.ll_privacy:
                AgentWebActivity.start(SettingsActivity.this, R.string.title_activity_privacy_statement, "file:///android_asset/privacy_agreement.htm");
                break;
            case R.id.ll_wallpaper:
                openActivity(VWSettingActivity.class);
                break;
            case R.id.rl_share:
                MediaUtils2.shareApp(SettingsActivity.this, "");
                break;
            default:
                break;
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the field after disposal means this block runs at most once.
        if (eventSubscription != null) {
            eventSubscription.dispose();
            eventSubscription = null;
        }
    }
}

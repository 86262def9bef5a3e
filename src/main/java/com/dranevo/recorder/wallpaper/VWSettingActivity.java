/*
 * Screen that toggles the live video wallpaper's sound and can turn the wallpaper off, with
 * WallpaperController as the source of truth for both. The switch, the row around it and the
 * "complete" row all go through applyVolumeSwitch or showDisableVolumeDialog. Each checks whether
 * the live wallpaper is active first. When it is not, the user is offered a jump to MainActivity's
 * tab 1 to set one up.
 */
package com.dranevo.recorder.wallpaper;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.dranevo.recorder.R;
import com.dranevo.recorder.activity.MainActivity;
import com.dranevo.recorder.base.BaseActivity;
import com.dranevo.recorder.dialog.MessageDlg;
import com.dranevo.recorder.utils.AppConfig;

public class VWSettingActivity extends BaseActivity {
    @BindView(R.id.sc_wallpaper_volume)
    SwitchCompat scWallpaperVolume;

    /**
     * With an active wallpaper, setChecked triggers the listener, which calls back in with the
     * same value. The second setChecked changes nothing, so the loop stops after setVolume has
     * been called for that value.
     */
    private void applyVolumeSwitch(boolean enabled) {
        if (WallpaperController.isLiveWallpaperActive(this)) {
            scWallpaperVolume.setChecked(enabled);
            WallpaperController.setVolume(this, enabled);
        } else if (scWallpaperVolume.isChecked()) {
            // Unchecking fires the change listener, which shows the set-up prompt.
            scWallpaperVolume.setChecked(false);
        } else {
            showGoToSettingsDialog();
        }
    }

    /**
     * Asks for confirmation before clearing the wallpaper, and falls back to the set-up prompt
     * when no wallpaper is active. The positive slot carries the cancel label and the negative
     * slot carries OK.
     */
    private void showDisableVolumeDialog() {
        if (WallpaperController.isLiveWallpaperActive(this)) {
            final MessageDlg dialog = new MessageDlg(this);
            dialog.setTitle(R.string.app_name);
            dialog.setMessage("关闭壁纸，桌面不会有视频特效，是否关闭");
            dialog.setPositiveButtonRes(R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setNegativeButtonRes(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The switch is unchecked before the wallpaper is cleared. The listener then
                    // still sees an active wallpaper and stores volume off, rather than opening
                    // the set-up prompt.
                    scWallpaperVolume.setChecked(false);
                    WallpaperController.clearWallpaper(VWSettingActivity.this);
                    Toast.makeText(VWSettingActivity.this, "视频壁纸已关闭", Toast.LENGTH_SHORT).show();
                }
            });
            dialog.show();
        } else {
            showGoToSettingsDialog();
        }
    }

    private void showGoToSettingsDialog() {
        final MessageDlg dialog = new MessageDlg(this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("您当前未设置视频壁纸，是否前往视频分页设置？");
        dialog.setPositiveButtonRes(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("前往设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // MainActivity is expected to read AppConfig.currentTab, so it is set before
                // launching.
                AppConfig.currentTab = 1;
                final Intent intent = new Intent();
                intent.setComponent(new ComponentName(getPackageName(), MainActivity.class.getCanonicalName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // SINGLE_TOP reuses a MainActivity already on top instead of stacking a new one.
                // FLAG_IMMUTABLE is needed to create a PendingIntent on newer Android versions.
                PendingIntent pendingIntent = PendingIntent.getActivity(VWSettingActivity.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    @Override
    public void initViews() {
        // The switch shows on only when a wallpaper is active and its volume setting is enabled.
        // It is set before the listener is attached, so this first setChecked triggers nothing.
        boolean showSwitch = WallpaperController.isLiveWallpaperActive(this) && WallpaperController.isVolumeEnabled(this);
        scWallpaperVolume.setChecked(showSwitch);
        scWallpaperVolume.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                applyVolumeSwitch(scWallpaperVolume.isChecked());
            }
        });
        findViewById(R.id.vw_volume_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap asks for the opposite state and lets applyVolumeSwitch decide whether
                // the switch actually moves.
                applyVolumeSwitch(!scWallpaperVolume.isChecked());
            }
        });
        findViewById(R.id.vw_complete_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDisableVolumeDialog();
            }
        });
    }

    @Override
    public Toolbar createToolbar() {
        setToolbarHidden(false);
        setTitleText(getString(R.string.film_floating_settings));
        setRightIcon(R.drawable.pic_close, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The title and icons go on the base activity's own toolbar, so no Toolbar is returned.
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_vw_setting;
    }
}

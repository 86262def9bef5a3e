/*
 * Lets the user choose one of three recording quality levels, stored as 1, 2 and 3 through
 * SettingsPrefs. onCreateView binds the three rows, shows the tag for the stored level and sizes
 * the window. A click saves the level, informs the optional listener and dismisses. The levels are
 * plain ints, and the same numbers appear in updateSelection and onClick.
 */
package com.dranevo.recorder.dialog;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dranevo.recorder.R;
import com.dranevo.recorder.settings.SettingsPrefs;
import com.umeng.analytics.MobclickAgent;

public class SelectQualityDlg extends DialogFragment {
    public interface QualitySelectListener {
        void onQualitySelected(int quality);
    }

    /**
     * Public, and also set through setSelectQualityListener. It may be null.
     */
    public QualitySelectListener listener;

    /**
     * Shows only the tag that matches the stored value; the other tags keep their layout
     * visibility. A stored value outside 1–3 shows no tag.
     */
    private void updateSelection(View rootView) {
        int quality = SettingsPrefs.getQuality(getContext());
        switch (quality) {
            case 1: {
                View wifiTag = rootView.findViewById(R.id.select_wifi_tag);
                wifiTag.setVisibility(View.VISIBLE);
                break;
            }
            case 2: {
                View hdTag = rootView.findViewById(R.id.select_hd_tag);
                hdTag.setVisibility(View.VISIBLE);
                break;
            }
            case 3: {
                View superTag = rootView.findViewById(R.id.select_super_tag);
                superTag.setVisibility(View.VISIBLE);
                break;
            }
            default:
                break;
        }
    }

    private void applyWindowStyle() {
        Window window = getDialog().getWindow();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // Screen width minus a 32 dp margin on each side. For example, 1080 px at density 3.0
        // gives 96 px per margin and a width of 888 px.
        params.width = metrics.widthPixels - (int) (2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, metrics));
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @OnClick({R.id.select_wifi, R.id.select_hd, R.id.select_super})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_wifi: {
                // Each choice writes the preference before notifying the listener, so the listener
                // already sees the new value if it reads SettingsPrefs.
                SettingsPrefs.setQuality(getContext(), 1);
                if (listener != null) {
                    listener.onQualitySelected(1);
                }
                break;
            }
            case R.id.select_hd: {
                SettingsPrefs.setQuality(getContext(), 2);
                if (listener != null) {
                    listener.onQualitySelected(2);
                }
                break;
            }
            case R.id.select_super: {
                SettingsPrefs.setQuality(getContext(), 3);
                if (listener != null) {
                    listener.onQualitySelected(3);
                }
                // Only the third level also reports an analytics event.
                MobclickAgent.onEvent(getActivity(), "Click_Super");
                break;
            }
            default:
                break;
        }
        // Reached after every click, including ids that match no case.
        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.RoundDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_select_quality, container, false);
        ButterKnife.bind(this, contentView);
        // The stored level is read again each time the view is created.
        updateSelection(contentView);
        applyWindowStyle();
        return contentView;
    }

    public void setSelectQualityListener(QualitySelectListener listener) {
        this.listener = listener;
    }

}

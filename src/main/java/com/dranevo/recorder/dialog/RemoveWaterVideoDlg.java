/*
 * A centred, fixed-width prompt dialog with a title, a message and an action button, whose texts
 * come from newInstance's arguments. onCreateView binds the views through ButterKnife, fills in
 * the texts and then styles the window. Tapping the action area or the close icon dismisses the
 * dialog and reports onConfirm or onCancel to an optional listener.
 */
package com.dranevo.recorder.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dranevo.recorder.R;

public class RemoveWaterVideoDlg extends DialogFragment {
    @BindView(R.id.dlg_title)
    TextView dlgTitle;
    @BindView(R.id.dlg_content)
    TextView dlgContent;
    @BindView(R.id.dlg_top_btn)
    LinearLayout dlgTopBtn;
    @BindView(R.id.remove_btn)
    TextView removeBtn;
    @BindView(R.id.dialog_close)
    ImageView dialogClose;

    /**
     * These three values are read from the arguments in onCreateView and then passed to
     * updateTexts.
     */
    private String title;
    private String content;
    private String btnContent;
    /**
     * May be null, in which case either tap only dismisses.
     */
    private ActionListener listener;

    public interface ActionListener {
        void onConfirm();
        void onCancel();
    }

    /**
     * The texts travel in the arguments Bundle so onCreateView can read them. Null or empty values
     * are allowed and leave the layout's own text, as updateTexts shows.
     */
    public static RemoveWaterVideoDlg newInstance(String title, String content, String btnContent) {
        RemoveWaterVideoDlg dlg = new RemoveWaterVideoDlg();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("btnContent", btnContent);
        dlg.setArguments(bundle);
        return dlg;
    }

    /**
     * Requires the dialog to exist, so it is called from onCreateView. Removing the decor padding
     * and background leaves only the inflated layout visible. Width is fixed at 300 dp, for
     * example 600 px at density 2.0.
     */
    private void applyWindowStyle() {
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    /**
     * A null or empty argument keeps the current text, so one field can change without resetting
     * the others. The views must already be bound.
     */
    public void updateTexts(String title, String content, String btnContent) {
        if (!TextUtils.isEmpty(title)) {
            dlgTitle.setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            dlgContent.setText(content);
        }
        if (!TextUtils.isEmpty(btnContent)) {
            removeBtn.setText(btnContent);
        }
    }

    /**
     * The action is bound to the dlg_top_btn container rather than to removeBtn, which only shows
     * the button label.
     */
    @OnClick({R.id.dlg_top_btn, R.id.dialog_close})
    public void onClick(View view) {
        // In both handled cases the dialog is dismissed before the listener is told.
        dismiss();
        switch (view.getId()) {
            case R.id.dlg_top_btn: {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
            }
            case R.id.dialog_close: {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the RoundDialog theme without a title bar. It is set in onCreate so it is in
        // place when the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.RoundDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_remove_watermark_video, container, false);
        ButterKnife.bind(this, contentView);
        // Relies on the arguments that newInstance sets; getArguments() returns null for an
        // instance made with the plain constructor.
        Bundle args = getArguments();
        title = args.getString("title");
        content = args.getString("content");
        btnContent = args.getString("btnContent");
        updateTexts(title, content, btnContent);
        applyWindowStyle();
        return contentView;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }
}

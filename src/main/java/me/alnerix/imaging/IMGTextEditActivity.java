/*
 * Lets the user edit a text stamp shown over a blurred background image, then returns the chosen
 * settings to the caller. It decodes and blurs the image named by the "path" extra and restores
 * earlier settings from an optional ImageTextInfo extra. It measures the text once with an
 * invisible TextView and renders it into one drawable, which is shared by a rowCount × rowCount
 * grid of tiles. The count seek bar rebuilds the grid, the space seek bar rescales the tiles, the
 * color group redraws the drawable, and the input panel replaces the text. Done sends everything
 * back as an ImageTextInfo under "imgtext" with RESULT_OK.
 */
package me.alnerix.imaging;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.gridlayout.widget.GridLayout;

import com.jayfeng.lesscode.core.DisplayLess;
import com.jayfeng.lesscode.core.KeyBoardLess;

import java.util.ArrayList;
import java.util.List;

import me.alnerix.imaging.model.ImageTextInfo;
import me.alnerix.imaging.view.IMGColorGroup;

public class IMGTextEditActivity extends Activity implements View.OnClickListener {
    private ImageView cancelButton;
    private TextView doneButton;
    private GridLayout gridLayout;
    private ImageView backgroundView;
    private TextView textPreview;
    private SeekBar countSeekBar;
    private SeekBar spaceSeekBar;
    private IMGColorGroup colorGroup;
    private RelativeLayout inputLayout;
    private EditText inputEdit;
    private TextView sendButton;

    /**
     * Decoded from the "path" extra and blurred in place before display; recycled in onDestroy.
     */
    private Bitmap sourceBitmap;
    /**
     * One drawable shared by every tile; null means the text must be measured again before any
     * tiles can be built.
     */
    private Drawable textDrawable;
    /**
     * The tile views currently in the grid; created in loadIntentData before the first
     * rebuildGrid, which iterates it.
     */
    private List<ImageView> itemViews;

    private String savedText = "test";

    /**
     * Measured pixel size of the text TextView; stays 0 until the posted measurement in
     * rebuildGrid has run.
     */
    private float itemWidth = 0;
    private float itemHeight = 0;
    /**
     * Tiles per row and per column, so the grid holds rowCount² tiles; equals count seek bar
     * progress + 1.
     */
    private int rowCount = 1;
    /**
     * Size factor from the space seek bar, 1 - progress/100; progress 20 gives 0.8, so tiles are
     * drawn at 80% of their fitted size.
     */
    private float spacing = 1.0f;

    private int textColor = Color.BLACK;
    private String text = "录屏";
    /**
     * Last fitted scale of a multi-tile grid, returned to the caller on done.
     */
    private float scale = 1.0f;
    private boolean vertical = false;

    /**
     * Fits each tile into a box of screen width / r by 220dp / r, where r = sqrt(tile count), and
     * scales by whichever side limits first. Example: 4 tiles, r = 2, 1080 px width and 660 px
     * height give a 540×330 box (ratio 1.64); text 200×100 (ratio 2) is width-limited, so the
     * result is 540/200 = 2.7 × scale. With a single tile nothing changes.
     */
    private void applyScale(float scale) {
        if (itemViews.size() > 1) {
            float r = (float) Math.sqrt(itemViews.size());
            float width = DisplayLess.$width(this) / r;
            float height = DisplayLess.$dp2px(220.0F) / r;
            float targetScale;
            if (width / height > itemWidth / itemHeight) {
                targetScale = height / itemHeight * scale;
            } else {
                targetScale = width / itemWidth * scale;
            }
            this.scale = targetScale;
            for (View view : itemViews) {
                view.setScaleX(targetScale);
                view.setScaleY(targetScale);
            }
        }
    }

    /**
     * Re-renders the shared drawable at the measured size in the new color and swaps it into every
     * tile without rebuilding the grid.
     */
    private void updateDrawable(int textColor) {
        if (vertical) {
            textDrawable = ImgStorage.createVerticalTextDrawable(this, textColor, text, DisplayLess.$dp2px(10.0F), (int) itemWidth, (int) itemHeight);
        } else {
            textDrawable = ImgStorage.createTextDrawable(this, textColor, text, DisplayLess.$dp2px(10.0F), (int) itemWidth, (int) itemHeight);
        }
        for (ImageView view : itemViews) {
            view.setImageDrawable(textDrawable);
            view.invalidate();
        }
    }

    /**
     * Works in two passes. With a drawable, it inflates rowCount² tiles. Without one, it inflates
     * one invisible TextView and posts a runnable that reads its laid-out size, builds the
     * drawable and calls this method again.
     */
    private void rebuildGrid(int rowCount, boolean updateText) {
        gridLayout.removeAllViews();
        if (!itemViews.isEmpty()) {
            for (ImageView view : itemViews) {
                view.setImageDrawable(null);
            }
            itemViews.clear();
        }
        // Equal column and row counts put tile i at row i / rowCount, column i % rowCount.
        gridLayout.setColumnCount(rowCount);
        gridLayout.setRowCount(rowCount);

        float targetScale;
        // Same fit as applyScale, with the box side taken from rowCount and shrunk by spacing.
        if (rowCount > 1) {
            float width = DisplayLess.$width(this) / (float) rowCount;
            float height = DisplayLess.$dp2px(220.0F) / (float) rowCount;
            if (width / height > itemWidth / itemHeight) {
                targetScale = height / itemHeight * spacing;
            } else {
                targetScale = width / itemWidth * spacing;
            }
            scale = targetScale;
        } else {
            // A single tile uses a fixed scale chosen by text length and leaves the scale field
            // alone: "录屏" (2 chars) gets 3, 6–11 chars get 2, 12 or more get 1.3.
            if (text.length() <= 5) {
                targetScale = 3;
            } else if (text.length() < 12) {
                targetScale = 2;
            } else {
                targetScale = 1.3f;
            }
        }

        // New text needs a new measurement, so the old bitmap is recycled and the drawable
        // cleared, which sends control to the measuring branch below.
        if (updateText) {
            if (textDrawable != null && textDrawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) textDrawable).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            textDrawable = null;
        }

        if (textDrawable != null) {
            for (int i = 0; i < rowCount * rowCount; i++) {
                View itemView = LayoutInflater.from(this).inflate(R.layout.image_item_grid2, null);
                ImageView textView = itemView.findViewById(R.id.item_text);
                textView.setImageDrawable(textDrawable);
                textView.setScaleX(targetScale);
                textView.setScaleY(targetScale);
                itemViews.add(textView);

                GridLayout.LayoutParams gridParams = new GridLayout.LayoutParams(
                        GridLayout.spec(i / rowCount, 1.0F),
                        GridLayout.spec(i % rowCount, 1.0F));
                gridParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                gridParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                gridLayout.addView(itemView, gridParams);
            }
        } else {
            // Measure the text once with an invisible TextView, then build the drawable from its size
            View itemView = LayoutInflater.from(this).inflate(R.layout.image_item_grid, null);
            TextView textView = itemView.findViewById(R.id.item_text);
            textView.setTextColor(textColor);
            textView.setVisibility(View.INVISIBLE);
            if (vertical) {
                textView.setText(ImgStorage.toVerticalText(text));
            } else {
                textView.setText(text);
            }
            GridLayout.LayoutParams gridParams = new GridLayout.LayoutParams(
                    GridLayout.spec(0, 1.0F),
                    GridLayout.spec(0, 1.0F));
            gridParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            gridParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            gridLayout.addView(itemView, gridParams);

            // Posting waits until the layout pass, so getWidth and getHeight return the measured
            // size rather than 0.
            gridLayout.post(new Runnable() {
                @Override
                public void run() {
                    itemWidth = textView.getWidth();
                    itemHeight = textView.getHeight();
                    if (vertical) {
                        textDrawable = ImgStorage.createVerticalTextDrawable(IMGTextEditActivity.this, textColor, text,
                                DisplayLess.$dp2px(10.0F), (int) itemWidth, (int) itemHeight);
                    } else {
                        textDrawable = ImgStorage.createTextDrawable(IMGTextEditActivity.this, textColor, text,
                                DisplayLess.$dp2px(10.0F), (int) itemWidth, (int) itemHeight);
                    }
                    // Uses the rowCount field, not the parameter, so a call like rebuildGrid(1,
                    // true) measures with one tile and then lays out the full grid. The drawable
                    // is now non-null, so this second call builds tiles and does not measure
                    // again.
                    rebuildGrid(IMGTextEditActivity.this.rowCount, false);
                }
            });
        }
    }

    /**
     * 高斯模糊
     *
     * @param radius  --颗粒度
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void blurBitmap(Context context, Bitmap bitmap, int radius) {
        // 1-创建RenderScript 对象
        RenderScript rs = RenderScript.create(context);

        // 2-创建output、input类
        final Allocation input = Allocation.createFromBitmap(rs, bitmap);
        // Output has the same type as input, so copyTo in step 7 writes the blurred pixels back
        // into the caller's bitmap, which is changed in place.
        final Allocation output = Allocation.createTyped(rs, input.getType());

        // 3- 创建实现高斯模糊的ScriptIntrinsicBlur类
        final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        // 4- 设置模糊半径，范围0f < radius <= 25f
        script.setRadius(radius);

        // 5- 设置输入类型
        script.setInput(input);

        // 6- 开始模糊处理
        script.forEach(output);

        // 7- 将Allocation中的数据复制到bitmap
        output.copyTo(bitmap);

        // 8- 释放资源
        output.destroy();
        input.destroy();
        script.destroy();
        rs.destroy();
    }

    /**
     * Called before every other user action, so the input panel closes whenever the user works
     * elsewhere.
     */
    private void hideInput() {
        KeyBoardLess.$hide(this, inputEdit);
        inputLayout.setVisibility(View.GONE);
    }

    private void loadIntentData() {
        itemViews = new ArrayList<>();
        String path = getIntent().getStringExtra("path");
        if (!TextUtils.isEmpty(path)) {
            sourceBitmap = BitmapFactory.decodeFile(path);
            blurBitmap(this, sourceBitmap, 18);
            backgroundView.setImageBitmap(sourceBitmap);
        }

        ImageTextInfo imgTextInfo = (ImageTextInfo) getIntent().getSerializableExtra("imgtext");
        // No saved settings: a fresh edit with the default text, one tile, and orientation from
        // "isvertical".
        if (imgTextInfo == null) {
            vertical = getIntent().getBooleanExtra("isvertical", false);
            rebuildGrid(1, false);
        } else {
            text = imgTextInfo.getText();
            rowCount = imgTextInfo.getRowCount();
            // Inverse of the listener mapping rowCount = progress + 1. Setting progress from code
            // reports fromUser false, so the listeners do not rebuild here.
            countSeekBar.setProgress(rowCount - 1);
            savedText = imgTextInfo.getText();
            textPreview.setText(savedText);
            vertical = imgTextInfo.isVertical();
            textColor = imgTextInfo.getColor();
            colorGroup.setCheckColor(textColor);
            if (rowCount == 1) {
                rebuildGrid(1, false);
            } else {
                spacing = imgTextInfo.getSpace();
                // Inverse of spacing = 1 - progress/100; a spacing of 0.8 gives progress 20, and
                // Math.round absorbs float error such as 19.999.
                spaceSeekBar.setProgress(Math.round((1.0f - spacing) * 100));
                // Measures with one tile first; the posted rebuild then lays out rowCount² tiles.
                rebuildGrid(1, true);
            }

        }

        // Pre-fills the input with the current text and puts the caret at its end.
        if (!TextUtils.isEmpty(text)) {
            inputEdit.setText(text);
            inputEdit.setSelection(text.length());
        }
    }

    private void bindViews() {
        cancelButton = findViewById(R.id.tv_cancel);
        doneButton = findViewById(R.id.tv_done);
        gridLayout = findViewById(R.id.grid_content);
        backgroundView = findViewById(R.id.bg_content);
        textPreview = findViewById(R.id.text_content);
        countSeekBar = findViewById(R.id.image_seekbar_count);
        spaceSeekBar = findViewById(R.id.image_seekbar_space);
        colorGroup = findViewById(R.id.cg_colors);
        inputLayout = findViewById(R.id.inputlayout);
        inputEdit = findViewById(R.id.inputText);
        sendButton = findViewById(R.id.sendBtn);

        cancelButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        textPreview.setOnClickListener(this);
        gridLayout.setOnClickListener(this);

        colorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                hideInput();
                int checkColor = colorGroup.getCheckColor();
                // Redraws only when the checked color differs from the current one.
                if (checkColor != textColor) {
                    textColor = checkColor;
                    updateDrawable(textColor);
                }
            }
        });
        countSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignores programmatic changes such as the setProgress in loadIntentData.
                if (fromUser) {
                    hideInput();
                    rowCount = progress + 1;
                    // Keeps the existing drawable, so only the tile count and fit scale change; no
                    // new measurement is made.
                    rebuildGrid(rowCount, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        spaceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    hideInput();
                    spacing = 1.0f - progress / 100.0f;
                    // Only rescales the existing tiles; the grid is not rebuilt.
                    applyScale(spacing);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.tv_cancel) {
            hideInput();
            finish();
        } else if (id == R.id.tv_done) {
            hideInput();
            // Bundles the text, color, count, scale, screen width, the 220dp box height,
            // orientation, spacing and measured item size, so the caller can reproduce the layout.
            ImageTextInfo textInfo = new ImageTextInfo(text, textColor, rowCount, scale,
                    DisplayLess.$width(this), DisplayLess.$dp2px(220.0F), vertical, spacing, itemWidth, itemHeight);
            Intent intent = new Intent();
            intent.putExtra("imgtext", textInfo);
            setResult(RESULT_OK, intent);
            finish();
        } else if (id == R.id.grid_content) {
            hideInput();
        } else if (id == R.id.sendBtn) {
            // A non-empty trimmed value goes to the preview; rebuildGrid(1, true) then discards
            // the old drawable so the new text is measured and tiled at the current rowCount.
            text = inputEdit.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                Toast.makeText(this, "输入不能为空", Toast.LENGTH_SHORT).show();
            } else {
                hideInput();
                textPreview.setText(text);
                rebuildGrid(1, true);
            }
        } else if (id == R.id.text_content) {
            // Opens the input panel with the keyboard, focus and caret at the end of the text.
            inputLayout.setVisibility(View.VISIBLE);
            KeyBoardLess.$show(this, inputEdit);
            inputEdit.requestFocus();
            inputEdit.setSelection(inputEdit.getText().toString().length());
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_imgtext_edit_activity);
        bindViews();
        // Must follow bindViews, because loading sets the seek bars, color group, preview and
        // input views.
        loadIntentData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the decoded background pixels.
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
        }
    }
}

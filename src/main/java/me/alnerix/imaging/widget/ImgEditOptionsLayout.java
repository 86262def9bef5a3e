/*
 * Provides the tool panel that drives a separate IMGView canvas. Mode buttons switch the canvas
 * between doodle, text and picture modes and show the matching option page, while the color,
 * line-width and shape radio groups push pen settings to the canvas. Picture stickers come from a
 * horizontal strip of the newest saved images, or from a Matisse pick that is compressed, saved
 * into the picture folder and then added. Text stickers come back from IMGTextEditActivity. The
 * host must hand over the canvas with setCanvasImgView before any mode or pen change, and must
 * forward its activity results here.
 */
package me.alnerix.imaging.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.view.CropImageView;
import com.nanchen.compresshelper.CompressHelper;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import me.alnerix.imaging.IMGTextEditActivity;
import me.alnerix.imaging.ImgStorage;
import me.alnerix.imaging.PickerImageLoader;
import me.alnerix.imaging.R;
import me.alnerix.imaging.model.ImageTextInfo;
import me.alnerix.imaging.model.ImgMode;
import me.alnerix.imaging.model.ShapeType;
import me.alnerix.imaging.view.IMGColorGroup;
import me.alnerix.imaging.view.IMGView;

/**
 * Implementing both listener interfaces lets this one instance handle every button click and every
 * radio-group change, dispatching on the view id.
 */
public class ImgEditOptionsLayout extends FrameLayout implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Host activity taken from the inflating context; it launches the picker and the text editor
     * and receives their results.
     */
    private Activity activity;
    protected ImagePicker picker;
    /**
     * Canvas supplied from outside and null until setCanvasImgView is called; the public getters
     * guard against null, but the mode and radio handlers assume it is already set.
     */
    private IMGView canvasView;
    private LinearLayoutManager picLayoutManager;

    private FrameLayout optionLayout;        //选项布局
    private TextView textButton;             //文字按钮
    private TextView horizontalTextButton;   //横向文本按钮
    private TextView verticalTextButton;     //纵向文本按钮
    private TextView picButton;              //图片按钮
    private TextView doodleButton;           //涂鸦按钮
    private ImageView stickerButton;         //贴图按钮
    private RecyclerView picList;       //图片列表

    private IMGColorGroup colorGroup;
    private RadioGroup lineGroup;
    private RadioGroup shapeGroup;

    /**
     * Shrinks picked images to at most 500×500 PNG before they are saved as reusable stickers.
     */
    private CompressHelper compressHelper;
    /**
     * Number given to the next sticker. Because it is static, every instance shares it; it is
     * bumped after each successful add and reset to 1 by resetDoodle.
     */
    public static int picIndex = 1; // 贴图序号

    public ImgEditOptionsLayout(@NonNull Context context) {
        this(context, null);
    }

    public ImgEditOptionsLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImgEditOptionsLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The cast means this view must be created with an Activity context; any other context
        // throws ClassCastException here.
        activity = (Activity) context;
        inflate(context, R.layout.image_edit_opt_layout, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Wiring happens here rather than in the constructor, so it runs only when this layout is
        // inflated from XML and the framework calls onFinishInflate.
        initViews();
    }

    private void initViews() {
        LinearLayout modesLayout = findViewById(R.id.rg_modes);
        optionLayout = findViewById(R.id.optionLayout);
        doodleButton = findViewById(R.id.btn_doodle);
        picButton = findViewById(R.id.btn_pic);
        textButton = findViewById(R.id.btn_text);
        horizontalTextButton = findViewById(R.id.btn_textHorizontal);
        verticalTextButton = findViewById(R.id.btn_textVertical);
        stickerButton = findViewById(R.id.btn_addpicsticker);
        picList = findViewById(R.id.pic_listview);
        colorGroup = findViewById(R.id.doodle_colors);
        lineGroup = findViewById(R.id.doodleline_radiogroup);
        shapeGroup = findViewById(R.id.doodleshape_radiogroup);

        // Both folders are created up front so that later listing and saving find them; mkdirs
        // just returns false when they already exist.
        new File(ImgStorage.PIC_DIR).mkdirs();
        new File(ImgStorage.WORK_DIR).mkdirs();

        initImagePicker();

        // 压缩图片工具
        CompressHelper.Builder compressBuilder = new CompressHelper.Builder(activity);
        compressBuilder.setCompressFormat(Bitmap.CompressFormat.PNG);
        compressBuilder.setMaxWidth(500);
        compressBuilder.setMaxHeight(500);
        compressBuilder.setQuality(100);
        compressHelper = compressBuilder.build();

        // 列表布局
        picLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        picList.setLayoutManager(picLayoutManager);

        // Fills the sticker strip from images saved earlier, without scrolling.
        loadPicList(false);  // 加载列表

        // 监听颜色、线条、图形
        colorGroup.setOnCheckedChangeListener(this);
        lineGroup.setOnCheckedChangeListener(this);
        shapeGroup.setOnCheckedChangeListener(this);

        // 监听按钮事件
        stickerButton.setOnClickListener(this);
        horizontalTextButton.setOnClickListener(this);
        verticalTextButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        picButton.setOnClickListener(this);
        doodleButton.setOnClickListener(this);

        // Marks doodle as the starting button; the canvas mode itself is set later by resetDoodle
        // or setMode.
        doodleButton.setSelected(true);
    }

    // 页面初始化图片选择框
    private void initImagePicker() {
        // Configures the shared ImagePicker singleton: multi-select of up to 9 images, no camera
        // tile, cropping off, a rectangular 800-pixel focus box and 1000-pixel output per side.
        picker = ImagePicker.getInstance();
        picker.setImageLoader(new PickerImageLoader());   //设置图片加载器

        picker.setMultiMode(true);
        picker.setShowCamera(false);
        picker.setCrop(false);

        picker.setSaveRectangle(true);
        picker.setSelectLimit(9);
        picker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        picker.setFocusWidth(800);
        picker.setFocusHeight(800);
        picker.setOutPutX(1000);
        picker.setOutPutY(1000);
    }

    // 加载图片导航列表
    private void loadPicList(boolean hasSelect) {
        // 获取图片目录下的全部文件名
        File temp_dir = new File(ImgStorage.PIC_DIR);
        // list returns null when the folder is missing or unreadable, and an empty array when it
        // holds no files; in either case the previous adapter stays in place.
        String[] files = temp_dir.list();
        if (files == null || files.length == 0) return;

        // Saved files are named by millisecond time, so an ascending name sort followed by a
        // reverse puts the newest first; for example 1500.png, 1200.png, 1900.png sorts to 1200,
        // 1500, 1900 and is shown as 1900, 1500, 1200.
        Arrays.sort(files);
        // asList gives a fixed-size view over the array, which Collections.reverse can still
        // reorder in place.
        List<String> tempPaths = Arrays.asList(files); // 图片名称集合
        Collections.reverse(tempPaths);                         // 倒序排列
        // Keeps only the 20 newest names; older files stay on disk but are not listed.
        if (tempPaths.size() > 20) // 最多显示 20 个
            tempPaths = tempPaths.subList(0, 20);
        // A new adapter is built on every call, so the strip reflects the folder as it is at that
        // moment.
        picList.setAdapter(new PicAdapter(tempPaths, new PicSelectListener() {
            @Override
            public void onPicSelected(String path) {
                try {
                    // The chosen file is decoded afresh and added to the canvas under the current
                    // sticker number.
                    try (FileInputStream in = new FileInputStream(ImgStorage.PIC_DIR + path)) {
                        canvasView.addPicSticker(picIndex, BitmapFactory.decodeStream(in));
                    }
                    // The counter advances only when the add succeeded; on an exception the stack
                    // trace is printed and the number is reused.
                    picIndex++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));
        // A newly saved image sorts to position 0, so scrolling there brings it into view.
        if (hasSelect) // 滚动到第一个位置
            picLayoutManager.scrollToPosition(0);
    }

    private void setOptionLayout(int pos) {
        // A negative position hides the whole option area. Otherwise every child is hidden first
        // so that only the child at pos shows, which requires pos to be below the child count.
        if (pos < 0) {
            optionLayout.setVisibility(GONE);
        } else {
            for (int i = 0; i < optionLayout.getChildCount(); i++) {
                optionLayout.getChildAt(i).setVisibility(GONE);
            }

            optionLayout.getChildAt(pos).setVisibility(VISIBLE);
            optionLayout.setVisibility(VISIBLE);
        }
    }

    private void hideDoodleOptions() {
    }

    private void showDoodleOptions() {
    }

    /**
     * Clears all three mode buttons, then selects the one that matches the canvas mode and shows
     * its option page: doodle 0, text 1, picture 2, while none hides the area.
     */
    public void updateModeButtons() {
        picButton.setSelected(false);
        textButton.setSelected(false);
        doodleButton.setSelected(false);

        switch (canvasView.getMode()) {
            case DOODLE: {
                if (canvasView.getDoodleMode() == ShapeType.LINE) {
                    hideDoodleOptions();
                } else {
                    showDoodleOptions();
                }

                doodleButton.setSelected(true);
                setOptionLayout(0);
            }
            break;
            case TEXT: {
                showDoodleOptions();

                textButton.setSelected(true);
                setOptionLayout(1);
            }
            break;
            case PIC: {
                showDoodleOptions();
                // Picture mode reloads the strip so that images saved since the last visit appear.
                loadPicList(false);

                picButton.setSelected(true);
                setOptionLayout(2);
            }
            break;
            case NONE: {
                showDoodleOptions();

                setOptionLayout(-1);
            }
            default:
                break;
        }
    }

    // 获取对应线条宽度
    private float toLineWidth(int id) {
        // Maps a line radio id to a stroke width of 5, 10, 20, 30 or 40. Any other id, such as -1
        // when nothing is checked, falls back to 20, the same as the third button.
        if (id == R.id.lineradio_1)
            return 5;
        if (id == R.id.lineradio_2)
            return 10;
        if (id == R.id.lineradio_3)
            return 20;
        if (id == R.id.lineradio_4)
            return 30;
        if (id == R.id.lineradio_5)
            return 40;
        return 20;
    }

    // 获取对应形状类型
    private ShapeType toDoodleShape(int id) {
        // Unknown or unchecked ids fall back to a plain line.
        if (id == R.id.doodleshape_0)
            return ShapeType.LINE;
        if (id == R.id.doodleshape_1)
            return ShapeType.SHAPE1;
        if (id == R.id.doodleshape_2)
            return ShapeType.SHAPE2;
        if (id == R.id.doodleshape_3)
            return ShapeType.SHAPE3;
        if (id == R.id.doodleshape_4)
            return ShapeType.SHAPE4;
        if (id == R.id.doodleshape_5)
            return ShapeType.SHAPE5;
        if (id == R.id.doodleshape_6)
            return ShapeType.SHAPE6;
        if (id == R.id.doodleshape_7)
            return ShapeType.SHAPE7;
        return ShapeType.LINE;
    }

    /**
     * This is not an Activity override, so the host has to pass its own results here. Only
     * RESULT_OK is handled: code 18 is the Matisse pick, 19 a new text sticker and 20 an edited
     * one.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 18:    //设置画布图案
                {
                    // maxSelectable(1) in onClick means the pick returns a single path.
                    String picpath = (String) Matisse.obtainPathResult(data).get(0);
                    if (!TextUtils.isEmpty(picpath)) {
                        File oldFile = new File(picpath);
                        if (!oldFile.exists()) {
                            Toast.makeText(activity, "文件不存在", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The picked file is compressed to a bitmap of at most 500×500 before
                        // anything is saved; a null result means it could not be decoded.
                        Bitmap thumb_bitmap = compressHelper.compressToBitmap(oldFile);
                        if (null == thumb_bitmap) {
                            Toast.makeText(activity, "图片有问题，请重选！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Naming by current milliseconds makes loadPicList's sort order match the
                        // save order.
                        String newPath = ImgStorage.PIC_DIR + System.currentTimeMillis() + ".png";
                        ImgStorage.saveBitmap(thumb_bitmap, Bitmap.CompressFormat.PNG, 100, new File(newPath));

                        //加到我的图标
                        loadPicList(true);

                        //添加到画布
                        try {
                            // The sticker is decoded from the saved PNG, so the canvas gets the
                            // same compressed image that the strip shows.
                            try (FileInputStream in = new FileInputStream(newPath)) {
                                canvasView.addPicSticker(picIndex, BitmapFactory.decodeStream(in));
                            }
                            picIndex++;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                }

                case 19:    //添加文字
                {
                    // The text editor returns its result as a Serializable under the imgtext key;
                    // a null extra adds nothing and leaves the counter unchanged.
                    ImageTextInfo info = (ImageTextInfo) data.getSerializableExtra("imgtext");
                    if (info != null) {
                        canvasView.addTextSticker(picIndex, info);
                        picIndex++;
                    }

                    break;
                }
                case 20:    //更新文字
                {
                    ImageTextInfo info = (ImageTextInfo) data.getSerializableExtra("imgtext");
                    // This updates an existing sticker rather than adding one, so no sticker
                    // number is used.
                    canvasView.updateTextSticker(info);

                    break;
                }
            }
        }
    }

    public boolean isCanvasEmpty() {
        // With no canvas attached, the panel reports empty.
        if (canvasView == null) return true;
        return canvasView.isEmpty();
    }

    // 获取画布的bitmap
    public Bitmap getCanvasBitmap() {
        if (canvasView == null) return null;
        return canvasView.exportBitmap();
    }

    // 重置涂鸦图层
    public void resetDoodle() {
        if (canvasView != null) {
            // Numbering restarts along with the cleared canvas.
            picIndex = 1; // 贴图序号
            canvasView.resetCanvas();
            // After the reset, the canvas takes the pen settings currently checked in the three
            // groups, so the panel and the canvas agree.
            canvasView.setPenColor(colorGroup.getCheckColor());
            canvasView.setDoodleWidth(toLineWidth(lineGroup.getCheckedRadioButtonId()));
            canvasView.setDoodleMode(toDoodleShape(shapeGroup.getCheckedRadioButtonId()));

            // Ends in doodle mode. If the canvas is already in it, setImageViewMode does nothing
            // and the buttons are not refreshed.
            setImageViewMode(ImgMode.DOODLE);
        }
    }

    // 画布随本布局一起显示或隐藏
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (canvasView != null) {
            canvasView.setVisibility(visibility);
        }
    }

    public void setCanvasLayoutParams(ViewGroup.LayoutParams params) {
        if (canvasView != null)
            canvasView.setMyLayoutParams(params);
    }

    public ViewGroup.LayoutParams getCanvasLayoutParams() {
        return canvasView != null ? canvasView.getLayoutParams() : null;
    }

    public void setCanvasImgParams(int[] wh) {
        // wh must hold at least two entries, since both are read for the log before the size
        // check.
        Log.d("setCanvasImgParams", "w:" + wh[0] + "   h:" + wh[1]);
        // A zero or negative side skips the whole step, so {1080, 0} leaves the canvas untouched,
        // while {1080, 1920} gives a blank 1080×1920 ARGB_8888 bitmap.
        if (canvasView != null && wh[0] > 0 && wh[1] > 0) {
            canvasView.setImageBitmap(Bitmap.createBitmap(wh[0], wh[1], Bitmap.Config.ARGB_8888));
            //初始颜色线条图形
            canvasView.setPenColor(colorGroup.getCheckColor());
            // Pen settings are applied again after the new bitmap, taken from the current radio
            // choices.
            canvasView.setDoodleWidth(toLineWidth(lineGroup.getCheckedRadioButtonId()));
            canvasView.setDoodleMode(toDoodleShape(shapeGroup.getCheckedRadioButtonId()));
        }
    }

    public void setCanvasImgView(IMGView view) {
        this.canvasView = view;
    }

    public void setImageViewMode(ImgMode mode) {
        // Changes only: setting the current mode again neither calls the canvas nor refreshes the
        // buttons.
        if (canvasView.getMode() != mode) {
            canvasView.setMode(mode);
            updateModeButtons();
        }
    }

    // 设置图层轮换模式
    public void setMode(int idx) {
        // Indexes 0, 1 and 2 pick doodle, text and picture; any other value falls back to doodle.
        switch (idx) {
            case 0:
                setImageViewMode(ImgMode.DOODLE);
                break;
            case 1:
                setImageViewMode(ImgMode.TEXT);
                break;
            case 2:
                setImageViewMode(ImgMode.PIC);
                break;
            default:
                setImageViewMode(ImgMode.DOODLE);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group.getId() == R.id.doodle_colors) {
            // The color group reports its colour through getCheckColor rather than through
            // checkedId.
            canvasView.setPenColor(colorGroup.getCheckColor());
        } else if (group.getId() == R.id.doodleline_radiogroup) {
            canvasView.setDoodleWidth(toLineWidth(checkedId));
        } else if (group.getId() == R.id.doodleshape_radiogroup) {
            canvasView.setDoodleMode(toDoodleShape(checkedId));
            if (toDoodleShape(checkedId) == ShapeType.LINE) {
                hideDoodleOptions();
            } else {
                showDoodleOptions();
            }

        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_pic)
            setImageViewMode(ImgMode.PIC);
        else if (v.getId() == R.id.btn_doodle)
            setImageViewMode(ImgMode.DOODLE);
        else if (v.getId() == R.id.btn_text)
            setImageViewMode(ImgMode.TEXT);
        else if (v.getId() == R.id.btn_addpicsticker) {
            // Opens Matisse for one image with no camera; its result comes back as request 18.
            Matisse.from(activity)
                    .choose(MimeType.ofImage())//设置图片的类型
                    .theme(R.style.Image_MyMatisseStyle)//样式设置
                    .capture(false)
                    .maxSelectable(1)
                    .countable(true)
                    .imageEngine(new com.zhihu.matisse.engine.impl.GlideEngine())
                    .forResult(18); // 设置请求码，在onActivityResult中的requestCode参数对应
        } else if (v.getId() == R.id.btn_textHorizontal) {

            Intent intent = new Intent(activity, IMGTextEditActivity.class);
            // Both text buttons start the editor with an empty path and differ only in the
            // isvertical flag; the result comes back as request 19.
            intent.putExtra("path", "");
            intent.putExtra("isvertical", false);
            activity.startActivityForResult(intent, 19); // 文字控件
        } else if (v.getId() == R.id.btn_textVertical) {
            Intent intent = new Intent(activity, IMGTextEditActivity.class);
            intent.putExtra("path", "");
            intent.putExtra("isvertical", true);
            activity.startActivityForResult(intent, 19); // 文字控件
        }

    }

    class PicAdapter extends RecyclerView.Adapter<PicViewHolder> {
        private List<String> paths;
        private PicSelectListener listener;

        PicAdapter(List<String> tempPaths, PicSelectListener listener) {
            this.paths = tempPaths;
            this.listener = listener;
        }

        @NonNull
        @Override
        public PicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item_piclist, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final PicViewHolder holder, int position) {
            // Names in the list are relative to PIC_DIR; Glide loads each thumbnail and
            // center-crops it.
            File icon = new File(ImgStorage.PIC_DIR + paths.get(holder.getAdapterPosition()));
            Glide.with(activity).load(icon).apply(new RequestOptions().centerCrop()).into(holder.thumbnail);
            holder.thumbnail.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read from the holder at click time, so a recycled holder
                    // reports the item it currently shows.
                    if (listener != null)
                        listener.onPicSelected(paths.get(holder.getAdapterPosition()));
                }
            });
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }
    }

    class PicViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;

        public PicViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.picview);
        }
    }

    /**
     * Callback the adapter uses to hand the chosen file name back to loadPicList.
     */
    interface PicSelectListener {
        public void onPicSelected(String path);
    }
}

package me.alnerix.imaging.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import me.alnerix.imaging.ImgStorage;
import me.alnerix.imaging.model.ImageTextInfo;
import me.alnerix.imaging.model.ImgMode;
import me.alnerix.imaging.model.ShapeType;
import me.alnerix.imaging.model.sticker.StickerActions;
import me.alnerix.imaging.model.sticker.StickerItem;

/**
 * The drawing canvas laid over a picture or video: doodle strokes (free hand or one of the shapes)
 * and text and picture stickers. The image set by setImageBitmap is fitted into the view; strokes
 * are kept in image pixels, stickers are child views in view pixels. exportBitmap draws all of it
 * at the image's own size.
 */
public class IMGView extends FrameLayout implements StickerItem.StickerListener, StickerActions.ActionListener {

    private ImgMode mode = ImgMode.NONE;

    private ShapeType doodleMode = ShapeType.LINE;

    private int penColor = 0xFFFFFFFF;

    private float doodleWidth = 20;

    private Bitmap image;

    /** Image pixels to view pixels (the image fitted and centred), and back. */
    private Matrix imageMatrix = new Matrix();

    private Matrix inverseMatrix = new Matrix();

    private List<Stroke> strokes = new ArrayList<>();

    private Stroke currentStroke;

    private IMGStickerShapeView showingSticker;

    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public IMGView(Context context) {
        this(context, null);
    }

    public IMGView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMGView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public ImgMode getMode() {
        return mode;
    }

    public void setMode(ImgMode mode) {
        this.mode = mode;
        // A sticker's frame and icons show only while its own kind of sticker is being edited.
        if (mode != ImgMode.TEXT && mode != ImgMode.PIC) {
            dismissSticker();
        }
    }

    public ShapeType getDoodleMode() {
        return doodleMode;
    }

    public void setDoodleMode(ShapeType doodleMode) {
        this.doodleMode = doodleMode;
    }

    public void setPenColor(int color) {
        this.penColor = color;
    }

    /**
     * Width of new strokes, in view pixels as they look on screen.
     */
    public void setDoodleWidth(float width) {
        this.doodleWidth = width;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.image = bitmap;
        updateImageMatrix();
        invalidate();
    }

    public void setMyLayoutParams(ViewGroup.LayoutParams params) {
        setLayoutParams(params);
    }

    /**
     * Adds a picture sticker in the middle of the canvas, made smaller if it would not fit.
     */
    public void addPicSticker(int index, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        IMGStickerShapeView sticker = new IMGStickerShapeView(getContext());
        sticker.setShape(bitmap);
        addSticker(sticker, index, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Adds a text sticker: one tile, or a grid of rowCount x rowCount tiles over the area that the
     * text editor showed it in.
     */
    public void addTextSticker(int index, ImageTextInfo info) {
        if (info == null) {
            return;
        }
        IMGStickerShapeView sticker = new IMGStickerShapeView(getContext());
        Bitmap content = drawTextTiles(info);
        sticker.addShapeDrawable(new BitmapDrawable(getResources(), content),
                0, 0, content.getWidth(), content.getHeight());
        sticker.setTag(info);
        addSticker(sticker, index, content.getWidth(), content.getHeight());
    }

    /**
     * Replaces the text sticker being edited (the showing one) with this text, in the same place,
     * turn and scale.
     */
    public void updateTextSticker(ImageTextInfo info) {
        IMGStickerShapeView old = showingSticker;
        if (info == null || old == null || !(old.getTag() instanceof ImageTextInfo)) {
            return;
        }
        float translationX = old.getTranslationX();
        float translationY = old.getTranslationY();
        float rotation = old.getRotation();
        float scale = old.getScale();
        removeSticker(old);
        addTextSticker(old.getIndex(), info);
        IMGStickerShapeView sticker = showingSticker;
        sticker.setTranslationX(translationX);
        sticker.setTranslationY(translationY);
        sticker.setRotation(rotation);
        sticker.setScale(scale);
    }

    public boolean isEmpty() {
        return strokes.isEmpty() && stickerCount() == 0;
    }

    /**
     * Removes every stroke and sticker.
     */
    public void resetCanvas() {
        strokes.clear();
        currentStroke = null;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) instanceof IMGStickerShapeView) {
                removeSticker((IMGStickerShapeView) getChildAt(i));
            }
        }
        invalidate();
    }

    /**
     * Strokes and sticker contents (no frames or icons) drawn at the image's size, on the image.
     * Without an image, at the view's size.
     */
    public Bitmap exportBitmap() {
        int width = image != null ? image.getWidth() : getWidth();
        int height = image != null ? image.getHeight() : getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (image != null) {
            canvas.drawBitmap(image, 0, 0, imagePaint);
        }
        drawStrokes(canvas);
        canvas.concat(inverseMatrix);
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof IMGStickerShapeView) {
                drawStickerContent(canvas, (IMGStickerShapeView) getChildAt(i));
            }
        }
        return bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateImageMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.concat(imageMatrix);
        if (image != null) {
            // Strokes show only where they will be exported: on the image.
            canvas.clipRect(0, 0, image.getWidth(), image.getHeight());
            canvas.drawBitmap(image, 0, 0, imagePaint);
        }
        drawStrokes(canvas);
        if (currentStroke != null) {
            currentStroke.draw(canvas, strokePaint);
        }
        canvas.restore();
        // A showing sticker draws itself (with its icons); the others only through the canvas.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof IMGStickerShapeView && child != showingSticker) {
                drawStickerContent(canvas, (IMGStickerShapeView) child);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While doodling, strokes go over the stickers instead of moving them.
        return mode == ImgMode.DOODLE || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (mode) {
            case DOODLE:
                return onDoodleTouch(event);
            case TEXT:
            case PIC:
                // A touch beside every sticker puts the showing one down.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    dismissSticker();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onRotate(View sticker, MotionEvent event) {
        invalidate();
    }

    @Override
    public void onDelete(View sticker) {
        removeSticker((IMGStickerShapeView) sticker);
    }

    @Override
    public void onTouch(View sticker, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            sticker.bringToFront();
        }
    }

    @Override
    public void onShowing(View sticker) {
        if (showingSticker != null && showingSticker != sticker) {
            showingSticker.dismiss();
        }
        showingSticker = (IMGStickerShapeView) sticker;
        invalidate();
    }

    @Override
    public void onDismiss(View sticker) {
        if (showingSticker == sticker) {
            showingSticker = null;
        }
        invalidate();
    }

    private boolean onDoodleTouch(MotionEvent event) {
        float[] point = {event.getX(), event.getY()};
        inverseMatrix.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The width is kept in image pixels, so that it looks as chosen on the screen.
                currentStroke = new Stroke(doodleMode, penColor, inverseMatrix.mapRadius(doodleWidth), point[0], point[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke != null) {
                    currentStroke.moveTo(point[0], point[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentStroke != null) {
                    currentStroke.moveTo(point[0], point[1]);
                    strokes.add(currentStroke);
                    currentStroke = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                currentStroke = null;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void addSticker(IMGStickerShapeView sticker, int index, int contentWidth, int contentHeight) {
        sticker.setIndex(index);
        sticker.setBatchCallback(this);
        sticker.addActionListener(this);
        addView(sticker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // A sticker larger than the canvas starts at 80% of the canvas.
        if (getWidth() > 0 && getHeight() > 0 && contentWidth > 0 && contentHeight > 0) {
            float fit = Math.min(0.8f * getWidth() / contentWidth, 0.8f * getHeight() / contentHeight);
            if (fit < 1) {
                sticker.setScale(fit);
            }
        }
        sticker.show();
    }

    private void removeSticker(IMGStickerShapeView sticker) {
        sticker.releaseResources();
        sticker.removeActionListener(this);
        sticker.setBatchCallback(null);
        if (showingSticker == sticker) {
            showingSticker = null;
        }
        removeView(sticker);
        invalidate();
    }

    private void dismissSticker() {
        if (showingSticker != null) {
            showingSticker.dismiss();
        }
    }

    private int stickerCount() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof IMGStickerShapeView) {
                count++;
            }
        }
        return count;
    }

    /**
     * The sticker's content, in this view's coordinates: its place, turn and scale.
     */
    private void drawStickerContent(Canvas canvas, IMGStickerShapeView sticker) {
        canvas.save();
        canvas.translate(sticker.getLeft(), sticker.getTop());
        canvas.concat(sticker.getMatrix());
        // The content is scaled about its centre, which is the sticker's centre.
        canvas.scale(sticker.getScaleX(), sticker.getScaleY(), sticker.getWidth() / 2f, sticker.getHeight() / 2f);
        sticker.drawContent(canvas);
        canvas.restore();
    }

    private void drawStrokes(Canvas canvas) {
        for (Stroke stroke : strokes) {
            stroke.draw(canvas, strokePaint);
        }
    }

    /**
     * Fits the image into the view, centred (as the video under it is shown).
     */
    private void updateImageMatrix() {
        imageMatrix.reset();
        if (image != null && getWidth() > 0 && getHeight() > 0) {
            imageMatrix.setRectToRect(new RectF(0, 0, image.getWidth(), image.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        imageMatrix.invert(inverseMatrix);
    }

    /**
     * The text tiles: for one row one tile at its scale, otherwise rowCount x rowCount tiles, each
     * at its scale in the middle of its cell of the area.
     */
    private Bitmap drawTextTiles(ImageTextInfo info) {
        int textSize = Math.round(10 * getResources().getDisplayMetrics().density);
        int itemWidth = Math.round(info.getItemWidth());
        int itemHeight = Math.round(info.getItemHeight());
        Drawable tile = info.isVertical()
                ? ImgStorage.createVerticalTextDrawable(getContext(), info.getColor(), info.getText(), textSize, itemWidth, itemHeight)
                : ImgStorage.createTextDrawable(getContext(), info.getColor(), info.getText(), textSize, itemWidth, itemHeight);
        int tileWidth = tile.getIntrinsicWidth();
        int tileHeight = tile.getIntrinsicHeight();
        tile.setBounds(0, 0, tileWidth, tileHeight);
        int rows = Math.max(info.getRowCount(), 1);
        float scale = info.getScale() > 0 ? info.getScale() : 1;

        int width;
        int height;
        if (rows == 1 || info.getAreaWidth() <= 0 || info.getAreaHeight() <= 0) {
            width = Math.max(Math.round(tileWidth * scale), 1);
            height = Math.max(Math.round(tileHeight * scale), 1);
            rows = 1;
        } else {
            width = info.getAreaWidth();
            height = info.getAreaHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float cellWidth = width / (float) rows;
        float cellHeight = height / (float) rows;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < rows; column++) {
                canvas.save();
                canvas.translate(cellWidth * (column + 0.5f), cellHeight * (row + 0.5f));
                canvas.scale(scale, scale);
                canvas.translate(-tileWidth / 2f, -tileHeight / 2f);
                tile.draw(canvas);
                canvas.restore();
            }
        }
        return bitmap;
    }

    /**
     * One stroke, in image pixels: a free-hand path, or a shape spanned from the first point to
     * the last. Shapes: SHAPE1 straight line, SHAPE2 arrow, SHAPE3 rectangle, SHAPE4 oval,
     * SHAPE5 rounded rectangle, SHAPE6 triangle, SHAPE7 five-pointed star.
     */
    private static class Stroke {
        private ShapeType type;
        private int color;
        private float width;
        private float startX;
        private float startY;
        private float endX;
        private float endY;
        private Path path = new Path();

        Stroke(ShapeType type, int color, float width, float x, float y) {
            this.type = type;
            this.color = color;
            this.width = width;
            startX = endX = x;
            startY = endY = y;
            path.moveTo(x, y);
            if (type == ShapeType.LINE) {
                // A tap alone leaves a dot.
                path.lineTo(x + 0.1f, y);
            }
        }

        void moveTo(float x, float y) {
            if (type == ShapeType.LINE) {
                // Smoothed through the midpoints of the points touched.
                path.quadTo(endX, endY, (endX + x) / 2, (endY + y) / 2);
            }
            endX = x;
            endY = y;
            if (type != ShapeType.LINE) {
                buildShape();
            }
        }

        void draw(Canvas canvas, Paint paint) {
            paint.setColor(color);
            paint.setStrokeWidth(width);
            canvas.drawPath(path, paint);
        }

        private void buildShape() {
            path.reset();
            RectF box = new RectF(Math.min(startX, endX), Math.min(startY, endY),
                    Math.max(startX, endX), Math.max(startY, endY));
            switch (type) {
                case SHAPE1:
                    path.moveTo(startX, startY);
                    path.lineTo(endX, endY);
                    break;
                case SHAPE2: {
                    path.moveTo(startX, startY);
                    path.lineTo(endX, endY);
                    double angle = Math.atan2(endY - startY, endX - startX);
                    double length = Math.hypot(endX - startX, endY - startY);
                    float head = (float) Math.min(length / 3, width * 3 + 20);
                    for (int side = -1; side <= 1; side += 2) {
                        double a = angle + Math.PI + side * Math.PI / 6;
                        path.moveTo(endX, endY);
                        path.lineTo(endX + (float) (head * Math.cos(a)), endY + (float) (head * Math.sin(a)));
                    }
                    break;
                }
                case SHAPE3:
                    path.addRect(box, Path.Direction.CW);
                    break;
                case SHAPE4:
                    path.addOval(box, Path.Direction.CW);
                    break;
                case SHAPE5: {
                    float radius = Math.min(box.width(), box.height()) / 5;
                    path.addRoundRect(box, radius, radius, Path.Direction.CW);
                    break;
                }
                case SHAPE6:
                    path.moveTo(box.centerX(), box.top);
                    path.lineTo(box.right, box.bottom);
                    path.lineTo(box.left, box.bottom);
                    path.close();
                    break;
                case SHAPE7: {
                    // Ten points, outer and inner by turns, starting at the top.
                    for (int i = 0; i < 10; i++) {
                        double a = -Math.PI / 2 + i * Math.PI / 5;
                        float r = i % 2 == 0 ? 1f : 0.38f;
                        float x = box.centerX() + (float) (r * box.width() / 2 * Math.cos(a));
                        float y = box.centerY() + (float) (r * box.height() / 2 * Math.sin(a));
                        if (i == 0) {
                            path.moveTo(x, y);
                        } else {
                            path.lineTo(x, y);
                        }
                    }
                    path.close();
                    break;
                }
                default:
                    break;
            }
        }
    }
}

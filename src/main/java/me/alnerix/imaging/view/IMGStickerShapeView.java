/*
 * A movable sticker container that shows a shape image with a delete icon at its top-left corner
 * and a rotate/adjust icon at its bottom-right corner, and draws its children only while its
 * StickerController reports it as showing. Scaling goes through applyScale, which scales the
 * content child and re-lays this view out around its current centre. onMeasure sizes the view to
 * the largest scaled child plus the same 60-pixel margin that applyScale adds. Touches are routed
 * through StickerTouchHelper and copied to the optional batch callback, which also receives rotate
 * gestures from the adjust icon and delete clicks.
 */
package me.alnerix.imaging.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import me.alnerix.imaging.R;
import me.alnerix.imaging.model.sticker.RotateGestureDetector;
import me.alnerix.imaging.model.sticker.StickerActions;
import me.alnerix.imaging.model.sticker.StickerController;
import me.alnerix.imaging.model.sticker.StickerItem;
import me.alnerix.imaging.model.sticker.StickerTouchHelper;

public class IMGStickerShapeView extends ViewGroup implements StickerItem, View.OnClickListener {

    private Context context;

    private FrameLayout contentLayout;

    private ImageView deleteIcon;

    private ImageView adjustIcon;

    /**
     * Current scale per axis, mirrored onto contentView by applyScale, so onMeasure sees the
     * scaled content size through the child's own scale.
     */
    private float scaleX = 1.0F;

    private float scaleY = 1.0F;

    /**
     * Counts ACTION_DOWN events since the sticker was last shown; onTouchEvent compares it with 1
     * to detect a double tap.
     */
    private int tapCount = 0;

    private Matrix matrix = new Matrix();

    /**
     * Reused by both applyScale (to compute the new bounds) and onLayout (set to the layout
     * rectangle), so its value is whatever the latest of those calls left.
     */
    private RectF frame = new RectF();

    private Rect bounds = new Rect();

    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private StickerController<IMGStickerShapeView> stickerController;

    private StickerTouchHelper touchHelper;

    private StickerItem.StickerListener batchCallback;

    private View contentView;

    private int index = 0;

    /**
     * Holds only the most recent bitmap passed to setShape; releaseResources recycles it.
     */
    private Bitmap shapeBitmap;

    public IMGStickerShapeView(Context context) {
        this(context, null);
    }

    public IMGStickerShapeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public IMGStickerShapeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3f);
        initViews(context);
    }

    private LayoutParams getAnchorLayoutParams() {
        // Fixed 48 by 48 pixel size for the delete and adjust icons; onLayout places them using
        // their measured size.
        return new LayoutParams(48, 48);
    }

    private LayoutParams getContentLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void addActionListener(StickerActions.ActionListener listener) {
        stickerController.addActionListener(listener);
    }

    @Override
    public void scaleBy(float scaleX, float scaleY) {
        // Multiplies the current scale instead of replacing it; for example a scale of 1.5
        // followed by scaleBy(2, 2) gives 3.
        applyScale(getScaleX() * scaleX, getScaleY() * scaleY);
    }

    public View createContentLayout(Context context) {
        contentLayout = new FrameLayout(context);
        return contentLayout;
    }

    @Override
    public boolean dismiss() {
        return stickerController.dismiss();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // While the controller says the sticker is hidden, no child is drawn, including the
        // content and both icons.
        return isShowing() && super.drawChild(canvas, child, drawingTime);
    }

    @Override
    public void removeActionListener(StickerActions.ActionListener listener) {
        stickerController.removeActionListener(listener);
    }

    /**
     * Draws only the content child onto a caller's canvas, shifted to the child's position so it
     * lands where it appears inside this view.
     */
    @Override
    public void drawContent(Canvas canvas) {
        // Draw Content
        canvas.translate(contentView.getX(), contentView.getY());
        contentView.draw(canvas);
    }

    @Override
    public RectF getFrame() {
        return stickerController.getFrame();
    }

    @Override
    public int getIndex() {
        return index;
    }

    public float getScale() {
        // Returns the smaller of the two axis scales, e.g. 1.2 for scaleX 1.5 and scaleY 1.2.
        return scaleX > scaleY ? scaleY : scaleX;
    }

    @Override
    public float getScaleX() {
        return scaleX;
    }

    @Override
    public float getScaleY() {
        return scaleY;
    }

    public void initViews(Context context) {
        this.context = context;
        contentView = createContentLayout(context);
        // The content is added first, so it is child 0 and is drawn underneath the two icons added
        // after it.
        addView(contentView, getContentLayoutParams());
        deleteIcon = new ImageView(context);
        deleteIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        deleteIcon.setImageResource(R.mipmap.image_ic_delete);
        addView(deleteIcon, getAnchorLayoutParams());
        deleteIcon.setOnClickListener(this);
        adjustIcon = new ImageView(context);
        adjustIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        adjustIcon.setImageResource(R.mipmap.image_ic_adjust);
        addView(adjustIcon, getAnchorLayoutParams());
        // Drags on the adjust icon are reported to the batch callback as rotate events; nothing
        // happens when no callback is set.
        new RotateGestureDetector(this, adjustIcon, new RotateGestureDetector.GestureCallback() {
            @Override
            public void onGesture(MotionEvent event) {
                if (batchCallback != null) {
                    batchCallback.onRotate(IMGStickerShapeView.this, event);
                }
            }
        });
        // Created after the child views, so the controller and touch helper are built once this
        // view already has its content and icons.
        stickerController = new StickerController<>(this);
        touchHelper = new StickerTouchHelper(this);
    }

    public void releaseResources() {
        stickerController.release();
        // The check makes a second call, such as a second delete click, skip recycling a bitmap
        // that is already recycled.
        if (shapeBitmap != null && !shapeBitmap.isRecycled()) {
            shapeBitmap.recycle();
        }
    }

    @Override
    public boolean isShowing() {
        return stickerController.isShowing();
    }

    public void applyScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        contentView.setScaleX(scaleX);
        contentView.setScaleY(scaleY);

        // Addition binds tighter than the shift, so this is (left + right) / 2; with left 100 and
        // right 300 the centre x is 200.
        int centerX = getLeft() + getRight() >> 1;
        int centerY = getTop() + getBottom() >> 1;
        frame.set(centerX, centerY, centerX, centerY);
        // Builds an unscaled rectangle of the content's measured size around the centre; for
        // content 100x80 centred at (200, 150) it becomes 150..250 by 110..190.
        frame.inset(-(contentView.getMeasuredWidth() >> 1),
                -(contentView.getMeasuredHeight() >> 1));

        matrix.setScale(scaleX, scaleY, frame.centerX(), frame.centerY());

        // Scaling by 2 about the centre turns that rectangle into 100..300 by 70..230, and the
        // 30-pixel inset then widens it to 70..330 by 40..260, matching the 60 pixels onMeasure
        // adds.
        matrix.mapRect(frame);
        frame.inset(-30f, -30f);
        frame.round(bounds);
        layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    public void addShapeDrawable(Drawable drawable, int left, int top, int right, int bottom) {
        Log.i("IMGStickerView", "===>>> onDrawStickers setShape!!!!!!!! ");


        if (contentLayout != null) {
            ImageView shapeContent = new ImageView(context);
            shapeContent.setImageDrawable(drawable);
            shapeContent.setScaleType(ImageView.ScaleType.FIT_XY);
            // The image is sized from the given edges, e.g. (10, 20, 110, 70) gives a 100x50 view
            // centred in the content layout.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(right - left, bottom - top, Gravity.CENTER);

            contentLayout.addView(shapeContent, layoutParams);
        }

    }

    @Override
    public void onClick(View view) {
        if (view == deleteIcon) {
            // Resources are released before the callback runs, so listeners get a sticker whose
            // controller is already released.
            releaseResources();
            if (this.batchCallback != null) {
                batchCallback.onDelete(IMGStickerShapeView.this);
            }
        }
    }

    public void onDoubleTap() {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The first press on a hidden sticker only shows it and consumes the gesture, so that
        // press does not move the sticker or count toward a double tap.
        if (!this.isShowing() && event.getAction() == MotionEvent.ACTION_DOWN) {
            this.tapCount = 0;
            this.show();
            return true;
        }
        // Once showing, children such as the icons can receive touches unless the default handling
        // intercepts them.
        return isShowing() && super.onInterceptTouchEvent(event);
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Child positions below are in this view's own coordinates, so they use the width r - l
        // and height b - t rather than l and t.
        frame.set(l, t, r, b);
        if (getChildCount() == 0) {
            return;
        }
        deleteIcon.layout(0, 0,
                deleteIcon.getMeasuredWidth(),
                deleteIcon.getMeasuredHeight());
        // Pins the adjust icon flush to the bottom-right corner, e.g. 212..260 by 172..220 in a
        // 260x220 view with 48-pixel icons.
        adjustIcon.layout(r - l - adjustIcon.getMeasuredWidth(),
                b - t - adjustIcon.getMeasuredHeight(),
                r - l,
                b - t);
        // Centres the content inside the view, leaving the margin that applyScale and onMeasure
        // add around it for the icons.
        int centerX = r - l >> 1;
        int centerY = b - t >> 1;
        int frameWidth = contentView.getMeasuredWidth() >> 1;
        int frameHeight = contentView.getMeasuredHeight() >> 1;
        int contentLeft = centerX - frameWidth;
        int contentTop = centerY - frameHeight;
        int contentRight = centerX + frameWidth;
        int contentBottom = centerY + frameHeight;
        contentView.layout(contentLeft, contentTop, contentRight, contentBottom);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mostWidth = 0;
        int maxHeight = 0;
        int measuredStateFlag = 0;
        int width = widthMeasureSpec + 10000;
        int height = heightMeasureSpec + 10000;
        int count = getChildCount();

        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                child.measure(width, height);
                int currentWidth = child.getMeasuredWidth();
                int currentHeight = child.getMeasuredHeight();
                float childScaleX = child.getScaleX();
                float childScaleY = child.getScaleY();
                // Uses the child's scaled size, so content of 100x80 at scale 2 counts as 200x160
                // and outweighs the 48-pixel icons.
                mostWidth = Math.round(Math.max(mostWidth, Math.abs(currentWidth * childScaleX)));
                maxHeight = Math.round(Math.max(maxHeight, Math.abs(currentHeight * childScaleY)));
                measuredStateFlag = combineMeasuredStates(measuredStateFlag, child.getMeasuredState());
            }
        }

// 获取view最小宽度
        mostWidth = Math.max(mostWidth, getSuggestedMinimumWidth());
// 获取view最小高度
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());

        // Adds 60 pixels per axis, 30 on each side, which equals the inset applied in applyScale;
        // 200x160 content becomes a 260x220 view.
        int closeMargin = 60;
        int additionalHorizontalMargins = closeMargin;
        int additionalVerticalMargins = closeMargin;
        mostWidth += additionalHorizontalMargins;
        maxHeight += additionalVerticalMargins;

        // Height state is shifted by 16 bits because resolveSizeAndState and combineMeasuredStates
        // keep the height's too-small flag in that position.
        int finalWidth = resolveSizeAndState(mostWidth, width, measuredStateFlag);
        int finalHeight = resolveSizeAndState(maxHeight, height, measuredStateFlag << 16);

        Log.i("IMGStickerView", "====>> start noodle shape onMeasure test  width = " + finalWidth + ", height = " + finalHeight);
        setMeasuredDimension(finalWidth, finalHeight);
        requestLayout();
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean result = touchHelper.onTouchEvent(this, event);
        if (batchCallback != null) {
            batchCallback.onTouch(IMGStickerShapeView.this, event);
        }

        // Case 0 is ACTION_DOWN and case 1 is ACTION_UP.
        switch (event.getActionMasked()) {
            case 0:
                ++this.tapCount;
                break;
            case 1:
                // A double tap is an up event that follows at least two downs since the sticker
                // was shown, where the last press was shorter than the system tap timeout.
                if (this.tapCount > 1 && event.getEventTime() - event.getDownTime() < (long) ViewConfiguration.getTapTimeout()) {
                    this.onDoubleTap();
                    return true;
                }
        }

        // The non-short-circuit OR ensures the default View handling always runs, while the
        // helper's result is still returned.
        return super.onTouchEvent(event) | result;
    }

    public void setBatchCallback(StickerItem.StickerListener callback) {
        this.batchCallback = callback;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setScale(float scale) {
        this.applyScale(scale, scale);
    }

    public void setShape(Bitmap bitmap) {
        if (contentLayout != null) {
            // Each call adds another ImageView on top of earlier ones, and the content wraps the
            // bitmap's size centred in the layout.
            shapeBitmap = bitmap;
            ImageView shapeContent = new ImageView(context);
            shapeContent.setImageBitmap(bitmap);
            shapeContent.setScaleType(ImageView.ScaleType.FIT_XY);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);

            contentLayout.addView(shapeContent, layoutParams);
        }
    }


    @Override
    public boolean show() {
        return stickerController.show();
    }
}

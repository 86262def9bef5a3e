/*
 * Lets the user pick a time range of a video on a strip of thumbnails. The strip is filled from a
 * background extraction thread through a handler. Two handles sit over the strip, with a tinted
 * range between them, optional time labels above, a playback indicator line and a mask shown while
 * disabled. onTouchEvent picks the left handle, the right handle or the whole range.
 * trackTouchEvent then moves views through layout margins, damping movement past the bounds, and
 * updateTimeForPointer turns pixel positions into times and reports seeks. On release a snap
 * method animates the views back inside the bounds, and postFinalRange or finishRangeUpdate
 * computes the final times and notifies the listener. setVideoSource relies on availableWidth and
 * frameWidth, which stay zero until the first global layout.
 */
package com.dranevo.recorder.view.thumbnail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevo.recorder.R;
import com.dranevo.recorder.settings.MediaFileUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Children are added in a fixed order, so later ones draw on top: the labels and the strip, then
 * the indicator, the range, the two handles, and last the disable mask.
 */
public class VideoThumbnailView extends FrameLayout {
    private static final String TAG = "VideoThumbnailView";
    /**
     * Kept because the handle views are created later, inside the global layout callback.
     */
    private Context context;
    /**
     * Read by dpToPx, so init sets it before any size is converted.
     */
    private DisplayMetrics displayMetrics;

    /**
     * Display-only thumbnail strip; dragging is done by this view, not by scrolling the list.
     */
    private RecyclerView frameList;
    /**
     * Created only in the first global layout callback, so it is null before that; the handler and
     * reset check for this.
     */
    private NewVideoFrameAdapter frameAdapter;
    /**
     * Created in addHandleViews on first layout; until then these and the other overlay views are
     * null.
     */
    private ImageView leftHandle, rightHandle;
    private ImageView disabledMask;
    /**
     * Tinted area between the handles; its left and right margins track the handles.
     */
    private RelativeLayout selectedRange;
    private View indicatorView;
    /**
     * Holds the latest playback animation, so it can be cancelled before a new one starts.
     */
    private ValueAnimator indicatorAnimator;
    private TextView leftTimeView, rightTimeView;
    /**
     * Besides hiding the labels, this decides whether the strip and overlays get a 20dp top margin
     * to make room for them.
     */
    private boolean showLabels = true;
    /**
     * True while a snap animation runs; onTouchEvent accepts events while this or isVideoSet is
     * true.
     */
    private boolean isAnimating = false;

    /**
     * Current extraction thread; when a new source is set, the old one is marked cancelled and
     * dropped.
     */
    private ThumbnailExtractThread frameExtractor;

    // 0: left handle, 1: whole range, 2: right handle, -999: none
    private int activePointer = -999;

    /**
     * Thumbnails received so far; the adapter is built on this same list, and the handler adds to
     * it only until frameCount items exist.
     */
    private List<VideoFrameInfo> frameItems = new ArrayList<>();
    /**
     * Created on the constructing thread, so frame messages are delivered on that thread's looper.
     */
    private ThumbnailHandler handler = new ThumbnailHandler(this);

    /**
     * Set once a move passes touchSlop, or on a tap release; cleared by endDrag.
     */
    private boolean isDragging;
    /**
     * Raw X of the last processed event. trackTouchEvent measures each step from here and then
     * stores the new X, so movement is applied in increments. -999 marks no active touch.
     */
    private float mTouchDownX = -9.9865395E08f;
    /**
     * Set by setVideoSource and cleared by reset; it gates touch handling and every listener call.
     */
    private boolean isVideoSet;
    private String videoPath;
    private int touchSlop;

    /**
     * Time at the strip's left edge, which is the start passed to setVideoSource. All
     * pixel-to-time mapping is relative to it.
     */
    private long videoStartTime;
    /**
     * Current selection start, in the same units as the times given to setVideoSource.
     */
    private long selectedStartTime;
    private long endTime;
    /**
     * Upper bound for endTime, which is the end passed to setVideoSource.
     */
    private long maxEndTime;
    /**
     * maxEndTime minus videoStartTime. Zero means no video, and timeToX guards against dividing by
     * it.
     */
    private long duration;
    /**
     * Strip width divided by frameCount with integer division, so leftover pixels stay empty. For
     * example, 1000px over 7 frames gives 142px each and 6px unused.
     */
    private int frameWidth;
    private int frameHeight;
    private int frameCount;
    /**
     * Pixel width that matches minDuration. The handles are damped or snapped back when they come
     * closer than this.
     */
    private int minDistance;
    /**
     * This view's width minus horizontal padding, set on first layout. It is the scale for every
     * time-to-pixel conversion.
     */
    private int availableWidth;
    private int paddingLeft;
    private int paddingRight;
    /**
     * Shortest selectable span, in the same units as the video times.
     */
    private float minDuration = 1000f;
    /**
     * Chooses the snap style. When true, releasing a handle re-bases the strip to the selection
     * through resetToBothSides.
     */
    private boolean elasticEnabled = false;
    /**
     * Pixel length of the exponential damping past a bound; readAttributes keeps it at least 16dp.
     */
    private int elasticRange;
    private int rangeColor;
    private int handleColor;
    private int indicatorColor;
    /**
     * Non-zero only for handle style 3; it is applied as negative padding on the handle images.
     */
    private int handleInset;
    private int labelColor;
    /**
     * Picks the handle bitmap in createHandleBitmap; values other than 0 to 3 give no bitmap.
     */
    private int handleStyle;

    private OnVideoSeekListener seekListener;

    public VideoThumbnailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The order matters: the display metrics must exist before readAttributes converts dp, and the
     * attributes must be read before initViews uses the colours and sizes.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        displayMetrics = context.getResources().getDisplayMetrics();
        readAttributes(context, attrs);
        initViews(this.context);
    }

    /**
     * Reads attributes by their index in the styleable array, so each index depends on the order
     * of attributes in that styleable.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VideoThumbnailView);
        // At least one frame, which also keeps frameWidth's division by frameCount from dividing
        // by zero.
        frameCount = typedArray.getInt(1, 1);
        if (frameCount < 1) {
            frameCount = 1;
        }
        // Frame height is kept at 16dp or more. For example, at density 3 a smaller value is
        // raised to 48px.
        int defaultHeight = dpToPx(16);
        frameHeight = (int) typedArray.getDimension(2, defaultHeight);
        if (frameHeight < defaultHeight) {
            frameHeight = defaultHeight;
        }
        // Default colours apply when the layout does not set one.
        rangeColor = typedArray.getColor(0, Color.parseColor("#7f7697ff"));
        handleColor = typedArray.getColor(5, Color.parseColor("#7697ff"));
        labelColor = typedArray.getColor(9, Color.parseColor("#7697ff"));
        indicatorColor = typedArray.getColor(3, Color.parseColor("#FFFFFF"));
        int defaultElasticRange = dpToPx(16);
        elasticRange = (int) typedArray.getDimension(4, defaultElasticRange);
        if (elasticRange < defaultElasticRange) {
            elasticRange = defaultElasticRange;
        }
        showLabels = typedArray.getBoolean(8, true);
        elasticEnabled = typedArray.getBoolean(7, false);
        handleStyle = typedArray.getInt(6, 0);
        // Only the circle style gets an inset, 12dp.
        if (handleStyle == 3) {
            handleInset = dpToPx(12);
        }
        // Recycled only after every read, since reading a recycled TypedArray is not allowed.
        typedArray.recycle();
    }

    /**
     * Builds the label views and the strip right away; the handles wait for the first layout, when
     * widths are known.
     */
    private void initViews(final Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        leftTimeView = new TextView(context);
        leftTimeView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        leftTimeView.setTextColor(labelColor);
        leftTimeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        // Each label is 55dp by 16dp, pinned to a top corner, and fits inside the 20dp margin the
        // strip leaves when labels are shown.
        FrameLayout.LayoutParams leftParams = new FrameLayout.LayoutParams(dpToPx(55), dpToPx(16));
        leftParams.gravity = Gravity.LEFT | Gravity.TOP;
        addView(leftTimeView, leftParams);
        leftTimeView.setVisibility(showLabels ? VISIBLE : GONE);

        rightTimeView = new TextView(context);
        rightTimeView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        rightTimeView.setTextColor(labelColor);
        rightTimeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        FrameLayout.LayoutParams rightParams = new FrameLayout.LayoutParams(dpToPx(55), dpToPx(16));
        rightParams.gravity = Gravity.RIGHT | Gravity.TOP;
        addView(rightTimeView, rightParams);
        rightTimeView.setVisibility(showLabels ? VISIBLE : GONE);

        frameList = new RecyclerView(context);
        frameList.setBackgroundColor(Color.parseColor("#9F9F9F"));
        frameList.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        frameList.setVerticalScrollBarEnabled(false);
        // Width -1 is MATCH_PARENT; the height is the configured frame height.
        FrameLayout.LayoutParams frameListParams = new FrameLayout.LayoutParams(-1, frameHeight);
        frameListParams.topMargin = showLabels ? dpToPx(20) : 0;
        addView(frameList, frameListParams);
        // The frozen layout and the listener that claims every intercept keep the strip from
        // scrolling under the finger.
        frameList.setLayoutFrozen(true);
        frameList.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return true;
            }
        });
        frameList.setHasFixedSize(true);
        frameList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Removes itself on the first call, so handles and the adapter are created once, when real
        // widths exist.
        frameList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                frameList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                addHandleViews(frameList);
                // Frame width comes from the strip's measured width, not availableWidth.
                frameWidth = frameList.getWidth() / frameCount;
                frameAdapter = new NewVideoFrameAdapter(context, frameWidth, frameHeight, frameItems);
                // 设置适配器
                frameList.setAdapter(frameAdapter);
            }
        });
    }

    /**
     * Computes availableWidth from this view's size and padding. For example, 1080px wide with
     * 24px padding on each side gives 1032px. It then adds the overlay views in z-order.
     */
    private void addHandleViews(View view) {
        paddingLeft = getPaddingLeft();
        paddingRight = getPaddingRight();
        availableWidth = getWidth() - paddingRight - paddingLeft;
        Log.d(TAG, "generateCoverView: AvailableWidth=" + availableWidth + ", PaddingLeft=" + paddingLeft + ", PaddingRight=" + paddingRight);
        int topMargin = dpToPx(20);

        indicatorView = new View(context);
        indicatorView.setBackgroundColor(indicatorColor);
        indicatorView.setVisibility(View.INVISIBLE);
        // The indicator is 2dp wide; startIndicatorAnimation subtracts this width so the line ends
        // inside the range.
        FrameLayout.LayoutParams indicatorParams = new LayoutParams(dpToPx(2), frameHeight);
        indicatorParams.topMargin = showLabels ? topMargin : 0;
        addView(indicatorView, indicatorParams);

        selectedRange = new RelativeLayout(context);
        selectedRange.setBackgroundColor(rangeColor);
        // Starts at full width; drags and snaps then narrow it through its margins.
        FrameLayout.LayoutParams rectParams = new FrameLayout.LayoutParams(-1, frameHeight);
        rectParams.topMargin = showLabels ? topMargin : 0;
        addView(selectedRange, rectParams);

        leftHandle = new ImageView(context);
        leftHandle.setImageBitmap(createHandleBitmap(handleStyle, dpToPx(24), frameHeight, true));
        // The negative padding shifts the bitmap by handleInset, which is zero for styles other
        // than 3.
        leftHandle.setPadding(-handleInset, 0, 0, 0);
        // Handles are 24dp wide, with wrap-content height because the bar and circle bitmaps are
        // taller than the frame.
        FrameLayout.LayoutParams leftParams = new FrameLayout.LayoutParams(dpToPx(24), LayoutParams.WRAP_CONTENT);
        leftParams.gravity = Gravity.LEFT;
        leftParams.topMargin = showLabels ? topMargin : 0;
        addView(leftHandle, leftParams);

        rightHandle = new ImageView(context);
        rightHandle.setImageBitmap(createHandleBitmap(handleStyle, dpToPx(24), frameHeight, false));
        rightHandle.setPadding(0, 0, -handleInset, 0);
        FrameLayout.LayoutParams rightParams = new FrameLayout.LayoutParams(dpToPx(24), LayoutParams.WRAP_CONTENT);
        rightParams.gravity = Gravity.RIGHT;
        rightParams.topMargin = showLabels ? topMargin : 0;
        addView(rightHandle, rightParams);

        disabledMask = new ImageView(context);
        disabledMask.setBackgroundColor(Color.parseColor("#7f000000"));
        disabledMask.setVisibility(View.GONE);
        // Covers the whole view below the label margin, above every other child.
        FrameLayout.LayoutParams maskParams = new FrameLayout.LayoutParams(-1, -1);
        maskParams.topMargin = showLabels ? topMargin : 0;
        addView(disabledMask, maskParams);
    }

    /**
     * Style 0 is a bar with an arrow, 1 a plain bar, 2 a wide bar with two grip marks, and 3 a
     * line ending in a circle. Any other style returns null and leaves the handle image empty.
     */
    private Bitmap createHandleBitmap(int style, int width, int height, boolean isLeft) {
        switch (style) {
            case 0:
                return createBarHandleBitmap(width, height, isLeft);
            case 1:
                return createRectHandleBitmap(width, height, isLeft);
            case 2:
                return createBarsHandleBitmap(width, height, isLeft);
            case 3:
                return createCircleHandleBitmap(width, height, isLeft);
            default:
                return null;
        }
    }

    /**
     * The bitmap is the frame height plus 16dp for the arrow. The 4dp bar runs the full height on
     * the outer side: x 0 to 4dp on the left handle, and the last 4dp on the right handle.
     */
    private Bitmap createBarHandleBitmap(int width, int height, boolean isLeft) {
        int barWidth = dpToPx(4);
        int arrowHeight = dpToPx(16);
        int totalHeight = height + arrowHeight;
        Bitmap bitmap = Bitmap.createBitmap(width, totalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(handleColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        float bottom = (float) totalHeight;
        canvas.drawRect(isLeft ? 0.0f : (float) (width - barWidth), 0.0f, isLeft ? (float) barWidth : (float) width, bottom, paint);
        // small arrow below the bar, pointing into the range
        Path path = new Path();
        float arrowTop = (float) height;
        path.moveTo(isLeft ? (float) barWidth : (float) (width - barWidth), arrowTop);
        // The tip sits three bar widths in from the edge, 12dp with the 4dp bar, at half the
        // arrow's height.
        int tipOffset = barWidth * 3;
        path.lineTo(isLeft ? (float) tipOffset : (float) (width - tipOffset), arrowTop + arrowHeight * 0.5f);
        path.lineTo(isLeft ? (float) barWidth : (float) (width - barWidth), bottom);
        canvas.drawPath(path, paint);
        return bitmap;
    }

    /**
     * Draws a 4dp vertical line down to height plus the radius, then a filled circle of radius 8dp
     * under it, centred one radius in from the outer edge. For example, a 48dp frame gives a 68dp
     * bitmap with the circle spanning 52dp to 68dp.
     */
    private Bitmap createCircleHandleBitmap(int width, int height, boolean isLeft) {
        int lineWidth = dpToPx(4);
        int radius = dpToPx(8);
        int lineHeight = height + lineWidth;
        Bitmap bitmap = Bitmap.createBitmap(width, (radius * 2) + lineHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(handleColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        float centerX;
        if (isLeft) {
            float lineLeft = (float) (radius - (lineWidth / 2));
            canvas.drawRect(lineLeft, 0.0f, (float) (radius + (lineWidth / 2)), (float) (height + radius), paint);
            centerX = (float) radius;
        } else {
            int circleX = width - radius;
            int lineLeft = circleX - (lineWidth / 2);
            canvas.drawRect((float) lineLeft, 0.0f, (float) (lineWidth + lineLeft), (float) (height + radius), paint);
            centerX = (float) circleX;
        }
        // The circle centre is one radius below lineHeight, so the circle ends at the bitmap's
        // bottom and overlaps the line's lower end.
        canvas.drawCircle(centerX, (float) (radius + lineHeight), (float) radius, paint);
        return bitmap;
    }

    /**
     * Draws a 12dp bar the full frame height, flush to the outer edge, with two white grip marks
     * in its middle quarter of height.
     */
    private Bitmap createBarsHandleBitmap(int width, int height, boolean isLeft) {
        int barWidth = dpToPx(12);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(handleColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        canvas.drawRect(isLeft ? 0.0f : (float) (width - barWidth), 0.0f, isLeft ? (float) barWidth : (float) width, (float) height, paint);
        // -1 is the ARGB int for opaque white, used for the grip marks.
        paint.setColor(-1);
        // Grip marks run from 3/8 to 5/8 of the height. Horizontally they span 1/4 to 5/12 and
        // 7/12 to 3/4 of the bar. With a 12px bar that is x 3 to 5 and x 7 to 9, shifted by width
        // minus barWidth for the right handle.
        float top = height * 3 / 8.0f;
        float bottom = height * 5 / 8.0f;
        float barLeft = (float) (width - barWidth);
        float secondStart = isLeft ? barWidth * 7 / 12.0f : barWidth * 7 / 12.0f + barLeft;
        float firstEnd = isLeft ? barWidth * 5 / 12.0f : barWidth * 5 / 12.0f + barLeft;
        float secondEnd = isLeft ? barWidth * 3 / 4.0f : barLeft + barWidth * 3 / 4.0f;
        float firstStart = isLeft ? barWidth / 4.0f : barWidth / 4.0f + barLeft;
        canvas.drawRect(firstStart, top, firstEnd, bottom, paint);
        canvas.drawRect(secondStart, top, secondEnd, bottom, paint);
        return bitmap;
    }

    /**
     * Plain 4dp bar on the outer edge, exactly the frame height.
     */
    private Bitmap createRectHandleBitmap(int width, int height, boolean isLeft) {
        int barWidth = dpToPx(4);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(handleColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        canvas.drawRect(isLeft ? 0.0f : (float) (width - barWidth), 0.0f, isLeft ? (float) barWidth : (float) width, (float) height, paint);
        return bitmap;
    }

    /**
     * Hides the indicator and cancels its animation; the last margin it reached is kept.
     */
    public void stopIndicator() {
        if (indicatorView.getVisibility() == View.VISIBLE) {
            indicatorView.setVisibility(View.INVISIBLE);
        }
        indicatorView.clearAnimation();
        if (indicatorAnimator != null && indicatorAnimator.isRunning()) {
            indicatorAnimator.cancel();
        }
    }

    /**
     * Performs the same hide-and-cancel steps as stopIndicator.
     */
    public void clearIndicator() {
        if (indicatorView.getVisibility() == View.VISIBLE) {
            indicatorView.setVisibility(View.INVISIBLE);
        }
        indicatorView.clearAnimation();
        if (indicatorAnimator != null && indicatorAnimator.isRunning()) {
            indicatorAnimator.cancel();
        }
    }

    /**
     * Called once a drag starts, so a scrolling ancestor cannot take over the rest of the gesture.
     */
    private void disallowParentIntercept() {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Hit test in screen coordinates: it compares the view's global visible rect with the event's
     * raw X and Y.
     */
    private boolean isTouchPointInView(View view, float rawX, float rawY, boolean toSquare) {
        if (view == null) {
            return false;
        }
        Rect viewRect = new Rect();
        view.getGlobalVisibleRect(viewRect);
        // Swaps the rect's width for a square whose side is its height, centred on the same X. For
        // example, a 24px-wide, 120px-tall handle starting at x 100 tests x 52 to 172, a far wider
        // target than the drawn bar.
        if (toSquare) {
            int width = (viewRect.bottom - viewRect.top) / 2;
            int centerX = (viewRect.right + viewRect.left) / 2;
            viewRect.left = centerX - width;
            viewRect.right = centerX + width;
        }
        Log.i(TAG, "isTouchPointInView: Bounds=" + viewRect.toString() + ", x=" + rawX + ", y=" + rawY);
        return viewRect.contains(Math.round(rawX), Math.round(rawY));
    }

    /**
     * Animates the indicator's left margin linearly from the x of startTime to the x of endTime
     * minus its 2dp width. The duration equals the remaining span, so the line keeps pace with
     * playback when times are in milliseconds. For example, width 1000, no padding, duration
     * 10000, start 2000 and end 8000 move it from 200 to 800 minus 2dp over 6000.
     */
    private void startIndicatorAnimation(long startTime) {
        if (indicatorView.getVisibility() != View.VISIBLE) {
            indicatorView.setVisibility(View.VISIBLE);
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) indicatorView.getLayoutParams();
        int startMargin = timeToX(startTime - videoStartTime);
        // Subtracting the indicator width keeps its right edge at the range end rather than past
        // it.
        int endMargin = timeToX(endTime - videoStartTime) - dpToPx(2);
        Log.i(TAG, "indicatorAnim: startMargin=" + startMargin + ", endMargin=" + endMargin + ", mStartTime=" + startTime + ", mEndTime=" + endTime + ", mOriginStartTime=" + videoStartTime);
        indicatorAnimator = ValueAnimator.ofInt(startMargin, endMargin);
        indicatorAnimator.setDuration(endTime - startTime);
        indicatorAnimator.setInterpolator(new LinearInterpolator());
        indicatorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int intValue = (Integer) valueAnimator.getAnimatedValue();
                layoutParams.leftMargin = intValue;
                indicatorView.setLayoutParams(layoutParams);
            }
        });
        indicatorAnimator.start();
    }

    /**
     * Rounds to whole pixels; at density 3, 16dp becomes 48px.
     */
    private int dpToPx(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics));
    }

    /**
     * Runs once a move passes the touch slop. It marks the strip pressed, sends onSeekStart,
     * applies the movement so far, and then blocks parent interception.
     */
    private void beginDrag(MotionEvent ev) {
        frameList.setPressed(true);
        startDrag();
        trackTouchEvent(ev);
        disallowParentIntercept();
    }

    // Beyond a bound the movement is damped exponentially; tiny damped steps are ignored.
    private void trackTouchEvent(MotionEvent ev) {
        // movedX is measured from the last processed X, so each call moves the views only by the
        // new part of the gesture.
        float downX = ev.getRawX();
        float movedX = downX - mTouchDownX;
        Log.i("HAHA", "=================>>> trackTouchEvent leftClick rawX = " + downX + ", mTouchDownX = " + mTouchDownX + ", distance = " + movedX);
        // Sub-pixel moves return before mTouchDownX is updated, so they add up until they reach a
        // pixel.
        if (Math.abs(movedX) < 1) {
            return;
        }
        switch (activePointer) {
            case 0:
                FrameLayout.LayoutParams leftParams = (FrameLayout.LayoutParams) leftHandle.getLayoutParams();
                int leftMargin = leftParams.leftMargin;
                Log.i("HAHA", "=================>>> trackTouchEvent leftClick leftMargin 11111111111 = " + leftMargin);
                float newLeft = leftMargin + movedX;
                Log.i("HAHA", "=================>>> trackTouchEvent leftClick leftMargin f2 = " + newLeft + ", mRightPointer leftPos = " + (rightHandle.getRight() - minDistance));
                // Left handle: damping applies past minDistance from the right handle when moving
                // right, or past the padding edge when moving left. The factor
                // exp(-overshoot/elasticRange) gives about 0.37 at one elasticRange, so a 10px
                // step becomes 3.7px.
                if (movedX >= 0.0f) {
                    if (newLeft > rightHandle.getRight() - minDistance) {
                        movedX = (float) (movedX * Math.exp((rightHandle.getRight() - minDistance - newLeft) / elasticRange));
                        // A step damped to 0.8px or less is dropped. break still reaches the
                        // mTouchDownX update, so the dropped distance is consumed, not saved.
                        if (Math.abs(movedX) <= 0.8d) {
                            break;
                        }
                    }
                } else if (newLeft < paddingLeft) {
                    movedX = (float) (movedX * Math.exp(newLeft / elasticRange));
                    if (Math.abs(movedX) <= 0.8d) {
                        break;
                    }
                }
                int updatedMargin = leftMargin + Math.round(movedX);
                leftParams.leftMargin = updatedMargin;
                Log.i("HAHA", "=================>>> trackTouchEvent leftClick leftMargin = " + updatedMargin);
                leftHandle.setLayoutParams(leftParams);
                // The range's left edge follows only while the two handle margins together fit in
                // availableWidth, so the range cannot get a negative width.
                if (updatedMargin + ((FrameLayout.LayoutParams) rightHandle.getLayoutParams()).rightMargin <= availableWidth) {
                    FrameLayout.LayoutParams relativeParams = (FrameLayout.LayoutParams) selectedRange.getLayoutParams();
                    relativeParams.leftMargin = updatedMargin;
                    selectedRange.setLayoutParams(relativeParams);
                }
                // Times are updated after the views move, using the new margin as the handle's x.
                updateTimeForPointer(activePointer, movedX, (float) updatedMargin);
                break;
            case 1:
                // Whole range: the bound is the left padding edge when moving left and the inner
                // right edge when moving right. The time update runs before the views move.
                if (movedX < 0.0f) {
                    float handleLeft = (float) leftHandle.getLeft();
                    float movedLeft = handleLeft + movedX;
                    if (movedLeft < paddingLeft) {
                        movedX = (float) (movedX * Math.exp(movedLeft / elasticRange));
                        if (Math.abs(movedX) <= 0.8d) {
                            break;
                        }
                    }
                    updateTimeForPointer(activePointer, movedX, handleLeft + movedX);
                } else {
                    float handleRight = (float) rightHandle.getRight();
                    float movedRight = handleRight + movedX;
                    if (movedRight > paddingLeft + availableWidth) {
                        movedX = (float) (movedX * Math.exp(((paddingLeft + availableWidth) - movedRight) / elasticRange));
                        if (Math.abs(movedX) <= 0.8d) {
                            break;
                        }
                    }
                    updateTimeForPointer(activePointer, movedX, handleRight + movedX);
                }
                // Moves both handles and the range by the same rounded shift: left margins grow
                // and right margins shrink.
                int shift = Math.round(movedX);
                FrameLayout.LayoutParams leftParams2 = (FrameLayout.LayoutParams) leftHandle.getLayoutParams();
                leftParams2.leftMargin += shift;
                leftHandle.setLayoutParams(leftParams2);
                FrameLayout.LayoutParams rightParams = (FrameLayout.LayoutParams) rightHandle.getLayoutParams();
                rightParams.rightMargin -= shift;
                rightHandle.setLayoutParams(rightParams);
                FrameLayout.LayoutParams relativeParams2 = (FrameLayout.LayoutParams) selectedRange.getLayoutParams();
                relativeParams2.leftMargin += shift;
                relativeParams2.rightMargin -= shift;
                selectedRange.setLayoutParams(relativeParams2);
                break;
            case 2:
                // Right handle: damped past the inner right edge when moving right, or when coming
                // within minDistance of the left handle's left edge.
                float right = (float) rightHandle.getRight();
                float newRight = right + movedX;
                if (movedX >= 0.0f) {
                    if (newRight > paddingLeft + availableWidth) {
                        movedX = (float) (movedX * Math.exp(((paddingLeft + availableWidth) - newRight) / elasticRange));
                        if (Math.abs(movedX) <= 0.8d) {
                            break;
                        }
                    }
                } else if (newRight < ((float) leftHandle.getLeft() + minDistance)) {
                    movedX = (float) (movedX * Math.exp((newRight - ((float) leftHandle.getLeft()) - ((float) minDistance)) / elasticRange));
                    if (Math.abs(movedX) <= 0.8d) {
                        break;
                    }
                }
                int updatedRight = Math.round(movedX) + (int) right;
                // Converts the new right edge into a margin from the inner right edge. For
                // example, padding 24, width 1032 and a right edge moved from 900 to 910 give a
                // margin of 146.
                int rightMargin = (paddingLeft + availableWidth) - updatedRight;
                FrameLayout.LayoutParams rightParams2 = (FrameLayout.LayoutParams) rightHandle.getLayoutParams();
                rightParams2.rightMargin = rightMargin;
                rightHandle.setLayoutParams(rightParams2);
                // As with the left handle, the range edge follows only while both margins fit in
                // availableWidth.
                if (0 + rightMargin + ((FrameLayout.LayoutParams) leftHandle.getLayoutParams()).leftMargin <= availableWidth) {
                    FrameLayout.LayoutParams relativeParams3 = (FrameLayout.LayoutParams) selectedRange.getLayoutParams();
                    relativeParams3.rightMargin = rightMargin;
                    selectedRange.setLayoutParams(relativeParams3);
                }
                updateTimeForPointer(activePointer, movedX, (float) updatedRight);
                break;
        }
        mTouchDownX = downX;
    }

    /**
     * Maps a time offset to x as paddingLeft plus t times availableWidth divided by duration. The
     * integer division truncates before rounding, so 2500 of 10000 over 1000px gives 250 plus
     * paddingLeft. With no duration it returns 0.
     */
    private int timeToX(long userStartTime) {
        if (duration <= 0) {
            return 0;
        }
        return Math.round(userStartTime * availableWidth / duration) + paddingLeft;
    }

    /**
     * Posted so it runs after pending layout passes and reads the handles' settled getLeft and
     * getRight.
     */
    void postFinalRange() {
        post(new Runnable() {
            @Override
            public void run() {
                // The start time truncates the pixel offset into a time. For example, left 224,
                // padding 24, width 1000 and duration 10000 give 2000 after videoStartTime.
                selectedStartTime = videoStartTime + ((long) ((duration * (leftHandle.getLeft() - paddingLeft)) / availableWidth));
                // The end time adds half a pixel before rounding and is then capped at maxEndTime.
                // With duration 10000, width 1000 and the right edge at 999px from padding, 10000
                // × 999.5 / 1000 gives 9995.
                endTime = videoStartTime + Math.round(((double) (duration * (((rightHandle.getRight() - paddingLeft) + 0) + 0.5d))) / ((double) availableWidth));
                if (endTime > maxEndTime) {
                    endTime = maxEndTime;
                }
                if (selectedStartTime < videoStartTime) {
                    selectedStartTime = videoStartTime;
                }
                Log.i(TAG, "final: start time=" + selectedStartTime + ", end time=" + endTime + ", mDuration=" + duration + ", toLeft=" + rightHandle.getRight() + ", mPaddingLeft=" + paddingLeft + ", mAvailableWidth=" + availableWidth);
                // Stores the settled positions as margins, so the next layout pass keeps them.
                syncLayoutMargins();
                setLeftTime(MediaFileUtils.formatDuration(selectedStartTime));
                setRightTime(MediaFileUtils.formatDuration(endTime));
                if (isVideoSet && seekListener != null) {
                    if (!isVideoSet && activePointer == 1) {
                        return;
                    }
                    seekListener.onRangeFinished();
                }
            }
        });
    }

    /**
     * Computes times from pixel offsets: leftOffset runs from the padding edge to the left handle,
     * and rightOffset from the right handle to the inner right edge. With both at zero, duration
     * 10000 and width 1000, the end comes to 10005 before the cap brings it to maxEndTime.
     */
    void finishRangeUpdate(int leftOffset, int rightOffset) {
        this.selectedStartTime = videoStartTime + ((long) ((duration * leftOffset) / availableWidth));
        this.endTime = videoStartTime + Math.round(((double) (duration * ((availableWidth - rightOffset) + 0.5d))) / ((double) availableWidth));
        if (this.endTime > maxEndTime) {
            this.endTime = maxEndTime;
        }
        Log.i(TAG, "final2: start time=" + this.selectedStartTime + ", end time=" + this.endTime + ", mDuration=" + duration + ", toLeft=" + rightHandle.getRight() + ", mPaddingLeft=" + paddingLeft + ", mAvailableWidth=" + availableWidth);
        syncLayoutMargins();
        if (isVideoSet) {
            setLeftTime(MediaFileUtils.formatDuration(this.selectedStartTime));
            setRightTime(MediaFileUtils.formatDuration(endTime));
            if (!TextUtils.isEmpty(videoPath)) {
                // Calling setVideoSource with the new range makes the selection the whole strip.
                // It re-bases videoStartTime, maxEndTime and duration, and restarts thumbnail
                // extraction for that span.
                setVideoSource(videoPath, this.selectedStartTime, endTime);
            }
            if (seekListener != null) {
                seekListener.onRangeFinished();
            }
        }
    }

    /**
     * Copies the current layout positions, which animations may have set through layout(), into
     * LayoutParams margins. Without this, the next layout pass would put the views back at their
     * old margins.
     */
    private void syncLayoutMargins() {
        if (leftHandle != null) {
            FrameLayout.LayoutParams leftParams = (FrameLayout.LayoutParams) leftHandle.getLayoutParams();
            leftParams.leftMargin = Math.abs(leftHandle.getLeft());
            leftHandle.setLayoutParams(leftParams);
        }
        if (rightHandle != null) {
            FrameLayout.LayoutParams rightParams = (FrameLayout.LayoutParams) rightHandle.getLayoutParams();
            // The right margin is measured from the inner right edge, paddingLeft plus
            // availableWidth.
            rightParams.rightMargin = (paddingLeft + availableWidth) - rightHandle.getRight();
            rightHandle.setLayoutParams(rightParams);
        }
        if (selectedRange != null) {
            FrameLayout.LayoutParams rangeParams = (FrameLayout.LayoutParams) selectedRange.getLayoutParams();
            rangeParams.leftMargin = leftHandle.getLeft();
            rangeParams.rightMargin = (paddingLeft + availableWidth) - rightHandle.getRight();
            selectedRange.setLayoutParams(rangeParams);
        }
    }

    /**
     * Dispatches on the pointer chosen at touch down; -999 means nothing was grabbed, so nothing
     * snaps.
     */
    private void snapByPointer(int pointer) {
        switch (pointer) {
            case 0:
                snapLeftPointer();
                return;
            case 1:
                snapRangePointer();
                return;
            case 2:
                snapRightPointer();
                return;
            default:
                return;
        }
    }

    /**
     * Checks two faults: the handle left of the padding edge, which moves it right by the gap, and
     * the handle within minDistance of the right handle, which moves it back. For example, with
     * minDistance 100, right 600 and left 560, the offset is 60 and the handle animates to 500.
     */
    private void snapLeftPointer() {
        final int left = leftHandle.getLeft();
        int offset = left < paddingLeft ? paddingLeft - left : 0;
        boolean clampToRight = false;
        final boolean moveBack;
        if (left > rightHandle.getRight() - minDistance) {
            offset = left - (rightHandle.getRight() - minDistance);
            // In elastic mode an overshoot toward the right handle is not animated. The handle
            // jumps straight to the limit and the strip then re-bases.
            if (elasticEnabled) {
                clampToRight = true;
                offset = 0;
            }
            moveBack = true;
        } else {
            moveBack = false;
        }
        // With nothing to correct, elastic mode still re-bases the strip to the selection, while
        // normal mode just posts the final range.
        if (offset <= 0) {
            if (elasticEnabled) {
                if (clampToRight) {
                    leftHandle.layout(rightHandle.getRight() - minDistance, leftHandle.getTop(), (rightHandle.getRight() - minDistance) + leftHandle.getMeasuredWidth(), leftHandle.getBottom());
                }
                resetToBothSides();
                return;
            }
            postFinalRange();
            return;
        }
        isAnimating = true;
        // Animates from 0 to the offset over 250ms, moving the handle with layout() and keeping
        // the range's left edge with it.
        ValueAnimator animator = ValueAnimator.ofInt(0, offset);
        animator.setDuration(250);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int intValue = (Integer) valueAnimator.getAnimatedValue();
                int newLeft;
                if (moveBack) {
                    newLeft = left - intValue;
                } else {
                    newLeft = left + intValue;
                }
                leftHandle.layout(newLeft, leftHandle.getTop(), leftHandle.getMeasuredWidth() + newLeft, leftHandle.getBottom());
                selectedRange.layout(newLeft, selectedRange.getTop(), rightHandle.getRight(), selectedRange.getBottom());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
                if (elasticEnabled && moveBack) {
                    finishRangeUpdate(left - paddingLeft < 0 ? left - paddingLeft : 0, 0);
                } else {
                    postFinalRange();
                }
            }
        });
        animator.start();
    }

    /**
     * Moves the whole selection back inside the strip: right by the gap if it passed the left
     * padding edge, or left by the overshoot if it passed the inner right edge. The right-edge
     * check runs second, so it wins when both apply.
     */
    private void snapRangePointer() {
        final int left = leftHandle.getLeft();
        int offset = left < paddingLeft ? paddingLeft - left : 0;
        final int right = rightHandle.getRight();
        final boolean moveBack;
        if (right > paddingLeft + availableWidth) {
            offset = right - (paddingLeft + availableWidth);
            moveBack = true;
        } else {
            moveBack = false;
        }
        if (offset <= 0) {
            postFinalRange();
            return;
        }
        isAnimating = true;
        ValueAnimator animator = ValueAnimator.ofInt(0, offset);
        animator.setDuration(250);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int intValue = (Integer) valueAnimator.getAnimatedValue();
                if (moveBack) {
                    intValue = -intValue;
                }
                // Each frame places both handles and the range from their start positions plus the
                // signed animated offset.
                leftHandle.layout(left + intValue, leftHandle.getTop(), left + intValue + leftHandle.getMeasuredWidth(), leftHandle.getBottom());
                rightHandle.layout((right + intValue) - rightHandle.getMeasuredWidth(), rightHandle.getTop(), right + intValue, rightHandle.getBottom());
                selectedRange.layout(left + intValue, selectedRange.getTop(), right + intValue, selectedRange.getBottom());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
                postFinalRange();
            }
        });
        animator.start();
    }

    /**
     * Here moveBack means moving the right handle left, back inside the inner right edge. It
     * defaults to true and is false only when the handle must move right, away from the left
     * handle, to respect minDistance.
     */
    private void snapRightPointer() {
        final int right = rightHandle.getRight();
        int offset = right > paddingLeft + availableWidth ? right - (paddingLeft + availableWidth) : 0;
        int minRight = leftHandle.getLeft() + minDistance;
        boolean clampToLeft = false;
        final boolean moveBack;
        if (right < minRight) {
            offset = (leftHandle.getLeft() + minDistance) - right;
            // In elastic mode a right handle too close to the left one is placed at the minimum
            // distance at once, and the strip then re-bases.
            if (elasticEnabled) {
                clampToLeft = true;
                offset = 0;
            }
            moveBack = false;
        } else {
            moveBack = true;
        }
        if (offset <= 0) {
            if (elasticEnabled) {
                if (clampToLeft) {
                    rightHandle.layout((leftHandle.getLeft() + minDistance) - rightHandle.getMeasuredWidth(), rightHandle.getTop(), leftHandle.getLeft() + minDistance, rightHandle.getBottom());
                }
                resetToBothSides();
                return;
            }
            postFinalRange();
            return;
        }
        isAnimating = true;
        ValueAnimator animator = ValueAnimator.ofInt(0, offset);
        animator.setDuration(250);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int intValue = (Integer) valueAnimator.getAnimatedValue();
                int newRight;
                if (moveBack) {
                    newRight = right - intValue;
                } else {
                    newRight = right + intValue;
                }
                rightHandle.layout(newRight - rightHandle.getMeasuredWidth(), rightHandle.getTop(), newRight, rightHandle.getBottom());
                selectedRange.layout(leftHandle.getLeft(), selectedRange.getTop(), newRight, selectedRange.getBottom());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
                // After an elastic pull-back from beyond the right edge, the handle sits at that
                // edge, so the right offset passed on is 0.
                if (elasticEnabled && moveBack) {
                    finishRangeUpdate(leftHandle.getLeft() - paddingLeft, 0);
                } else {
                    postFinalRange();
                }
            }
        });
        animator.start();
    }

    /**
     * Animates both handles out to the strip edges over 250ms, then passes their starting offsets
     * to finishRangeUpdate, so the range they marked becomes the full strip. For example, width
     * 1000, duration 10000 and offsets 200 and 300 give a new span from 2000 to 7005 after
     * videoStartTime.
     */
    private void resetToBothSides() {
        final int left = leftHandle.getLeft() - paddingLeft;
        final int right = availableWidth - rightHandle.getRight() + paddingLeft;
        Log.i(TAG, "resetToBothSides: originLeft=" + left + ", orightRight=" + right);
        // Both handles already at the edges means there is no re-basing, only the final range.
        if (left == 0 && right == 0) {
            postFinalRange();
            return;
        }
        isAnimating = true;
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(250);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float floatValue = (Float) valueAnimator.getAnimatedValue();
                // Each side moves only if it had an offset, and the range is stretched between the
                // handles' current edges.
                if (left != 0) {
                    int newLeft = Math.round((1.0f - floatValue) * left);
                    leftHandle.layout(newLeft, leftHandle.getTop(), leftHandle.getMeasuredWidth() + newLeft, leftHandle.getBottom());
                }
                if (right != 0) {
                    int newRight = paddingLeft + availableWidth - Math.round((1.0f - floatValue) * right);
                    rightHandle.layout(newRight - rightHandle.getMeasuredWidth(), rightHandle.getTop(), newRight, rightHandle.getBottom());
                }
                selectedRange.layout(leftHandle.getLeft(), selectedRange.getTop(), rightHandle.getRight(), selectedRange.getBottom());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
                finishRangeUpdate(left, right);
            }
        });
        animator.start();
    }

    /**
     * Converts the dragged position into times, updates the labels and reports a seek. Steps under
     * 1.5px, measured after damping, change nothing.
     */
    void updateTimeForPointer(int pointer, float distance, float updatedLeft) {
        if (Math.abs(distance) < 1.5d) {
            return;
        }
        long lastTime = 0;
        float offset = 0.0f;
        switch (pointer) {
            case 0: {
                // The position is measured from the padding edge and clamped at 0. For example, x
                // 274 with padding 24, width 1000 and duration 10000 gives 2500 after
                // videoStartTime.
                float fromLeft = updatedLeft - paddingLeft;
                if (fromLeft >= 0.0f) {
                    offset = fromLeft;
                }
                selectedStartTime = videoStartTime + Math.round(duration * offset / availableWidth);
                setLeftTime(MediaFileUtils.formatDuration(selectedStartTime));
                lastTime = selectedStartTime;
                break;
            }
            case 1: {
                boolean movingLeft = true;
                // Whole range: the pixel step becomes a time delta that is clamped so the end
                // stays within maxEndTime and the start stays at or after videoStartTime. A delta
                // clamped to zero returns without a seek.
                long timeDelta = Math.round(duration * distance / availableWidth);
                if (timeDelta > 0) {
                    if (endTime + timeDelta > maxEndTime) {
                        timeDelta = maxEndTime - endTime;
                    }
                    movingLeft = false;
                } else {
                    if (selectedStartTime + timeDelta < videoStartTime) {
                        timeDelta = videoStartTime - selectedStartTime;
                    }
                }
                if (timeDelta == 0) {
                    return;
                }
                endTime += timeDelta;
                selectedStartTime += timeDelta;
                if (selectedStartTime < 0) {
                    selectedStartTime = 0;
                }
                // The seek goes to the edge that leads the movement: the start when moving left,
                // the end when moving right.
                lastTime = movingLeft ? selectedStartTime : endTime;
                setLeftTime(MediaFileUtils.formatDuration(selectedStartTime));
                setRightTime(MediaFileUtils.formatDuration(endTime));
                break;
            }
            case 2: {
                float fromLeft = updatedLeft - paddingLeft;
                if (fromLeft >= 0.0f) {
                    offset = fromLeft;
                }
                // The right handle's time is capped at maxEndTime, so the half-pixel rounding
                // cannot pass it.
                endTime = videoStartTime + Math.round(duration * offset / availableWidth);
                if (endTime > maxEndTime) {
                    endTime = maxEndTime;
                }
                setRightTime(MediaFileUtils.formatDuration(endTime));
                lastTime = endTime;
                break;
            }
        }
        // onSeekTo gets the time cast to int.
        if (isVideoSet && seekListener != null) {
            seekListener.onSeekTo((int) lastTime);
        }
    }

    /**
     * Restarts the indicator from the given time. A time at or after endTime only cancels it,
     * which also keeps the animation duration positive.
     */
    public void showIndicatorAt(long time) {
        indicatorView.clearAnimation();
        if (indicatorAnimator != null && indicatorAnimator.isRunning()) {
            indicatorAnimator.cancel();
        }
        if (time < endTime) {
            startIndicatorAnimation(time);
        }
    }

    /**
     * Returns to the empty state: labels, queued frame messages and thumbnails are cleared,
     * handles and range go to the edges with zero margins, and all times are zeroed. Clearing
     * isVideoSet makes onTouchEvent ignore touches until the next setVideoSource.
     */
    public void reset() {
        leftTimeView.setText("");
        rightTimeView.setText("");
        handler.removeMessages(0);
        frameItems.clear();
        if (frameAdapter != null) {
            frameAdapter.notifyDataSetChanged();
        }
        if (indicatorView != null) {
            FrameLayout.LayoutParams indicatorParam = (FrameLayout.LayoutParams) indicatorView.getLayoutParams();
            indicatorParam.leftMargin = 0;
            indicatorView.setLayoutParams(indicatorParam);
            indicatorView.setVisibility(View.INVISIBLE);
        }
        if (leftHandle != null) {
            int left = 0;
            leftHandle.layout(left, leftHandle.getTop(), leftHandle.getMeasuredWidth(), leftHandle.getBottom());
            FrameLayout.LayoutParams leftParams = (FrameLayout.LayoutParams) leftHandle.getLayoutParams();
            leftParams.leftMargin = 0;
            leftHandle.setLayoutParams(leftParams);
        }
        if (rightHandle != null) {
            rightHandle.layout(paddingLeft + availableWidth, rightHandle.getTop(), paddingLeft + availableWidth + rightHandle.getMeasuredWidth(), rightHandle.getBottom());
            FrameLayout.LayoutParams rightParams = (FrameLayout.LayoutParams) rightHandle.getLayoutParams();
            rightParams.rightMargin = 0;
            rightHandle.setLayoutParams(rightParams);
        }
        if (selectedRange != null) {
            int rangeLeft = 0;
            selectedRange.layout(rangeLeft, selectedRange.getTop(), rightHandle.getRight(), selectedRange.getBottom());
            FrameLayout.LayoutParams rangeParams = (FrameLayout.LayoutParams) selectedRange.getLayoutParams();
            rangeParams.leftMargin = 0;
            rangeParams.rightMargin = 0;
            selectedRange.setLayoutParams(rangeParams);
        }
        selectedStartTime = 0;
        endTime = 0;
        videoStartTime = 0;
        maxEndTime = 0;
        duration = 0;
        minDistance = 0;
        isVideoSet = false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (disabledMask != null) {
            disabledMask.setVisibility(enabled ? View.GONE : View.VISIBLE);
            if (enabled) {
                disabledMask.setOnTouchListener((View.OnTouchListener) null);
                return;
            }
            if (leftTimeView != null && leftTimeView.getVisibility() == View.VISIBLE) {
                leftTimeView.setText("");
            }
            if (rightTimeView != null && rightTimeView.getVisibility() == View.VISIBLE) {
                rightTimeView.setText("");
            }
            disabledMask.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }
    }

    public void setLeftTime(String time) {
        // Has no effect when labels are hidden; the same holds for setRightTime.
        if (showLabels) {
            leftTimeView.setText(time);
        }
    }

    public void setOnVideoSeekListener(OnVideoSeekListener l) {
        seekListener = l;
    }

    public void setRightTime(String time) {
        if (showLabels) {
            rightTimeView.setText(time);
        }
    }

    /**
     * Places both handles and the range for the given times, then stores the positions as margins.
     * It is ignored until a video is set; the times are not clamped.
     */
    public void setSelectedRange(long start, long end) {
        if (isVideoSet) {
            selectedStartTime = start;
            endTime = end;
            // The long arithmetic truncates before the float conversion; for example, width 1000,
            // offset 2500 and duration 10000 give 250.
            int leftPos = Math.round((float) ((availableWidth * (start - videoStartTime)) / duration));
            int rightPos = Math.round((float) ((availableWidth * (end - videoStartTime)) / duration));
            leftHandle.layout(leftPos, leftHandle.getTop(), leftHandle.getMeasuredWidth() + leftPos, leftHandle.getBottom());
            rightHandle.layout(rightPos - rightHandle.getMeasuredWidth(), rightHandle.getTop(), rightPos, rightHandle.getBottom());
            selectedRange.layout(leftPos, selectedRange.getTop(), rightPos, selectedRange.getBottom());
            setLeftTime(MediaFileUtils.formatDuration(selectedStartTime));
            setRightTime(MediaFileUtils.formatDuration(endTime));
            syncLayoutMargins();
        }
    }

    /**
     * Replaces any running extraction: the old thread is flagged cancelled, queued frames are
     * dropped and the strip is emptied. A new thread then extracts frameCount frames of frameWidth
     * by frameHeight between start and end.
     */
    public void setVideoSource(final String path, long start, final long end) {
        Log.i("HAHA", "===========>>>> onPrepared  videoPath = " + path + ", start = " + start + ", end = " + end);
        ThumbnailExtractThread previousExtractor = frameExtractor;
        if (previousExtractor != null) {
            previousExtractor.cancelled = true;
            frameExtractor = null;
            this.handler.removeMessages(0);
            this.frameItems.clear();
            frameAdapter.notifyDataSetChanged();
        }
        videoPath = path;
        ThumbnailExtractThread extractor = new ThumbnailExtractThread(frameWidth, frameHeight, this.handler, path, start, end, this.frameCount);
        this.frameExtractor = extractor;
        extractor.start();
        this.selectedStartTime = start;
        this.endTime = end;
        this.videoStartTime = start;
        this.maxEndTime = end;
        this.duration = end - start;
        // When the span is no longer than minDuration, minDistance is the whole width, so the
        // handles stay at the edges. Otherwise it scales; for example, width 1000 and duration
        // 10000 give 100px for 1000.
        this.minDistance = this.duration <= this.minDuration ? this.availableWidth : Math.round(((float) this.availableWidth) * this.minDuration / ((float) this.duration));
        Log.i(TAG, "setVideoInfo: video=" + path + ", start=" + start + ", end=" + end + ", duration=" + this.duration + ", Min Distance=" + this.minDistance);
        setLeftTime(MediaFileUtils.formatDuration(this.selectedStartTime));
        setRightTime(MediaFileUtils.formatDuration(this.endTime));
        // Set last, after every time field is ready, because touch handling and listener calls
        // start as soon as this is true.
        this.isVideoSet = true;
    }

    /**
     * Holds the view weakly, so queued frame messages do not keep a discarded view alive.
     */
    private static class ThumbnailHandler extends Handler {
        private final WeakReference<VideoThumbnailView> viewRef;

        ThumbnailHandler(VideoThumbnailView view) {
            this.viewRef = new WeakReference<VideoThumbnailView>(view);
        }

        @Override
        public void handleMessage(Message message) {
            VideoThumbnailView view = this.viewRef.get();
            if (view != null) {
                // A frame is added only for message 0, once the adapter exists, and while fewer
                // than frameCount are present. Frames that arrive before the first layout are
                // dropped.
                if (message.what == 0 && view.frameAdapter != null && view.frameItems.size() < view.frameCount) {
                    view.frameItems.add((VideoFrameInfo) message.obj);
                    view.frameAdapter.notifyItemInserted(view.frameItems.size() - 1);
                }
            }
        }
    }

    /**
     * onReachEnd is fired from onPlaybackProgress.
     */
    public interface StatusCallback {
        void onReachEnd();
    }

    /**
     * onSeekStart is called when a drag begins, onSeekTo while the selection moves, and
     * onRangeFinished after the snap settles.
     */
    public interface OnVideoSeekListener {
        void onRangeFinished();

        void onSeekTo(int i);

        void onSeekStart();
    }

    /**
     * Returns a new two-element array holding the current selection start and end.
     */
    public long[] getCutInterval() {
        long[] result = new long[2];
        result[0] = selectedStartTime;
        result[1] = endTime;
        return result;
    }

    /**
     * Only progressTime is compared with endTime. The callback fires on every call at or past the
     * end, so repeated progress reports give repeated callbacks.
     */
    public void onPlaybackProgress(long progressTime, long totalTime, int duration) {
        if (progressTime >= endTime && statusCallback != null) {
            statusCallback.onReachEnd();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i("SPA", "=====>> onTouchEvent isAnimate = " + this.isAnimating + ", isVideoSetted = " + isVideoSet);
        // Returning true claims the whole gesture; with no video and no animation, false lets the
        // events pass to the parent.
        if (this.isAnimating || this.isVideoSet) {
            switch (event.getAction()) {
                // Action 0 is ACTION_DOWN. It picks the pointer and records the starting X.
                case 0: {
                    Log.i("SPA", "=====>> ACTION_DOWN");
                    float rawX = event.getRawX();
                    float rawY = event.getRawY();
                    Rect leftRect = new Rect();
                    Rect rightRect = new Rect();
                    leftHandle.getGlobalVisibleRect(leftRect);
                    rightHandle.getGlobalVisibleRect(rightRect);
                    // When the handles overlap and the start is past two thirds of the duration,
                    // the left handle is tested first, so a selection squeezed at the end can
                    // still be pulled back. For example, with duration 9000 and start 7000, above
                    // 6000, the left handle wins. Otherwise the right handle is tested first, then
                    // the left, then the range body.
                    if (leftRect.right > rightRect.left && this.selectedStartTime > (this.duration * 2) / 3) {
                        if (isTouchPointInView(leftHandle, rawX, rawY, true)) {
                            this.mTouchDownX = rawX;
                            activePointer = 0;
                        } else if (isTouchPointInView(rightHandle, rawX, rawY, true)) {
                            this.mTouchDownX = rawX;
                            activePointer = 2;
                        }
                    } else if (isTouchPointInView(rightHandle, rawX, rawY, true)) {
                        this.mTouchDownX = rawX;
                        activePointer = 2;
                    } else if (isTouchPointInView(leftHandle, rawX, rawY, true)) {
                        this.mTouchDownX = rawX;
                        activePointer = 0;
                    } else if (isTouchPointInView(selectedRange, rawX, rawY, false)) {
                        this.mTouchDownX = rawX;
                        activePointer = 1;
                    } else {
                        this.mTouchDownX = -999f;
                        activePointer = -999;
                    }
                    return true;
                }
                // Action 1 is ACTION_UP. A drag gets its final movement applied and then snaps. A
                // tap that never passed the slop still runs startDrag and endDrag, so it also
                // sends onSeekStart and later onRangeFinished.
                case 1:
                    Log.i("SPA", "=====>> ACTION_UP");
                    if (activePointer == -999) {
                        return true;
                    }
                    if (isDragging) {
                        trackTouchEvent(event);
                        endDrag();
                        frameList.setPressed(false);
                        this.mTouchDownX = -999.0f;
                        return true;
                    }
                    startDrag();
                    trackTouchEvent(event);
                    endDrag();
                    return true;
                // Action 2 is ACTION_MOVE. Before the slop is passed mTouchDownX is not updated,
                // so the first tracked step covers the whole distance from the down point.
                case 2:
                    Log.i("SPA", "=====>> ACTION_MOVE");
                    if (activePointer == -999) {
                        return true;
                    }
                    if (isDragging) {
                        trackTouchEvent(event);
                        return true;
                    }
                    if (Math.abs(event.getRawX() - this.mTouchDownX) > this.touchSlop) {
                        beginDrag(event);
                        return true;
                    }
                    return true;
                // Action 3 is ACTION_CANCEL. An active drag still ends and snaps, but the
                // cancelled event's position is not applied.
                case 3:
                    Log.i("SPA", "=====>> ACTION_CANCEL");
                    if (activePointer == -999) {
                        return true;
                    }
                    if (!isDragging) {
                        return true;
                    }
                    endDrag();
                    frameList.setPressed(false);
                    this.mTouchDownX = -999.0f;
                    return true;
                default:
                    return true;
            }
        }
        return false;
    }

    /**
     * onSeekStart is reported only when a video is set.
     */
    void startDrag() {
        this.isDragging = true;
        if (this.isVideoSet) {
            if (this.seekListener != null) {
                this.seekListener.onSeekStart();
            }
        }
    }

    /**
     * Snaps before clearing the pointer, since snapByPointer needs it to pick the snap.
     */
    void endDrag() {
        this.isDragging = false;
        snapByPointer(this.activePointer);
        this.activePointer = -999;
    }

    /**
     * Set through setVideoStatusCallback and used only by onPlaybackProgress.
     */
    private StatusCallback statusCallback;

    public void setVideoStatusCallback(StatusCallback callback) {
        statusCallback = callback;
    }

}

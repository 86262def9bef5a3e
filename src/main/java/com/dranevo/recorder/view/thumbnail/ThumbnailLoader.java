/*
 * Loads video frames into ImageViews with a memory cache in front and one background worker
 * behind. loadFrame shows a cached drawable at once or queues a FrameExtractTask in a lock-guarded
 * list, starting the worker on first use; the worker pulls tasks with takeNextTask, decodes each
 * off the main thread and emits it, and the subscriber calls deliverFrame on the main thread,
 * which fills the cache. Cache keys are videoPath + "/" + time in both loadFrame and deliverFrame,
 * so they must stay in step.
 */
package com.dranevo.recorder.view.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.dranevo.recorder.view.VideoPreviewHelper;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ThumbnailLoader {
    private Observable<FrameExtractTask> subscription;
    private List<FrameExtractTask> pendingTasks;
    private Lock queueLock;
    private Condition queueNotEmpty;
    private LruCache<String,BitmapDrawable> memoryCache;
    /**
     * Soft references to bitmaps dropped from the cache; entries whose referent was collected are
     * pruned on each removal.
     */
    private Set<SoftReference<Bitmap>> recycledBitmaps;
    private boolean running = true;


    public static boolean isDrawableValid(Drawable drawable){
        if(drawable!=null && drawable instanceof BitmapDrawable){
            return isBitmapValid(((BitmapDrawable)drawable).getBitmap());
        }
        return false;
    }

    /**
     * Returns the bitmap's size in bytes, or 0 for a null drawable or bitmap; the cache divides
     * this by 1024.
     */
    public static int getBitmapByteCount(BitmapDrawable value)
    {
        if(value != null && value.getBitmap() != null) {
            Bitmap bitmap = value.getBitmap();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return bitmap.getAllocationByteCount();
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
                try {
                    Method method = Bitmap.class.getMethod("getByteCount");
                    if(method!=null){
                        return (int)(method.invoke(value));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Row bytes times height, e.g. a 120x68 ARGB_8888 bitmap is 480 x 68 = 32640 bytes.
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
        return 0;
    }

    // Waits briefly for a task; when the queue is backed up, the newest task is taken first.
    private FrameExtractTask takeNextTask(){
        queueLock.lock();
        FrameExtractTask task = null;
        try{
            // Only one wait of up to 500 ms; if nothing arrives the method returns null and the
            // worker loop simply calls again.
            if(pendingTasks.size() == 0) {
                queueNotEmpty.await(500, TimeUnit.MILLISECONDS);
            }
            // With more than 5 pending, the last-added task is taken, e.g. index 6 of 7, so the
            // views most recently requested load first; otherwise the oldest goes first.
            if(pendingTasks.size() > 5) {
                task = pendingTasks.remove(pendingTasks.size() - 1);
            }else if(pendingTasks.size() > 0){
                task = pendingTasks.remove(0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            queueLock.unlock();
        }

        return task;
    }

    public static boolean isBitmapValid(Bitmap bitmap){
        return bitmap!=null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    public ThumbnailLoader(Context context, VideoPreviewHelper capture) {
        // Half the heap, in KB: a 256 MB heap gives 268435456 * 0.5 / 1024 = 131072, matching
        // sizeOf, which also counts in KB.
        final int maxSize = Math.round(((float)Runtime.getRuntime().maxMemory()) * 0.5f / 1024.0f);
        Log.d("DANNY", "LruCache Size="+maxSize+" kb");
        this.memoryCache = new LruCache<String, BitmapDrawable>(maxSize) {
            @Override
            protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue) {
                // Runs whenever an entry leaves the cache or is replaced; the old bitmap is only
                // remembered here, not recycled.
                if (oldValue != null) {
                    synchronized (recycledBitmaps) {
                        Iterator<SoftReference<Bitmap>> iterator = recycledBitmaps.iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().get() == null) {
                                iterator.remove();
                            }
                        }
                        recycledBitmaps.add(new SoftReference(oldValue.getBitmap()));
                    }
                }
            }

            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                int bitmapSize = getBitmapByteCount(value) / 1024;
                // Bitmaps under 1 KB count as 1 so every entry takes up room in the budget.
                return bitmapSize == 0 ? 1 : bitmapSize;
            }
        };
        this.recycledBitmaps = Collections.synchronizedSet(new HashSet());
        this.pendingTasks = new LinkedList();
        this.queueLock = new ReentrantLock();
        this.queueNotEmpty = this.queueLock.newCondition();
    }

    public void putDrawable(String key, BitmapDrawable drawable){
        memoryCache.put(key, drawable);
    }

    // Shows a cached frame, otherwise queues its extraction on a single background worker.
    public void loadFrame(String videoPath, int width, int height, long time, ImageView target) {
        if (!TextUtils.isEmpty(videoPath) && target != null) {

            // Same key format as deliverFrame stores under, so a frame already extracted for this
            // path and time is reused.
            BitmapDrawable bitmapDrawable = memoryCache.get(videoPath+"/"+time);
            if(isDrawableValid(bitmapDrawable)){
                target.setImageDrawable(bitmapDrawable);
            }else {

                try {
                    running = true;
                    FrameExtractTask task = new FrameExtractTask(videoPath, width, height, time, target);
                    queueLock.lock();
                    pendingTasks.add(task);
                    queueNotEmpty.signal();
                    // The queue is capped at 10: adding an 11th drops the oldest request, whose
                    // view never receives that frame unless asked again.
                    if (pendingTasks.size() > 10) {
                        pendingTasks.remove(0);
                    }
                    queueLock.unlock();
                    // A worker already exists, and it will pick the new task up from the queue.
                    if (subscription != null) {
                        return;
                    }

                    subscription = Observable.create(new ObservableOnSubscribe<FrameExtractTask>() {

                        @Override
                        public void subscribe(ObservableEmitter<FrameExtractTask> emitter) {
                            // Holds its thread for the life of the worker; takeNextTask's 500 ms
                            // timeout keeps the loop checking running.
                            while (running) {
                                FrameExtractTask task = takeNextTask();
                                if (task != null) {
                                    // Failures in a single extraction are swallowed so the loop
                                    // keeps going; the task is still emitted.
                                    try {
                                        task.extractFrame(ThumbnailLoader.this);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Log.i("SAM","===>>> emitter onNext !!!! ");
                                    emitter.onNext(task);
                                }
                            }
                        }
                    });
                    // Extraction runs on its own single-thread executor and delivery is switched
                    // to the main thread, since deliverFrame touches the ImageView.
                    subscription.subscribeOn(Schedulers.from(Executors.newSingleThreadExecutor())).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<FrameExtractTask>() {
                        @Override
                        public void accept(FrameExtractTask task) {
                            Log.i("SAM","===>>> emitter accept !!!! ");
                            if (task != null) {
                                task.deliverFrame(ThumbnailLoader.this);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            Log.i("SAM","===>>> emitter accept !!!! throwable = " + throwable.getLocalizedMessage());
                            // Clearing subscription lets the next loadFrame start a fresh worker
                            // after an error.
                            subscription = null;

                        }
                    }, new Action() {
                        @Override
                        public void run() {
                            Log.i("SAM","===>>> emitter accept !!!! error ");
                            subscription = null;
                        }
                    });
                } catch (Throwable e) {
                    Log.i("SAM","===>>> emitter accept !!!! e = " + e.getLocalizedMessage());
                    e.printStackTrace();
                    queueLock.unlock();
                }
            }
        }

    }
}

/*
 * Copies a single file into the public DCIM/Camera folder or the app's recording folder on a
 * background pool, then asks MediaUtils to scan the result. The public copy methods only record
 * the listener and queue copyFileExecute on the five-thread executor; a one-permit semaphore makes
 * queued copies stream one at a time. Each copy moves 5 KB chunks, reporting onStart, onProgress
 * per chunk and onComplete through the single shared listener, and a cancelled flag checked
 * between chunks can stop it early. The manager is a process-wide singleton reached through
 * getInstance.
 */
package com.dranevo.recorder.common;

import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.dranevo.recorder.application.RecordApplication;
import com.dranevo.recorder.utils.MediaUtils;
import com.dranevo.recorder.utils.StorageUtils;
import com.dranevo.recorder.utils.ThreadUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * to Copy File Manager
 */

public class FileCopyManager {

    /**
     * Shared by all requests and replaced on every copyTo call, so a copy still waiting for
     * copyLock reports to whichever listener was set most recently.
     */
    private FileCopyListener listener;
    private Map<File, File> requestMap = new HashMap<>();
    /**
     * Reset to false when each copy starts and read between chunks; once true, the loop stops and
     * neither the media scan nor onComplete runs for that copy.
     */
    private AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * True only while a copy's streaming loop and stream closing run.
     */
    private AtomicBoolean copying = new AtomicBoolean(false);
    /**
     * Five threads, but copyLock lets only one copy stream at a time; the others block in acquire.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(5);

    private static final FileCopyManager INSTANCE = new FileCopyManager();
    private Semaphore copyLock = new Semaphore(1);

    private FileCopyManager() {

    }

    /**
     * get to camera file
     * @param name file name
     */
    public static File getCameraFile(String name) {
        // Creates DCIM/Camera if it does not exist and returns the named file inside it either
        // way.
        File cameraDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        if (cameraDir.exists()) {
            return new File(cameraDir, name);
        } else {
            cameraDir.mkdirs();
            return new File(cameraDir, name);
        }
    }

    /**
     * get to app dir file
     * @param name file name
     */
    public static File getDownloadFile(String name) {
        // Same pattern as getCameraFile, rooted at StorageUtils.recordDir.
        File dir = new File(StorageUtils.recordDir);
        if (dir.exists()) {
            return new File(dir, name);
        } else {
            dir.mkdirs();
            return new File(dir, name);
        }
    }

    /**
     * Called from copyFileExecute on an executor thread, so in that path handleRemaining runs
     * inline.
     */
    private void dispatchRemaining(File source, File target) {
        // 在主线程时交给ThreadUtils执行
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    handleRemaining(source, target);
                }
            });
        } else {
            handleRemaining(source, target);
        }

    }

    private void handleRemaining(File source, File target) {

        Log.i("FileCopyManager", "handlerRemaininglogic: ");
    }

    /**
     * Ignores close failures, so the exception path can release both streams without throwing
     * again.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Copy file to camera dir
     */
    public void copyToCamera(final File source, final String name, FileCopyListener fileCopyListener){
        Log.i("FileCopyManager", "copyFileToCamera: path = " + source.getAbsolutePath() + "  , name = " + name);
        listener = fileCopyListener;
        executor.execute(new Runnable(){
            @Override
            public void run(){
                copyFileExecute(source, FileCopyManager.getCameraFile(name));
            }
        });
    }

    /**
     * Copy file to app directory
     */
    public void copyToAppDir(File source, String name, FileCopyListener fileCopyListener){
        Log.i("FileCopyManager", "copyFileToCamera: path = " + source.getAbsolutePath() + "  , name = " + name);
        listener = fileCopyListener;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                copyFileExecute(source, FileCopyManager.getDownloadFile(name));
            }
        });
    }


    /**
     * File Copy Execute impl
     */
    private void copyFileExecute(final File origin, final File to) {
        boolean success = true;
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            copyLock.acquire();
            // Opening the output stream would truncate a file copied onto itself, so identical
            // paths skip straight to the exit below.
            if (!StorageUtils.isSameText(origin.getAbsolutePath(), to.getAbsolutePath())){
                Log.i("FileCopyManager", "copyFileExecute: start copy");
                copying.set(true);
                cancelled.set(false);
                if (listener != null) {
                    listener.onStart(origin, to);
                }
                long fileMax = origin.length();
                fileInputStream = new FileInputStream(origin);
                fileOutputStream = new FileOutputStream(to);
                // Example: a 12,000-byte file is read as 5120, 5120 and 1760 bytes, giving
                // onProgress values 5120, 10240 and 12000 against a max of 12000.
                byte[] buffer = new byte[5 * 1024];
                int byteRead = fileInputStream.read(buffer);
                long progress = 0L;
                while (byteRead != -1 && !cancelled.get()) {
                    fileOutputStream.write(buffer, 0 , byteRead);
                    progress += byteRead;
                    byteRead = fileInputStream.read(buffer);
                    Log.i("startCopy", String.format("file max leng = %.2f: this leng = %d", fileMax/1024/1024f, progress));
                    if (listener != null) {
                        listener.onProgress(fileMax, progress);
                    }
                }

                fileInputStream.close();
                fileOutputStream.close();
                copying.set(false);

                // A cancelled copy returns without onComplete, leaving the partly written target
                // in place.
                if (!cancelled.get()) {
                    dispatchRemaining(origin, to);
                    MediaUtils.scanFile(RecordApplication.getContext(), to.getAbsolutePath());
                    if (listener != null) {
                        listener.onComplete(origin, to, true);
                    }
                }
                // Released here because this branch returns before the shared release at the end.
                copyLock.release();

                return;
            }

        } catch (Exception e){
            e.printStackTrace();
            // Either stream may be open or still null at this point; closeQuietly handles both,
            // and onComplete below reports false.
            success = false;
            closeQuietly(fileInputStream);
            closeQuietly(fileOutputStream);
        }
        // Reached for same-path requests and for exceptions; same-path reports onComplete with
        // true, an exception with false.
        if (listener != null) {
            listener.onComplete(origin, to, success);
        }
        copying.set(false);
        copyLock.release();

    }

    public static FileCopyManager getInstance() {
        return INSTANCE;
    }

    /**
     * Every callback runs on an executor thread, not the main thread, so UI updates must be
     * posted.
     */
    public interface FileCopyListener{
        void onStart(File origin, File to);
        void onProgress(long max, long progress);
        void onComplete(File origin, File to, boolean success);
    }
}

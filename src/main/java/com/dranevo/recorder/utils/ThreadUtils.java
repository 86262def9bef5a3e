/*
 * Runs tasks on one shared cached pool that reuses idle threads and starts new ones when all are
 * busy.
 */
package com.dranevo.recorder.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    public static void runInBackground(Runnable task) {
        BACKGROUND.execute(task);
    }
}

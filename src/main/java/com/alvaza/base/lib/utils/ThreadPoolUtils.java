/*
 * Runs tasks on one shared cached thread pool. For a ThreadPoolRunnable, onBackground runs on a
 * pool thread and onEnd is then posted to the main looper, so onEnd always runs after onBackground
 * returns.
 */
package com.alvaza.base.lib.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on a shared pool. A ThreadPoolRunnable gets onBackground on the pool and onEnd on the
 * main thread.
 */
public class ThreadPoolUtils {
    /**
     * A cached pool reuses idle threads and creates new ones as needed, with no upper bound.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void execute(Runnable runnable) {
        executeEx(runnable);
    }

    public static void execute(ThreadPoolRunnable runnable) {
        executeEx(runnable);
    }

    public static void executeEx(Runnable runnable) {
        POOL.execute(runnable);
    }

    public static void executeEx(final ThreadPoolRunnable runnable) {
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                runnable.onBackground();
                // This is reached only when onBackground returns normally; if it throws, onEnd is
                // never posted.
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        runnable.onEnd();
                    }
                });
            }
        });
    }

    public static abstract class ThreadPoolRunnable {
        public abstract void onBackground();

        /**
         * Empty by default, so a subclass overrides it only when it needs a main-thread step.
         */
        public void onEnd() {
        }
    }
}

package com.bravavik.android.base.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Background work: a task runs off the main thread, and its result comes back on the main thread.
 */
public class FoxBaseThreadUtils {
    private static final ScheduledExecutorService SINGLE = Executors.newSingleThreadScheduledExecutor();
    private static final ExecutorService CACHED = Executors.newCachedThreadPool();

    public abstract static class Task<T> implements Runnable {

        public abstract T doInBackground() throws Throwable;

        public abstract void onSuccess(T result);

        public void onCancel() {
        }

        public void onFail(Throwable t) {
        }

        @Override
        public void run() {
            Handler main = new Handler(Looper.getMainLooper());
            try {
                final T result = doInBackground();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onSuccess(result);
                    }
                });
            } catch (final Throwable t) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onFail(t);
                    }
                });
            }
        }
    }

    public static <T> void executeBySingleWithDelay(Task<T> task, long delay, TimeUnit unit) {
        SINGLE.schedule(task, delay, unit);
    }

    public static ExecutorService getCachedPool() {
        return CACHED;
    }
}

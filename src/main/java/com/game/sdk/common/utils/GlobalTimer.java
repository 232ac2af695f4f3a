/*
 * Runs named countdowns that tick once a second on one shared daemon thread. delayRun schedules a
 * TDelayTask under its key and replaces any earlier countdown with that key. tick decrements the
 * count each second and removes the task when it reaches 0. The map of tasks is guarded by its own
 * lock, and every listener call happens after that lock is released. For secs = 3, the listener
 * sees 3 at once, then 2 and 1, then onTimeOver about 3 s later.
 */
package com.game.sdk.common.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide per-second countdowns, keyed by name, so a countdown outlives the page that
 * started it. Listeners are called on the timer thread; callers move to the UI thread themselves.
 */
public class GlobalTimer {

    public interface TTimerListener {

        /**
         * Called when the countdown starts and then once a second while time is left.
         */
        void onLeftTimeChanged(TDelayTask task);

        /**
         * Called once when the count reaches 0; the task is removed before this call.
         */
        void onTimeOver();
    }

    public static class TDelayTask {
        private final String key;
        private final TTimerListener listener;
        /**
         * Volatile because the timer thread writes it while other threads read it through
         * getLeftSecs.
         */
        private volatile int leftSecs;
        /**
         * Assigned while the tasks lock is held, and tick reads it only under the same lock, so
         * tick never sees it null.
         */
        private ScheduledFuture<?> future;

        private TDelayTask(String key, int secs, TTimerListener listener) {
            this.key = key;
            this.leftSecs = secs;
            this.listener = listener;
        }

        public int getLeftSecs() {
            return leftSecs;
        }
    }

    private static GlobalTimer instance;

    /**
     * Holds only running countdowns, at most one per key. Every read and write takes the lock on
     * this map.
     */
    private final Map<String, TDelayTask> tasks = new HashMap<String, TDelayTask>();
    private final ScheduledExecutorService timer;

    private GlobalTimer() {
        timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "ug-global-timer");
                // A daemon thread, so a pending countdown never keeps the process from exiting.
                t.setDaemon(true);
                return t;
            }
        });
    }

    public static synchronized GlobalTimer getInstance() {
        if (instance == null) {
            instance = new GlobalTimer();
        }
        return instance;
    }

    /**
     * Starts a countdown of secs seconds under key. A countdown already running under the same key
     * is replaced (its listener gets no more calls).
     */
    public void delayRun(String key, int secs, TTimerListener listener) {
        final TDelayTask task = new TDelayTask(key, secs, listener);
        synchronized (tasks) {
            // The old countdown is removed before the new one is stored. Its next tick finds a
            // different task under the key and stops without calling its listener.
            TDelayTask old = tasks.remove(key);
            if (old != null && old.future != null) {
                old.future.cancel(false);
            }
            // Zero or negative seconds store nothing, so getTask(key) returns null right away and
            // only onTimeOver is called.
            if (secs <= 0) {
                // nothing to count: over at once
                task.leftSecs = 0;
            } else {
                tasks.put(key, task);
                // The first tick comes 1 s after the start. The immediate call below reports the
                // full count, so the listener sees secs, then secs-1, and so on.
                task.future = timer.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        tick(task);
                    }
                }, 1, 1, TimeUnit.SECONDS);
            }
        }
        // The listener is called outside the lock, so a slow listener does not hold up delayRun or
        // getTask on other threads.
        if (listener == null) {
            return;
        }
        if (secs <= 0) {
            listener.onTimeOver();
        } else {
            listener.onLeftTimeChanged(task);
        }
    }

    /**
     * The running countdown under key, or null when there is none (never started or over).
     */
    public TDelayTask getTask(String key) {
        synchronized (tasks) {
            return tasks.get(key);
        }
    }

    private void tick(TDelayTask task) {
        boolean over;
        synchronized (tasks) {
            // This catches a tick that was already running when delayRun replaced this task.
            // cancel(false) stops further runs without interrupting the current one.
            if (tasks.get(task.key) != task) {
                // replaced meanwhile
                task.future.cancel(false);
                return;
            }
            task.leftSecs--;
            over = task.leftSecs <= 0;
            if (over) {
                // Removed before onTimeOver is called, so a listener that starts a new countdown
                // under the same key inside onTimeOver is not affected.
                tasks.remove(task.key);
                task.future.cancel(false);
            }
        }
        if (task.listener == null) {
            return;
        }
        if (over) {
            task.listener.onTimeOver();
        } else {
            task.listener.onLeftTimeChanged(task);
        }
    }
}

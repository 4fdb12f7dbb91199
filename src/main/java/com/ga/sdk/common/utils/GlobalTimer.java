/*
 * Runs keyed delayed tasks on one daemon Timer, which the lazily created singleton starts ticking
 * once a second. delayRun registers a task under a key, and each tick counts every registered task
 * down by one second. On each count the task's onLeftTimeChanged gets the remaining time; at zero
 * the task is removed and its run is called. Both callbacks run on the timer thread, so any view
 * work inside them has to be posted to the main thread. remove cancels a pending task by key, and
 * destroy stops the timer for good.
 */
package com.ga.sdk.common.utils;

import android.text.TextUtils;

import com.ga.sdk.common.log.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class GlobalTimer {
    private static GlobalTimer           instance;
    private final  Map<String, TDelayTask> tasks         = Collections.synchronizedMap(new HashMap<>());
    private final  Timer                 timer         = new Timer(true);

    public static synchronized GlobalTimer getInstance() {
        if (instance == null) {
            instance = new GlobalTimer();
        }
        return instance;
    }

    private GlobalTimer() {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                doInTask();
            }
        }, 0, 1000);
    }

    private void doInTask() {
        // An exception from any callback abandons the rest of this tick's snapshot, and those
        // tasks are not counted down until the next tick.
        try {
            // Iterating a snapshot lets callbacks call delayRun or remove without a
            // ConcurrentModificationException. The identity checks then skip entries removed or
            // replaced since the snapshot was taken.
            List<TDelayTask> list = new ArrayList<>(tasks.values());
            for (TDelayTask t : list) {
                if (tasks.get(t.key) != t) {
                    continue;
                }
                // Counting follows the shared ticks, not the time the task was added: with
                // delaySecs 3 the ticks give 2, 1 and 0, so run fires after 2 to 3 seconds,
                // depending on when the next tick falls. Reaching zero calls only run, not
                // onLeftTimeChanged.
                if (t.leftSecs.decrementAndGet() <= 0) {
                    // Re-checking under the map's lock makes the check and the removal one step,
                    // so a remove that finishes before this block keeps the task from running.
                    synchronized (tasks) {
                        if (tasks.get(t.key) != t) {
                            continue;
                        }
                        tasks.remove(t.key);
                    }
                    t.task.run();
                } else {
                    t.task.onLeftTimeChanged(t);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delayRun(String key, int delaySecs, TTimerRunnable runTask) {
        if (TextUtils.isEmpty(key) || runTask == null) {
            Log.e("PLAYFUNSDK", "GlobalTimer", "delay run failed. key and runTask cannot be null or empty");
            return;
        }

        // A second request for a key that is already pending is ignored, not replaced, so the
        // first task's delay and callback stand.
        if (tasks.containsKey(key)) {
            Log.w("PLAYFUNSDK", "GlobalTimer", "delay already in map.");
            return;
        }

        // A zero or negative delay runs the task at once on the calling thread, and the task never
        // enters the map.
        if (delaySecs <= 0) {
            runTask.run();
            return;
        }

        tasks.put(key, new TDelayTask(key, delaySecs, runTask));
    }

    public void remove(String key) {
        if (tasks.containsKey(key)) {
            tasks.remove(key);
        }
    }

    /**
     * Timer.cancel cannot be undone and getInstance keeps returning this instance, so no further
     * ticks happen in this process.
     */
    public void destroy() {
        try {
            tasks.clear();
            timer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * leftSecs is atomic because the timer thread decrements it while other threads may read it;
     * delaySecs keeps the original value for comparison.
     */
    public static class TDelayTask {
        public String         key;
        public TTimerRunnable task;
        public int            delaySecs;
        public AtomicInteger  leftSecs;

        public TDelayTask(String key, int delaySecs, TTimerRunnable t) {
            this.key = key;
            this.delaySecs = delaySecs;
            this.leftSecs = new AtomicInteger(delaySecs);
            this.task = t;
        }
    }

    public interface TTimerRunnable {
        void onLeftTimeChanged(TDelayTask taskInfo);

        void run();
    }
}

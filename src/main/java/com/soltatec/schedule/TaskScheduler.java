package com.soltatec.schedule;

import android.util.Log;

import java.util.Timer;

public class TaskScheduler {

    final Timer tasks;

    public TaskScheduler() {
        // A daemon timer does not keep the process alive, and both tasks share its one thread, so
        // they never overlap.
        tasks = new Timer("Text2 Barcode_TaskScheduler", true);
    }

    public void start() {
        Log.d("TaskScheduler", "start");
        // A fixed delay counts from the end of each run, so a slow run pushes later ones back.
        tasks.schedule(new LicenseTask(), 0, 5 * (60 * 1000) /*5 min*/);            // start to 0 seg and repeat every 5 min
        tasks.schedule(new AdvertisingTask(), 0, 5 * (60 * 1000) /*5 min*/);        // start to 0 seg and repeat every 5 min
    }

    public void cancel() {
        Log.d("TaskScheduler", "camcel");
        // A cancelled Timer cannot be reused; calling start() afterwards throws
        // IllegalStateException.
        tasks.cancel();
    }

}

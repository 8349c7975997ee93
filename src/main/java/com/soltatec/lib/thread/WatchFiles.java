/*
 * Polls a set of directories on its own MThread. Each pass sorts the registered OnPath entries and
 * copies them under the lock, then scans the copy, so add and setPaths can run meanwhile. Each
 * regular file of each listable directory goes to the Callback with its lower-cased extension, and
 * errors go to onFaild without stopping the pass. Passes repeat every notify milliseconds until
 * stop clears isRun or interrupts the sleep.
 */
package com.soltatec.lib.thread;

import android.util.Log;

import com.soltatec.lib.Archivo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Revisa cada cierto tiempo las carpetas registradas y notifica cada archivo encontrado.
 */
public class WatchFiles<T> extends MThread implements Comparator<WatchFiles.OnPath<T>> {
    public interface Callback<T> {
        void onFaild(Exception err);

        void onWatchFile(File file, String ext, OnPath<T> path) throws Exception;
    }

    public interface OnPath<T> extends Comparable<T> {
        T model();

        File path();
    }

    private final static String TAG = WatchFiles.class.getSimpleName();
    private final Callback<T> callback;
    private final List<OnPath<T>> paths = new ArrayList<>();

    public WatchFiles(Callback<T> callback) {
        this.callback = callback;
    }

    @Override
    public int compare(OnPath<T> o1, OnPath<T> o2) {
        // Delegates to each entry's own order; with T2bService this puts services that filter by
        // file name ahead of those that do not.
        return o1.compareTo(o2.model());
    }

    @Override
    public void run() {
        Log.d(TAG, "run");

        while (true) {
            List<OnPath<T>> paths;
            synchronized (this) {
                Collections.sort(this.paths, this);
                paths = new ArrayList<>(this.paths);
            }

            for (int i = 0; i < paths.size(); i++) {
                if (!isRun) return;
                OnPath<T> path = paths.get(i);

                File dir = path.path();
                // Missing directories are skipped without a report and tried again on the next
                // pass.
                if (dir == null || !dir.exists()) continue;

                if (!dir.canRead() && !dir.canWrite()) {
                    onFaild(new SecurityException("Access denied by the system"));
                    continue;
                }

                // listFiles gives null when the directory cannot be listed, which is reported the
                // same way as a permission failure.
                File[] files = dir.listFiles();
                if (files == null) {
                    onFaild(new SecurityException("Access denied by the system"));
                    continue;
                }

                for (File file : files) {
                    // Checked for each file too, so stop ends a large directory early instead of
                    // after the whole pass.
                    if (!isRun) return;
                    try {
                        if (file.isFile())
                            watchFile(file, Archivo.ext(file).toLowerCase(), path);
                    } catch (Exception e) {
                        onFaild(e);
                    }
                }
            }

            try {
                // An interrupt from stop lands here and ends the thread.
                Thread.sleep(notify);
            } catch (Exception e) {
                return;
            }
        }
    }

    public ArrayList<OnPath<T>> paths() {
        return new ArrayList<>(paths);
    }

    public void add(OnPath<T> path) {
        synchronized (this) {
            paths.add(path);
        }
    }

    public void setPaths(Collection<OnPath<T>> paths) {
        synchronized (this) {
            this.paths.clear();
            this.paths.addAll(paths);
        }
    }

    public void onFaild(Exception e) {
        if (callback != null) callback.onFaild(e);
    }

    public void watchFile(File file, String ext, OnPath<T> conf) throws Exception {
        if (callback != null) callback.onWatchFile(file, ext, conf);
    }
}

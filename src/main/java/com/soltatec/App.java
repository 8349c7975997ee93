/*
 * Application subclass that stores itself in a static field during onCreate. It then sets up the
 * notifier, the database, the optional web print service and a task scheduler. The static helpers
 * all reach the Android context through that stored instance. They therefore return null or throw
 * before onCreate has run. onTerminate closes the database and cancels the scheduler.
 */
package com.soltatec;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;

import com.soltatec.common.Notifier;
import com.soltatec.db.DB;
import com.soltatec.schedule.TaskScheduler;
import com.soltatec.service.WebPrintServerService;
import com.soltatec.storage.AppData;

public class App extends Application {
    public static final String TAG = "App";

    /**
     * Set in onCreate and read by every static helper.
     */
    private static App app;

    public static App getApp() { return app; }

    /**
     * Created with the application object, started in onCreate and cancelled in onTerminate.
     */
    final TaskScheduler scheduler = new TaskScheduler();

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so static helpers called from the following init calls already see this
        // instance.
        app = this;
        Notifier.init(this);
        DB.init(getApplicationContext());
        AppData appData = AppData.get();
        // The web print server starts at launch only when the stored setting asks for it.
        if (appData.webAutoRun) {
            startFgService(this, new Intent(this, WebPrintServerService.class));
        }
        scheduler.start();
    }

    @Override
    public void onTerminate() {
        DB.getInstance().close();
        scheduler.cancel();
        super.onTerminate();
    }

    public static Context getAppContext() {
        return getApp().getApplicationContext();
    }

    public static Context context() {
        return getAppContext();
    }

    public static Resources getAppResources() {
        return getAppContext().getResources();
    }

    public static String lang(int res, Object... args) {
        return getAppContext().getString(res, args);
    }

    public static String lang(int res) {
        return getAppContext().getString(res);
    }

    public static SharedPreferences getSharedPreferences(String name) {
        return getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSharedPreferences(Class<?> clazz) {
        return getSharedPreferences(clazz.getSimpleName());
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(String name) {
        Object obj = getAppContext().getSystemService(name);
        // The unchecked cast fails only at the caller's assignment, as ClassCastException, when T
        // does not match the service type.
        return obj == null ? null : (T) obj;
    }

    public static void startFgService(Context ctx, Intent intent) {
        // From Android O, starting a service from the background needs startForegroundService, and
        // the service must then call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ctx.startForegroundService(intent);
        } else {
            ctx.startService(intent);
        }
    }

    public static boolean isServiceRunning(Class<?> clazz) {
        ActivityManager manager = getService(Context.ACTIVITY_SERVICE);
        // Compares fully qualified class names. On newer Android versions this list is limited to
        // the caller's own services.
        for (ActivityManager.RunningServiceInfo record : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (clazz.getName().equals(record.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isActivityRunning(Class<?> activityClazz) {
        ActivityManager activityManager = getService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningTaskInfo task : activityManager.getRunningTasks(Integer.MAX_VALUE)) {
            // Matches only a task's top activity, so an activity lower in a task's stack is
            // reported as not running.
            if (activityClazz.getName().equals(task.topActivity.getClassName()))
                return true;
        }
        return false;
    }
}

/*
 * Shows an advertisement before work continues. It opens AdvertisingActivity directly when the app
 * is in the foreground, and otherwise posts a high-priority notification that opens it.
 * showAdsAndAwaitUserResponse creates an EventManager task for Ads.onContinue before launching,
 * then blocks the calling thread until that task yields its Boolean. Foreground state comes from
 * ProcessLifecycleOwner, falling back to process importance.
 */
package com.soltatec.app.ads;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.soltatec.App;
import com.soltatec.R;
import com.soltatec.common.Notifier;

import juno.concurrent.EventManager;
import juno.concurrent.Task;

public final class AdLauncher {
    public static final String TAG = "AdLauncher";
    private AdLauncher() {}
    /**
     * Fixed id under which the ad notification is posted.
     */
    public static final int ID_ADS = 1001;

    public static boolean showAdsAndAwaitUserResponse() throws Exception {
        Log.d(TAG, "showAdsAndAwaitUserResponse()");
        // Registered before the launch, so the wait already exists when the activity can respond.
        // The sync call below then blocks the caller until the task completes.
        Task<Boolean> t = EventManager.get().sync("Ads.onContinue");
        AdLauncher.launchOrNotify(App.getApp().getApplicationContext());
        return t.sync();
    }

    public static void launchOrNotify(Context ctx) {
        Log.d(TAG, "launchOrNotify()");
        Context app = ctx.getApplicationContext();
        // Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK.
        if (isAppInForeground(app)) app.startActivity(new Intent(app, AdvertisingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        else showAdNotification(app);
    }

    public static boolean isAppInForeground(Context ctx) {
        // STARTED or RESUMED counts as foreground. Any Throwable from the lifecycle lookup falls
        // back to the process-importance check.
        try { return ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED); }
        catch (Throwable ignored) { return isForegroundByProcessImportance(ctx); }
    }

    private static boolean isForegroundByProcessImportance(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return false;
        // Only the process whose name equals the package name is checked. On API 23 and above a
        // visible process also counts as foreground, while below that only IMPORTANCE_FOREGROUND
        // does.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses())
                if (p.processName.equals(ctx.getPackageName()))
                    return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                            p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
        }
        else
            for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses())
                if (p.processName.equals(ctx.getPackageName()))
                    return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // Reached when no process with the package name is listed.
        return false;
    }

    public static void showAdNotification(Context ctx) {
        Log.d(TAG, "showAdNotification()");
        Context app = ctx.getApplicationContext();
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent
        // with refreshed extras. CLEAR_TOP reuses an existing AdvertisingActivity in the task, and
        // the finishAffinity extra is passed along to it.
        PendingIntent pi = PendingIntent.getActivity(
                app, 0,
                new Intent(app, AdvertisingActivity.class).putExtra("finishAffinity", true).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        // The content intent, the full-screen intent and the action button all open the same
        // PendingIntent. A high priority with the alarm category marks the notification as urgent.
        NotificationCompat.Builder b = Notifier.builder("channel_high")
                .setSmallIcon(R.drawable.ic_action_help_light)
                .setContentTitle("Impresión pausada")
                .setContentText("Toca para ver la publicidad")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setAutoCancel(true)
                .setContentIntent(pi)
                .setFullScreenIntent(pi, true)
                .setDefaults(NotificationCompat.DEFAULT_ALL);

        // On API 29 and above, sets the full-screen intent a second time with the same arguments
        // as above.
        if (Build.VERSION.SDK_INT >= 29) b.setFullScreenIntent(pi, true);

        b.addAction(0, "Ver ahora", pi);

        Notifier.notify(ID_ADS, b.build());
    }
}

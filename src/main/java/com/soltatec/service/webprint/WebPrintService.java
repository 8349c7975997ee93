/*
 * Keeps the shared WebPrintServer running as an Android service. onCreate stores itself in a
 * static field and starts the server. onStartCommand posts a low-priority notification showing the
 * server's active HTTP port and promotes the service to the foreground. onDestroy stops the
 * server, and other code reaches the running service through getInstance and ends it with stop.
 */
package com.soltatec.service.webprint;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.soltatec.App;
import com.soltatec.R;
import com.soltatec.app.DashboardActivity;
import com.soltatec.common.Notifier;
import com.soltatec.common.actions.PendingIntentFactory;
import com.soltatec.service.WebPrintServer;

public class WebPrintService extends Service {

    private static final String TAG = WebPrintService.class.getSimpleName();
    private final WebPrintServer webPrintServer = WebPrintServer.getInstance();
    /**
     * Set in onCreate and never cleared in this class, so getInstance returns null before the
     * first creation and the last created instance after it.
     */
    private static WebPrintService instance;

    public WebPrintService() {}

    public static WebPrintService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        instance = this;
        webPrintServer.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        notification();
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and so restarts the server.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        webPrintServer.stop();
    }

    public void notification() {

        final NotificationCompat.Builder builder = Notifier.builder(Notifier.CHANNEL_LOW_ID);

        builder.setSmallIcon(R.drawable.ic_action_play_light);
        builder.setContentTitle(App.getAppResources().getString(R.string.webprint_service));
        builder.setContentText(App.getAppResources().getString(R.string.port_x_is_activated_for_printing, String.valueOf(webPrintServer.getActiveHttpPort())));
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        builder.setContentIntent(PendingIntentFactory.activity(DashboardActivity.class));

        // The id is fixed, so a repeated call replaces the same notification rather than adding
        // another one.
        startForeground(125, builder.build());
    }

    public synchronized void stop() {
        // Passing false keeps the notification visible after leaving the foreground; stopSelf then
        // leads to onDestroy, which stops the server.
        stopForeground(false);
        stopSelf();
    }

}

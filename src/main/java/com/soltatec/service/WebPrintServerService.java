/*
 * Runs the web print server as an Android foreground service and turns server events into log
 * entries and error notifications. onCreate records the instance and subscribes to server events;
 * onStartCommand restarts the server and only then posts the notification, so the port shown is
 * the one just opened. stop() removes the listeners and the foreground notification before
 * stopSelf, and onDestroy closes the server sockets.
 */
package com.soltatec.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.soltatec.App;
import com.soltatec.R;
import com.soltatec.app.DashboardActivity;
import com.soltatec.common.Notifier;
import com.soltatec.common.actions.PendingIntentFactory;

/**
 * WebPrint service.
 */
public class WebPrintServerService extends Service {

    private static final String TAG = WebPrintServerService.class.getSimpleName();

    /**
     * Set in onCreate and returned by getInstance; null until the system has created the service.
     */
    private static WebPrintServerService instance;

    public static WebPrintServerService getInstance(){
        return instance;
    }

    /**
     * The same object the rest of the app gets from WebPrintServer.getInstance(), so starting and
     * stopping here affects it everywhere.
     */
    private final WebPrintServer webPrintServer = WebPrintServer.getInstance();

    public WebPrintServerService() {
        super();
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        instance = this;
        registerEvents();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        // Returning null means clients cannot bind; the service is driven only by start commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        webPrintServer.start();

        showNotification();

        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // start() again.
        return START_STICKY;
    }

    public void showNotification(){
        NotificationCompat.Builder notification = Notifier.builder("channel_low");
        notification.setSmallIcon(R.drawable.ic_action_play_light);
        notification.setContentTitle(App.getAppResources().getString(R.string.webprint_service));
        // The port text comes from getActiveHttpPort, so it reads -1 if the server failed to open.
        notification.setContentText(App.getAppResources().getString(R.string.port_x_is_activated_for_printing, String.valueOf(webPrintServer.getActiveHttpPort())));
        notification.setPriority(NotificationCompat.PRIORITY_LOW);
        notification.setContentIntent(PendingIntentFactory.activity(DashboardActivity.class));

        // The startForeground overload with a service type exists from API 29 (Q); older versions
        // use the two-argument form, both with notification id 125.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(125, notification.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
        } else startForeground(125, notification.build());
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Closes the sockets but leaves the event listeners registered; only stop() removes them.
        webPrintServer.stop();
    }

    public synchronized void stop() {
        Log.d(TAG, "stop");
        unregisterEvents();
        // STOP_FOREGROUND_REMOVE exists from API 24 (N); older versions use the boolean form, and
        // both remove the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE);
        } else {
            stopForeground(true);
        }
        stopSelf();
    }

    /**
     * Maps server events to log categories: App.notify to Log, App.notifyError to Error plus a
     * user notification, and Services.log to Success.
     */
    void registerEvents(){
        webPrintServer.on("App.notify", v -> {
            com.soltatec.app.logs.models.Log.create("Log", v.getValue());
        });
        webPrintServer.on("App.notifyError", v -> {
            com.soltatec.app.logs.models.Log.create("Error", v.getValue());
            Notifier.notifyError("Error", v.getValue());
        });
        webPrintServer.on("Services.log", v -> {
            com.soltatec.app.logs.models.Log.create("Success", v.getValue());
        });
    }

    void unregisterEvents(){
        // Removes every listener on the server's event channel, not only the three added in
        // registerEvents.
        webPrintServer.removeAllListener();
    }

}

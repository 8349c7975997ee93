/*
 * Runs a background service that owns the lifecycle of the shared WebPrintServer and shows a
 * foreground notification naming its HTTP port. onCreate subscribes to the server's events and
 * then starts it. onStartCommand posts the notification, and onDestroy stops the server. Server
 * events become app log entries, and error events also become user notifications.
 */
package com.soltatec.service;

import android.app.Notification;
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
import com.soltatec.model.T2bLog;

public class WebPrintAppService extends Service {

    private final static String TAG = "WebPrintAppService";

    private static WebPrintAppService instance;

    public static WebPrintAppService getInstance() {
        return instance;
    }

    /**
     * WebPrintServer is a process-wide singleton, so a recreated service starts and stops the same
     * server object.
     */
    private final WebPrintServer webPrintServer = WebPrintServer.getInstance();

    public WebPrintAppService() {
        super();
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        instance = this;
        // Subscribing first matters because WebPrintServer.start reports a port it cannot open as
        // an "App.notifyError" event; without a listener, that failure would be silent.
        registerEvents();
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
        showNotification();
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        webPrintServer.stop();
    }

    public void showNotification() {
        NotificationCompat.Builder mBuilder = Notifier.builder(Notifier.CHANNEL_LOW_ID);

        mBuilder.setSmallIcon(R.drawable.ic_action_play_light);
        mBuilder.setContentTitle(App.getAppResources().getString(R.string.webprint_service));
        // getActiveHttpPort returns -1 when no HTTP listener exists, so a failed start shows port
        // -1 here.
        mBuilder.setContentText(App.getAppResources().getString(R.string.port_x_is_activated_for_printing, String.valueOf(webPrintServer.getActiveHttpPort())));
        mBuilder.setPriority(Notification.PRIORITY_LOW);
        mBuilder.setContentIntent(PendingIntentFactory.activity(DashboardActivity.class));

        Notification notification = mBuilder.build();

        // Id 125 differs from the template service's 145, so both notifications can be shown at
        // the same time.
        startForeground(125, notification);
    }

    public synchronized void stop() {
        unregisterEvents();
        stopForeground(false);
        stopSelf();
    }

    void registerEvents() {
        webPrintServer.on("App.notify", message -> T2bLog.create("Log", message.getValue()));
        webPrintServer.on("App.notifyError", message -> {
            T2bLog.create("Error", message.getValue());
            Notifier.notifyError("Error", message.getValue());
        });
        // The server emits "Services.log" for each enabled template it prints a raw request to, so
        // these entries are recorded as successes.
        webPrintServer.on("Services.log", message -> T2bLog.create("Success", message.getValue()));
    }

    void unregisterEvents(){
        webPrintServer.removeAllListener();
    }
}

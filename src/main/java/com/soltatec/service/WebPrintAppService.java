package com.soltatec.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.soltatec.App;
import com.soltatec.R;
import com.soltatec.activities.DashboardActivity;
import com.soltatec.model.T2bLog;
import com.soltatec.service.browser.WebPrintServer;

public class WebPrintAppService extends Service {

    private final static String TAG = "WebPrintAppService";

    private static WebPrintAppService instance;

    public static WebPrintAppService getInstance() {
        return instance;
    }

    private final WebPrintServer webPrintServer = WebPrintServer.getInstance();

    public WebPrintAppService() {
        super();
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        instance = this;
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
        NotificationCompat.Builder mBuilder = App.crearNotificacion();

        mBuilder.setSmallIcon(R.drawable.ic_action_play_light);
        mBuilder.setContentTitle(App.getAppResources().getString(R.string.lbl_webprint_service));
        mBuilder.setContentText(App.getAppResources().getString(R.string.lbl_listening_port, String.valueOf(webPrintServer.getActiveHttpPort())));
        mBuilder.setPriority(Notification.PRIORITY_LOW);
        mBuilder.setContentIntent(App.getActivity(DashboardActivity.class));

        Notification notification = mBuilder.build();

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
            App.notificaError("Error", message.getValue());
        });
        webPrintServer.on("Services.log", message -> T2bLog.create("Success", message.getValue()));
    }

    void unregisterEvents(){
        webPrintServer.removeAllListener();
    }
}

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
import com.soltatec.model.T2bTemplate;
import com.soltatec.service.files.WatchFolders;
import com.soltatec.service.internal.ThreadError;
import com.soltatec.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TemplateAppService extends Service {

    public final static String TAG = "TemplateAppService";
    public final static String MSG_ERROR = "ERROR";
    public final static String ERROR_DATA_INTENT = "ERROR_DATA_INTENT";
    public final static String IS_STOP = "STOP";

    private static TemplateAppService instance;

    public final List<T2bTemplate> templates = new ArrayList<>();
    public final WatchFolders watch = new WatchFolders(templates);

    public static TemplateAppService getInstance() {
        return instance;
    }

    public TemplateAppService() {
        super();
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        instance = this;
        registerEvents();
        updateList(T2bTemplate.dao().queryForAll());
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
    }

    public void showNotification() {
        NotificationCompat.Builder mBuilder = App.crearNotificacion();

        mBuilder.setSmallIcon(R.drawable.ic_action_play_light);
        mBuilder.setContentTitle(App.getAppResources().getString(R.string.lbl_template_service_started));
        mBuilder.setContentText(App.getAppResources().getString(R.string.lbl_scanning_folders));
        mBuilder.setPriority(Notification.PRIORITY_LOW);
        mBuilder.setContentIntent(App.getActivity(DashboardActivity.class));

        Notification notification = mBuilder.build();

        startForeground(145, notification);
    }

    public void updateList(Collection<T2bTemplate> templates) {
        Log.d(TAG, "updateList");
        this.templates.clear();
        this.templates.addAll(templates);
    }

    public synchronized void notificarError(final Exception ex, boolean shouldStopService) {
        T2bLog.create("Error", ex.getMessage());
        App.notificaError(ex);
        Intent broadcastIntent = new Intent(ERROR_DATA_INTENT);
        broadcastIntent.putExtra(MSG_ERROR, ex);
        broadcastIntent.putExtra(IS_STOP, shouldStopService);
        sendBroadcast(broadcastIntent);

        if(shouldStopService) {
            stop();

            Utils.delay(1000);
        }
    }

    public synchronized void displaySuccess(String title, String message) {
        T2bLog.create(title, message);
    }

    public synchronized void stop() {
        unregisterEvents();
        stopForeground(false);
        stopSelf();
    }

    void registerEvents() {

        watch.on("Services.error", message -> {
            ThreadError error = (ThreadError) message.getValue();
            notificarError(error, error.stopService);
        });

        watch.on("Services.log", message -> T2bLog.create("Log", message.getValue()));
    }

    void unregisterEvents(){
        watch.removeAllListener();
    }
}

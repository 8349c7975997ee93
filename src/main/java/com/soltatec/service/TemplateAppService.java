/*
 * Runs a background service that keeps an in-memory list of templates for a FileWatcher and
 * forwards the watcher's events into the app log, notifications and a broadcast. onCreate
 * publishes the instance, subscribes to the watcher, loads every stored template into the shared
 * list and only then starts watching. Errors pass through notificarError, which may also stop the
 * service through stop(). onDestroy unsubscribes, stops the watcher and clears the static
 * reference.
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
import com.soltatec.app.template.models.Template;
import com.soltatec.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TemplateAppService extends Service {

    public final static String TAG = "TemplateAppService";
    public final static String MSG_ERROR = "ERROR";
    public final static String ERROR_DATA_INTENT = "ERROR_DATA_INTENT";
    public final static String IS_STOP = "STOP";

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null before creation and
     * after destruction.
     */
    private static TemplateAppService instance;

    /**
     * The same list object is handed to the watcher below, so the watcher sees whatever updateList
     * puts in it.
     */
    public final List<Template> templates = new ArrayList<>();
    public final FileWatcher watch = new FileWatcher(templates);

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
        // Listeners are attached before the watcher starts so that no early error or log event is
        // missed.
        registerEvents();
        updateList(Template.dao().queryForAll());
        watch.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        // Id 145 must stay distinct from other foreground notifications, or one service's
        // notification would replace the other's.
        showNotification();
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and reloads the template list.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        unregisterEvents();
        watch.stop();
        if (instance == this) {
            instance = null;
        }
    }

    public void showNotification() {
        NotificationCompat.Builder mBuilder = Notifier.builder(Notifier.CHANNEL_LOW_ID);

        mBuilder.setSmallIcon(R.drawable.ic_action_play_light);
        mBuilder.setContentTitle(App.getAppResources().getString(R.string.template_service_started));
        mBuilder.setContentText(App.getAppResources().getString(R.string.scanning_folders));
        mBuilder.setPriority(Notification.PRIORITY_LOW);
        mBuilder.setContentIntent(PendingIntentFactory.activity(DashboardActivity.class));

        Notification notification = mBuilder.build();

        startForeground(145, notification);
    }

    public void updateList(Collection<Template> templates) {
        Log.d(TAG, "updateList");
        // The list is refilled in place rather than replaced because the watcher keeps a reference
        // to this exact object.
        this.templates.clear();
        this.templates.addAll(templates);
    }

    /**
     * Records the error, shows a notification and broadcasts it with action ERROR_DATA_INTENT; the
     * exception and the stop flag travel as extras.
     */
    public synchronized void notificarError(final Exception ex, boolean shouldStopService) {
        T2bLog.create("Error", ex.getMessage());
        Notifier.notifyError(ex);
        Intent broadcastIntent = new Intent(ERROR_DATA_INTENT);
        broadcastIntent.putExtra(MSG_ERROR, ex);
        broadcastIntent.putExtra(IS_STOP, shouldStopService);
        sendBroadcast(broadcastIntent);

        if(shouldStopService) {
            stop();

            // The pause after stopping only happens on the stopping path; non-fatal errors return
            // at once.
            Utils.delay(1000);
        }
    }

    public synchronized void displaySuccess(String title, String message) {
        T2bLog.create(title, message);
    }

    public synchronized void stop() {
        unregisterEvents();
        // Passing false leaves the last notification visible after the service leaves the
        // foreground.
        stopForeground(false);
        stopSelf();
    }

    void registerEvents() {

        watch.on("Services.error", message -> {
            // The payload is cast, so a "Services.error" event must carry a FileWatcherError; its
            // stopService flag decides whether the service shuts down.
            FileWatcherError error = (FileWatcherError) message.getValue();
            notificarError(error, error.stopService);
        });

        watch.on("Services.log", message -> T2bLog.create("Log", message.getValue()));
    }

    void unregisterEvents(){
        watch.removeAllListener();
    }
}

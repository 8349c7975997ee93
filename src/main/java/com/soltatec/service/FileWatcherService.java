/*
 * Android service that loads every stored template, scans their folders with a FileWatcher and
 * opens TCP ports so LAN clients can send data to print. Events from the watcher, TcpServer and
 * TcpClient are routed through EventManager listeners into the app log, error notifications and an
 * ERROR_DATA_INTENT broadcast. onStartCommand moves the service to the foreground. An error
 * flagged stopService unregisters the listeners, stops the watcher and ports, and ends the
 * service.
 */
package com.soltatec.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.soltatec.App;
import com.soltatec.R;
import com.soltatec.app.DashboardActivity;
import com.soltatec.app.template.lib.PrintContext;
import com.soltatec.app.template.models.ServiceModel;
import com.soltatec.app.template.models.Template;
import com.soltatec.common.Notifier;
import com.soltatec.common.actions.PendingIntentFactory;
import com.soltatec.service.internal.ThreadError;
import com.soltatec.service.lanshare.TcpClient;
import com.soltatec.service.lanshare.TcpPort;
import com.soltatec.service.lanshare.TcpServer;
import com.soltatec.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import juno.concurrent.EventManager;
import juno.io.IOUtils;

public class FileWatcherService extends Service {

    public static final String TAG = "FileWatcherService";

    private static FileWatcherService instance;

    public static final String IS_STOP = "STOP";
    public static final String MSG_ERROR = "ERROR";

    public static final String ERROR_DATA_INTENT = "ERROR_DATA_INTENT";

    public final List<Template> templates = new ArrayList<>();
    /**
     * The watcher keeps a reference to this same list rather than a copy, so whatever updateList
     * puts in it is used on the watcher's next scan; the watcher also sorts this list in place.
     */
    public final FileWatcher watch = new FileWatcher(templates);

    /**
     * Listens on the LAN-shared templates' ports. What a client sends is printed raw by every
     * template tagged on that port.
     */
    public final TcpPort ports = new TcpPort() {
        @Override
        public void onRequest(TcpClient requester, InputStream in) throws Exception {
            // The whole request is read into memory once, so each matching template gets a fresh
            // stream over the same bytes.
            byte[] data = IOUtils.readByteArray(in);
            // updateList replaces the Template objects, so the tags are matched by template_id.
            for (Template tpl : templates) {
                for (ServiceModel tag : requester.server.tags) {
                    // A template matched by more than one tag on this server prints the data once
                    // per matching tag.
                    if (tag.template_id == tpl.template_id) new PrintContext(tpl).printRaw(new ByteArrayInputStream(data));
                }
            }
        }
    };

    /**
     * Set in onCreate and never cleared, so it is null before the first onCreate and still points
     * to the old instance after onDestroy.
     */
    public static FileWatcherService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");

        // store instance
        instance = this;

        // Listeners are attached before the watcher starts, so events from its first scan already
        // reach the log and notificarError.
        registerEvents();

        // The list is filled before watch.start, so the first scan already covers every stored
        // template.
        updateList(Template.dao().queryForAll());

        watch.start();

        List<ServiceModel> lanShare = new ArrayList<>();
        // The ServiceModel of every template is handed to startPorts.
        for (Template tpl : templates) lanShare.add(tpl.serviceInfo);
        ports.startPorts(lanShare);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");

        // ForegroundService notify
        showNotification();

        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        unregisterEvents();
        watch.stop();
        // Same teardown as stop(), but without leaving the foreground or calling stopSelf.
        ports.stop();
    }

    /**
     * Notificación requerida para ForegroundService
     */
    public void showNotification() {
        NotificationCompat.Builder notification = Notifier.builder("channel_low");
        notification.setSmallIcon(R.drawable.ic_action_play_light);
        notification.setContentTitle(App.getAppResources().getString(R.string.template_service_started));
        notification.setContentText(App.getAppResources().getString(R.string.scanning_folders));
        notification.setPriority(NotificationCompat.PRIORITY_LOW);
        notification.setContentIntent(PendingIntentFactory.activity(DashboardActivity.class));

        // 145 is this service's notification id; posting again with the same id replaces the
        // notification instead of adding one.
        startForeground(145, notification.build());
    }

    /**
     * Reemplaza la lista de plantillas a monitorear.
     */
    public void updateList(Collection<Template> templates) {
        Log.d(TAG, "updateList");

        // Contents are replaced in place rather than assigning a new list, because watch holds
        // this exact list object.
        this.templates.clear();
        this.templates.addAll(templates);
    }

    /**
     * Called from event listeners, so it may run on the watcher or TCP threads; synchronized keeps
     * a concurrent stop() from interleaving with it.
     */
    public synchronized void notificarError(Exception e, boolean stop) {

        com.soltatec.app.logs.models.Log.create("Error", e.getMessage());

        // Notificar el error
        Notifier.notifyError(e);

        Intent intent = new Intent(ERROR_DATA_INTENT);
        // The exception travels as a Serializable extra, together with whether the service is
        // stopping.
        intent.putExtra(MSG_ERROR, e);
        intent.putExtra(IS_STOP, stop);

        sendBroadcast(intent);

        if (stop) {
            // Detener el servicio
            stop();

            // With stop true, the calling thread waits one second after the service stops.
            Utils.delay(1000);
        }
    }

    public synchronized void displaySuccess(String title, String message) {
        com.soltatec.app.logs.models.Log.create(title, message);
    }

    public synchronized void stop() {

        // unregister events
        unregisterEvents();

        watch.stop();
        ports.stop();

        // sale del primer plano conservando la notificación
        stopForeground(false);

        stopSelf();
    }

    void registerEvents() {
        watch.<FileWatcherError>on("Services.error", msg -> {
            final FileWatcherError e = msg.getValue();
            // Each error's own stopService flag decides whether the whole service stops.
            notificarError(e, e.stopService);
        });

        watch.<String>on("Services.log", msg -> com.soltatec.app.logs.models.Log.create("Log", msg.getValue()));

        EventManager.get(TcpServer.class).<String>on("Log", msg -> com.soltatec.app.logs.models.Log.create("Log", msg.getValue()));
        EventManager.get(TcpClient.class).<ThreadError>on("ThreadError", msg -> notificarError(msg.getValue(), msg.getValue().stopService));
    }

    void unregisterEvents() {
        watch.removeAllListener();
        // Only the Log and ThreadError listeners are removed from the shared TcpServer and
        // TcpClient managers; other listeners on them stay, while every watcher listener is
        // removed.
        EventManager.get(TcpServer.class).removeAllListener("Log");
        EventManager.get(TcpClient.class).removeAllListener("ThreadError");
    }

}

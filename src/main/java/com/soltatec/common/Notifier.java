/*
 * Creates three notification channels (high, default and low importance) and posts notifications
 * through them, using one application context kept in a static field. init must run first: it
 * stores that context and creates the channels, and builder, both notify overloads and notifyError
 * read the stored context without checking it. The simple notify posts on the medium channel.
 * notifyError posts on the high channel, with a tap action that opens ErrorActivity. Notifications
 * are posted by id, so a later one with the same id replaces the earlier one.
 */
package com.soltatec.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.soltatec.R;
import com.soltatec.app.tools.ErrorActivity;
import com.soltatec.common.actions.PendingIntentFactory;

/**
 * Utility para crear canales y publicar notificaciones.
 */
public final class Notifier {
    //----------------------------------------------------------------------------------------------

    // Canales
    public static final String CHANNEL_HIGH_ID = "channel_high";
    public static final String CHANNEL_MEDIUM_ID = "channel_medium";
    public static final String CHANNEL_LOW_ID = "channel_low";
    //----------------------------------------------------------------------------------------------

    private static final String CHANNEL_HIGH_NAME = "Notificaciones importantes";
    private static final String CHANNEL_HIGH_DESC = "Alertas urgentes que interrumpen al usuario";
    private static final String CHANNEL_MEDIUM_NAME = "Notificaciones medias";
    private static final String CHANNEL_MEDIUM_DESC = "Avisos informativos con sonido";
    private static final String CHANNEL_LOW_NAME = "Notificaciones bajas";
    private static final String CHANNEL_LOW_DESC = "Mensajes silenciosos o de baja prioridad";
    //----------------------------------------------------------------------------------------------

    private static Context appContext;
    //----------------------------------------------------------------------------------------------

    private Notifier() { /* no instances */ }
    //----------------------------------------------------------------------------------------------

    /**
     * Inicializar pasando un contexto (p.ej. desde Application o primer Activity).
     */
    public static void init(Context ctx) {
        // The application context is kept rather than ctx, so an Activity passed here is not held
        // by the static field after it is destroyed.
        appContext = ctx.getApplicationContext();
        // createChannel reads appContext, so this call has to follow the assignment above.
        createNotificationChannelIfNeeded();
    }
    //----------------------------------------------------------------------------------------------

    // -------------------- Canales --------------------

    private static void createNotificationChannelIfNeeded() {
        // Channels exist only from API 26 (Android 8.0); below that, nothing is created and the
        // channel id is ignored when posting.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        // ALTA: importancia alta + sonido/vibración
        createChannel(
                CHANNEL_HIGH_ID,
                CHANNEL_HIGH_NAME,
                CHANNEL_HIGH_DESC,
                NotificationManager.IMPORTANCE_HIGH
        );
        // MEDIA: sonido sí
        createChannel(
                CHANNEL_MEDIUM_ID,
                CHANNEL_MEDIUM_NAME,
                CHANNEL_MEDIUM_DESC,
                NotificationManager.IMPORTANCE_DEFAULT
        );

        // BAJA: silenciosa
        createChannel(
                CHANNEL_LOW_ID,
                CHANNEL_LOW_NAME,
                CHANNEL_LOW_DESC,
                NotificationManager.IMPORTANCE_LOW
        );
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void createChannel(
            String id,
            String name,
            String desc,
            int importance
    ) {
        NotificationChannel chan = new NotificationChannel(id, name, importance);
        chan.setDescription(desc);

        // Si la importancia es alta => enciende luz/vibración y se muestra en la pantalla de bloqueo
        if (importance == NotificationManager.IMPORTANCE_HIGH) {
            // Vibration, lights and public lock-screen visibility are set only for the
            // high-importance channel; the medium and low channels keep the system defaults.
            chan.enableVibration(true);
            chan.enableLights(true);
            chan.setLockscreenVisibility(android.app.Notification.VISIBILITY_PUBLIC);
        }

        NotificationManager nm =
                (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Registering an id that already exists does not reset the channel, so calling init again
        // keeps any settings the user has changed.
        nm.createNotificationChannel(chan);
    }
    //----------------------------------------------------------------------------------------------

    // -------------------- Publicación --------------------

    /**
     * Builder base para el canal indicado.
     */
    public static NotificationCompat.Builder builder(String channelId) {
        return new NotificationCompat.Builder(appContext, channelId);
    }
    //----------------------------------------------------------------------------------------------

    public static void notify(int id, Notification n) {
        NotificationManagerCompat.from(appContext).notify(id, n);
    }
    //----------------------------------------------------------------------------------------------

    /**
     * Notificación simple en el canal de prioridad media.
     */
    public static void notify(int id, CharSequence title, CharSequence message) {
        // PRIORITY_DEFAULT matches the medium channel's IMPORTANCE_DEFAULT; priority is what
        // Android versions without channels use.
        Notification n = builder(CHANNEL_MEDIUM_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .build();
        notify(id, n);
    }
    //----------------------------------------------------------------------------------------------

    /**
     * Notificación de error clicable que abre {@link ErrorActivity}.
     */
    public static void notifyError(int id, String errorType, String errorMessage) {
        // PendingIntentFactory.activity gives each call its own request code, so two errors posted
        // in a row each open ErrorActivity with their own type and message.
        Intent intent = ErrorActivity.newIntent(errorType, errorMessage);

        // The high channel plus PRIORITY_HIGH make the error interrupt the user on all versions;
        // setAutoCancel removes the notification once it is tapped.
        Notification n = builder(CHANNEL_HIGH_ID)
                .setSmallIcon(R.drawable.ic_action_error_light)
                .setContentTitle(appContext.getString(R.string.error))
                .setContentText(errorMessage)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(PendingIntentFactory.activity(intent))
                .setAutoCancel(true)
                .build();
        notify(id, n);
    }
    //----------------------------------------------------------------------------------------------

    // Helpers de atajo
    public static void notifyError(String type, String msg) {
        // A fixed id, so each error posted through these shortcuts replaces the previous one
        // instead of stacking.
        notifyError(2940, type, msg);
    }
    //----------------------------------------------------------------------------------------------

    public static void notifyError(Exception e) {
        e.printStackTrace();
        // The canonical class name becomes the error type; getMessage may return null, and that
        // null is passed on as the message.
        notifyError(e.getClass().getCanonicalName(), e.getMessage());
    }
    //----------------------------------------------------------------------------------------------
}
//--------------------------------------------------------------------------------------------------

/*
 * Starts, as a foreground service, the class named in the intent's serviceClassName extra. Without
 * that extra nothing happens, and any failure, including an unknown class name, is only logged.
 */
package com.soltatec.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.content.ContextCompat;

public class StartServiceReceiver extends BroadcastReceiver {

    private static final String TAG = "StartServiceReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            String targetClassName = intent.getStringExtra("serviceClassName");
            if (targetClassName == null) {  // verificación para evitar null
                return;
            }

            // An unknown name throws ClassNotFoundException, caught below.
            Class<?> targetClass = Class.forName(targetClassName);

            // startForegroundService requires the started service to call startForeground soon
            // after it starts.
            Intent targetIntent = new Intent(context, targetClass);

            // Iniciar el foreground service
            ContextCompat.startForegroundService(context, targetIntent);
        } catch (Throwable t) {
            Log.e(TAG, "Error iniciando servicio desde acción: " + t.getMessage(), t);
        }
    }
}

package com.soltatec.common.actions;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import com.soltatec.App;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helper para crear PendingIntent reutilizables.
 */
public final class PendingIntentFactory {
    //----------------------------------------------------------------------------------------------

    private static final int REQ_COPY = 1001;

    private PendingIntentFactory() {}
    //----------------------------------------------------------------------------------------------

    /** PendingIntent para copiar texto al portapapeles. */
    public static PendingIntent copyToClipboard(String text) {
        Intent copy = new Intent(App.getAppContext(), CopyToClipboardReceiver.class)
                .setAction(CopyToClipboardReceiver.ACTION)
                .putExtra(CopyToClipboardReceiver.EXTRA_TEXT, text);

        // The request code is derived from the text, so each distinct text keeps its own
        // PendingIntent instead of rewriting a shared one.
        return PendingIntent.getBroadcast(
                App.getAppContext(),
                REQ_COPY + String.valueOf(text).hashCode(),
                copy,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
    }
    //----------------------------------------------------------------------------------------------
    private static final int REQ_ACTIVITY = 1002;
    private static final AtomicInteger NEXT_REQ_ACTIVITY = new AtomicInteger(REQ_ACTIVITY);


    /** PendingIntent para abrir una Activity. */
    public static PendingIntent activity(Intent intent) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE only exists from API 23.
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE; // obligatorio en Android 12+
        }
        // PendingIntents compare intents without their extras, so each call takes its own request
        // code to keep its extras apart from other activity intents for the same target.
        return PendingIntent.getActivity(App.getAppContext(),
                NEXT_REQ_ACTIVITY.getAndIncrement(), intent, flags);
    }
    //----------------------------------------------------------------------------------------------

    public static PendingIntent activity(Class<?> activity) {
        return activity(new Intent(App.getAppContext(), activity));
    }
    //----------------------------------------------------------------------------------------------

    public static PendingIntent openFile(File file) {
        // The chooser intent from FileIntentFactory becomes the target, so tapping opens the app
        // picker.
        return activity(FileIntentFactory.openFile(file));
    }
    //----------------------------------------------------------------------------------------------
}
//--------------------------------------------------------------------------------------------------

/*
 * Receives the broadcast built by PendingIntentFactory.copyToClipboard and copies its text extra
 * to the clipboard through AndroidUtils.
 */
package com.soltatec.common.actions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soltatec.utils.AndroidUtils;

/**
 * Receiver para copiar un texto al portapapeles desde una notificación.
 */
public class CopyToClipboardReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.soltatec.ACTION_COPY";
    public static final String EXTRA_TEXT = "extra_text";

    @Override
    public void onReceive(Context ctx, Intent intent) {
        String text = intent.getStringExtra(EXTRA_TEXT);
        // An intent without the extra is ignored instead of copying null.
        if (text != null) {
            AndroidUtils.copyToClipboard(text);
        }
    }
}
//--------------------------------------------------------------------------------------------------

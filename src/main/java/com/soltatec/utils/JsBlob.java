/*
 * Bridges a WebView download to device storage: request injects JavaScript that fetches a URL as a
 * blob inside the page, reads it into a base64 data URL and calls back postMessage through the
 * object the page sees as JsBlob. postMessage decodes the data into a new file in the public
 * Downloads folder, turns it into a FileProvider content URI and passes it to openFile. openFile
 * starts PrintFileActivity only when the open-on-download preference is set. Any failure while
 * saving ends in a toast.
 */
package com.soltatec.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.soltatec.app.files.PrintFileActivity;
import com.soltatec.app.waps.WebViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Pattern;

public class JsBlob {
    private static final String TAG = "JsBlob";
    /**
     * Used to build the FileProvider URI, show the failure toast and start the viewer activity.
     */
    private final Context context;

    public JsBlob(Context c) {
        context = c;
    }

    /**
     * Downloads the blob at the given url inside the page and hands it back,
     * base64 encoded, to {@link #postMessage(String, String)}.
     */
    public static void request(WebView wv, String url, String mimeType) {
        Log.d(TAG, "request: " + url + " mimetype=" + mimeType);
        // Escaped before splicing into the script so a quote in the value cannot end the string
        // literal early; for example a'b becomes a\'b.
        final String jsUrl = escapeJs(url);
        final String jsMimeType = escapeJs(mimeType);
        // The script runs asynchronously in the page; on a status other than 200 or a network
        // error it only alerts, so postMessage is never called in those cases.
        final var js = "var xhr = new XMLHttpRequest();\n" +
                "xhr.open('GET', '" + jsUrl + "', true);\n" +
                "xhr.setRequestHeader('Content-Type', '" + jsMimeType + "');\n" +
                "xhr.responseType = 'blob';\n" +
                "\n" +
                "xhr.onload = function() {\n" +
                "   if (xhr.status == 200) {\n" +
                "       var blobFile = xhr.response;\n" +
                "       var reader = new FileReader();\n" +
                "       reader.onloadend = function() {\n" +
                "           base64data = reader.result;\n" +
                "           JsBlob.postMessage(base64data, '" + jsMimeType + "');\n" +
                "       };\n" +
                "       reader.readAsDataURL(blobFile);\n" +
                "   } else {\n" +
                "       console.log(xhr.status);\n" +
                "       alert(\"Error \" + xhr.status);\n" +
                "   }\n" +
                "};\n" +
                "xhr.onerror = function(error) {\n" +
                "   console.log(error.type);\n" +
                "   alert(\"Error \" + xhr.status);\n" +
                "};\n" +
                "xhr.send();\n" +
                "\n";
        Log.d(TAG, js);
        // The callback receives only the value of the script's last expression, not the download,
        // so it is just logged.
        wv.evaluateJavascript(js, s -> Log.d(TAG, "onReceiveValue:" + s));
    }

    /** Escapes a value for use inside a single-quoted JavaScript string. */
    private static String escapeJs(String s) {
        if (s == null) {
            // A null value stays null, and the concatenation in request then inserts the text
            // null.
            return null;
        }
        // Backslashes are doubled first; doing it after the quote step would double the
        // backslashes just added for quotes.
        return s.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Called from page JavaScript, which the WebView runs on a background thread rather than the
     * UI thread.
     */
    @JavascriptInterface
    public void postMessage(String blob, String mimeType) {
        try {
            Log.d(TAG, "postMessage blob=" + blob + " mimeType=" + mimeType);
            // Adding nanoTime to the second-resolution timestamp keeps two downloads in the same
            // second from sharing a name.
            var fileName = Format.fdate("yyyy_MM_dd__HH_mm_ss__") + System.nanoTime();
            var ext = Utils.getExtensionFromMimeType(mimeType);
            var file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName + "." + ext);
            // The data URL prefix is stripped whatever type and parameters it names, since the
            // blob's own type may differ from mimeType or be empty.
            var base64 = blob.replaceFirst("^data:[^,]*;base64,", "");
            // Malformed base64 throws here and ends in the toast below.
            var bytes = Base64.decode(base64, Base64.DEFAULT);
            try (var fos = new FileOutputStream(file)) {
                fos.write(bytes);
            }
            if (file.exists()) {
                // The authority is the package name plus .provider, so it must match the
                // FileProvider declared for the app.
                var uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
                openFile(uri, mimeType);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "FAILED TO DOWNLOAD THE FILE!", Toast.LENGTH_SHORT).show();
        }
    }

    public void openFile(Uri uri, String mimeType) {
        Log.d(TAG, "openFile uri=" + uri + " mimeType=" + mimeType);
        // With the preference off the file stays saved in Downloads but nothing is opened.
        if (WebViewActivity.Pref.INSTANCE.isOpenOnDownload()) {
            var intent = new Intent(context, PrintFileActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimeType);
            // Lets the target read the content URI, which it could not open otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        }
    }
}

package com.soltatec.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import juno.concurrent.AsyncTask;
import juno.concurrent.Task;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public final class UriUtils {

    /**
     * The type the content provider gives, else the one of the file's extension; null when
     * neither is known.
     */
    public static String getMimeTypeFromUri(Context context, Uri uri) {
        String type = context.getContentResolver().getType(uri);
        if (type != null) return type;
        String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        return ext == null || ext.isEmpty() ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
    }

    /**
     * The whole content as UTF-8 text; empty for no uri.
     */
    public static CharSequence readChars(Context context, Uri uri) throws IOException {
        if (uri == null) return "";
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) throw new IOException("Could not read '" + uri + "'");
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    /**
     * A file uri gives its path. Other content is copied, under its own name, into the temp
     * folder, and that copy's path is given.
     */
    public static Task<String> loadFilePathFromUri(Activity activity, Uri uri) {
        final ContentResolver resolver = activity.getContentResolver();
        return new AsyncTask<>(() -> {
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
            String name = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "file";
            try (Cursor c = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (c != null && c.moveToFirst() && c.getString(0) != null) name = c.getString(0);
            }
            File file = FileManager.createUniqueFile(FileManager.privateCacheDirTemp().toString(), new File(name).getName());
            try (InputStream in = resolver.openInputStream(uri)) {
                if (in == null) throw new IOException("Could not read '" + uri + "'");
                FileUtils.copyInputStreamToFile(in, file);
            }
            return file.getPath();
        });
    }
}

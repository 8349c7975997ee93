package com.soltatec.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.soltatec.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.FutureTask;

import juno.concurrent.AsyncTask;
import juno.concurrent.Task;

public final class ImageUtil {

    public static Bitmap decodeResource(@DrawableRes int resId) {
        return BitmapFactory.decodeResource(App.getAppResources(), resId);
    }

    public static Drawable getDrawable(@DrawableRes int resId) {
        return ContextCompat.getDrawable(App.getAppContext(), resId);
    }

    public static Bitmap getBitmapFromUri(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * The bitmap the ImageView shows, or def when it shows none.
     */
    public static Bitmap getBitmap(ImageView view, Bitmap def) {
        Drawable drawable = view.getDrawable();
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return def;
    }

    /**
     * The view as it is drawn in the window, at its size on screen.
     */
    public static Task<Bitmap> loadBitmapFromView(View view, Window window) {
        FutureTask<Bitmap> snapshot = new FutureTask<>(() -> {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            return bitmap;
        });
        if (Looper.myLooper() == Looper.getMainLooper()) snapshot.run();
        else new Handler(Looper.getMainLooper()).post(snapshot);
        return new AsyncTask<>(snapshot::get);
    }

    public static void writeBitmap(Bitmap bitmap, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Could not write '" + file + "'");
            }
        }
    }

    /**
     * Writes the bitmap to a new PNG file in the temp folder.
     */
    public static File createTmp(Bitmap bitmap) throws IOException {
        if (bitmap == null) throw new IOException("No image");
        File file = FileManager.createTempFile("img", ".png");
        writeBitmap(bitmap, file);
        return file;
    }

    /**
     * Downloads the image and keeps it as a PNG temp file.
     */
    public static Task<Uri> loadImageFromUrlString(String url) {
        return new AsyncTask<>(() -> {
            Bitmap bitmap;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap == null) throw new IOException("'" + url + "' is not an image");
            return Uri.fromFile(createTmp(bitmap));
        });
    }
}

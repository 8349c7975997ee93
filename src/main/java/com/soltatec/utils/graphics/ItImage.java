/*
 * Presents a sequence of page bitmaps both as a one-way Enumeration and as a full list, with
 * subclasses supplying page lookup, page count and closing. The enumeration keeps its own cursor,
 * which only moves forward, so an instance can be walked once. list() reads every page by index
 * and leaves the cursor untouched. Empty reports zero pages.
 */
package com.soltatec.utils.graphics;

import android.graphics.Bitmap;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public abstract class ItImage implements Enumeration<Bitmap>, Closeable {
    private int cursor;

    @Override
    public boolean hasMoreElements() {
        return cursor < getPageCount();
    }

    @Override
    public Bitmap nextElement() {
        // The cursor goes straight to getImage, so callers check hasMoreElements first.
        Bitmap bim = getImage(cursor);
        cursor++;
        return bim;
    }

    public List<Bitmap> list() {
        int count = getPageCount();
        List<Bitmap> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            Bitmap bim = getImage(i);
            list.add(bim);
        }
        return list;
    }

    public abstract Bitmap getImage(int page);

    public abstract int getPageCount();

    public static class Empty extends ItImage {

        @Override
        public Bitmap getImage(int page) {
            return null;
        }

        @Override
        public int getPageCount() {
            return 0;
        }

        @Override
        public void close() throws IOException {

        }
    }
}

package com.soltatec.lib.graphics;

import android.graphics.Bitmap;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Pages are indexed 0 to getPageCount()-1. Enumeration and renderAllPages share that range.
 */
public abstract class ImageSequence implements Enumeration<Bitmap>, Closeable {

    /** @return total number of pages */
    public abstract int getPageCount();

    /**
     * Generate a page image
     * @param pageNumber position of the page, count begins from 0
     */
    public abstract Bitmap getImage(int pageNumber);

    /**
     * Only nextElement advances this. getImage and renderAllPages leave it unchanged, and nothing
     * resets it.
     */
    private int currentIndex;

    @Override
    public boolean hasMoreElements() {
        return currentIndex < getPageCount();
    }

    /** Generate image for next page (this one has side effects) */
    @Override
    public Bitmap nextElement() {
        Bitmap ret = getImage(currentIndex);
        currentIndex++;
        return ret;
    }

    /** @return all images from the sequence */
    public List<Bitmap> renderAllPages() {
        int n = getPageCount();
        // Every page bitmap is held at once, so memory grows with the page count.
        List<Bitmap> list = new ArrayList<>(n);
        for(int i=0;i<n;i++) {
            list.add(getImage(i));
        }
        return list;
    }

    /**
     * Render all images from the sequence and close the objects at the end
     * @return all images
     * @throws IOException only when closing the stream fails
     */
    public List<Bitmap> renderAndClose() throws IOException {
        try {
            // close runs even if rendering throws. If close also throws, its exception replaces
            // the rendering one.
            return renderAllPages();
        } finally {
            close();
        }
    }

    /** An empty image sequence */
    public static class Empty extends ImageSequence {
        @Override public void close() throws IOException {}
        /**
         * Never called through the base methods, since the page count is 0.
         */
        @Override public Bitmap getImage(int pageNumber) {return null;}
        @Override public int getPageCount() { return 0; }
    }

}

package com.soltatec;

import android.os.Looper;

import com.soltatec.standin.VendorServer;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: points the app at the vendor-server stand-in on 127.0.0.1, and waits for work the
 * app hands to background threads.
 */
public final class StandIn {
    private StandIn() {}

    public static void vendor() throws Exception {
        VendorServer.start(0);
        System.setProperty("t2b.portal.url", VendorServer.url());
        System.setProperty("t2b.templates.url", VendorServer.url());
        System.setProperty("t2b.free.url", VendorServer.url() + "app/free.json");
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}

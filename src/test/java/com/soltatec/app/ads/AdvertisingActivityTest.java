package com.soltatec.app.ads;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.dalvitro.sdk.printer.NetPrinter;
import com.dalvitro.sdk.printer.PrinterSocket;
import com.soltatec.R;
import com.soltatec.StandIn;
import com.soltatec.app.ads.models.Advertising;
import com.soltatec.app.printer.lib.LabelPrintExecutor;
import com.soltatec.config.AppConfigs;
import com.soltatec.schedule.AdvertisingTask;
import com.soltatec.storage.AppDemo;
import com.soltatec.utils.LicenseManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingActivityTest {

    @Test
    public void printPastTheFreeLimitWaitsForTheAd() throws Exception {
        // the manifest's providers are not started by Robolectric
        assertFalse(LicenseManager.get().canTry());
        AppDemo demo = AppDemo.get();
        demo.count = AppConfigs.getPrintLimitForFreeVersion();
        AppDemo.save(demo);

        try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            FutureTask<byte[]> received = new FutureTask<>(() -> {
                try (Socket s = printer.accept()) { return s.getInputStream().readAllBytes(); }
            });
            new Thread(received).start();
            List<PrinterSocket> printers = new ArrayList<>();
            printers.add(new NetPrinter("127.0.0.1", printer.getLocalPort()));
            AtomicReference<Exception> error = new AtomicReference<>();
            Thread job = new Thread(() -> {
                try { new LabelPrintExecutor(printers).print("^XA^FDhola^FS^XZ".getBytes(StandardCharsets.UTF_8)); }
                catch (Exception e) { error.set(e); }
            });
            job.start();

            // no screen is open: the ad comes as a notification that opens the ad screen
            NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
            StandIn.waitFor(() -> shadowOf(nm).getNotification(AdLauncher.ID_ADS) != null);
            Notification n = shadowOf(nm).getNotification(AdLauncher.ID_ADS);
            assertTrue(job.isAlive());
            AppConfigs.setSecsWaitingHideAds(1);
            // the scheduler's first run downloads the banners
            StandIn.waitFor(() -> Advertising.dao().queryForAll().stream().anyMatch(a -> a.bannerPath != null));
            // the countdown starts in onPostCreate: the button is looked at before the slower steps of setup
            ActivityController<AdvertisingActivity> ad = Robolectric.buildActivity(AdvertisingActivity.class, shadowOf(n.contentIntent).getSavedIntent()).create().start().postCreate(null);
            View close = ad.get().findViewById(R.id.btnClose);
            assertEquals(View.GONE, close.getVisibility());
            ad.resume().visible();
            StandIn.waitFor(() -> close.getVisibility() == View.VISIBLE);
            ImageView banner = ad.get().findViewById(R.id.imageView);
            // Picasso hands its results on in batches, after a delay on the clock that Robolectric keeps
            StandIn.waitFor(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); return banner.getDrawable() != null; });
            close.performClick();
            assertTrue(ad.get().isFinishing());
            ad.pause().stop().destroy();

            job.join(10000);
            assertNull(error.get());
            assertTrue(new String(received.get(10, TimeUnit.SECONDS), StandardCharsets.UTF_8).contains("hola"));
            assertEquals(1, AppDemo.get().count);

            // a later update that fails part-way (its banners' host refuses connections) keeps
            // the ads and their shown flags
            List<Boolean> shown = new ArrayList<>();
            Advertising.dao().queryForAll().forEach(a -> shown.add(a.wasShown));
            assertTrue(shown.contains(true));
            HttpServer portal = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            portal.createContext("/", ex -> {
                String path = ex.getRequestURI().getPath();
                byte[] body = (path.endsWith("/login") ? "{\"token\":\"t\"}" : path.endsWith("/location") ? "{\"countryIso\":\"PE\",\"regionIso\":\"LIM\"}"
                        : "{\"status\":\"success\",\"url\":\"http://127.0.0.1:1/\",\"message\":[{\"Markpayment\":{\"Freemium\":{\"link\":[\"x\"],\"banners\":[\"new.png\"]}}}]}")
                        .getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            });
            portal.start();
            String vendor = System.getProperty("t2b.portal.url");
            System.setProperty("t2b.portal.url", "http://127.0.0.1:" + portal.getAddress().getPort() + "/");
            try {
                new AdvertisingTask().run();
            } finally {
                System.setProperty("t2b.portal.url", vendor);
                portal.stop(0);
            }
            List<Boolean> after = new ArrayList<>();
            Advertising.dao().queryForAll().forEach(a -> after.add(a.wasShown));
            assertEquals(shown, after);
        }
    }
}

package com.soltatec;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltatec.app.MainActivity;
import com.soltatec.service.WebPrintServerService;
import com.soltatec.standin.VendorServer;
import com.soltatec.storage.AppData;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric: boots App from the manifest, opens the launcher, prints
 * what the screens show and keeps the web print server listening until Enter. The vendor servers
 * are the stand-in of stubs/ (VendorServer) on 127.0.0.1.
 */
public class Start {

    public static void main(String[] args) throws Exception {
        VendorServer.start(0);
        for (String p : new String[]{"t2b.portal.url", "t2b.templates.url"}) System.setProperty(p, VendorServer.url());
        System.setProperty("t2b.free.url", VendorServer.url() + "app/free.json");
        boolean ok = JUnitCore.runClasses(Run.class).wasSuccessful();
        VendorServer.stop();
        System.exit(ok ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
            Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
            show(launcher);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            Intent next = shadowOf(launcher).getNextStartedActivity();
            Activity dashboard = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            show(dashboard);
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                if (service.getComponent().getClassName().equals(WebPrintServerService.class.getName())) {
                    Robolectric.buildService(WebPrintServerService.class, service).create().startCommand(0, 1);
                }
            }
            System.out.println("Web print server: http://127.0.0.1:" + AppData.get().webPrintPort + "/  (Enter stops)");
            while (System.in.available() == 0) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(100);
            }
        }

        static void show(Activity activity) {
            System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
            print(activity.getWindow().getDecorView(), "  ");
        }

        static void print(View v, String indent) {
            if (v.getVisibility() != View.VISIBLE) return;
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                System.out.println(indent + ((TextView) v).getText());
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }
}

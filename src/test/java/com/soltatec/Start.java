package com.soltatec;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltatec.app.MainActivity;
import com.soltatec.service.WebPrintServerService;
import com.soltatec.storage.AppData;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric: boots App from the manifest, opens the launcher, prints
 * what the screens show and keeps the web print server listening until Enter. TestApp starts the
 * vendor servers' stand-in of stubs/ on 127.0.0.1.
 */
public class Start {

    public static void main(String[] args) throws Exception {
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // The host device's id, which Robolectric leaves empty.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2e0c9a7b3d4e61");
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
            shadowOf(app).grantPermissions(controller.get().getPermissions().toArray(new String[0]));
            Activity launcher = controller.setup().get();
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

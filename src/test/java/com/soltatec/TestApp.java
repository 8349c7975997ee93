package com.soltatec;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

/**
 * The App that Robolectric runs for the tests and the start program: the vendor servers' stand-in
 * is started first, so the scheduler's first run reaches 127.0.0.1, and the manifest's library
 * providers, which Robolectric does not create, are set up.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        try {
            StandIn.vendor();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Robolectric.setupContentProvider(PicassoProvider.class, "com.soltatec.com.squareup.picasso");
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.soltatec.lifecycle-process");
        super.onCreate();
    }
}

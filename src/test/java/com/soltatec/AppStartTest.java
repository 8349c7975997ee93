package com.soltatec;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.soltatec.app.DashboardActivity;
import com.soltatec.app.MainActivity;
import com.soltatec.app.files.PrintFileActivity;
import com.soltatec.app.logs.LogListFragment;
import com.soltatec.app.more.MoreFragment;
import com.soltatec.app.template.TemplateListFragment;
import com.soltatec.app.waaps.models.AppModel;
import com.soltatec.common.Notifier;
import com.soltatec.service.WebPrintServerService;
import com.soltatec.storage.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void bootsSeededAndLauncherOpensTemplatesTab() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertEquals(2, AppModel.dao().queryForAll().size());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(Notifier.CHANNEL_HIGH_ID));
        // autorun is on by default
        assertEquals(WebPrintServerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class);
        shadowOf(app).grantPermissions(launcher.get().getPermissions().toArray(new String[0]));
        launcher.setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("9774D56D682E549C", AppData.get().deviceId());
        Intent next = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.get().isFinishing());

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.content) instanceof TemplateListFragment);
        assertEquals(R.id.ic_action_add, ((BottomNavigationView) dashboard.findViewById(R.id.navigation)).getSelectedItemId());
        // free tier: the try-pro prompt
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.btnGetStarted));
    }

    @Test
    public void dashboardTabsAndLastTabRemembered() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        BottomNavigationView nav = dashboard.findViewById(R.id.navigation);
        nav.setSelectedItemId(R.id.ic_action_print_file);
        assertEquals(PrintFileActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        nav.setSelectedItemId(R.id.ic_action_more);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MoreFragment);
        nav.setSelectedItemId(R.id.ic_action_logs);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.content) instanceof LogListFragment);

        DashboardActivity again = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.content) instanceof LogListFragment);
        assertEquals(R.id.ic_action_logs, ((BottomNavigationView) again.findViewById(R.id.navigation)).getSelectedItemId());
        assertEquals(getString(R.string.logs), again.getSupportActionBar().getTitle().toString());
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}

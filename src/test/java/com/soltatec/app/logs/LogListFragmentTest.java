package com.soltatec.app.logs;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.soltatec.R;
import com.soltatec.app.DashboardActivity;
import com.soltatec.app.logs.models.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogListFragmentTest {

    @Test
    public void logsTabFiltersByType() {
        Log.create("Success", "printed a.txt");
        Log.create("Error", "printer offline");
        Log.create("Log", "watching /sdcard/Download");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ((BottomNavigationView) dashboard.findViewById(R.id.navigation)).setSelectedItemId(R.id.ic_action_logs);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = dashboard.findViewById(R.id.listView);
        // Success and Error are checked at start
        assertEquals(2, list.getAdapter().getCount());
        ((CheckBox) dashboard.findViewById(R.id.chckbLog)).setChecked(true);
        assertEquals(3, list.getAdapter().getCount());
        ((CheckBox) dashboard.findViewById(R.id.chckbSuccess)).setChecked(false);
        ((CheckBox) dashboard.findViewById(R.id.chckbError)).setChecked(false);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("watching /sdcard/Download", ((Log) list.getAdapter().getItem(0)).message);
    }
}

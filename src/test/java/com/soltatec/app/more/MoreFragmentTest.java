package com.soltatec.app.more;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.soltatec.R;
import com.soltatec.app.DashboardActivity;
import com.soltatec.app.tools.ErrorActivity;
import com.soltatec.common.Notifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

    @Test
    public void moreTabOpensLicenceAndAbout() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ((BottomNavigationView) dashboard.findViewById(R.id.navigation)).setSelectedItemId(R.id.ic_action_more);
        shadowOf(Looper.getMainLooper()).idle();
        TextView license = dashboard.findViewById(R.id.lbl_license);
        assertEquals(dashboard.getString(R.string.free_subscription), license.getText().toString());
        license.performClick();
        assertEquals(LicenseActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        dashboard.findViewById(R.id.lbl_about).performClick();
        Intent about = shadowOf(dashboard).getNextStartedActivity();
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("v: 2.1.21", ((TextView) screen.findViewById(R.id.txtAppVersion)).getText().toString());
    }

    @Test
    public void errorNotificationOpensTheErrorScreen() {
        Notifier.notifyError("java.net.ConnectException", "Printer 127.0.0.1:9100 refused");
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification n = shadowOf(nm).getAllNotifications().get(shadowOf(nm).size() - 1);
        ErrorActivity screen = Robolectric.buildActivity(ErrorActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        assertEquals("java.net.ConnectException", ((TextView) screen.findViewById(R.id.txtType)).getText().toString());
        assertEquals("Printer 127.0.0.1:9100 refused", ((TextView) screen.findViewById(R.id.txtMsg)).getText().toString());
    }
}

package com.soltatec.app.waaps;

import android.widget.CheckBox;
import android.widget.EditText;

import com.soltatec.R;
import com.soltatec.service.WebPrintServerService;
import com.soltatec.storage.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPrintConfigActivityTest {

    @Test
    public void savesSettingsStartsServerAndResets() {
        WebPrintConfigActivity screen = Robolectric.buildActivity(WebPrintConfigActivity.class).setup().get();
        EditText port = screen.findViewById(R.id.txtPort);
        assertEquals("9100", port.getText().toString());
        port.setText("9311");
        ((CheckBox) screen.findViewById(R.id.chckAutoRun)).setChecked(false);
        ((EditText) screen.findViewById(R.id.txtFilter)).setText("Zebra");
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        screen.findViewById(R.id.swRun).performClick();
        assertEquals(WebPrintServerService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        AppData saved = AppData.get();
        assertEquals(9311, saved.webPrintPort);
        assertFalse(saved.webAutoRun);
        assertEquals("Zebra", saved.webFilterPrinter);

        shadowOf(screen).clickMenuItem(R.id.action_reset);
        assertEquals("9100", port.getText().toString());
    }
}

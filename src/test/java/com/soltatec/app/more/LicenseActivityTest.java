package com.soltatec.app.more;

import android.widget.EditText;
import android.widget.TextView;

import com.soltatec.R;
import com.soltatec.StandIn;
import com.soltatec.utils.LicenseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class LicenseActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIn.vendor();
    }

    @Test
    public void licenceServerRefusesAndAppStaysFree() throws Exception {
        LicenseActivity screen = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        TextView status = screen.findViewById(R.id.txtStatusLicense);
        assertEquals(screen.getString(R.string.free), status.getText().toString());
        EditText license = screen.findViewById(R.id.editLicense);
        license.setText("0123456789abcdef0123456789abcdef0123");
        ((EditText) screen.findViewById(R.id.editEmail)).setText("buyer@shop.example");
        screen.findViewById(R.id.btnActivar).performClick();
        StandIn.waitFor(() -> license.getError() != null);
        assertEquals("License not found", license.getError().toString());
        assertFalse(LicenseManager.get().isActiveKey());
        assertFalse(screen.isFinishing());

        // the 14-day demo is refused too
        screen.findViewById(R.id.btnActiveDemo).performClick();
        StandIn.waitFor(() -> screen.findViewById(R.id.progressBar).getVisibility() != android.view.View.VISIBLE);
        assertFalse(LicenseManager.get().canTry());
        assertEquals(screen.getString(R.string.free), status.getText().toString());
    }
}

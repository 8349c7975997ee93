package com.soltatec.schedule;

import com.soltatec.StandIn;
import com.soltatec.app.ads.models.Advertising;
import com.soltatec.config.AppConfigs;
import com.soltatec.utils.LicenseManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import juno.concurrent.EventManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The scheduled tasks against the vendor-server stand-in, whose licence server always refuses. */
@RunWith(RobolectricTestRunner.class)
public class LicenseTaskTest {

    @BeforeClass
    public static void vendor() throws Exception {
        StandIn.vendor();
    }

    @Test
    public void refusedLicenceKeepsFreeTierAndSyncsLimitsReportAndAds() throws Exception {
        AppConfigs.setPrintLimitForFreeVersion(99);
        AtomicInteger updates = new AtomicInteger();
        EventManager.get(LicenseTask.class).on("License.onUpdate", m -> updates.incrementAndGet());

        new LicenseTask().run();

        assertFalse(LicenseManager.get().isActiveKey());
        assertTrue(updates.get() > 0);
        assertEquals(5, AppConfigs.getPrintLimitForFreeVersion());
        assertFalse(LicenseTask.shouldPerformDailyCheck());

        new AdvertisingTask().run();
        List<Advertising> ads = Advertising.dao().queryForAll();
        assertFalse(ads.isEmpty());
        assertTrue(new File(ads.get(0).bannerPath).length() > 0);
    }
}

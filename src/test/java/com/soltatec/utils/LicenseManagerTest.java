package com.soltatec.utils;

import android.widget.EditText;

import com.dalvitro.sdk.printer.NetPrinter;
import com.dalvitro.sdk.printer.PrinterSocket;
import com.soltatec.BuildConfig;
import com.soltatec.R;
import com.soltatec.StandIn;
import com.soltatec.app.DashboardActivity;
import com.soltatec.app.more.LicenseActivity;
import com.soltatec.app.printer.lib.LabelPrintExecutor;
import com.soltatec.app.template.TemplateFormActivity;
import com.soltatec.app.template.TemplateListFragment;
import com.soltatec.app.template.models.Template;
import com.soltatec.storage.AppData;
import com.soltatec.storage.AppDemo;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import juno.concurrent.EventManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LicenseManagerTest {
    static final long DAY = TimeUnit.DAYS.toMillis(1);
    static final String SUBSCRIPTION = "0f8fad5b-d9cb-469f-a165-70867728950e";
    static String portalUrl;

    /** The scheduler's own re-check at start finds no portal, so it leaves the local licence alone. */
    @BeforeClass
    public static void noPortal() {
        portalUrl = System.getProperty("t2b.portal.url");
        System.setProperty("t2b.portal.url", "http://127.0.0.1:1/");
    }

    @AfterClass
    public static void portal() {
        if (portalUrl == null) System.clearProperty("t2b.portal.url");
        else System.setProperty("t2b.portal.url", portalUrl);
    }

    @Before
    public void device() {
        AppData.get().setDeviceId("9774d56d682e549c");
    }

    @After
    public void freeTier() throws Exception {
        System.setProperty("t2b.portal.url", "http://127.0.0.1:1/");
        LicenseManager.get().deactivate();
    }

    @Test
    public void refusedOutsideThisDeviceVersionAndValidityWindow() throws Exception {
        LicenseManager lm = LicenseManager.get();
        AppData data = AppData.get();
        assertTrue(lm.errors().contains("not compatible")); // nothing activated here
        data.versionAct = BuildConfig.VERSION_NAME;
        data.fecha_fin = System.currentTimeMillis() + 10 * DAY;
        data.encryptedKey = Crypto.get().cifra(String.valueOf(lm.key("00:11:22:33:44:55")));
        assertEquals("Invalid code", lm.errors()); // another device's key
        data.fecha_uso = System.currentTimeMillis() + 60_000; // clock set back
        assertEquals("The software has expired", lm.errors());
        assertThrows(Exception.class, () -> lm.activate(SUBSCRIPTION, "a@shop.example", new Date(System.currentTimeMillis() - DAY)));
        assertFalse(lm.isActiveKey());
        assertFalse(lm.canTry());
    }

    @Test
    public void trialSpanAndServerRefusalsLeaveTheFreeTier() throws Exception {
        long now = System.currentTimeMillis();
        AppDemo demo = AppDemo.get();
        demo.fecha_inicio = now - DAY;
        demo.fecha_fin = now + 20 * DAY; // a span longer than the 14-day trial
        assertFalse(demo.puedeProbar());
        AppDemo.save(AppDemo.newPrueba());

        StandIn.vendor();
        assertThrows(Exception.class, () -> AppDemo.get().probar());
        assertFalse(LicenseManager.get().canTry());

        LicenseActivity screen = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        EditText code = screen.findViewById(R.id.editLicense);
        ((EditText) screen.findViewById(R.id.editEmail)).setText("a@shop.example");
        code.setText("ABCD-EFGH-IJKL-MNOP");
        screen.activar();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        code.setText(SUBSCRIPTION);
        screen.activar();
        StandIn.waitFor(() -> code.getError() != null);
        assertEquals("License not found", code.getError().toString());
        assertFalse(LicenseManager.get().isActiveKey());

    }

    @Test
    public void freeTierPrintLimitWaitsForTheAdAndTemplateLimitOpensLicence() throws Exception {
        AtomicInteger jobs = new AtomicInteger();
        ServerSocket printer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            try {
                while (true) try (Socket s = printer.accept()) {
                    if (s.getInputStream().readAllBytes().length > 0) jobs.incrementAndGet();
                }
            } catch (Exception closed) { }
        });
        accept.start();
        LabelPrintExecutor executor = new LabelPrintExecutor(new ArrayList<>(Collections.<PrinterSocket>singletonList(new NetPrinter("127.0.0.1", printer.getLocalPort()))));
        for (int i = 0; i < 5; i++) executor.print("HELLO\n", "UTF-8");
        assertEquals(5, AppDemo.get().count);

        AtomicReference<Exception> error = new AtomicReference<>();
        Thread sixth = new Thread(() -> {
            try { executor.print("HELLO\n", "UTF-8"); } catch (Exception e) { error.set(e); }
        });
        sixth.start();
        while (sixth.isAlive()) {
            EventManager.get().send("Ads.onContinue", false); // the ad screen's answer: closed without waiting
            sixth.join(50);
        }
        assertEquals("Limited free version", error.get().getMessage());
        printer.close();
        StandIn.waitFor(() -> jobs.get() == 5);

        for (int i = 0; i < 3; i++) {
            Template t = new Template();
            t.name = "T" + i;
            Template.dao().insert(t);
        }
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        TemplateListFragment list = (TemplateListFragment) dashboard.getSupportFragmentManager().findFragmentById(R.id.content);
        list.add();
        assertEquals(LicenseActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        Template.dao().destroy(Template.dao().queryForAll().get(0));
        list.add();
        assertEquals(TemplateFormActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }
}

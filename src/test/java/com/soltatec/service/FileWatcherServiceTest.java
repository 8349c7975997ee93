package com.soltatec.service;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;

import com.soltatec.StandIn;
import com.soltatec.app.DashboardActivity;
import com.soltatec.app.logs.models.Log;
import com.soltatec.app.printer.TestPrinter;
import com.soltatec.app.template.models.ServiceModel;
import com.soltatec.app.template.models.Template;
import com.soltatec.config.AppConfigs;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The folder watcher of FileWatcherService, printing to a TCP listener (TestPrinter). */
@RunWith(RobolectricTestRunner.class)
public class FileWatcherServiceTest {

    @BeforeClass
    public static void vendor() throws Exception {
        StandIn.vendor();
    }

    @Test
    public void printsUnzipsTrashesRenamesAndLogsFailures() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // the folder's own path holds the name filter: only file names count
        File labels = watched(new File(files, "label-in"), "label", "txt,xyz", ServiceModel.PostFileAction.DELETE);
        File zips = watched(new File(files, "zips"), "", "txt", ServiceModel.PostFileAction.CHANGE_EXT);
        AppConfigs.DIR_TRASH.mkdirs();

        try (TestPrinter printer = new TestPrinter()) {
            ServiceController<FileWatcherService> service = start();
            write(new File(labels, "note.txt"), "NOT MINE\n");
            write(new File(labels, "label3.xyz"), "BAD\n");
            write(new File(labels, "label1.txt"), "LABEL ONE\n");
            File zip = new File(files, "pack.zip");
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                out.putNextEntry(new ZipEntry("inner.txt"));
                out.write("INNER\n".getBytes(UTF_8));
            }
            assertTrue(zip.renameTo(new File(zips, "pack.zip")));

            StandIn.waitFor(() -> new File(zips, "inner.txt.dat").exists() && new File(zips, "pack.zip.dat").exists()
                    && !new File(labels, "label1.txt").exists() && new File(labels, "label3.xyz.faild").exists());
            // templates send text with CR LF line ends
            StandIn.waitFor(() -> printer.text().contains("LABEL ONE\r\n") && printer.text().contains("INNER\r\n"));
            service.destroy();

            assertTrue(new File(labels, "note.txt").exists());
            assertFalse(printer.text().contains("NOT MINE"));
            assertTrue(AppConfigs.DIR_TRASH.list((d, name) -> name.endsWith("__label1.txt")).length > 0);
            List<Log> errors = Log.dao().queryForEq("type", "Error");
            assertTrue(errors.get(errors.size() - 1).message.contains("xyz"));
            Intent error = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                    .filter(i -> FileWatcherService.ERROR_DATA_INTENT.equals(i.getAction())).findFirst().get();
            assertFalse(error.getBooleanExtra(FileWatcherService.IS_STOP, true));
        }
    }

    @Test
    public void lanSharedTemplatePrintsWhatItsPortReceives() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        try (TestPrinter printer = new TestPrinter(); TestPrinter others = new TestPrinter("127.0.0.2");
             ServerSocket busy = new ServerSocket(0)) {
            template("shared", "127.0.0.1", port);
            template("busy", "127.0.0.2", busy.getLocalPort());
            template("plain", "127.0.0.2", 0);
            ServiceController<FileWatcherService> service = start();
            // as the dashboard does on resume: the service gets new Template objects
            service.get().updateList(Template.dao().queryForAll());
            StandIn.waitFor(() -> logged("Listening " + port));

            try (Socket client = new Socket("127.0.0.1", port)) {
                client.getOutputStream().write("LAN JOB\n".getBytes(UTF_8));
                client.shutdownOutput();
                // closed once every print is done
                assertEquals(-1, client.getInputStream().read());
            }
            StandIn.waitFor(() -> printer.text().contains("LAN JOB"));
            assertEquals(0, others.size());
            assertTrue(logged("ERROR: Could not open socket on port " + busy.getLocalPort()));
            service.destroy();
        }
    }

    @Test
    public void templateAppServiceWatchesTheFolders() throws Exception {
        File folder = watched(new File(RuntimeEnvironment.getApplication().getFilesDir(), "app-in"), "", "txt", ServiceModel.PostFileAction.DELETE);
        try (TestPrinter printer = new TestPrinter()) {
            ServiceController<TemplateAppService> service = Robolectric.buildService(TemplateAppService.class).create();
            write(new File(folder, "job.txt"), "APP JOB\n");
            StandIn.waitFor(() -> printer.text().contains("APP JOB"));
            service.destroy();
        }
    }

    /** A template printing to ip, shared on the LAN when lanPort is not 0. */
    private static void template(String name, String ip, int lanPort) {
        Template t = TestPrinter.Companion.template(name, 0);
        t.printerIp = ip;
        t.serviceInfo.isLanShare = lanPort != 0;
        t.serviceInfo.listenPort = lanPort;
        Template.dao().update(t);
    }

    private static boolean logged(String message) {
        return Log.dao().queryForAll().stream().anyMatch(l -> message.equals(l.message));
    }

    /** Started as a user does: the dashboard's play switch. */
    private static ServiceController<FileWatcherService> start() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        play(dashboard.getWindow().getDecorView()).performClick();
        Intent started;
        do started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!started.getComponent().getClassName().equals(FileWatcherService.class.getName()));
        return Robolectric.buildService(FileWatcherService.class, started).create().startCommand(0, 1);
    }

    /** The switch shown in the action bar. */
    private static SwitchCompat play(View view) {
        if (view instanceof SwitchCompat && view.isShown()) return (SwitchCompat) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SwitchCompat found = play(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static File watched(File folder, String name, String ext, int post) {
        folder.mkdirs();
        Template t = TestPrinter.Companion.template(folder.getName(), 0);
        t.serviceInfo.path = folder.getPath();
        t.serviceInfo.lookFileName = name;
        t.serviceInfo.lookFileExt = ext;
        t.serviceInfo.postFileAction = post;
        Template.dao().update(t);
        return folder;
    }

    /** Written aside, then moved in whole. */
    private static void write(File f, String text) throws Exception {
        File tmp = new File(RuntimeEnvironment.getApplication().getFilesDir(), f.getName());
        Files.write(tmp.toPath(), text.getBytes(UTF_8));
        assertTrue(tmp.renameTo(f));
    }
}

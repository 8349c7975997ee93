package com.soltatec.utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    File zip(String... entries) throws IOException {
        File f = tmp.newFile();
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            for (String e : entries) {
                z.putNextEntry(new ZipEntry(e));
                z.write(e.getBytes(StandardCharsets.UTF_8));
            }
        }
        return f;
    }

    @Test
    public void unzipsNestedEntriesKeepsExistingFilesAndStaysInTheFolder() throws Exception {
        File zip = zip("label.zpl", "Etiquetas/año.ttb");
        File dir = tmp.newFolder();
        Files.write(new File(dir, "label.zpl").toPath(), "mine".getBytes());

        assertArrayEquals(new String[]{"label.zpl", "Etiquetas/año.ttb"}, ZipUtil.unzipNames(zip));
        File[] files = ZipUtil.unzip(zip, dir);
        assertEquals("label 2.zpl", files[0].getName());
        assertEquals("mine", new String(Files.readAllBytes(new File(dir, "label.zpl").toPath())));
        assertEquals("Etiquetas/año.ttb", new String(Files.readAllBytes(files[1].toPath()), StandardCharsets.UTF_8));
        assertEquals(new File(dir, "Etiquetas"), files[1].getParentFile());

        assertThrows(IOException.class, () -> ZipUtil.unzipApache(zip("../evil.txt"), dir));
        assertFalse(new File(dir.getParentFile(), "evil.txt").exists());
    }

    @Test
    public void tempCleanupDeletesTheOldestFilesFirst() throws Exception {
        File dir = tmp.newFolder();
        String[] names = {"old", "mid", "new"};
        for (int i = 0; i < 3; i++) {
            File f = new File(dir, names[i]);
            Files.write(f.toPath(), new byte[6 - i]);
            f.setLastModified(System.currentTimeMillis() - (3 - i) * 60000L);
        }
        FileManager.cleanUpFolder(dir, 10);
        String[] left = dir.list();
        java.util.Arrays.sort(left);
        assertArrayEquals(new String[]{"mid", "new"}, left);
    }

    @Test
    public void typesByMimeOrExtension() {
        assertTrue(Utils.typeIsImage("image/png") && Utils.typeIsImage("JPG"));
        assertTrue(Utils.typeIsPdf("application/pdf") && Utils.typeIsPdf("pdf"));
        assertTrue(Utils.typeIsZip("application/zip") && Utils.typeIsZip("zip"));
        assertTrue(Utils.typeIsText("text/plain") && Utils.typeIsText("text/csv") && Utils.typeIsText("txt"));
        assertTrue(Utils.typeIsRaw("application/octet-stream") && Utils.typeIsRaw("prn") && Utils.typeIsRaw("zpl"));
        assertFalse(Utils.typeIsImage("application/pdf") || Utils.typeIsImage(null) || Utils.typeIsText("application/zip")
                || Utils.typeIsRaw("pdf") || Utils.typeIsZip("zipx"));
    }
}

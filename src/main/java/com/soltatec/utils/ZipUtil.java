package com.soltatec.utils;

import com.soltatec.lib.Archivo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Zip files, over the extractor of lib.Archivo (entries may not leave the folder, and a file that
 * exists is kept: the entry gets a new name).
 */
public final class ZipUtil {

    /**
     * Entry names are read as Cp437 unless the zip marks them as UTF-8.
     */
    public static File[] unzip(File zip, File dir) throws IOException {
        return Archivo.unzip(zip, dir).toArray(new File[0]);
    }

    /**
     * Entry names are read as UTF-8.
     */
    public static File[] unzipApache(File zip, File dir) throws IOException {
        return Archivo.unzip(zip, dir, StandardCharsets.UTF_8).toArray(new File[0]);
    }

    /**
     * The names of the entries, folders included, without extracting them.
     */
    public static String[] unzipNames(File zip) throws IOException {
        final List<String> names = new ArrayList<>();
        try (ZipFile zipFile = new ZipFile(zip, Charset.forName("Cp437"))) {
            for (ZipEntry entry : Collections.list(zipFile.entries())) {
                names.add(entry.getName());
            }
        }
        return names.toArray(new String[0]);
    }
}

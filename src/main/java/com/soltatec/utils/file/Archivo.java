package com.soltatec.utils.file;

import android.os.Environment;
import android.util.Log;

import com.soltatec.App;
import com.soltatec.config.Conf;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;

import juno.io.Files;
import juno.io.IOUtils;
import juno.util.Dates;
import juno.util.Strings;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class Archivo {
    public static final String TAG = "Archivo";

    /**
     * 10 MiB = 10,485,760 bytes.
     */
    public static final long TMP_MAX_SIZE_IN_BYTES = 1024 * 1024 * 10;

    /**
     * ¡¡No usar!!, usar el privado
     * <pre>
     * <b>Ubicacion</b> App>Data
     * </pre>
     */
    @Deprecated
    public static File publicDataDir() {
        return dir(Environment.getExternalStorageDirectory(), "Android", "data");
    }

    /**
     * ¡¡No usar!!, usar el privado
     * <pre>
     * <b>Ubicacion</b> App>files>{type}
     * </pre>
     */
    @Deprecated
    public static File publicFilesDir() {
        //No memoriza el path
        //No da permisos de WRITE_EXTERNAL_STORAGE
        //Si desinstala la app se borra
        return App.getApp().getExternalFilesDir(null);
    }

    /**
     * ¡¡No usar!!, usar el privado
     * <pre>
     * <b>Ubicacion</b> App>cache
     * </pre>
     */
    @Deprecated
    public static File publicCacheDir() {
        //No memoriza el path
        //No da permisos de WRITE_EXTERNAL_STORAGE
        //Si desinstala la app se borra
        return App.getApp().getExternalCacheDir();
    }

    /**
     * <pre>
     * <b>Ubicacion</b> data---apps/file
     * </pre>
     */
    public static File privateFilesDir() {
        //No da permisos de WRITE_EXTERNAL_STORAGE
        //Si desinstala la app se borra
        return App.getApp().getFilesDir();
    }

    /**
     * <pre>
     * <b>Ubicacion</b> data---apps/databases
     * </pre>
     */
    public static File privateDbDir() {
        //no se puede borrar por el usuario desde la configuracion
        //No da permisos de WRITE_EXTERNAL_STORAGE
        //Si desinstala la app se borra
        return dir(privateFilesDir().getParentFile(), "databases");
    }

    /**
     * Es el equivalente a NSTemporaryDirectory
     *
     * <pre>
     * <b>Ubicacion</b> data---apps/cache
     * </pre>
     */
    public static File privateCacheDir() {
        //el sistema decide si se borra o no
        return App.getAppContext().getCacheDir();
    }

    public static File privateCacheDirTemp() {
        //el sistema decide si se borra o no
        return dir(privateCacheDir(), "temp");
    }

    /**
     * A failed mkdirs is ignored, so the returned File may not exist.
     */
    public static File dir(final File dir) {
        if (dir != null) dir.mkdirs();
        return dir;
    }

    public static File dir(final String dir) {
        return dir(new File(dir));
    }

    public static File dir(final Object... partes) {
        return dir(fPath(partes));
    }

    /**
     * Only the parent directories are created, not the file itself.
     */
    public static File file(final File fileMod) {
        dir(fileMod.getParentFile());
        return fileMod;
    }

    public static File file(final String F) {
        return file(new File(F));
    }

    public static File file(final Object... partes) {
        return file(fPath(partes));
    }

    /**
     * No separator is added when the previous part already ends with one, so ("a/", "b", "c")
     * gives "a/b/c". An empty first part followed by more parts makes charAt(-1) throw.
     */
    public static String fPath(final char separator, final Object[] partes) {
        final StringBuilder F = new StringBuilder();
        // Copiamos los elementos y le añadimos separadores
        for (int i = 0; i < partes.length; i++) {
            if (i > 0 && F.charAt(F.length() - 1) != separator) {
                F.append(separator);
            }
            F.append(partes[i]);
        }
        return F.toString();
    }

    public static String fPath(final Object... partes) {
        return fPath(File.separatorChar, partes);
    }

    /**
     * A missing file gives null rather than an IOException.
     */
    public static String read(final File file, final String charset) throws IOException {
        if (!file.exists()) return null;
        return Files.readString(file, charset);
    }

    public static String read(final File file) throws IOException {
        if (!file.exists()) return null;
        return Files.readString(file);
    }

    public static String read(final InputStream inputStream, final String charset) throws IOException {
        return IOUtils.readString(inputStream, charset);
    }

    public static String read(final InputStream inputStream) throws IOException {
        return IOUtils.readString(inputStream);
    }

    public static void writeUTF8(final File file, final CharSequence charSequence, final boolean append) throws IOException {
        FileUtils.write(file, charSequence, "UTF-8", append);
    }

    public static void write(final File file, final CharSequence charSequence, final boolean append) throws IOException {
        FileUtils.write(file, charSequence, append);
    }

    public static void writeBytes(final File file, final byte[] data, final boolean append) throws IOException {
        FileUtils.writeByteArrayToFile(file, data, append);
    }

    /**
     * Canonical paths resolve ".." and symlinks. The match is by whole path components, so "/x/ab"
     * does not count as under "/x/a".
     */
    public static boolean startsWith(final File file, final File ruta) throws IOException {
        Log.d(TAG, "startsWith file=" + file + " prefix=" + ruta);
        final String rCanonicalPath = file.getCanonicalPath();
        if (ruta == null) return false;
        final String prefix = ruta.getCanonicalPath();
        return rCanonicalPath.equals(prefix)
                || rCanonicalPath.startsWith(prefix.endsWith(File.separator) ? prefix : prefix + File.separator);
    }

    public static String ext(final File file) {
        return ext(file.toString());
    }

    public static String ext(final String f) {
        return FilenameUtils.getExtension(f);
    }

    public static String basename(final File file) {
        return basename(file.toString());
    }

    public static String basename(final String f) {
        return FilenameUtils.getBaseName(f);
    }

    /**
     * Children are deleted first because File.delete() fails on a non-empty directory. Only the
     * result for the top file is returned.
     */
    public static boolean borrar(final File file) {
        if (file.isDirectory()) {
            borrar(file.listFiles());
        }
        Log.d(TAG, "borrar " + file);
        return file.delete();
    }

    public static void borrar(final File[] files) {
        if (files == null) return;
        for (final File file : files) {
            borrar(file);
        }
    }

    public static void borrar(final List<File> files) {
        borrar(files.toArray(new File[]{}));
    }

    @Deprecated
    public static boolean moveToTrash(final File file) {
        // The time prefix keeps repeated names apart in the trash. renameTo returns false rather
        // than throwing.
        final String fileName = System.currentTimeMillis() + "__" + file.getName();
        final File fileTrash = new File(Conf.DIR_TRASH, fileName);
        return file.renameTo(fileTrash);
    }

    public static void cleanUpFolder(final File folder, final long maxFolderSizeInBytes) {
        if (!folder.exists() || !folder.isDirectory()) {
            System.err.println("Invalid folder path.");
            return;
        }

        final File[] files = folder.listFiles();
        cleanUpFiles(files, maxFolderSizeInBytes);
    }


    /**
     * The array is sorted in place, newest first. A file is kept while the running total still
     * fits and deleted once it would exceed the limit. With a limit of 10 and sizes 6, 5, 3, it
     * keeps 6, deletes 5 and keeps 3.
     */
    public static void cleanUpFiles(final File[] files, final long maxFolderSizeInBytes) {
        if (files == null || files.length == 0) {
            System.out.println("list files is empty.");
            return;
        }
        // Sort files by last modified time (newest first)
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(final File f1, final File f2) {
                return Long.compare(f2.lastModified(), f1.lastModified());
            }
        });

        long currentSize = 0;
        int deletedCount = 0;

        for (final File file : files) {
            final long fileSize = file.length();

            if (currentSize + fileSize > maxFolderSizeInBytes) {
                if (Archivo.borrar(file)) {
                    deletedCount++;
                    System.out.println("Deleted: " + file.getName());
                } else {
                    System.out.println("Unable to delete: " + file.getName());
                }
            } else {
                currentSize += fileSize;
            }
        }

        System.out.println("Deleted " + deletedCount + " files to free up space.");
    }

    /**
     * Pruning runs before creation, so the new file is never counted or deleted by this call.
     */
    public static File createTempFile(final String prefix, final String suffix) throws IOException {
        final File root = Archivo.privateCacheDirTemp();

        Archivo.cleanUpFolder(root, TMP_MAX_SIZE_IN_BYTES);
        return File.createTempFile(prefix, suffix, root);
    }

    public static File createTempDir(final String folderName) {
        final File root = Archivo.privateCacheDirTemp();
        Archivo.cleanUpFolder(root, TMP_MAX_SIZE_IN_BYTES);
        final File file = new File(root, generateUniqueFileName(folderName, null));
        return dir(file);
    }

    /**
     * ext is appended with no dot, so callers pass it with one. The random part is 0 to 9999, and
     * names made in the same second can still collide.
     */
    public static String generateUniqueFileName(final String prefix, final String ext) {
        final String timestamp = Dates.format("yyyyMMdd_HHmmss", new Date());
        final int randomInt = new Random().nextInt(10000);
        final StringBuilder filename = new StringBuilder();
        filename.append(prefix).append("_").append(timestamp).append("_").append(randomInt);
        if (Strings.isNotEmpty(ext)) filename.append(ext);
        return filename.toString();
    }

    /**
     * Generates the next available file name for the given target folder and name components.
     *
     * @param targetFolder The target folder where the file will be created.
     * @param name         The name of the file.
     * @param ext          The extension of the file.
     */
    public static File nextFile(final String targetFolder, final String name, final String ext) {
        // Numbering starts at 2. If "report.pdf" exists, the next tried is "report 2.pdf".
        File targetFile = new File(targetFolder, String.format("%s.%s", name, ext));
        if (!targetFile.exists()) {
            return targetFile;
        }

        for (int i = 2; i < Integer.MAX_VALUE; i++) {
            targetFile = new File(targetFolder, String.format("%s %d.%s", name, i, ext));
            if (!targetFile.exists()) {
                return targetFile;
            }
        }

        throw new IllegalStateException("What the...");
    }

    /**
     * Generates the next available file name for the given target folder and file name.
     *
     * @param targetFolder The target folder where the file will be created.
     * @param fileName     The name of the file + ext
     */
    public static File nextFile(final String targetFolder, final String fileName) {
        File targetFile = new File(targetFolder, fileName);
        if (!targetFile.exists()) {
            return targetFile;
        }

        final String name = Archivo.basename(fileName);
        final String ext = Archivo.ext(fileName);
        // With no name or no extension, the whole file name gets the number, e.g. "README 2".
        if (Strings.isNotEmpty(name) && Strings.isNotEmpty(ext)) {
            return nextFile(targetFolder, name, ext);
        }

        for (int i = 2; i < Integer.MAX_VALUE; i++) {
            targetFile = new File(targetFolder, String.format("%s %d", fileName, i));
            if (!targetFile.exists()) {
                return targetFile;
            }
        }

        throw new IllegalStateException("What the...");
    }

    /**
     * Returns the 1-based position of the first differing byte, or -1 when both files are equal.
     * If a is a prefix of b, the result is the length of a plus 1, so "ab" against "abc" gives 3.
     */
    public static long compareByByte(final File a, final File b) throws IOException {
        long posByte = 1;
        try (BufferedInputStream fis1 = new BufferedInputStream(new FileInputStream(a));
             BufferedInputStream fis2 = new BufferedInputStream(new FileInputStream(b))) {
            int byte1;
            while ((byte1 = fis1.read()) != -1) {
                int byte2 = fis2.read();
                if (byte1 != byte2) {
                    return posByte;
                }
                posByte++;
            }
            byte1 = fis2.read();
            if (byte1 == -1) {
                return -1;
            } else {
                return posByte;
            }
        }
    }

}

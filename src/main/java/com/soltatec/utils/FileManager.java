/*
 * Resolves the app's private storage folders, creates directories and parent folders on demand,
 * and deletes, prunes, names and compares files. The temp helpers build the cache temp folder
 * through dir, prune it with cleanUpFolder down to TMP_MAX_SIZE_IN_BYTES, and only then create the
 * new entry in it. Deletion goes through the recursive borrar methods, which pruning reuses, so a
 * pruned subfolder goes with its contents. createUniqueFile and createUniqueFileWithName only pick
 * a free path and create nothing on disk.
 */
package com.soltatec.utils;

import android.os.Environment;
import android.util.Log;

import com.soltatec.App;
import com.soltatec.config.AppConfigs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;

import juno.io.Paths;
import juno.util.Dates;
import juno.util.Strings;

import org.apache.commons.io.FilenameUtils;

public class FileManager {

    /**
     * Cap for the temp folder: 1024 * 1024 * 10 = 10,485,760 bytes (10 MiB). Newer entries up to
     * this total are kept each time a temp file or folder is created.
     */
    public static final long TMP_MAX_SIZE_IN_BYTES = 1024 * 1024 * 10;
    public static final String TAG = FileManager.class.getSimpleName();

    @Deprecated
    public static File publicDataDir() {
        return dir(Environment.getExternalStorageDirectory(), "Android", "data");
    }

    @Deprecated
    public static File publicFilesDir() {
        return App.getApp().getExternalFilesDir(null);
    }

    @Deprecated
    public static File publicCacheDir() {
        return App.getApp().getExternalCacheDir();
    }

    public static File privateFilesDir() {
        return App.getApp().getFilesDir();
    }

    /**
     * Databases sit beside the files folder, so this takes the files folder's parent and appends
     * databases, creating that folder if it is absent.
     */
    public static File privateDbDir() {
        File dirData = privateFilesDir().getParentFile();
        return dir(dirData, "databases");
    }

    public static File privateCacheDir() {
        return App.getAppContext().getCacheDir();
    }

    public static File privateCacheDirTemp() {
        return dir(privateCacheDir(), "temp");
    }

    /**
     * Creates the folder and any missing parents. The mkdirs result is ignored, so the same File
     * comes back whether creation failed or the folder already existed. A null argument is
     * returned as null.
     */
    public static File dir(File pathname) {
        if (pathname != null) {
            pathname.mkdirs();
        }

        return pathname;
    }

    public static File dir(String path) {
        return dir(new File(path));
    }

    /**
     * Joins the parts with Paths.join before creating the folder, as used elsewhere in this class
     * with a parent File and a child name.
     */
    public static File dir(Object... paths) {
        return dir(Paths.join(paths));
    }

    /**
     * Only the parent folders are created, not the file itself. A bare name has no parent, so
     * getParentFile gives null, which dir passes through untouched.
     */
    public static File file(File pathname) {
        File parent = pathname.getParentFile();
        dir(parent);

        return pathname;
    }

    public static File file(String path) {
        return file(new File(path));
    }

    public static File file(Object... paths) {
        return file(Paths.join(paths));
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved before the check.
     * The separator is appended to the prefix so that /data/app2 is not taken as inside /data/app,
     * while /data/app itself and /data/app/x both match. The file path is resolved before the null
     * check, so even a call with a null prefix needs a non-null file.
     */
    public static boolean startsWith(File file, File prefix) throws IOException {
        Log.d(TAG, "startsWith file=" + file + " prefix=" + prefix);
        String filePath = file.getCanonicalPath();

        if (prefix == null) return false;
        String prefixPath = prefix.getCanonicalPath();

        return filePath.equals(prefixPath) || filePath.startsWith(
                prefixPath.endsWith(File.separator) ? prefixPath : prefixPath + File.separator);
    }

    public static String ext(File file) {
        return ext(file.toString());
    }

    public static String ext(String filename) {
        return FilenameUtils.getExtension(filename);
    }

    public static String basename(File file) {
        return basename(file.toString());
    }

    public static String basename(String filename) {
        return FilenameUtils.getBaseName(filename);
    }

    /**
     * Deletes depth first, because File.delete only removes empty directories, so children must go
     * before their folder. The result reflects only the given entry; a child that cannot be
     * deleted leaves the folder non-empty, so the folder's own delete then fails too.
     */
    public static boolean borrar(File dir) {
        if (dir.isDirectory()) {
            File[] hijos = dir.listFiles();
            borrar(hijos);
        }

        Log.d(TAG, "borrar "+dir);
        return dir.delete();
    }

    public static void borrar(File[] list) {
        // listFiles returns null when the path is not a readable directory, and that null arrives
        // here.
        if (list == null) return;
        for (File dir : list) {
            borrar(dir);
        }
    }

    public static void borrar(List<File> list) {
        borrar(list.toArray(new File[0]));
    }

    @Deprecated
    public static boolean moveToTrash(File file) {
        // The current milliseconds are prefixed so two trashed files with the same name do not
        // collide in the trash folder.
        String name = System.currentTimeMillis()+"__"+file.getName();
        File dest = new File(AppConfigs.DIR_TRASH, name);

        // renameTo signals failure with false instead of throwing, and that value is returned as
        // is.
        return file.renameTo(dest);
    }

    public static void cleanUpFolder(File folder, long capacityInBytes) {
        // Only the folder's direct entries are passed on. A subfolder counts as one entry and is
        // removed whole if it falls outside the capacity.
        if (!folder.exists() || !folder.isDirectory()) {
            System.err.println("Invalid folder path.");
            return;
        }

        cleanUpFiles(folder.listFiles(), capacityInBytes);
    }

    public static void cleanUpFiles(File[] files, long capacityInBytes) {
        if (files == null || files.length == 0) {
            System.out.println("list files is empty.");
            return;
        }

        // Ordenar archivos por fecha de modificación (más recientes primero)
        java.util.Arrays.sort(files, new Comparator<File>() {
            public int compare(File f1, File f2) {
                // Sorts by lastModified in descending order, so the loop below sees the newest
                // entries first and keeps them. The caller's array is reordered in place.
                return Long.compare(f2.lastModified(), f1.lastModified());
            }
        });

        // Greedy keep: each entry that still fits under capacityInBytes is kept and added to the
        // total, and any entry that would overflow it is deleted. With capacity 10 and
        // newest-first sizes 4, 7, 5: 4 is kept (total 4), 7 would make 11 so it is deleted, and 5
        // makes 9 so it is kept.
        long totalSize = 0;
        int deletedFiles = 0;

        for (File file : files) {
            long size = file.length();
            if (totalSize + size > capacityInBytes) {
                if (borrar(file)) {
                    deletedFiles++;
                    System.out.println("Deleted: " + file.getName());
                } else {
                    System.out.println("Unable to delete: " + file.getName());
                }
            } else {
                totalSize += size;
            }
        }

        System.out.println("Deleted "+ deletedFiles + " files to free up space.");
    }

    public static File createTempFile(String prefix, String ext) throws IOException {
        File dir = privateCacheDirTemp();
        // Pruning runs first and the new file is created afterwards, so the new file is never
        // deleted in this call. File.createTempFile needs a prefix of at least three characters
        // and uses .tmp when ext is null.
        cleanUpFolder(dir, TMP_MAX_SIZE_IN_BYTES);
        return File.createTempFile(prefix, ext, dir);
    }

    public static File createTempDir(String prefix) {
        final File dir = privateCacheDirTemp();
        cleanUpFolder(dir, TMP_MAX_SIZE_IN_BYTES);
        // The folder name has no extension, and dir creates it along with any missing parents.
        return dir(dir, generateUniqueFileName(prefix, null));
    }

    /**
     * Produces prefix_yyyyMMdd_HHmmss_N with N from 0 to 9999; prefix img and ext .jpg give
     * img_<date>_<time>_42.jpg. The extension is appended without adding a dot, so callers must
     * include the dot. Two calls in the same second share the timestamp and differ only by the
     * random number.
     */
    public static String generateUniqueFileName(String prefix, String ext) {
        String timestamp = Dates.format("yyyyMMdd_HHmmss", new Date());
        Random random = new Random();
        int randomNumber = random.nextInt(10000); // Genera un número aleatorio entre 0 y 9999

        // Combina los componentes para crear el nombre único del archivo
        StringBuilder fileNameBuilder = new StringBuilder();
        fileNameBuilder.append(prefix);
        fileNameBuilder.append("_");
        fileNameBuilder.append(timestamp);
        fileNameBuilder.append("_");
        fileNameBuilder.append(randomNumber);
        if (Strings.isNotEmpty(ext)) {
            fileNameBuilder.append(ext);
        }

        return fileNameBuilder.toString();
    }

    /**
     * Tries base.ext first, then base 2.ext, base 3.ext and so on, and returns the first path that
     * does not exist. If report.pdf and report 2.pdf are both taken, the result is report 3.pdf.
     */
    public static File createUniqueFileWithName(String directory, String baseName, String extension) {
        String fileName = String.format("%s.%s", baseName, extension);
        File file = new File(directory, fileName);

        if (!file.exists()) {
            return file; // Si el archivo no existe, lo devolvemos
        }

        // Si el archivo ya existe, buscamos un nombre único agregando un sufijo numérico
        for (int i = 2; i < Integer.MAX_VALUE; i++) {
            fileName = String.format("%s %d.%s", baseName, i, extension);
            file = new File(directory, fileName);

            if (!file.exists()) {
                return file; // Devolvemos el primer archivo único encontrado
            }
        }

        // Si todos los nombres posibles están ocupados (no debería suceder)
        throw new IllegalStateException("What the...");
    }

    /**
     * Returns the name unchanged when it is free. When there is both a base name and an extension
     * it uses the base N.ext scheme. Otherwise, as with README or .gitignore, it appends a space
     * and a counter to the whole name, giving README 2, README 3, and so on.
     */
    public static File createUniqueFile(String directory, String fileNameWithExt) {
        File archivoInicial = new File(directory, fileNameWithExt);

        if (!archivoInicial.exists()) {
            return archivoInicial; // Si el archivo no existe, lo devolvemos
        }

        String baseName = basename(fileNameWithExt);
        String extension = ext(fileNameWithExt);

        if (Strings.isNotEmpty(baseName) && Strings.isNotEmpty(extension))
            return createUniqueFileWithName(directory, baseName, extension);

        // Si el archivo ya existe, buscamos un nombre único agregando un sufijo numérico
        for (int i = 2; i < Integer.MAX_VALUE; i++) {
            String nuevoNombre = String.format("%s %d", new File(fileNameWithExt).getName(), i);
            archivoInicial = new File(directory, nuevoNombre);

            if (!archivoInicial.exists()) {
                return archivoInicial; // Devolvemos el primer archivo único encontrado
            }
        }

        throw new IllegalStateException("What the...");
    }

    /**
     * Returns the 1-based position of the first differing byte, or -1 when the contents are
     * identical. abc vs abd gives 3. ab vs abc also gives 3, because the loop ends after two equal
     * bytes and the second file still has a byte. abc vs ab gives 3 as well, since the exhausted
     * second stream returns -1, which differs from c.
     */
    public static long compareByByte(File file1, File file2) throws IOException {
        // Se abren ambos archivos en modo binario de lectura mediante FileInputStream y se envuelven en BufferedInputStream para mejorar el rendimiento.
        // El bloque try asegura que los recursos (los archivos abiertos) se cierren correctamente al finalizar.
        try (BufferedInputStream inputStream1 = new BufferedInputStream(new FileInputStream(file1));
             BufferedInputStream inputStream2 = new BufferedInputStream(new FileInputStream(file2))) {

            int byte1;
            int byte2;
            long position = 1;

            // Leer ambos archivos byte a byte
            while ((byte1 = inputStream1.read()) != -1) {
                byte2 = inputStream2.read();

                // Si encontramos una diferencia, devolvemos la posición
                if (byte1 != byte2) {
                    return position;
                }

                position++;
            }

            // Verificar si el segundo archivo tiene más bytes
            if (inputStream2.read() != -1) {
                return position;
            }

            // Devolver -1 si no hay diferencias
            return -1;
        }
    }


}

package com.soltatec.service.files;

import android.util.Log;

import com.soltatec.App;
import com.soltatec.R;
import com.soltatec.model.T2bServiceInfo;
import com.soltatec.model.T2bTemplate;
import com.soltatec.service.internal.ThreadCore;
import com.soltatec.service.internal.ThreadError;
import com.soltatec.utils.Utils;
import com.soltatec.utils.ZipUtil;
import com.soltatec.utils.file.Archivo;
import com.soltatec.utils.printer.PrintRequest;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import juno.concurrent.EventListener;
import juno.concurrent.EventManager;
import juno.concurrent.OnMessage;

/**
 * Background thread that polls each template's folder every 500 ms. Matching files are printed, or
 * unzipped if they are zip files, and then the template's post action runs on them.
 */
public class WatchFolders extends ThreadCore implements Comparator<T2bTemplate> {
    private static final String TAG = WatchFolders.class.getSimpleName();

    private final List<T2bTemplate> paths;
    private final EventManager sender = EventManager.get(WatchFolders.class);
    private final Set<String> postActionFailed = new HashSet<>();


    public WatchFolders(List<T2bTemplate> paths) {
        this.paths = paths;
    }

    @Override
    public int compare(T2bTemplate o1, T2bTemplate o2) {
        return o1.compareTo(o2);
    }

    @Override
    public void run() {
        Log.d(TAG, "scanning files ");
        while (true) {

            // Re-sorted on every pass, before the stop check, so folders are always scanned in
            // T2bTemplate.compareTo order.
            Collections.sort(paths, this);

            // isRun is checked here once per pass and again before each file, so a stop request
            // takes effect within one file.
            if (!isRun) {
                break;
            }

            for (T2bTemplate txt : paths) {
                final File path = txt.serviceInfo.path();

                if (path != null && path.exists()) {

                    // An error is raised when the folder is not both readable and writable.
                    // While that lasts, the error is sent again on every pass, about twice a
                    // second.
                    if (!( path.canRead() && path.canWrite() )) {
                        sender.send("Services.error", new ThreadError("SecurityException", "Access denied by the system", true));
                        continue;
                    }

                    File[] files = path.listFiles();

                    // listFiles returns null when the path is not a directory or cannot be listed.
                    if (files == null) {
                        sender.send("Services.error", new ThreadError("SecurityException", "Access denied by the system", true));
                        continue;
                    }

                    for (File file : files) {
                        if (!isRun)
                            return;

                        //es un avarchivo?
                        if (file.isFile()) {
                            // Only direct files are handled; subfolders are never entered.
                            fileEvent(file, txt);
                        }
                    }
                }
            }

            //esperar en el bucle princial
            try {
                // An interrupt during the sleep ends the thread.
                Thread.sleep(500);
            } catch (Exception ex) {
                break;
            }
        }
    }

    /**
     * si se a detectado un nuevo file
     *
     * @param file - nuevo file
     */
    public void fileEvent(File file, T2bTemplate template) {
        //onAccess
        String ext = Archivo.ext(file).toLowerCase();

        // If processing throws, the error is reported and the file is renamed to "<name>.faild",
        // which gives it a new extension on the next pass. A failure in the post action is
        // reported, and the file keeps its name but is not printed again.
        final String key = file.getPath() + ":" + file.lastModified();
        if (postActionFailed.contains(key))
            return;
        try {
            if (processFile(file, ext, template)) {
                try {
                    postFileAction(file, template);
                } catch (Exception ioex) {
                    postActionFailed.add(key);
                    //error unlike file
                    sender.send("Services.error", new ThreadError(ioex, true));
                }
            }
        } catch (Exception ex) {
            sender.send("Services.error", ThreadError.of(ex));
            //rename file and faild
            File newName = new File(file.getParent(), file.getName() + ".faild");
            // If the rename fails, the file stays as it was and is tried again on the next pass.
            if (!file.renameTo(newName))
                sender.send("Services.error", new ThreadError("Permission denied", "Failed to rename '" + newName + "' file", true));
        }

    }


    /**
     * A file is accepted only when both its extension and its name pass the template's checks.
     */
    public boolean validFile(String path, String ext, T2bTemplate txt) throws Exception {
        final T2bServiceInfo c = txt.serviceInfo;

        //compatible file
        if (!c.validExt(ext)) {
            return false;
        }

        if (!c.validLookFileName(path)) {
            return false;
        }
        return true;
    }

    /**
     * si el zip es valido entonces este retornara verdadero
     *
     * @param file - zip file
     * @return si el archivo zip es compatible
     */
    private boolean validZip(File file, T2bTemplate txt) throws Exception {
        // Zips are handled only when the template has isUnzip set. Entries with a path separator
        // are ignored, and the first top-level entry that passes validFile accepts the whole zip.
        if (!txt.serviceInfo.isUnzip)
            return false;

        String[] filenames = ZipUtil.unzipNames(file);

        //valid zip name
        for (String name : filenames) {
            //validate a file path
            if (name.contains("\\") || name.contains("/"))
                continue;
            else
                System.out.println(name);
            //validate extencion files
            if (validFile(name, Archivo.ext(name), txt))
                return true;
        }
        return false;
    }

    /**
     * procesar archivos y ver que en realidad sea aceptable
     *
     * @param file - file part
     * @param ext  - extencion actual
     * @param txt  - configuracion
     */
    public boolean processFile(File file, String ext, T2bTemplate txt) throws Exception {
        // Returns true only when the file was handled. A false result leaves the file in place, so
        // it is seen again on every pass. ext arrives lower-cased from fileEvent.
        if (!txt.serviceInfo.enabled)
            return false;

        //es un zip?
        if (ext.equals("zip")) {
            if (validZip(file, txt)) {
                processZip(file, ext, txt);
                return true;
            }
        } else if (validFile(file.getPath(), ext, txt)) {
            printFile(file, ext, txt);
            return true;
        }

        return false;
    }

    /**
     * Entries are extracted next to the zip, which is the watched folder itself, so later passes
     * can pick them up as ordinary files.
     */
    public void processZip(File file, String ext, T2bTemplate txt) throws Exception {
        Log.d(TAG, "processZip:" + file);

        sender.send("Services.log", App.lang(R.string.unzipping_file, file));

        //descomprimir los archivos
        List<File> files = ZipUtil.unzip(file, file.getParentFile());

        for (final File x : files) {
            if (x.isFile()) {

            }
        }
    }

    /***
     *  intenta imprimir el archivo seleccionado
     * @param file - archivo
     * @param ext -  extencion actual
     * @param txt   - datos de configuracion usados
     * @throws Exception  - exception de impresion
     */
    public void printFile(File file, String ext, T2bTemplate txt) throws Exception {

        Log.d(TAG, "printFile:" + file);

        sender.send("Services.log", App.lang(R.string.the_file_is_processing, file));
        // A new PrintRequest is built for each file from the template's settings.
        final PrintRequest request = new PrintRequest(txt);

        //imprimir archivo
        request.printFile(file, ext);
    }

    /***
     * realizar una operacion con el file actual despues de haver imprimido
     *
     * @param file - archivo
     * @param txt  - datos necesarios
     */
    public void postFileAction(File file, T2bTemplate txt) throws Exception {
        // Action 0 moves the file to the trash and action 1 changes its extension; any other value
        // leaves the file where it is.
        Utils.delay(250L);

        Log.d(TAG, "postFileAction:" + file);

        final T2bServiceInfo c = txt.serviceInfo;

        if (c.postProccesingFieAction == 0) {
            if (!Archivo.moveToTrash(file))
                throw new Exception("Could not delete '" + file + "' file");
            waitWhileExists(file);
            sender.send("Services.log", App.lang(R.string.the_file_was_deleted, file.getName()));
        } else if (c.postProccesingFieAction == 1) {
            File newFile = c.changeExt(file);
            // If changeExt gives back the same file, that counts as a failed rename.
            if (file.equals(newFile))
                throw new Exception("Failed to rename '" + file + "' file");
            waitWhileExists(file);
            sender.send("Services.log", App.lang(R.string.the_file_was_rename_for, file.getName(), newFile.getName()));
        }
    }

    public void waitWhileExists(File file) {
        // This never checks whether the file exists. It only runs gc, yields and waits 250 ms.
        System.gc();
        Thread.yield();
        Utils.delay(250L);
    }

    public <V> EventListener<V> on(String type, OnMessage<V> listener) {
        return sender.on(type, listener);
    }

    public void removeAllListener() {
        sender.removeAllListener();
    }

    @Override
    public String getName() {
        // Name reported for this thread.
        return "WatchFiles";
    }

}

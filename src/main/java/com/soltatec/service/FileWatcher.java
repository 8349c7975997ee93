package com.soltatec.service;

import android.util.Log;

import com.soltatec.App;
import com.soltatec.R;
import com.soltatec.app.template.lib.PrintContext;
import com.soltatec.app.template.models.ServiceModel;
import com.soltatec.app.template.models.Template;
import com.soltatec.utils.FileManager;
import com.soltatec.utils.Utils;
import com.soltatec.utils.ZipUtil;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import juno.concurrent.EventListener;
import juno.concurrent.EventManager;
import juno.concurrent.OnMessage;
import juno.util.Strings;

/**
 * Servicio que monitorea carpetas y procesa archivos.
 *
 * Periódicamente revisa una lista de plantillas (carpetas) buscando nuevos archivos,
 * validándolos y realizando acciones (imprimir, descomprimir, mover a papelera, etc).
 *
 * Incluye manejo de errores, validación de archivos y eventos para notificar a otros componentes.
 */
public class FileWatcher implements Comparator<Template>, Runnable {

    private static final String TAG = "FileWatcher";

    /**
     * The same list object is filled by FileWatcherService.updateList, and it is sorted in place
     * at the start of every pass.
     */
    private final List<Template> paths; // Lista de plantillas (carpetas) a monitorear

    private volatile Thread thread; // Hilo en segundo plano para la tarea

    /**
     * This is volatile so that a stop() call from another thread is seen by the scan loop between
     * files.
     */
    protected volatile boolean isRunning; // Estado de ejecución del servicio

    private final EventManager sender = EventManager.get(FileWatcher.class); // Manejador de eventos

    public FileWatcher(List<Template> paths) {
        this.paths = paths;
    }

    @Override
    public int compare(Template o1, Template o2) {
        // Defers to Template's own ordering, which sets the order folders are scanned in each
        // pass.
        return o1.compareTo(o2);
    }

    @Override
    public void run() {
        Log.d(TAG, "scanning files ");

        // The loop ends only when isRunning is false at one of its checks, or when the sleep is
        // interrupted.
        while (true) {

            // Ordena las plantillas
            Collections.sort(paths, this);


            // Termina si no se está ejecutando
            if (!isRunning || thread != Thread.currentThread()) return;

            for (Template path : paths) {

                final ServiceModel s = path.serviceInfo;
                final File folder = s.path();

                // Saltar si la carpeta no existe
                if (folder == null || !folder.exists()) {
                    // A missing folder is skipped without raising any error event.
                    continue;
                }

                // Verificar permisos de lectura/escritura
                if (!(folder.canWrite() && folder.canRead())) {
                    // stopService is true, so FileWatcherService stops itself when it receives
                    // this error.
                    FileWatcherError error = new FileWatcherError("SecurityException",
                            "Access denied by the system", true);
                    sender.send("Services.error", error);
                    continue;
                }

                // listFiles returns null when the folder cannot be listed, and that case is
                // reported the same way as denied access.
                File[] files = folder.listFiles();
                if (files == null) {
                    FileWatcherError error = new FileWatcherError("SecurityException",
                            "Access denied by the system", true);
                    sender.send("Services.error", error);
                    continue;
                }

                // Files are handled one at a time on this thread, so a slow print delays every
                // file after it.
                for (File file : files) {

                    // Terminar si el servicio fue detenido
                    if (!isRunning || thread != Thread.currentThread()) return;

                    if (!file.isFile()) {
                        continue;
                    }

                    fileEvent(file, path);
                }
            }

            try {
                // Esperar 500 ms antes de volver a escanear
                Thread.sleep(500);
            } catch (Exception e) {
                // stop() interrupts the thread, which lands here and ends it.
                return;
            }

        }

    }

    /**
     * Maneja un archivo detectado, aplica acciones correspondientes y maneja errores.
     */
    public void fileEvent(File file, Template path) {
        // The extension is lowercased so that "ZIP" also takes the zip branch in fileAction.
        final String extFile = FileManager.ext(file).toLowerCase();

        try {
            // postFileAction runs only for handled files. Files that are not handled stay in place
            // and are checked again on every pass.
            if (fileAction(file, extFile, path)) {
                try {
                    postFileAction(file, path);
                } catch (Exception e) {
                    // A failed move or rename is reported with stopService true and does not mark
                    // the file.
                    sender.send("Services.error", new FileWatcherError(e, true));
                }
            }
        } catch (Exception e) {
            // of() keeps a thrown FileWatcherError as it is, so its stopService flag holds. Any
            // other exception is wrapped with stopService false.
            sender.send("Services.error", FileWatcherError.of(e));

            // Marca el archivo con extensión .faild si falla
            File file2 = new File(file.getParent(), file.getName() + ".faild");

            // Renaming moves the failed file out of the next pass's way. For example, report.txt
            // becomes report.txt.faild.
            if (!file.renameTo(file2)) {
                FileWatcherError error = new FileWatcherError("Permission denied",
                        "Failed to rename '" + file2 + "' file", true);
                sender.send("Services.error", error);

            }

        }
    }

    /**
     * Valida si la extensión del archivo está en la lista de extensiones permitidas.
     */
    public static boolean validExt(ServiceModel s, String ext) {
        // lookFileExt is a comma-separated list matched case-insensitively with entries trimmed.
        // For example, "TXT, zpl" accepts "txt" and "zpl".
        String string_list_value = s.lookFileExt;

        string_list_value = string_list_value.toLowerCase();
        ext = ext.trim().toLowerCase();

        if (!string_list_value.contains(",")) {

            return string_list_value.trim().equals(ext);

        }

        // split takes a regex, so the comma is quoted and read literally.
        String[] arr = string_list_value.split(Pattern.quote(","));

        for (String extFile : arr) {
            if (extFile.trim().equals(ext)) {
                return true;
            }
        }

        return false;
    }

    public static boolean validExt(ServiceModel service, File file) {
        return validExt(service, FileManager.ext(file));
    }

    /**
     * Valida si el nombre del archivo contiene cierto patrón.
     */
    public static boolean validLookFileName(ServiceModel s, String filename) {

        // An empty pattern accepts every name.
        if (Strings.isEmpty(s.lookFileName)) {
            return true;
        }

        // This is a case-insensitive substring test. For example, "order" matches
        // "NewOrder_12.txt".
        return filename.toLowerCase().contains(s.lookFileName.toLowerCase());
    }

    public static boolean validLookFileName(ServiceModel s, File file) {
        return validLookFileName(s, file.getName());
    }

    /**
     * Verifica que el archivo cumpla con todos los criterios para ser procesado.
     */
    @SuppressWarnings("SameParameterValue")
    public boolean validFile(String filename, String ext, Template path) throws Exception {

        final ServiceModel s = path.serviceInfo;

        if (!validExt(s, ext)) {
            return false;
        }

        if (!validLookFileName(s, filename)) {
            return false;
        }

        return true;
    }

    /**
     * Valida si el archivo ZIP contiene archivos válidos para imprimir.
     */
    private boolean validZip(File zipFile, Template path) throws Exception {

        final ServiceModel s = path.serviceInfo;

        // With unzipping off, a zip is never handled and stays in the folder.
        if (!s.isUnzip) {
            return false;
        }

        // A zip qualifies if at least one top-level entry passes the same extension and name
        // rules.
        for (String filename : ZipUtil.unzipNames(zipFile)) {

            // Evita archivos anidados
            if (filename.contains("\\") || filename.contains("/")) {
                continue;
            }

            System.out.println(filename);

            String ext = FileManager.ext(filename);

            if (validFile(filename, ext, path)) {
                return true;
            }

        }

        return false;
    }

    /**
     * Decide qué acción tomar con el archivo: imprimir o descomprimir.
     */
    public boolean fileAction(File file, String ext, Template t) throws Exception {

        final ServiceModel s = t.serviceInfo;

        if (!s.enabled) {
            return false;
        }

        // Files with a "zip" extension always go this way and are never printed directly, even if
        // "zip" is in lookFileExt.
        if (ext.equals("zip")) {
            if (validZip(file, t)) {
                processZip(file, ext, t);
                return true;
            }
        } else if (validFile(file.getName(), ext, t)) {
            printFile(file, ext, t);
            return true;
        }

        return false;
    }

    /**
     * Descomprime el archivo ZIP en su misma carpeta.
     */
    public void processZip(File zipFile, String ext, Template path) throws Exception {
        Log.d(TAG, "processZip:" + zipFile);

        sender.send("Services.log", App.lang(R.string.unzipping_file, zipFile));

        // Files are extracted into the watched folder itself, so later passes pick them up as
        // ordinary files. The zip is then trashed or renamed by postFileAction.
        File[] files2 = ZipUtil.unzip(zipFile, zipFile.getParentFile());

        for (File f : files2) {
            if (f.isFile()) {
            }
        }
    }

    /**
     * Procesa el archivo para imprimirlo, usando las plantillas.
     */
    public void printFile(File file, String ext, Template t) throws Exception {
        Log.d(TAG, "printFile:" + file);

        sender.send("Services.log", App.lang(R.string.the_file_is_processing, file));

        final PrintContext context = new PrintContext(t);
        context.printFile(file, ext);
    }

    /**
     * Ejecuta la acción posterior al procesamiento del archivo:
     * mover a papelera o renombrar.
     */
    public void postFileAction(File file, Template path) throws Exception {

        Utils.delay(250);

        Log.d(TAG, "postFileAction:" + file);
        final ServiceModel s = path.serviceInfo;

        // 0 moves the file to the trash and 1 renames it. Any other value leaves it in place to be
        // processed again on the next pass.
        if (s.postFileAction == ServiceModel.PostFileAction.DELETE) {
            if (!FileManager.moveToTrash(file)) {
                throw new Exception("Could not delete '" + file + "' file");
            }

            waitWhileExists(file);

            sender.send("Services.log", App.lang(R.string.the_file_was_deleted, file.getName()));
        } else if (s.postFileAction == ServiceModel.PostFileAction.CHANGE_EXT) {
            // For example, label.txt with postChangeExt "done" becomes a name built from label and
            // "txt.done".
            File nuevoCompleto = FileManager.createUniqueFileWithName(file.getParent(),
                    FileManager.basename(file), FileManager.ext(file) + "." + s.postChangeExt);

            File newFile = nuevoCompleto;

            // If the rename fails, newFile stays equal to file, which raises the exception below.
            if (!file.renameTo(nuevoCompleto)) {
                newFile = file;
            }

            if (file.equals(newFile)) {
                throw new Exception("Failed to rename '" + file + "' file");
            }

            waitWhileExists(file);

            String message = App.lang(R.string.the_file_was_rename_for, file.getName(), newFile.getName());

            sender.send("Services.log", message);
        }
    }

    /**
     * Da tiempo al sistema para completar la operación sobre el archivo.
     */
    @SuppressWarnings("UnusedParameters")
    public void waitWhileExists(File file) {
        System.gc();
        Thread.yield();
        Utils.delay(250);
    }

    // Manejo de eventos simplificado
    public <V> EventListener<V> on(String action, OnMessage<V> onMessage) {
        return sender.on(action, onMessage);
    }

    public void removeAllListener() {
        sender.removeAllListener();
    }

    /**
     * Inicia el servicio y lo ejecuta en un hilo separado.
     */
    public final synchronized void start() {
        // Stopping first means a second start never leaves two scanning threads running.
        stop();
        thread = new Thread(this);
        thread.setName("WatchFiles");
        thread.setPriority(Thread.MIN_PRIORITY);
        // As a daemon thread, it does not keep the process alive on its own.
        thread.setDaemon(true);

        // Marcar como activo antes de arrancar para que el hilo no termine de inmediato
        isRunning = true;

        thread.start();
    }

    /**
     * Detiene el servicio.
     */
    public final synchronized void stop() {
        // Clearing the flag ends the loop at its next check, and the interrupt cuts the 500 ms
        // sleep short.
        isRunning = false;

        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    public boolean isRunning() {
        return isRunning;
    }

}

/*
 * Filesystem helpers for folders under external storage, text reading and writing, zip extraction,
 * unique file names, recursive deletion and sorting by date. Most path builders call mkdirs as a
 * side effect, so asking for a path also creates its folders, while the file() variants create
 * only the parent. Extraction passes each file entry through newFileIfExists to avoid overwriting
 * and every entry through verificaDentroDe to reject names resolving outside the target folder.
 * descomprimeYObtenTxt chains these: it clears a cache folder, extracts into it and picks the
 * first .txt. Loading the class creates the media folders and needs App.context() to be ready.
 */
package com.soltatec.lib;

import android.os.Environment;
import android.util.Log;

import com.soltatec.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import juno.util.Collect;
import juno.util.Util;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class Archivo {
    public static final String TAG = "Archivo";
    /**
     * Static init: resolves to the external storage root plus Android/media and creates it when
     * the class is first loaded.
     */
    public static final File data_path = path(android_data());
    /**
     * A folder named after the package inside data_path, also created at class load.
     */
    public static final File app_data_path = path(data_path, App.context().getPackageName());
    
    public static File data_path(String name) {
        return Archivo.path(data_path, name);
    }
    
    public static File app_data_path(String name) {
        return Archivo.path(app_data_path, name);
    }
    
    public static File data_file(String name) {
        return Archivo.file(data_path, name);
    }
    
    public static File app_data_file(String name) {
        return Archivo.file(app_data_path, name);
    }
    
    /**
     * Null passes through unchanged; the result of mkdirs is ignored, so the returned File may not
     * exist if creation failed.
     */
    public static File path(File path) {
        if (path != null)
            path.mkdirs();
        return path;
    }
    
    public static File path(String path) {
        return path(new File(path));
    }
    
    /**
     * Joins the string forms of the parts with the separator, e.g. (root, "Android", "media")
     * gives "root/Android/media", then creates that folder.
     */
    public static File path(Object... path) {
        return path(Collect.joinToStr(path, File.separator));
    }
    
    /**
     * Creates the folder but not the file itself.
     */
    public static File file(File path, String file) {
        return new File(path(path), file);
    }
    
    public static File file(File file) {
        path(file.getParentFile());
        return file;
    }
    
    public static File file(String file) {
        return file(new File(file));
    }
    
    /**
     * A missing file gives null instead of an exception; other read errors still throw.
     */
    public static String read(File file, String charset) throws IOException {
        if (!file.exists()) return null;
        
        return FileUtils.readFileToString(file, charset);
    }
    
    public static String read(String file, String charset) throws IOException {
        return read(new File(file), charset);
    }
    
    public static String read(InputStream inputStream, String charset) throws IOException {
        return IOUtils.toString(inputStream, charset);
    }
    
    /**
     * Each byte maps to the char with the same unsigned value: byte -23 & 0xFF gives 233, 'é'. A
     * multi-byte UTF-8 sequence therefore becomes several chars.
     */
    public static char[] readChars(InputStream inputStream) throws IOException {
        char[] chars;
        byte[] bytes = juno.io.IOUtils.toByteArray(inputStream);
        chars = new char[bytes.length];
        for (int i = 0; i < bytes.length; i++)
            chars[i] = (char) (bytes[i] & 0xFF);
        return chars;
    }

    /**
     * The stream is closed even when reading fails, and errors from close are swallowed.
     */
    public static char[] readChars(File file) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        try {
            return readChars(fis);
        } finally {
            try {
                fis.close();
            } catch (Throwable ignored) {}
        }
    }
    
    /**
     * Text is written as UTF-8; append false replaces any existing content.
     */
    public static void write(File file, CharSequence data, boolean append) throws IOException {
        FileUtils.write(file, data, "UTF-8", append);
 	}
    
    public static void write(String file, CharSequence data, boolean append) throws IOException {
        write(new File(file), data, append);
    }
    
    /**
     * Case-sensitive substring match on direct children only; a missing path or a plain file gives
     * an empty list.
     */
    public static List<File> findByNameContaining(File path, String substring){
		List<File> files = new ArrayList<File>();
		if (path.exists() && path.isDirectory()) {
            for(String s: path.list())
                if(s.contains(substring))
                    files.add(new File(path, s));
		}
		return files;
	}
    

    public static String ext(File file) { return ext(file.toString()); }
    public static String ext(String path) { return FilenameUtils.getExtension(path); }
    public static String basename(File file) { return basename(file.toString()); }
    public static String basename(String path) { return FilenameUtils.getBaseName(path); }
    
    /**
     * UnZips a file
     */
    public static List<File> unzip(InputStream input, File destDirectory, Charset charset) throws IOException {
        // Entry names are decoded with charset; the returned list holds directories as well as
        // files, in archive order, and the given stream is closed at the end.
        Log.d(TAG, "Descomprimiendo archivos en : " + destDirectory);

        ArrayList<File> unzippedFiles = new ArrayList<File>();
        byte[] bBuffer = new byte[4096];
        ZipInputStream zis = new ZipInputStream(input, charset);
        try {
            ZipEntry ze;
            //Create all files and directoties
            while ((ze = zis.getNextEntry()) != null) {
                File file;
                // Directories keep their exact name so an existing folder is reused; files get a
                // free name, such as "a 2.txt" when "a.txt" already exists.
                if(ze.isDirectory())
                    file = new File(destDirectory, ze.getName());
                else
                    file = newFileIfExists(destDirectory.toString(), ze.getName());
                // The check runs before anything is written for this entry, so a rejected entry
                // stops extraction with IOException while earlier entries stay on disk.
                verificaDentroDe(destDirectory, file);

                if (ze.isDirectory()) {
                    Log.d(TAG, "   Creando carpeta: " + ze.getName());
                    file.mkdirs();
                } else if(file.getParentFile().exists() || file.getParentFile().mkdirs()) {
                    Log.d(TAG, "   Extrayendo: " + ze.getName());
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        int readLength;
                        // Reads only the current entry; read returns -1 at the end of the entry.
                        while ((readLength = zis.read(bBuffer)) > 0)
                            fos.write(bBuffer, 0, readLength);
                    } finally {
                        try {
                            fos.close();
                        } catch (Throwable ignored) {
                        }
                    }
                }
                zis.closeEntry();
                unzippedFiles.add(file);
            }
        } finally {
            try {
                zis.close();
            } catch (Throwable ignored) {
            }
        }
        return unzippedFiles;
    }
    
    /**
     * base gets a trailing separator so a sibling such as /x/outdir cannot pass as inside /x/out,
     * and ruta gets one so the destination itself passes. Example: entry "../e.txt" under /x/out
     * resolves to /x/e.txt; "/x/e.txt/" does not start with "/x/out/", so it throws.
     */
    private static void verificaDentroDe(File destDirectory, File file) throws IOException {
        String base = new File(destDirectory, ".").getCanonicalPath();
        if (!base.endsWith(File.separator))
            base += File.separator;
        String ruta = file.getCanonicalPath();
        if (!(ruta + File.separator).startsWith(base))
            throw new IOException("Entrada fuera de la carpeta de destino: " + file);
    }
    
    public static List<File> unzip(InputStream input, File destDir) throws IOException {
        // Cp437 is the zip format's traditional encoding for entry names, used when the caller
        // gives no charset.
        return unzip(input, destDir, Charset.forName("Cp437"));
    }
    
    public static List<File> unzip(File file, File destDirectory, Charset charset) throws IOException {
        // The FileInputStream is closed when unzip closes the ZipInputStream that wraps it.
        return unzip(new FileInputStream(file), destDirectory, charset);
    }
    public static List<File> unzip(File file, File destDirectory) throws IOException {
        return unzip(file, destDirectory, Charset.forName("Cp437"));
    }
    
    /**
     * Returns the first entry whose name ends in ".txt" in any case, decoded as UTF-8, or null
     * when there is none; entry names use ZipInputStream's default charset, and closing zi also
     * closes fi.
     */
    public String leerTxtDeZip(File file)throws IOException{
        Log.d(TAG, "Archivo#leerTxtDeZip(" + file + ")");
        
        String contenido;
        byte[] bBuffer = new byte[4096];
        FileInputStream fi = new FileInputStream(file);
        ZipInputStream zi = new ZipInputStream(fi);
        ZipEntry ze;
        ByteArrayOutputStream bos;
        try {
            do {
                ze = zi.getNextEntry();
                if (ze == null) break;
                if (ze.getName().toLowerCase().endsWith(".txt")) {
                    bos = new ByteArrayOutputStream();
                    int iReadLength;
                    while ((iReadLength = zi.read(bBuffer)) > 0)
                        bos.write(bBuffer, 0, iReadLength);
                    zi.closeEntry();
                    contenido = new String(bos.toByteArray(), "UTF-8");
                    return contenido;
                }
                zi.closeEntry();
            } while (true);
        } finally {
            zi.close();
        }
        return null;
    }

    /**
     * Deletes everything inside cache/extractor but keeps the folder, so each call starts empty
     * and a file returned earlier is removed by the next call; returns the first extracted ".txt"
     * in archive order, or null.
     */
    public static File descomprimeYObtenTxt(File file) throws IOException {
        File dest = Archivo.path(App.context().getCacheDir(), "extractor");
        Archivo.borrar(dest.listFiles());

        for (File descom : Archivo.unzip(file, dest))
            if (descom.getName().toLowerCase().endsWith(".txt"))
                return descom;

        return null;
    }

    /**
     * Tries "base.ext", then "base 2.ext", "base 3.ext" and so on until a name is free: with
     * "foto.png" and "foto 2.png" present it returns "foto 3.png".
     */
    public static File newFileIfExists(String path, String base, String ext) {
        File file = new File(path, String.format("%s.%s", base, ext));
        if (!file.exists()) return file;
        for (int i = 2; i < Integer.MAX_VALUE; i++){
            file = new File(path, String.format("%s %d.%s", base, i, ext));
            if (!file.exists())
                return file;
        }
        throw new IllegalStateException("What the...");
    }
    
    public static File newFileIfExists(String path, String filename) {
        File file = new File(path, filename);
        if (!file.exists()) return file;
        String name = basename(filename);
        String ext = ext(filename);
        // Without both a base name and an extension, the counter goes after the whole name:
        // "LEEME" becomes "LEEME 2".
        if(Util.isNotEmpty(name) && Util.isNotEmpty(ext))
            return newFileIfExists(path, name, ext);
        else
            for (int i = 2; i < Integer.MAX_VALUE; i++){
                file = new File(path, String.format("%s %d", filename, i));
                if (!file.exists())
                    return file;
            }
        throw new IllegalStateException("What the...");
    }
    
    /**
     * A null array is ignored, which covers listFiles() returning null for a plain file.
     */
    public static void borrar(File... filesToDelete) {
        if (filesToDelete == null) return;
        
        for (File file : filesToDelete)
            borrar(file);
    }

    public static void borrar(File file) {
        // Children are deleted first because File.delete cannot remove a non-empty directory; the
        // results of delete are ignored.
        if (file.isDirectory()) Archivo.borrar(file.listFiles());
        Log.d(TAG, "#Archivo borrar " + file);
        file.delete();
    }

    public static void borrar(List<File> filesToDelete) {
        borrar(filesToDelete.toArray(new File[0]));
    }

    /**
     * Moves the file into a Trash folder on external storage, prefixing the current time in
     * milliseconds so equal names do not collide; returns false when renameTo fails, e.g. across
     * filesystems.
     */
    public static boolean moverBasurero(File file){
    	File basureroPath = Archivo.path(Environment.getExternalStorageDirectory(), "Trash");
    	String newName = System.currentTimeMillis() + "__" + file.getName();
    	return file.renameTo(new File(basureroPath, newName));
    }

    /**
     * Sorts the list in place by last-modified time; "asc" or "desc" match in any case, and any
     * other value sorts like ascending, oldest first.
     */
    public static void orderByDate(List<File> fileList, String orden){
		final boolean	ASC = orden.toUpperCase().equals("ASC"),
						DESC = orden.toUpperCase().equals("DESC");
		
		Collections.sort(fileList, new Comparator<File>(){
			@Override
			public int compare(File f1, File f2) {
				long a,b;
				if(ASC){
					a = f1.lastModified();
					b = f2.lastModified();
				}else
					if(DESC){
						a = f2.lastModified();
						b = f1.lastModified();
					}
					else{
						a = f1.lastModified();
						b = f2.lastModified();
					}
				// Compares the longs directly, because casting a long difference to the int result
				// could overflow.
				return (a < b ? -1 : (a == b ? 0 : 1));
			}
		});
		
	}

    /**
     * Falls back to the internal data directory when external storage is not mounted.
     */
    public static File memoryRoot() {
        return !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? 
                Environment.getDataDirectory() : 
                    Environment.getExternalStorageDirectory();
    }
    
    /**
     * Creates the Android folder at the external storage root.
     */
    public static File android(){
    	return path(Environment.getExternalStorageDirectory(), "Android");
    }
    
    public static File android_data(){
    	return path(Environment.getExternalStorageDirectory(), "Android", "media");
    }
    
    

}

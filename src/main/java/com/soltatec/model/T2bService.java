/*
 * Persists one watched-folder service in table tb_service and serves as a WatchFiles entry. Its
 * ORM hooks insert, update and destroy the joined T2bTemplate together with the service. The
 * filter helpers decide which files in path qualify, by extension list and by a name substring,
 * and changeExt renames a processed file to postChangeExt.
 */
package com.soltatec.model;

import com.soltatec.db.DB;
import com.soltatec.lib.Archivo;
import com.soltatec.lib.thread.WatchFiles;

import java.io.File;
import java.io.Serializable;
import java.util.regex.Pattern;

import juno.util.Util;

import ormx.android.OrmDao;
import ormx.android.OrmModel;
import ormx.android.annot.ColumnInfo;
import ormx.android.annot.JoinOneInfo;
import ormx.android.annot.TableInfo;

@TableInfo(name = "tb_service")
public class T2bService extends OrmModel implements Serializable, WatchFiles.OnPath<T2bService> {

    @ColumnInfo(primaryKey = true, autoIncrement = true)
    public long service_id;

    @ColumnInfo
    public String path = "";

    @ColumnInfo
    public String lookFileExt = "txt,prn,zpl";

    @ColumnInfo
    public String lookFileName = "";

    @ColumnInfo
    public boolean isUnzip = true;

    @ColumnInfo
    public String postChangeExt = "dat";

    @ColumnInfo
    public int postProccesingFieAction = 0;

    @ColumnInfo
    public boolean enabled = true;

    @ColumnInfo
    public boolean isLanShare = false;

    @ColumnInfo
    public int listenPort = 9100;

    @ColumnInfo
    public long template_id;

    @JoinOneInfo(child = "template_id", column = "template_id")
    public T2bTemplate template = new T2bTemplate();

    public static OrmDao<T2bService> dao() {
        return DB.getInstance().dao(T2bService.class);
    }

    @Override
    protected void onPreInsert() {
        super.onPreInsert();
        T2bTemplate.dao().insert(template);
        template_id = template.template_id;
    }

    @Override
    protected void onPreUpdate() {
        super.onPreUpdate();
        T2bTemplate.dao().update(template);
    }

    @Override
    protected void onDestroy(int flags) {
        super.onDestroy(flags);
        T2bTemplate.dao().destroy(template);
    }

    /**
     * @param ext extensión a comparar con la lista separada por comas de lookFileExt
     */
    public boolean validExt(String ext) {
        // Example: lookFileExt "txt,prn,zpl" and ext " PRN" are trimmed and lower-cased to "prn",
        // which matches the second entry.
        String filter = lookFileExt.toLowerCase();
        ext = ext.trim().toLowerCase();

        if (!filter.contains(",") && filter.trim().equals(ext)) return true;

        String[] exts = filter.split(Pattern.quote(","));
        for (String e : exts) {
            if (e.trim().equals(ext)) return true;
        }

        return false;
    }

    public boolean validExt(File file) {
        return validExt(Archivo.ext(file));
    }

    public boolean validLookFileName(File file) {
        // An empty filter accepts every file; otherwise the match is a case-insensitive substring
        // of the file name.
        if (Util.isEmpty(lookFileName)) return true;

        return file.getName().toLowerCase().contains(lookFileName.toLowerCase());
    }

    public File changeExt(File file) {
        // The target keeps the directory and base name and takes postChangeExt; if renameTo fails,
        // the original File is returned.
        File toFile = Archivo.newFileIfExists(file.getParent(), Archivo.basename(file), postChangeExt);
        if (file.renameTo(toFile)) return toFile;
        return file;
    }

    private File _p;

    @Override
    public File path() {
        if (path == null) return null;
        // The cached File is rebuilt only when the path string changes, so WatchFiles gets the
        // same object on each pass.
        if (_p == null || !_p.getPath().equals(path)) _p = new File(path);
        return _p;
    }

    @Override
    public int compareTo(T2bService t2bService) {
        // Services with a lookFileName sort first, ordered by case-sensitive name; e.g. "a"
        // against an empty name gives -1, and two empty names give 0.
        if (Util.isNotEmpty(lookFileName)) {
            if (Util.isNotEmpty(t2bService.lookFileName))
                return lookFileName.compareTo(t2bService.lookFileName);
            else
                return -1;
        }
        return Util.isNotEmpty(t2bService.lookFileName) ? 1 : 0;
    }

    @Override
    public T2bService model() {
        return this;
    }
}

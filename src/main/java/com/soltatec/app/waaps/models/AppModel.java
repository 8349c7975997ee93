/*
 * Persists a web app entry in tb_app with its name, URL and favicon, and manages favicon PNG files
 * in a favicons folder under the app's private files directory. saveFavicon writes a bitmap to a
 * new file named from the current time, and deleteByUrl removes the first row with a given URL
 * together with the file named in its imageFile.
 */
package com.soltatec.app.waaps.models;

import android.graphics.Bitmap;

import com.soltatec.db.DB;
import com.soltatec.utils.FileManager;
import com.soltatec.utils.ImageUtil;

import java.io.File;
import java.io.IOException;

import juno.io.Paths;
import juno.util.Strings;

import ormx.android.OrmDao;
import ormx.android.OrmModel;
import ormx.android.annot.ColumnInfo;
import ormx.android.annot.TableInfo;

@TableInfo(name = "tb_app")
public class AppModel extends OrmModel {

    @ColumnInfo(autoIncrement = true, primaryKey = true)
    public long app_id;

    @ColumnInfo
    public String name = "";

    @ColumnInfo
    public String url = "";

    @ColumnInfo
    public String imageUrl;

    @ColumnInfo
    public String imageFile;

    //------------------------------------------------------------------------------------------------

    public static OrmDao<AppModel> dao() {
        return DB.getInstance().dao(AppModel.class);
    }

    private static String dataDir() {
        return Paths.join(FileManager.privateFilesDir(), "apps");
    }

    private static String faviconsDir() {
        return Paths.join(dataDir(), "favicons");
    }

    public static void deleteByUrl(String url) {
        AppModel m = dao().queryBuilder().where("url", url).get_first(AppModel.class);
        if (m != null) {
            // The favicon file is removed before the row and its boolean result is ignored, so a
            // missing file does not stop the row from being destroyed.
            AppModel.deleteFavicon(m.imageFile);
            dao().destroy(m);
        }
    }

    public static File saveFavicon(Bitmap bitmap) throws IOException {
        File file = FileManager.file(faviconsDir(), System.currentTimeMillis() + ".png");
        ImageUtil.writeBitmap(bitmap, file);
        return file;
    }

    public static boolean deleteFavicon(String path) {
        // Null or empty paths return false without touching the file system; otherwise the result
        // is File.delete's, false when nothing was deleted.
        if (Strings.isEmpty(path)) return false;
        return new File(path).delete();
    }
}

/*
 * Keeps the trial dates in SharedPreferences named "Prueba" and copies them as JSON into the data
 * file .tfdb. The single instance loads its dates when the class loads; start and last use default
 * to today at midnight, and the end defaults to today plus DIAS_PRUEBA. puedeProbar checks today
 * against those dates, moves fecha_uso forward on a new day and saves through guardar. guardar
 * also writes the file in the background when asked to or when the file is absent.
 */
package com.soltatec.model.pref;

import android.content.SharedPreferences;
import android.util.Log;

import com.soltatec.App;
import com.soltatec.lib.Archivo;
import com.soltatec.lib.Utils;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import juno.concurrent.AsyncCall;
import juno.text.Formats;

import org.json.JSONObject;

public class Prueba {
    private static final String TAG = Prueba.class.getSimpleName();

    private static final Prueba INSTANCE;
    public static final int DIAS_PRUEBA = 30;

    public static final String FILENAME = ".tfdb";

    static {
        String name = Prueba.class.getSimpleName();
        // TAG equals this name, so guardar writes to the same preferences that are read here.
        INSTANCE = new Prueba(App.preferences(name));
    }

    public long fecha_inicio;
    public long fecha_fin;

    /**
     * La última vez que se usó la app.
     */
    public long fecha_uso;

    private Prueba(SharedPreferences pref) {
        Calendar c = todayc();

        fecha_inicio = pref.getLong("fecha_inicio", c.getTimeInMillis());
        fecha_uso = pref.getLong("fecha_uso", c.getTimeInMillis());

        c.add(Calendar.DAY_OF_MONTH, DIAS_PRUEBA);
        fecha_fin = pref.getLong("fecha_fin", c.getTimeInMillis());
    }

    public void guardar(SharedPreferences.Editor editor) {
        Log.d(TAG, "guardar: " + this);
        editor.putLong("fecha_inicio", fecha_inicio);
        editor.putLong("fecha_uso", fecha_uso);
        editor.putLong("fecha_fin", fecha_fin);
    }

    public boolean guardar(boolean commit) {
        Log.d(TAG, "guardar(writeFile=" + commit + ")");

        SharedPreferences.Editor editor = App.preferences(TAG).edit();
        guardar(editor);

        // The file is also written whenever it does not exist yet, so the first save creates it
        // even without commit.
        if (commit || !file_exists()) {
            async_file_write();
        }

        return editor.commit();
    }

    public static JSONObject read_json(File file) {
        try {
            String dat = Archivo.read(file, "UTF-8");
            // A missing or unreadable file gives an empty object, so file_read keeps every current
            // value through optLong's default.
            return (dat == null) ? new JSONObject() : new JSONObject(dat);
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    public static void write_json(JSONObject svr, File file) {
        try {
            Archivo.write(file, svr.toString(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public File file() {
        return Archivo.data_file(FILENAME);
    }

    public boolean file_exists() {
        return file().exists();
    }

    synchronized public void file_read() {
        Log.d(TAG, "file_read()");
        JSONObject svr = read_json(file());
        // Keys fi, fu and ff hold start, last use and end, matching file_write.
        fecha_inicio = svr.optLong("fi", fecha_inicio);
        fecha_uso = svr.optLong("fu", fecha_uso);
        fecha_fin = svr.optLong("ff", fecha_fin);
    }

    synchronized public void file_write() throws Exception {
        Log.d(TAG, "file_write()");
        JSONObject svr = new JSONObject();
        svr.put("fi", fecha_inicio);
        svr.put("fu", fecha_uso);
        svr.put("ff", fecha_fin);
        write_json(svr, file());
    }

    public void async_file_write() {
        new AsyncCall<Object>() {
            @Override
            public Object doInBackground() throws Exception {
                Prueba.this.file_write();
                return null;
            }
        }.execute();
    }

    @Override
    public String toString() {
        return "Prueba{" +
                "fecha_inicio=" + Formats.datetime(fecha_inicio) +
                ", fecha_uso=" + Formats.datetime(fecha_uso) +
                ", fecha_fin=" + Formats.datetime(fecha_fin) +
                '}';
    }

    public int diasDePrueba() {
        long mDiff = fecha_fin - fecha_inicio;
        // convert truncates: 30 days and 23 hours give 30.
        return (int) TimeUnit.DAYS.convert(mDiff, TimeUnit.MILLISECONDS);
    }

    public int diasRestantes() {
        // Days from last use to the end; e.g. last use on day 20 of a 30-day trial gives 10.
        long mDiff = fecha_fin - fecha_uso;
        return (int) TimeUnit.DAYS.convert(mDiff, TimeUnit.MILLISECONDS);
    }

    public static Calendar todayc() {
        Calendar c = Calendar.getInstance();
        Utils.removeTime(c);
        return c;
    }

    public static long today() {
        return todayc().getTimeInMillis();
    }

    public static Prueba get() {
        return INSTANCE;
    }

    /**
     * Each return path goes through finally, so preferences are committed on every call; the file
     * is written when fecha_uso moved or when it is missing.
     */
    synchronized public boolean puedeProbar() {
        long now = today();
        boolean writeFile = false;
        try {
            long mDiff = fecha_inicio - fecha_fin;
            long diffDias = TimeUnit.DAYS.convert(mDiff, TimeUnit.MILLISECONDS);
            //La prueba no puede ser mayor a 30 dias
            if (diffDias > DIAS_PRUEBA) {
                return false;
            }

            //Si la ultima vez que se uso la app cuando el dia es menor al de esta vez, no funciona
            if (now < fecha_uso) {
                return false;
            }

            // Ya se cumplio el tiempo de prueba
            if (now > fecha_fin) {
                // Only a day strictly after fecha_fin fails; on the end day itself now equals
                // fecha_fin and the trial still passes.
                return false;
            }

            // Si es un nuevo dia de uso, reg. en el archivo
            if (now > fecha_uso) {
                // Reached only when now is past fecha_uso; a second call on the same day skips the
                // file write.
                fecha_uso = now;
                writeFile = true;
            }
            return true;
        } finally {
            guardar(writeFile);
        }
    }
}

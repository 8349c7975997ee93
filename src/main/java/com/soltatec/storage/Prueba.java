/*
 * Keeps the trial-period record (start, last use, end, print count and demo flag) in shared
 * preferences and decides whether the trial is still usable. get loads the stored record or
 * creates and stores a new one; probar asks the portal for a demo and fixes the start and end
 * dates from its reply; puedeProbar checks the dates against the device clock and stamps the
 * last-use time. Every change is written back through save, which commits all five fields
 * together.
 */
package com.soltatec.storage;

import android.content.SharedPreferences;
import android.util.Log;

import com.soltatec.App;
import com.soltatec.api.PortalApi;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import juno.util.Dates;

import org.json.JSONObject;

public class Prueba {
    private static final String TAG = "Prueba";
    /**
     * Length of the trial in days; used both to request the demo end date and to detect a stored
     * interval that is too long.
     */
    public static final int DIAS_PRUEBA = 14;
    /**
     * Epoch milliseconds, like fecha_uso and fecha_fin; a record created by newPrueba has
     * fecha_fin 0 until probar runs.
     */
    public long fecha_inicio;
    public long fecha_uso;
    public long fecha_fin;
    /**
     * Number of prints counted against the free version's limit.
     */
    public int count;
    public boolean active_demo;


    private static Prueba first(SharedPreferences pref) {
        // The presence of the fecha_inicio key alone decides whether a stored record exists.
        if (pref.contains("fecha_inicio")) {
            Prueba prueba = new Prueba();
            read(pref, prueba);
            return prueba;
        }
        return null;
    }

    private static void read(SharedPreferences pref, Prueba prueba) {
        prueba.fecha_inicio = pref.getLong("fecha_inicio", 0L);
        prueba.fecha_uso = pref.getLong("fecha_uso", 0L);
        prueba.fecha_fin = pref.getLong("fecha_fin", 0L);
        prueba.active_demo = pref.getBoolean("active_demo", false);
        prueba.count = pref.getInt("count", 0);
    }

    public static void write(Prueba prueba, SharedPreferences.Editor editor) {
        editor.putLong("fecha_inicio", prueba.fecha_inicio);
        editor.putLong("fecha_uso", prueba.fecha_uso);
        editor.putLong("fecha_fin", prueba.fecha_fin);
        editor.putBoolean("active_demo", prueba.active_demo);
        editor.putInt("count", prueba.count);
        // commit writes synchronously, so the values are on disk when write returns.
        editor.commit();
    }

    public static void save(Prueba prueba) {
        SharedPreferences pref = preferences();
        write(prueba, pref.edit());
    }

    public static SharedPreferences preferences() {
        return App.getSharedPreferences(TAG);
    }

    @Override
    public String toString() {
        return "Prueba{" +
                "\nfecha_inicio=" + Dates.dateTimeFormat(fecha_inicio) +
                ", \nfecha_uso=" + Dates.dateTimeFormat(fecha_uso) +
                ", \nfecha_fin=" + Dates.dateTimeFormat(fecha_fin) +
                '}';
    }

    public long getDiasRestantes() {
        // puedeProbar also moves fecha_uso to now, so the remaining time is measured from the
        // current moment.
        if (puedeProbar()) {
            long millis = fecha_fin - fecha_uso;
            // Milliseconds are truncated to whole hours, divided by 24 and rounded up; 50 hours
            // left gives 50 / 24 = 2.08, reported as 3 days.
            return (long) Math.ceil(
                    (float) TimeUnit.HOURS.convert(millis, TimeUnit.MILLISECONDS) / 24);
        }
        return 0;
    }

    public static Prueba newPrueba() {
        Calendar calendar = Calendar.getInstance();
        Prueba prueba = new Prueba();
        prueba.fecha_inicio = calendar.getTimeInMillis();
        prueba.fecha_uso = calendar.getTimeInMillis();
        return prueba;
    }

    public void probar() throws Exception {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, DIAS_PRUEBA);
        long time = calendar.getTimeInMillis();
        Date date = new Date(time);
        // Requests a demo ending DIAS_PRUEBA days from now and blocks until the portal answers.
        JSONObject result = (JSONObject) PortalApi.get().getDemo(date).await();
        if ("error".equals(result.optString("status")))
            throw new Exception(result.optString("message"));
        // La fecha de fin de la prueba llega en message.date
        String strDate = result.getJSONObject("message").getString("date");
        Date date2 = Dates.parseDate(strDate, "yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        calendar = Calendar.getInstance();
        calendar.setTime(date2);
        // The start is rebuilt as DIAS_PRUEBA days before the server's end date, so the stored
        // interval has exactly the length puedeProbar accepts.
        calendar.add(Calendar.DAY_OF_MONTH, -DIAS_PRUEBA);
        fecha_fin = date2.getTime();
        fecha_inicio = calendar.getTimeInMillis();
        active_demo = true;
        Prueba.save(this);
    }

    /**
     * Always returns a record; the first call on a device creates and persists one.
     */
    public static Prueba get() {
        SharedPreferences pref = preferences();
        Prueba prueba = first(pref);
        if (prueba == null) {
            prueba = newPrueba();
            save(prueba);
        }
        return prueba;
    }

    public boolean puedeProbar() {
        Log.d(TAG, "puedeProbar");
        Calendar calendar = Calendar.getInstance();
        long hoyMillis = calendar.getTimeInMillis();

        // Cuantos dias duro el intervalo de tiempo de la prueba
        long diff = fecha_fin - fecha_inicio;
        // DAYS.convert truncates, so an interval of 14 days and 23 hours counts as 14 and still
        // passes this check.
        long dias = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        if (dias > DIAS_PRUEBA) {
            Log.d(TAG, "se cambio la fecha");
            return false; // se cambio la fecha
        }

        // la prueba inicia 13 de julio y termina 17 de julio
        // hoy es 11 de julio
        // En la ultima revision dio 12 de julio
        // El usuario pudo cambiar la fecha entonces el ultimo uso sera mayor a hoy
        if (fecha_uso > hoyMillis) {
            Log.d(TAG, "el usuario retraso la fecha");
            return false; // el usuario retraso la fecha
        }

        // Verificamos que no se pasaron  los dias de uso
        if (hoyMillis >= fecha_fin) {
            Log.d(TAG, "los dias de prueba caducaron");
            return false;
        }

        if (fecha_uso > 0 && fecha_uso < fecha_inicio) {
            Log.d(TAG, "La fecha del ultimo uso es menor a la fecha de inicio");
            return false;
        }

        // Stamping the current time on each successful check is what lets the fecha_uso >
        // hoyMillis test catch a clock moved backwards later on.
        if (fecha_uso != hoyMillis) {
            Log.d(TAG, "Actualizamos la ultima fecha en la que se uso");
            this.fecha_uso = hoyMillis;
            save(this);
        }

        return true;
    }
}

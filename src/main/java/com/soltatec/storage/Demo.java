/*
 * Tracks a time-limited trial in its own "Demo" preferences file. get() loads the stored trial, or
 * creates and saves a new one. probar() asks the portal API for an end date and sets the window to
 * DIAS_PRUEBA days before it. puedeProbar() checks that window against the clock and stores the
 * last-use time. getDiasRestantes() calls puedeProbar first, so asking for the remaining days also
 * updates and saves fecha_uso.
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

public class Demo {
    /**
     * Trial length in days, used both to request an end date and to reject any stored window
     * longer than this.
     */
    public static final int DIAS_PRUEBA = 14;
    private static final String TAG = "Demo";

    public long fecha_inicio;
    public long fecha_uso;
    public long fecha_fin;
    public boolean active_demo;
    public int count;

    /**
     * Whether the "fecha_inicio" key exists decides if a trial was stored; null tells get() to
     * create one.
     */
    private static Demo first(final SharedPreferences pref) {
        if (pref.contains("fecha_inicio")) {
            final Demo prues = new Demo();
            read(pref, prues);
            return prues;
        }
        return null;
    }

    private static void read(final SharedPreferences pref, final Demo prues) {
        prues.fecha_inicio = pref.getLong("fecha_inicio", 0);
        prues.fecha_uso = pref.getLong("fecha_uso", 0);
        prues.fecha_fin = pref.getLong("fecha_fin", 0);
        prues.active_demo = pref.getBoolean("active_demo", false);
        prues.count = pref.getInt("count", 0);
    }

    /**
     * Writes all five fields and commits synchronously on the given editor; the commit result is
     * discarded.
     */
    public static void write(final Demo demo, final SharedPreferences.Editor edit) {
        edit.putLong("fecha_inicio", demo.fecha_inicio);
        edit.putLong("fecha_uso", demo.fecha_uso);
        edit.putLong("fecha_fin", demo.fecha_fin);
        edit.putBoolean("active_demo", demo.active_demo);
        edit.putInt("count", demo.count);
        edit.commit();
    }

    public static void save(final Demo demo) {
        write(demo, preferences().edit());
    }

    public static SharedPreferences preferences() {
        return App.getSharedPreferences(TAG);
    }


    @Override
    public String toString() {
        return "Demo{" +
                "\nfecha_inicio=" + Dates.dateTimeFormat(fecha_inicio) +
                ", \nfecha_uso=" + Dates.dateTimeFormat(fecha_uso) +
                ", \nfecha_fin=" + Dates.dateTimeFormat(fecha_fin) +
                '}';
    }

    /**
     * Rounds up to whole days. Example: 50 hours left gives 50 / 24 = 2.08, so 3. HOURS.convert
     * truncates first, so 50.9 hours counts as 50. Because puedeProbar has just set fecha_uso to
     * now, the count starts from the current time.
     */
    public long getDiasRestantes() {
        if (puedeProbar()) {
            final long restaFechas = (fecha_fin - fecha_uso);
            return (long) Math.ceil((TimeUnit.HOURS.convert(restaFechas, TimeUnit.MILLISECONDS)) / 24.0F);
        }
        return 0;
    }

    /**
     * A new trial has fecha_fin 0 and active_demo false. puedeProbar therefore rejects it as
     * expired until probar() fills in the end date.
     */
    public static Demo newPrueba() {
        final Calendar calendar = Calendar.getInstance();

        final Demo prues = new Demo();
        prues.fecha_inicio = calendar.getTimeInMillis();
        prues.fecha_uso = calendar.getTimeInMillis();

        return prues;
    }

    /**
     * Blocks on await() and throws the server message when status is "error"; a missing
     * message.date makes getJSONObject or getString throw. The server's date, not the local one,
     * becomes fecha_fin, and fecha_inicio is set DIAS_PRUEBA calendar days before it. fecha_uso is
     * left unchanged.
     */
    public void probar() throws Exception {
        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, DIAS_PRUEBA);
        final long fechaFin = calendar.getTimeInMillis();
        final JSONObject json = (JSONObject) PortalApi.get().getDemo(new Date(fechaFin)).await();
        if ("error".equals(json.optString("status"))) throw new Exception(json.optString("message"));
        final String newDateStr = json.getJSONObject("message").getString("date");
        final Date newDate = Dates.parseDate(newDateStr, "yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        final Calendar calendarIni = Calendar.getInstance();
        calendarIni.setTime(newDate);
        calendarIni.add(Calendar.DAY_OF_MONTH, DIAS_PRUEBA * -1);

        this.fecha_fin = newDate.getTime();
        this.fecha_inicio = calendarIni.getTimeInMillis();
        this.active_demo = true;

        Demo.save(this);
    }

    /**
     * Reads the preferences again on each call and returns a new object, so changes to an earlier
     * instance are seen only after it is saved.
     */
    public static Demo get() {
        Demo demo = Demo.first(Demo.preferences());
        if (demo == null) {
            demo = Demo.newPrueba();
            Demo.save(demo);
        }
        return demo;
    }

    /**
     * Checks run in order: window length, clock moved back, expiry, then last use before the
     * start. DAYS.convert truncates, so 14 days and 23 hours counts as 14 and passes, and only 15
     * or more whole days fails.
     */
    public boolean puedeProbar() {
        Log.d(TAG, "puedeProbar");
        final long dateMillAct = Calendar.getInstance().getTimeInMillis();
        final long dateDiff = fecha_fin - fecha_inicio;
        final long days = TimeUnit.DAYS.convert(dateDiff, TimeUnit.MILLISECONDS);
        if (days > DIAS_PRUEBA) {// validar si se cambio la fecha
            Log.d(TAG, "se cambio la fecha");
            return false;
        }
        if (fecha_uso > dateMillAct) {// validar si el usuario retraso la fecha
            Log.d(TAG, "el usuario retraso la fecha");
            return false;
        }
        if (dateMillAct >= fecha_fin) { // validar si se nos paso la fecha limite
            Log.d(TAG, "los dias de prueba caducaron");
            return false;
        }

        // A fecha_uso of 0 skips this check.
        if (fecha_uso > 0 && fecha_uso < fecha_inicio) {
            Log.d(TAG, "La fecha del ultimo uso es menor a la fecha de inicio");
            return false;
        }
        // Every successful call moves fecha_uso to now and commits.
        if (fecha_uso != dateMillAct) {// Actualizar ultima de uso
            Log.d(TAG, "Actualizamos la ultima fecha en la que se uso");
            fecha_uso = dateMillAct;
            Demo.save(this);
        }
        return true;
    }
}

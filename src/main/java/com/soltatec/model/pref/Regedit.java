/*
 * Holds the app's registration data in a single instance that is loaded from SharedPreferences
 * named "regedit" and written back in full by guardar. The device id is stored only encrypted,
 * under key addr: it gets a @_# marker before Cifrar.cifrar, and the marker is stripped after
 * Cifrar.descifrar. vigente compares today at midnight with fecha_uso and fecha_fin and records a
 * new day of use.
 */
package com.soltatec.model.pref;

import android.content.SharedPreferences;

import com.soltatec.App;
import com.soltatec.lib.Cifrar;
import com.soltatec.lib.Utils;

import java.util.Calendar;

/**
 * Clase que guarda los datos de registro del app en SharedPreferences. <br>
 * Regedit.get() para obtener una instancia estática.<br>
 */
public final class Regedit {
    private static final String TAG = "regedit";

    private static final Regedit INSTANCE = new Regedit(App.preferences(Regedit.TAG));

    public String versionAct;
    public String codAct;
    public String emailCli;
    public long llave;
    private String deviceId;
    public int activaciones;
    public String logo;

    public long fecha_inicio;
    public long fecha_fin;
    public long fecha_uso;

    private Regedit(SharedPreferences pref) {
        versionAct = pref.getString("versionAct", null);
        codAct = pref.getString("codAct", "");
        emailCli = pref.getString("emailCli", "");
        llave = pref.getLong("llave", 0);
        deviceId = pref.getString("addr", null);
        // -1 when the key was never saved.
        activaciones = pref.getInt("activaciones", -1);
        logo = pref.getString("logo", null);

        // All three dates default to 0, so with nothing saved vigente returns false, because any
        // today is past a fecha_fin of 0.
        fecha_inicio = pref.getLong("fecha_inicio", 0);
        fecha_fin = pref.getLong("fecha_fin", 0);
        fecha_uso = pref.getLong("fecha_uso", 0);
    }

    public void guardar(SharedPreferences.Editor editor) {
        editor.putString("versionAct", versionAct);
        editor.putString("codAct", codAct);
        editor.putString("emailCli", emailCli);
        editor.putLong("llave", llave);
        editor.putString("addr", deviceId);
        editor.putInt("activaciones", activaciones);
        editor.putString("logo", logo);

        editor.putLong("fecha_inicio", fecha_inicio);
        editor.putLong("fecha_fin", fecha_fin);
        editor.putLong("fecha_uso", fecha_uso);
    }

    public boolean guardar() {
        SharedPreferences.Editor editor = App.preferences(TAG).edit();
        guardar(editor);
        return editor.commit();
    }

    public static Regedit get() {
        return INSTANCE;
    }

    public String deviceId(String def) {
        // A stored null returns def, but a null from descifrar returns null, not def.
        if (deviceId == null) return def;
        String out = Cifrar.descifrar(deviceId, def);
        if (out == null) return null;
        return out.replace("@_#", "");
    }

    public String deviceId() {
        return deviceId(null);
    }

    public void setDeviceId(String deviceId) {
        // Assigns the parameter, not the field: the marked and cleaned value is encrypted into the
        // field on the next line.
        deviceId = "@_#" + Utils.limpiarMac(deviceId);
        this.deviceId = Cifrar.cifrar(deviceId, null);
    }

    public static Calendar today() {
        Calendar c = Calendar.getInstance();
        Utils.removeTime(c);
        return c;
    }

    /**
     * @return fecha_uso <= hoy <= fecha_fin
     */
    public boolean vigente() {
        long hoy = today().getTimeInMillis();
        /*
        Si la ultima vez que se uso la app cuando el dia es menor al de esta vez, no funciona
         */
        if (fecha_uso > hoy) return false;

        // Today equal to fecha_fin still passes.
        if (hoy > fecha_fin) return false;

        // The check above ensures fecha_uso <= hoy here, so this only moves it forward and commits
        // once per new day.
        if (fecha_uso != hoy) {
            fecha_uso = hoy;
            guardar();
        }

        return true;
    }
}

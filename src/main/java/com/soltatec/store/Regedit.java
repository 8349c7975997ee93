/*
 * Holds licence, activation and web-print settings in one instance, loaded from the "regedit"
 * shared preferences when the class initialises. Fields are public and are changed in place.
 * Nothing is persisted until guardar() commits all fields together. The device id is stored only
 * as the output of Crypto, with a marker prefix that deviceId strips on read. vigente checks the
 * stored licence dates against today and refreshes the last-use date.
 */
package com.soltatec.store;

import android.content.SharedPreferences;

import com.soltatec.App;
import com.soltatec.utils.Crypto;
import com.soltatec.utils.Utils;

import java.util.Calendar;

public final class Regedit {

    private static final String TAG = "regedit";
    /**
     * Built during class initialisation, so App must already be able to supply preferences the
     * first time Regedit is touched.
     */
    private static final Regedit INSTANCE = new Regedit(App.getSharedPreferences(TAG));
    public String versionAct, codAct, emailCli;
    public long llave;
    public int activaciones;
    public long fecha_inicio;
    public long fecha_fin;
    public long fecha_uso;
    public String logo;
    private String deviceId;
    public boolean webAutoRun;
    public int webPrintPort;
    public boolean webEnabledTemplates;
    public String webFilterPrinter;

    /**
     * On an empty store, activaciones is -1, web printing auto-runs on port 9100 with templates
     * enabled, the filter is empty, and versionAct, deviceId and logo are null.
     */
    private Regedit(SharedPreferences preferences) {
        versionAct = preferences.getString("versionAct", null);
        codAct = preferences.getString("codAct", "");
        emailCli = preferences.getString("emailCli", "");
        llave = preferences.getLong("llave", 0);
        // Stored under the key "addr" in the form produced by cifraOr; read it only through
        // deviceId.
        deviceId = preferences.getString("addr", null);
        activaciones = preferences.getInt("activaciones", -1);
        logo = preferences.getString("logo", null);
        fecha_inicio = preferences.getLong("fecha_inicio", 0);
        fecha_fin = preferences.getLong("fecha_fin", 0);
        fecha_uso = preferences.getLong("fecha_uso", 0);
        webAutoRun = preferences.getBoolean("webAutoRun", true);
        webPrintPort = preferences.getInt("webPrintPort", 9100);
        webEnabledTemplates = preferences.getBoolean("webEnabledTemplates", true);
        webFilterPrinter = preferences.getString("webFilterPrinter", "");
    }

    /**
     * Only stages the values in the editor; the caller must commit or apply it for anything to be
     * written.
     */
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
        editor.putBoolean("webAutoRun", webAutoRun);
        editor.putInt("webPrintPort", webPrintPort);
        editor.putBoolean("webEnabledTemplates", webEnabledTemplates);
        editor.putString("webFilterPrinter", webFilterPrinter);
    }

    public boolean guardar() {
        SharedPreferences.Editor editor = App.getSharedPreferences(TAG).edit();
        guardar(editor);
        // Returns commit's result, which is false when the write failed.
        return editor.commit();
    }

    public static Regedit get() {
        return INSTANCE;
    }

    public String deviceId(String defaultValue) {
        if (deviceId == null) {
            return defaultValue;
        } else {
            // A null result from descifraOr is passed through as null, not replaced by
            // defaultValue.
            String tag = Crypto.get().descifraOr(deviceId, defaultValue);
            return tag == null ? null :  tag.replace("@_#", "");
        }
    }

    public String deviceId() {
        return deviceId(null);
    }

    public void setDeviceId(String tagId) {
        // Changes only the field; guardar must be called to persist it. If cifraOr yields null,
        // deviceId(defaultValue) then returns the default.
        deviceId  = Crypto.get().cifraOr("@_#" + Utils.limpiarMac(tagId), null);
    }

    public static Calendar today() {
        Calendar calendar = Calendar.getInstance();
        Utils.removeTime(calendar);
        return calendar;
    }

    /**
     * Unlike Prueba.puedeProbar, the expiry day itself still counts as valid because the test is
     * hoy > fecha_fin. A fecha_fin of 0 that was never set makes this return false.
     */
    public boolean vigente() {
        final long hoy = today().getTimeInMillis();

        /**
         * Alguna vez se ingesó una fecha mayor a la fecha
         * del sistema, es un dato inválido
         */
        if (fecha_uso > hoy) {
            return false;
        }

        /**
         * Excedió la fecha de expiración
         */
        if (hoy > fecha_fin) {
            return false;
        }

        /**
         * La fecha de uso es diferente a ahora
         */
        if (fecha_uso != hoy) {
            fecha_uso = hoy;
            // Persisting today as the use date makes a later clock set back before today fail the
            // first check.
            guardar();
        }

        return true;
    }

}

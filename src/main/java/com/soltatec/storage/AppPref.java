/*
 * Holds the license and web-print settings in one process-wide instance, loaded once from the
 * "AppPref" shared preferences when the class initializes. Callers change the public fields
 * directly, and nothing is stored until guardar() writes every field and commits. The device id
 * stays encrypted both in memory and on disk, and only deviceId() decrypts it. vigente() checks
 * the license window against the clock and records the latest use.
 */
package com.soltatec.storage;

import android.content.SharedPreferences;

import com.soltatec.App;
import com.soltatec.app.printer.lib.LabelPrintExecutor;
import com.soltatec.utils.Crypto;
import com.soltatec.utils.Utils;

import java.util.Calendar;

public final class AppPref {
    private static final String TAG = "AppPref";
    /**
     * Built eagerly at class load, so App.getSharedPreferences must already work by then; later
     * edits to the file by other code are not re-read.
     */
    private static final AppPref INSTANCE = new AppPref(App.getSharedPreferences(TAG));
    public String versionAct;
    public String license;
    public String emailCli;
    public long key;
    private String deviceId;
    public String logo;
    public long fecha_inicio;
    public long fecha_fin;
    public long fecha_uso;

    public boolean webAutoRun;
    public int webPrintPort;
    public boolean webEnabledTemplates;
    public String webFilterPrinter;
    /**
     * Field initializers run before the constructor body, so this value becomes the default passed
     * to getString when "webCodePage" is missing.
     */
    public String webCodePage = LabelPrintExecutor.DEFAULT_CODE_PAGE;

    private AppPref(final SharedPreferences providerPreferences) {
        // versionAct, deviceId and logo default to null, while license and emailCli default to
        // empty; a key or date of 0 means it was never set.
        versionAct = providerPreferences.getString("versionAct", null);
        license = providerPreferences.getString("license", "");
        emailCli = providerPreferences.getString("emailCli", "");
        key = providerPreferences.getLong("key", 0L);
        deviceId = providerPreferences.getString("deviceId", null);
        logo = providerPreferences.getString("logo", null);
        fecha_inicio = providerPreferences.getLong("fecha_inicio", 0);
        fecha_fin = providerPreferences.getLong("fecha_fin", 0);
        fecha_uso = providerPreferences.getLong("fecha_uso", 0);

        webAutoRun = providerPreferences.getBoolean("webAutoRun", true);
        webPrintPort = providerPreferences.getInt("webPrintPort", 9100);
        webEnabledTemplates = providerPreferences.getBoolean("webEnabledTemplates", true);
        webFilterPrinter = providerPreferences.getString("webFilterPrinter", "");
        webCodePage = providerPreferences.getString("webCodePage", webCodePage);
    }

    /**
     * Puts every field into the editor without committing, so a caller can batch these with other
     * edits; deviceId is written in its encrypted form.
     */
    public void guardar(final SharedPreferences.Editor editor) {
        editor.putString("versionAct", versionAct);
        editor.putString("license", license);
        editor.putString("emailCli", emailCli);
        editor.putLong("key", key);
        editor.putString("deviceId", deviceId);
        editor.putString("logo", logo);
        editor.putLong("fecha_inicio", fecha_inicio);
        editor.putLong("fecha_fin", fecha_fin);
        editor.putLong("fecha_uso", fecha_uso);

        editor.putBoolean("webAutoRun", webAutoRun);
        editor.putInt("webPrintPort", webPrintPort);
        editor.putBoolean("webEnabledTemplates", webEnabledTemplates);
        editor.putString("webFilterPrinter", webFilterPrinter);
        editor.putString("webCodePage", webCodePage);
    }

    /**
     * commit() writes synchronously and returns false if the write failed.
     */
    public boolean guardar() {
        final SharedPreferences.Editor editor = App.getSharedPreferences(TAG).edit();
        guardar(editor);
        return editor.commit();
    }

    public static AppPref get() {
        return INSTANCE;
    }

    public String deviceId(final String aDefault) {
        if (deviceId == null) return aDefault;
        final String deviceIdCif = Crypto.get().descifraOr(deviceId, aDefault);
        return deviceIdCif == null ? null : deviceIdCif.replace("@_#", "");
    }

    public String deviceId() {
        return deviceId(null);
    }

    /**
     * The id is cleaned, prefixed with the marker, then encrypted; only the encrypted value is
     * kept, and it is not stored until guardar().
     */
    public void setDeviceId(final String deviceId) {
        final String plainText = "@_#" + Utils.limpiarMac(deviceId);
        this.deviceId = Crypto.get().cifraOr(plainText, null);
    }

    /**
     * Fails when the last recorded use is later than now (the clock moved back) or now is past
     * fecha_fin, so a fecha_fin of 0 always fails. Example: fecha_uso 1000 with the clock at 900
     * gives false.
     */
    public boolean vigente() {
        final long millAct = Calendar.getInstance().getTimeInMillis();

        // validar si no cambio la fecha
        if (fecha_uso > millAct) {
            return false;
        }

        // validar si todavia es vigente
        if (millAct > fecha_fin) {
            return false;
        }

        // Actualizar ultima de uso
        if (fecha_uso != millAct) {
            fecha_uso = millAct;
            // Saves every field, not just fecha_uso, so any other pending field changes are stored
            // too; the commit result is ignored.
            guardar();
        }
        return true;
    }
}

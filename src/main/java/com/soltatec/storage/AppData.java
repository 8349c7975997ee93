/*
 * Keeps app-wide settings and licence data from the "AppPref" preferences file in one shared
 * instance that is loaded when the class is first used. Callers edit the public fields in memory
 * and then persist all of them together through guardar. The device id is stored encrypted with
 * the shared Crypto instance, with a marker added before encryption and removed after decryption.
 * vigente checks the stored validity window against the clock and records the time of each
 * successful check.
 */
package com.soltatec.storage;

import android.content.SharedPreferences;

import com.soltatec.App;
import com.soltatec.app.printer.lib.LabelPrintExecutor;
import com.soltatec.utils.Crypto;
import com.soltatec.utils.Utils;

import java.util.Calendar;

public final class AppData {

	private static final String TAG = "AppPref";

	/**
	 * Built during class initialization, so App.getSharedPreferences must already work the first
	 * time AppData is touched.
	 */
	private static final AppData INSTANCE = new AppData(App.getSharedPreferences(TAG));
	public String versionAct;
	public String license;
	public String emailCli;
	public String encryptedKey;
	private String deviceId;
	public String logo;
	public long fecha_fin;
	public long fecha_inicio;
	public long fecha_uso;

	public boolean webAutoRun;
	public int webPrintPort;
	public boolean webEnabledTemplates;
	public String webFilterPrinter;
	public String webCodePage = LabelPrintExecutor.DEFAULT_CODE_PAGE;

	/**
	 * Missing keys fall back to null (versionAct, deviceId, logo), empty strings, zero dates, port
	 * 9100 and true for both web flags.
	 */
	private AppData(SharedPreferences pref) {
		versionAct = pref.getString("versionAct", null);
		license = pref.getString("license", "");
		emailCli = pref.getString("emailCli", "");
		encryptedKey  = pref.getString("encryptedKey", "");
		deviceId  = pref.getString("deviceId", null);
		logo = pref.getString("logo", null);
		fecha_inicio = pref.getLong("fecha_inicio", 0);
		fecha_fin = pref.getLong("fecha_fin", 0);
		fecha_uso = pref.getLong("fecha_uso", 0);
		webAutoRun = pref.getBoolean("webAutoRun", true);
		webPrintPort = pref.getInt("webPrintPort", 9100);
		webEnabledTemplates = pref.getBoolean("webEnabledTemplates", true);
		webFilterPrinter = pref.getString("webFilterPrinter", "");
		webCodePage = pref.getString("webCodePage", LabelPrintExecutor.DEFAULT_CODE_PAGE);
	}

    /**
     * Only fills the editor and does not commit, so callers can batch these writes with their own;
     * deviceId is written in its encrypted form.
     */
    public void guardar(SharedPreferences.Editor editor) {
    	editor.putString("versionAct", versionAct);
		editor.putString("license", license);
		editor.putString("emailCli", emailCli);
		editor.putString("encryptedKey", encryptedKey);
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

    public boolean guardar() {
		SharedPreferences pref = App.getSharedPreferences(TAG);
		SharedPreferences.Editor edit = pref.edit();
    	guardar(edit);
		// commit writes synchronously and returns false when the write fails.
		return edit.commit();
	}

	public static AppData get() {
		return INSTANCE;
	}

	public String deviceId(String initialValue) {
		if(deviceId == null) {
			return initialValue;
		}
		final String text = Crypto.get().descifraOr(deviceId, initialValue);
		return (text == null) ? null : text.replace("@_#", "");
	}

	public String deviceId() {
		return deviceId(null);
	}

	/**
	 * The parameter is reassigned to the marker-prefixed, cleaned value that gets encrypted; if
	 * encryption fails the field becomes null, which deviceId() treats as absent. Nothing is saved
	 * until guardar.
	 */
	public void setDeviceId(String deviceId) {
		deviceId = "@_#" + Utils.limpiarMac(deviceId);
		this.deviceId = Crypto.get().cifraOr(deviceId, null);
	}

    /**
     * Rejects when the last recorded use lies in the future, for example a use at 10:00 with the
     * clock now at 9:00, or when now is after fecha_fin; fecha_inicio is not checked.
     */
    public boolean vigente() {
		Calendar c = Calendar.getInstance();
		long actual = c.getTimeInMillis();
		if(fecha_uso > actual) {
			return false;
		}
		if(actual > fecha_fin){
			return false;
		}
		// Saving now as the last use on every pass lets the next call detect a clock set back past
		// this moment.
		if(fecha_uso != actual) {
			fecha_uso = actual;
			guardar();
		}
		return true;
	}
}

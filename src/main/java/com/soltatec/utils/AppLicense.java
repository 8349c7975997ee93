/*
 * Decides whether the app runs licensed or in trial. The expected key is derived from a device id
 * by encrypting it and folding the characters into a long. generarLlave must run first, because
 * until then encryptedKey is -1 and isKey rejects every key. errors() checks the major version,
 * then expiry, then the stored key. activate fills AppPref and runs those checks again, and canTry
 * falls back to the Demo trial when no license is active.
 */
package com.soltatec.utils;

import android.util.Log;

import com.soltatec.storage.AppPref;
import com.soltatec.storage.Demo;

import java.util.Calendar;
import java.util.Date;

import juno.util.Convert;
import juno.util.Dates;
import juno.util.Strings;

public class AppLicense {
    private static final String VERSION_ACTUAL = "2.1.0";

    private static final AppLicense INSTANCIA = new AppLicense();
    private final Crypto cifrar;
    private long encryptedKey;

    private AppLicense() {
        this.encryptedKey = -1;
        this.cifrar = Crypto.get();
    }

    public static AppLicense get() {
        return INSTANCIA;
    }

    public void generarLlave(final String deviceId) throws Exception {
        encryptedKey = key(deviceId);
    }

    /**
     * Keeps the characters before the first dot, so "2.1.0" gives 2; null or empty gives -1 at
     * once.
     */
    private static int nversion(final String ver) {
        if (Strings.isEmpty(ver)) return -1;
        final StringBuilder sf = new StringBuilder();
        for (char aChar : ver.toCharArray()) {
            if (aChar == '.') break;
            sf.append(aChar);
        }
        return Convert.toInt(sf, -1);
    }

    /**
     * @return null porque si, es cuando no hay error¡¡¡
     */
    public String errors() {
        // Only major numbers are compared, so a stored "2.5" passes against "2.1.0" but a null
        // versionAct (-1) fails. vigente() may save AppPref as a side effect.
        final AppPref pref = AppPref.get();
        final int versionAct = nversion(pref.versionAct);
        final int VERSION_ACTUAL = nversion(AppLicense.VERSION_ACTUAL);
        if (versionAct != VERSION_ACTUAL) {
            return "The '" + VERSION_ACTUAL + "' version is not compatible with the '" + versionAct + "'";
        }
        if (!pref.vigente()) return "The software has expired";
        if (!isKey(pref.key)) return "Invalid code";
        return null;
    }

    public boolean isActiveKey() {
        return errors() == null;
    }

    /**
     * An active license skips the trial check; otherwise Demo.get() may create and save a trial
     * record, and puedeProbar updates its last-use time.
     */
    public boolean canTry() {
        if (isActiveKey()) return true;
        else return Demo.get().puedeProbar();
    }

    /**
     * Each step doubles the running value and adds the character code, so "AB" gives (0*2+65)*2+66
     * = 196. On long strings the earlier characters shift out of the 64-bit range and the value
     * wraps without error.
     */
    public long key(final String deviceId) throws Exception {
        final String sn = Utils.limpiarMac(deviceId);
        final String s = cifrar.cifra(sn);
        long lNum = 0;
        for (int i = 0; i < s.length(); i++) lNum = (lNum * 2) + s.charAt(i);
        return lNum;
    }

    /**
     * Also rejects 0 and negative keys, so a key of 0 left by deactivate fails.
     */
    public boolean isKey(final long clave) {
        return encryptedKey != -1 && clave > 0 && encryptedKey == clave;
    }

    /**
     * Recomputes the key from the stored device id and compares it with the expected one. It
     * resets fecha_uso so the clock-rollback check starts fresh, and then errors() calls vigente,
     * which may already save these fields. A failed check throws, but the changed AppPref fields
     * stay in memory.
     */
    public void activate(final String licencia, final String correo, final Date fecha_fin) throws Exception {

        Log.w("AppLicense","activate");
        final AppPref pref = AppPref.get();
        final long clave = key(pref.deviceId());
        if (!isKey(clave)) {
            throw new Exception("The device id is incorrect");
        }
        Log.w("AppLicense","isKey " + Dates.dateTimeFormat());
        pref.versionAct = VERSION_ACTUAL;
        pref.fecha_inicio = Calendar.getInstance().getTimeInMillis();
        pref.fecha_fin = fecha_fin.getTime();
        if (pref.fecha_uso > 0) pref.fecha_uso = 0;
        pref.license = licencia;
        pref.emailCli = correo;
        pref.key = clave;
        final String errors = errors();
        if (errors != null) throw new Exception(errors);
        pref.guardar();
    }

    /**
     * Setting the key to 0 makes errors() return "Invalid code" afterwards; the other license
     * fields are kept.
     */
    public void deactivate() throws Exception {
        final AppPref pref = AppPref.get();
        pref.key = 0;
        pref.guardar();
    }

}

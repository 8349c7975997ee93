package com.soltatec.utils;

import android.util.Log;

import com.soltatec.BuildConfig;
import com.soltatec.storage.AppData;
import com.soltatec.storage.AppDemo;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import juno.util.Convert;
import juno.util.Dates;
import juno.util.Strings;

/**
 * The licence of the newest screens: AppLicense on AppData and AppDemo. The device key is derived
 * here from the stored device id, and the key of an activation is kept encrypted in
 * AppData.encryptedKey.
 */
public class LicenseManager {
    private static final String VERSION_ACTUAL = BuildConfig.VERSION_NAME;

    /**
     * A subscription code is a UUID (8-4-4-4-12). The licence codes of the older versions, which
     * this version no longer accepts, have 19 characters (XXXX-XXXX-XXXX-XXXX).
     */
    public static final int LONGITUD_SUBSCRIPTION = 36;
    public static final int LONGITUD_LICENSE = 19;

    private static final LicenseManager INSTANCIA = new LicenseManager();
    private final Crypto cifrar;
    /**
     * -1 until a device id is stored; isKey() then rejects every value.
     */
    private long deviceKey;

    private LicenseManager() {
        this.deviceKey = -1;
        this.cifrar = Crypto.get();
    }

    public static LicenseManager get() {
        return INSTANCIA;
    }

    public static boolean validarLongitudSubscription(final String codigo) {
        return codigo != null && codigo.trim().length() == LONGITUD_SUBSCRIPTION;
    }

    public static boolean validarLongitudLicense(final String codigo) {
        return codigo != null && codigo.trim().length() == LONGITUD_LICENSE;
    }

    /**
     * app.MainActivity stores the device id without deriving its key, so the key is derived from
     * the stored id the first time it is needed.
     */
    private long deviceKey() {
        if (deviceKey == -1) {
            final String deviceId = AppData.get().deviceId();
            if (Strings.isEmpty(deviceId)) return -1;
            try {
                deviceKey = key(deviceId);
            } catch (Exception e) {
                Log.e("LicenseManager", "deviceKey", e);
                return -1;
            }
        }
        return deviceKey;
    }

    /**
     * Only the part before the first dot is compared. For example, "2.1.0" gives 2, and empty or
     * non-numeric text gives -1.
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
     * @return null when there is no error
     */
    public String errors() {
        final AppData data = AppData.get();
        final int versionAct = nversion(data.versionAct);
        final int VERSION_ACTUAL = nversion(LicenseManager.VERSION_ACTUAL);
        if (versionAct != VERSION_ACTUAL) {
            return "The '" + VERSION_ACTUAL + "' version is not compatible with the '" + versionAct + "'";
        }
        if (!data.vigente()) return "The software has expired";
        if (!isKey(storedKey(data))) return "Invalid code";
        return null;
    }

    public boolean isActiveKey() {
        return errors() == null;
    }

    public boolean canTry() {
        if (isActiveKey()) return true;
        else return AppDemo.get().puedeProbar();
    }

    /**
     * True while the licence ends within the next 15 days.
     */
    public boolean isWithinNext15Days() {
        final long restante = AppData.get().fecha_fin - Calendar.getInstance().getTimeInMillis();
        return restante >= 0 && restante <= TimeUnit.DAYS.toMillis(15);
    }

    /**
     * The total is doubled before each char is added, so "AB" gives 65*2+66=196. Long strings wrap
     * around the long range.
     */
    public long key(final String deviceId) throws Exception {
        final String sn = Utils.limpiarMac(deviceId);
        final String s = cifrar.cifra(sn);
        long lNum = 0;
        for (int i = 0; i < s.length(); i++) lNum = (lNum * 2) + s.charAt(i);
        return lNum;
    }

    public boolean isKey(final long clave) {
        final long llave = deviceKey();
        return llave != -1 && clave > 0 && llave == clave;
    }

    private long storedKey(final AppData data) {
        if (Strings.isEmpty(data.encryptedKey)) return 0;
        return Convert.toLong(cifrar.descifraOr(data.encryptedKey, null), 0);
    }

    /**
     * fecha_uso is reset so vigente() does not reject the new dates. On an error the fields stay
     * changed in memory but are not saved.
     */
    public void activate(final String licencia, final String correo, final Date fecha_fin) throws Exception {
        Log.w("LicenseManager", "activate");
        final AppData data = AppData.get();
        final long clave = deviceKey();
        if (!isKey(clave)) {
            throw new Exception("The device id is incorrect");
        }
        Log.w("LicenseManager", "isKey " + Dates.dateTimeFormat());
        data.versionAct = VERSION_ACTUAL;
        data.fecha_inicio = Calendar.getInstance().getTimeInMillis();
        data.fecha_fin = fecha_fin.getTime();
        if (data.fecha_uso > 0) data.fecha_uso = 0;
        data.license = licencia;
        data.emailCli = correo;
        data.encryptedKey = cifrar.cifraOr(String.valueOf(clave), "");
        final String errors = errors();
        if (errors != null) throw new Exception(errors);
        data.guardar();
    }

    /**
     * An empty key fails isKey().
     */
    public void deactivate() throws Exception {
        final AppData data = AppData.get();
        data.encryptedKey = "";
        data.guardar();
    }
}

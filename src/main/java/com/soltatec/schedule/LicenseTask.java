/*
 * Runs three independent checks on each timer tick. It refreshes the license state from the
 * server, pulls the free-version limits when no key is active, and calls the average endpoint at
 * most once per calendar day. The once-a-day rule is kept in SharedPreferences through
 * shouldPerformDailyCheck and updateLastCheckDate. License changes are announced to listeners as a
 * "License.onUpdate" event.
 */
package com.soltatec.schedule;

import android.content.SharedPreferences;
import android.util.Log;

import com.soltatec.App;
import com.soltatec.api.PortalApi;
import com.soltatec.config.AppConfigs;
import com.soltatec.storage.AppData;
import com.soltatec.utils.LicenseManager;

import java.util.Date;
import java.util.TimerTask;

import juno.concurrent.EventManager;
import juno.http.HttpRequest;
import juno.util.Dates;

import org.json.JSONObject;

public class LicenseTask extends TimerTask {

    private final EventManager sender = EventManager.get(LicenseTask.class);

    public LicenseTask() {}

    @Override
    public void run() {
        // Each step has its own try, so a failure is logged and the later steps still run.
        try { checkLicenseValidity(); }
        catch (Exception e) { Log.e("LicenseTask", e.getMessage(), e); }
        try { updateFreeVersionLimits(); }
        catch (Exception e) { Log.e("LicenseTask", e.getMessage(), e); }
        try { performDailyAverageCheck(); }
        catch (Exception e) { Log.e("LicenseTask", e.getMessage(), e); }
    }

    /*********************************************************************
     * AVERAGE
     ********************************************************************/

    void performDailyAverageCheck() throws Exception {
        if (shouldPerformDailyCheck()) {
            JSONObject avg = (JSONObject) PortalApi.get().average().sync();
            Log.d("LicenseTask", "performDailyAverageCheck:" + avg.toString(1));
            // The date is recorded only after the call returns, so a failed call is retried on the
            // next run of the same day.
            updateLastCheckDate();
        }
    }

    public static boolean shouldPerformDailyCheck() {
        final SharedPreferences preferences = App.getSharedPreferences(LicenseTask.class);
        final String lastCheckDate = preferences.getString("lastCheckDate", "");
        final String currentDate = Dates.format("yyyy-MM-dd", new Date());
        // The first run finds the empty default and returns true. After that it is true only when
        // the stored yyyy-MM-dd string differs from today's.
        return !lastCheckDate.equals(currentDate);
    }

    public static void updateLastCheckDate() {
        final SharedPreferences preferences = App.getSharedPreferences(LicenseTask.class);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString("lastCheckDate", Dates.format("yyyy-MM-dd", new Date()));
        // apply writes the preference in the background, so this timer thread is not blocked.
        editor.apply();
    }

    /*********************************************************************
     * VALIDATE LICENSE
     ********************************************************************/

    private void checkLicenseValidity() throws Exception {
        Log.d("LicenseService", "checkLicenseValidity");
        syncLicenseWithServer();
    }

    private void syncLicenseWithServer() throws Exception {
        final AppData appData = AppData.get();
        final LicenseManager licenseManager = LicenseManager.get();
        final JSONObject payload = (JSONObject) PortalApi.get().verify(appData.license).sync();
        final JSONObject message = payload.optJSONObject("message");
        // Activation needs all three conditions: activate is true, message is an object, and it
        // has an expireAt key. Any other reply deactivates the license.
        if (payload.optBoolean("activate", false) && message != null && message.has("expireAt")) {// "activate" & "expireAt"
            final String expiredAt = message.optString("expireAt");
            final Date expireDate = Dates.parseDate(expiredAt, "yyyy-MM-dd");
            licenseManager.activate(appData.license, appData.emailCli, expireDate);
        } else {
            licenseManager.deactivate();
            Log.d("LicenseTask", "syncLicenseWithServer:" + payload.toString(1));
        }
        // The event is sent after both outcomes, so listeners refresh whether the license was
        // activated or deactivated.
        sender.send("License.onUpdate", null);
    }

    private void updateFreeVersionLimits() throws Exception {
        if (LicenseManager.get().isActiveKey()) { return; }
        Log.d("LicenseTask", "updateFreeVersionLimits");
        // The limits URL can be replaced through the t2b.free.url system property.
        final String URL = System.getProperty("t2b.free.url", "https://vendor.example/app/free.json");
        final JSONObject updatedLimits = new HttpRequest("GET", URL).send(JSONObject.class);
        // Missing keys fall back to 5 prints, 3 templates and 10 seconds.
        AppConfigs.setPrintLimitForFreeVersion(updatedLimits.optInt("printLimit", 5));
        AppConfigs.setTemplatesLimitForFreeVersion(updatedLimits.optInt("templatesLimit", 3));
        AppConfigs.setSecsWaitingHideAds(updatedLimits.optInt("secsWaitingHideAds", 10));
    }

}

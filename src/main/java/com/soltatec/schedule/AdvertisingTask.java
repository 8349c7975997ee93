/*
 * Periodically fetches the location-based ad list for unlicensed users. It refreshes the stored ad
 * rows and banner images when that list differs from the last one applied. Each run writes the
 * fetched JSON to current-ads.json and compares it with cache-ads.json. Only when they differ, or
 * when no cache exists, does it rebuild the database rows and download banners. The cache file is
 * overwritten last, so a failure partway through leaves the old cache in place and the next run
 * tries again.
 */
package com.soltatec.schedule;

import android.util.Log;

import com.soltatec.api.PortalApi;
import com.soltatec.app.ads.models.Advertising;
import com.soltatec.utils.FileManager;
import com.soltatec.utils.LicenseManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import juno.http.HttpRequest;
import juno.http.convert.generic.FileResponseBodyConverter;
import juno.io.Files;
import juno.io.Paths;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvertisingTask extends TimerTask {

    private static final String ADS_DIR = Paths.join(FileManager.privateCacheDir(), "advertising");
    private static final String BANNER_DIR = Paths.join(ADS_DIR, "banners");
    private static final String CURRENT_ADS = Paths.join(ADS_DIR, "current-ads.json");
    private static final String CACHE_ADS = Paths.join(ADS_DIR, "cache-ads.json");

    @Override
    public void run() {
        try {
            // An active license key skips all ad work. Errors from any step are only printed, so
            // the timer keeps running.
            if (LicenseManager.get().isActiveKey()) { return;}
            validateAndSyncAdvertisingCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*********************************************************************
     * ADVERTISING
     ********************************************************************/

    private void validateAndSyncAdvertisingCache() throws Exception {
        Log.d("AdvertisingService", "validateAndSyncAdvertisingCache");
        final File cache = FileManager.file(CACHE_ADS);// cache Ads JSON
        final JSONObject current = fetchAdvertisingBasedOnLocation();// Current Ads JSON
        final File currentFile = FileManager.file(CURRENT_ADS);// Current Ads Filepath
        Files.write(currentFile, current.toString(1));// Write Ads on disk
        if (cache.exists()) {// Compare Ads
            // Any result from compareByByte other than -1 triggers a rebuild.
            if (FileManager.compareByByte(currentFile, cache) != -1) {// Ads has changed, Update cache
                updateAdvertisingCache(current, currentFile);// Ads changed, delete oldAds and replace
            }
        } else {// Ads doesn't exist, needs first download
            updateAdvertisingCache(current, currentFile);
        }
    }

    public JSONObject fetchAdvertisingBasedOnLocation() throws Exception {
        Log.d("AdvertisingService", "fetchAdvertisingBasedOnLocation");
        final JSONObject jsonAds = (JSONObject) PortalApi.get().advertisedByLocation().sync();
        // A response whose status is "error" becomes an exception carrying the server's message,
        // which aborts the sync.
        if ("error".equals(jsonAds.optString("status"))) {
            throw new Exception(jsonAds.optString("message"));
        }
        return jsonAds;
    }

    private void updateAdvertisingCache(JSONObject jsonAds, File currentFile) throws Exception {
        Log.d("AdvertisingService", "updateAdvertisingCache");
        // Old rows are read first so each new ad can keep its wasShown flag. They are deleted only
        // once every new ad is built, so a failed update leaves them in place.
        final List<Advertising> oldAds = Advertising.dao().queryForAll();// old advertising
        clearBanners();// delete old banners cache from file storage
        final List<Advertising> newAds = new ArrayList<>();// new advertising
        final JSONArray array = jsonAds.optJSONArray("message");
        final String bannerUrl = jsonAds.optString("url");
        for (int i = 0; i < array.length(); i++) {
            final JSONObject main = array.optJSONObject(i);
            // Entries without a Markpayment or Freemium object are skipped. A missing link or
            // banners array, by contrast, makes getJSONArray throw and aborts the whole update.
            if (main == null) { continue; }
            final JSONObject payment = main.optJSONObject("Markpayment");
            if (payment == null) { continue; }
            final JSONObject freemium = payment.optJSONObject("Freemium");
            if (freemium == null) { continue; }
            final JSONArray linkList = freemium.getJSONArray("link");
            final JSONArray bannerList = freemium.getJSONArray("banners");
            for (int j = 0; j < bannerList.length(); j++) {
                final Advertising advertising = new Advertising();
                // Links and banners are paired by index, so a link list shorter than the banner
                // list makes getString throw.
                advertising.pageUrl = linkList.getString(j);
                advertising.email = freemium.optString("email");
                advertising.phone = freemium.optString("phone");
                advertising.whatsapp = freemium.optString("whatsapp");
                advertising.bannerName = bannerList.optString(j);
                // The flag is derived from the banner name and from the rows that were read before
                // the update.
                advertising.wasShown = Advertising.wasShown(advertising.bannerName, oldAds);
                File banner = dowloadBanner(bannerUrl, advertising.bannerName);
                // A rejected name yields null, and the ad is still saved, only without a banner
                // path.
                if (banner != null) { advertising.bannerPath = banner.toString(); }
                newAds.add(advertising);
            }
        }
        Advertising.dao().deleteAll();// delete old cache from database
        Advertising.saveAll(newAds);
        Files.copy(currentFile, FileManager.file(CACHE_ADS));
    }

    static void clearBanners() {
        FileManager.borrar(FileManager.dir(BANNER_DIR).listFiles());
    }

    static File dowloadBanner(String url, String name) throws Exception {
        Log.d("AdvertisingService", "dowloadBanner url:"+url+" name:"+name);
        if (!isInsideBannerDir(name)) { return null; }
        // The file is fetched from the base url with the name appended, then saved under that name
        // in the banner directory.
        return new HttpRequest("GET", url + name).send(new FileResponseBodyConverter().setDir(BANNER_DIR).setName(name));
    }

    private static boolean isInsideBannerDir(String name) throws IOException {
        if (name == null) { return false; }
        final File dir = new File(BANNER_DIR).getCanonicalFile();
        // Both paths are canonicalised so that .. segments and links are resolved before the
        // prefix check.
        final File target = new File(dir, name).getCanonicalFile();
        // Example: with the directory resolving to /c/advertising/banners, the name "a.png" gives
        // /c/advertising/banners/a.png and passes. "../x.png" gives /c/advertising/x.png and
        // fails. The trailing separator also stops a sibling directory such as banners2 from
        // matching.
        return target.getPath().startsWith(dir.getPath() + File.separator);
    }

}

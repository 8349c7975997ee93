/*
 * Wraps the portal's licence, demo, usage-report, banner and store endpoints behind one shared
 * HttpClient whose Bearer token comes from a JWT provider backed by a file in the private cache.
 * When that provider needs a token it calls back onTokenRefresh, which logs in with a form post.
 * Every call returns a Task. Public methods that need the user's region run ipLocation()
 * synchronously inside an AsyncTask, then build and sync the real request on the same background
 * thread. ipLocation responses go through a file-backed cache interceptor with an expiry one day
 * ahead.
 */
package com.soltatec.api;

import android.os.Build;

import com.soltatec.storage.AppData;
import com.soltatec.utils.FileManager;
import com.soltatec.utils.LicenseManager;
import com.soltatec.utils.SysUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import juno.concurrent.AsyncTask;
import juno.concurrent.Task;
import juno.http.FormBody;
import juno.http.HttpClient;
import juno.http.HttpRequest;
import juno.http.RequestBody;
import juno.http.auth.JwtTokenProvider;
import juno.http.auth.TokenAuthorization;
import juno.http.auth.TokenProvider;
import juno.http.cache.CacheInterceptor;
import juno.util.Dates;

import org.json.JSONObject;

public class PortalApi implements JwtTokenProvider.OnTokenRefresh {
    /**
     * Eagerly created singleton, so the constructor and its token file setup run once, when the
     * class loads.
     */
    private static final PortalApi INSTANCE = new PortalApi();
    public static PortalApi get() { return INSTANCE; }
    /**
     * The system property t2b.portal.url can override the base. The endpoint is appended
     * unchanged, so endpoints here carry no leading slash because the default base already ends
     * with one.
     */
    public static String baseUrl(String endpoint) {
        return(System.getProperty("t2b.portal.url", "https://portal-api.example/") + endpoint);
    }
    /**
     * Shared by every request, so all of them use the same Bearer authorization and token
     * provider.
     */
    final HttpClient cli;

    private PortalApi() {
        // The token provider is given sessionStorage/PortalApi.jwt under the private cache
        // directory to keep its JWT.
        File file = FileManager.file(FileManager.privateCacheDir(), "sessionStorage", "PortalApi.jwt");
        TokenProvider user = new JwtTokenProvider(file, this);
        cli = new HttpClient().setAuthorization(new TokenAuthorization("Bearer ", user)).setDebug(false);
    }

    /**
     * Called by the token provider when it needs a token. It sends the login directly instead of
     * through cli and stores the token field, which optString turns into an empty string if the
     * field is absent.
     */
    @Override
    public void onTokenRefresh(TokenProvider tokenProvider) throws Exception {
        FormBody body = new FormBody().add("email", "account@portal.example").add("password", "YOUR_PASSWORD");
        HttpRequest req = new HttpRequest("POST", baseUrl("auth/login"), body);
        tokenProvider.setAccessToken(req.send(JSONObject.class).optString("token"));
    }

    /**
     * Builds the activation body from the trimmed licence and email, product 1, the device
     * identity and the location strings the public overload passes in. A null licence or email
     * throws on trim.
     */
    private Task<JSONObject> activate(String license, String email, String country, String countryIso, String state, String stateIso) {
        AppData data = AppData.get();
        Map<String,Object> map = new HashMap<>();
        map.put("license", license.trim());
        map.put("email", email.trim());
        map.put("product", 1);
        // Uses, as the OS label, the name of the Build.VERSION_CODES field found at position
        // SDK_INT in the reflected field array.
        map.put("os_name", "Android " + Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT].getName());
        map.put("device_id", data.deviceId());
        map.put("device", Build.MODEL + "-" + Build.PRODUCT);
        map.put("country", country);
        map.put("countryIso", countryIso);
        map.put("region", state);
        map.put("regionIso", stateIso);
        RequestBody body = RequestBody.create("application/json", new JSONObject(map).toString());
        HttpRequest req = new HttpRequest("POST", baseUrl("licenses/activate"), body);
        return cli.newTask(req, JSONObject.class);
    }
    /**
     * Resolves the location and then activates, both synchronously inside one AsyncTask. If the
     * location response lacks any of the four keys, getString throws and the task fails.
     */
    public Task<JSONObject> activate(String license, String email) {
        return new AsyncTask<>(() -> {
            JSONObject loc = ipLocation().sync();
            return activate(license, email, loc.getString("country"), loc.getString("countryIso"),
                    loc.getString("region"), loc.getString("regionIso")).sync();
        });
    }

    /**
     * Sends only the trimmed licence, with no device id or product.
     */
    public Task<JSONObject> deactivate(String license) {
        Map<String,Object> map = new HashMap<>();
        map.put("license", license.trim());
        RequestBody body = RequestBody.create("application/json", new JSONObject(map).toString());
        HttpRequest req = new HttpRequest("POST", baseUrl("licenses/deactivate"), body);
        return cli.newTask(req, JSONObject.class);
    }

    /**
     * Unlike activate, this sends the licence untrimmed, together with the device id and product
     * 1.
     */
    public Task<JSONObject> verify(String license) {
        Map<String,Object> map = new HashMap<>();
        map.put("device_id", AppData.get().deviceId());
        map.put("product", 1);
        map.put("license", license);
        RequestBody body = RequestBody.create("application/json", new JSONObject(map).toString());
        HttpRequest req = new HttpRequest("POST", baseUrl("licenses/verify"), body);
        return cli.newTask(req, JSONObject.class);
    }

    public Task<JSONObject> getDemo(Date date) {
        Map<String,Object> map = new HashMap<>();
        map.put("device_id", AppData.get().deviceId());
        map.put("product", 1);
        // The date is sent as text with a four-digit year, two-digit month and day, and 24-hour
        // time to the second.
        map.put("date", Dates.format("yyyy-MM-dd HH:mm:ss", date));
        RequestBody body = RequestBody.create("application/json", new JSONObject(map).toString());
        HttpRequest req = new HttpRequest("POST", baseUrl("licenses/demo"), body);
        return cli.newTask(req, JSONObject.class);
    }

    /**
     * Unlike the other location-based calls, this one substitutes "not found" for any missing
     * location key instead of failing. It uses cli.send directly because the body already runs on
     * the AsyncTask's thread.
     */
    public Task<JSONObject> average() {
        return new AsyncTask<>(() -> {
            JSONObject location = ipLocation().sync();
            String country = location.optString("country", "not found");
            String countryIso = location.optString("countryIso", "not found");
            String state = location.optString("region", "not found");
            String stateIso = location.optString("regionIso", "not found");

            AppData data = AppData.get();

            JSONObject reqBody = new JSONObject();
            reqBody.put("os", getOsName());
            // isPro is whatever LicenseManager reports for an active key at the moment of the
            // call.
            reqBody.put("isPro", LicenseManager.get().isActiveKey());
            reqBody.put("device_id", data.deviceId());
            reqBody.put("device", Build.MODEL + "-" + Build.PRODUCT);
            reqBody.put("productId", 1);
            // A null emailCli makes trim throw, which fails the task.
            reqBody.put("email", data.emailCli.trim());
            reqBody.put("country", country);
            reqBody.put("countryIso", countryIso);
            reqBody.put("state", state);
            reqBody.put("stateIso", stateIso);

            RequestBody body = RequestBody.create("application/json", reqBody.toString());
            HttpRequest req = new HttpRequest("POST", baseUrl("api/average"), body);
            return cli.send(req, JSONObject.class);
        });
    }

    /**
     * Returns one of two labels: chrome os when SysUtils detects ChromeOS, android otherwise.
     */
    private static String getOsName() {
        if(SysUtils.isChromeOS()) return "chrome os";
        return "android";
    }

    private Task<JSONObject> advertisedByLocation(String countryIso, String regionIso) {
        Map<String, Object> map = new HashMap<>();
        map.put("countryIso", countryIso);
        map.put("regionIso", regionIso);
        RequestBody body = RequestBody.create("application/json", new JSONObject(map).toString());
        HttpRequest req = new HttpRequest("POST", baseUrl("marketings/banners"), body);
        return cli.newTask(req, JSONObject.class);
    }
    /**
     * Missing countryIso or regionIso in the location response makes getString throw and fail the
     * task.
     */
    public Task<JSONObject> advertisedByLocation() {
        return new AsyncTask<>(() -> {
            JSONObject loc = ipLocation().sync();
            return advertisedByLocation(loc.getString("countryIso"), loc.getString("regionIso")).sync();
        });
    }

    private Task<JSONObject> stores(String countryIso) {
        HttpRequest req = new HttpRequest("GET", baseUrl("stores/get/" + countryIso));
        return cli.newTask(req, JSONObject.class);
    }
    /**
     * The country code is appended to the path as is; for example, countryIso MX gives
     * stores/get/MX.
     */
    public Task<JSONObject> stores() {
        return new AsyncTask<>(() -> {
            JSONObject loc = ipLocation().sync();
            return stores(loc.getString("countryIso")).sync();
        });
    }

    /**
     * Each call wraps the request in a CacheInterceptor backed by HttpCacheInterceptor.xml under
     * TormeRen in the private cache.
     */
    public Task<JSONObject> ipLocation() {
        HttpRequest req = new HttpRequest("GET", PortalApi.baseUrl("api/location"));
        File cacheFile = FileManager.file(FileManager.privateCacheDir(), "TormeRen", "HttpCacheInterceptor.xml");
        // Adding one to Calendar.DATE sets the expiry one calendar day after the moment of the
        // call, rolling over month and year ends.
        Calendar expire = Calendar.getInstance(); expire.add(Calendar.DATE, 1);
        return cli.newTask(req, JSONObject.class).setInterceptor(new CacheInterceptor(cacheFile, expire));
    }
}

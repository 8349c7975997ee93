/*
 * Builds the server calls: a login form post plus activation and deactivation form posts, each
 * returned as a Call that has not run yet. Loading this class installs a Restlight built on the
 * shared HttpClient as the global Restlight instance.
 */
package com.soltatec.apirest;

import com.soltatec.utils.Utils;
import com.soltatec.store.Regedit;

import restlight.Call;
import restlight.FormBody;
import restlight.Headers;
import restlight.HttpRequest;
import restlight.ResponseBody;
import restlight.Restlight;
import restlight.StringRequest;

public class Route {

    // Must be assigned before the static block: HttpClient reads it while being initialized.
    private static final Route ROUTE = new Route();

    static {
        HttpClient httpClient = HttpClient.getHttpClient();
        Restlight.set(new Restlight(httpClient, 1));
    }

    private Route() {
    }

    public static Route getRoute() {
        return ROUTE;
    }

    public static String url(String url) {
        // Prefixes a relative path with the server base; callers pass paths without a leading
        // slash, e.g. "api/activar".
        return "https://payments.example/" + url;
    }

    public Call<ResponseBody> login() {
        FormBody body = new FormBody().add("email", "no-reply@mail.example").add("password", "YOUR_PASSWORD");
        HttpRequest r = new HttpRequest("POST", url("api/auth/login"), body);
        // HttpClient.execute checks this exact tag to skip the Authorization header, so changing
        // it breaks token fetching.
        r.setTag("--login");
        return r.newCall();
    }

    public Call<String> activar(String licencia, String correo, boolean promociones) {
        // The mac field is derived from the stored device id through Utils.fMacAddr. Licence and
        // email are trimmed, so a null argument throws before any request is built, and the
        // promotions flag is sent as 1 or 0.
        FormBody body = new FormBody()
                .add("mac", Utils.fMacAddr(Regedit.get().deviceId()))
                .add("version", "1.0.3")
                .add("licencia", licencia.trim())
                .add("software_id", 5)
                .add("correo", correo.trim())
                .add("promociones", promociones ? 1 : 0);
        StringRequest r = new StringRequest("POST", url("api/activar"), body);
        // These headers ask the server for a JSON reply to the form post.
        r.setHeaders(Headers.of("Accept","application/json","X-Requested-With", "XMLHttpRequest"));
        return r.newCall();
    }

    public Call<String> desactivar(String licencia) {
        FormBody body = new FormBody().add("licencia", licencia.trim());
        StringRequest r = new StringRequest("POST", url("api/desactivar"), body);
        r.setHeaders(Headers.of("Accept","application/json","X-Requested-With", "XMLHttpRequest"));
        return r.newCall();
    }
}

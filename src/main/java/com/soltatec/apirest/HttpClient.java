/*
 * Single shared HTTP stack that adds an Authorization header to every outgoing request except the
 * one tagged "--login". The token is fetched lazily: the first request finds no token, runs
 * Route's login call, stores token_type, access_token and expires_at from the JSON reply and
 * reuses them on later requests. Skipping the header for the login tag means fetching the token
 * never needs a token.
 */
package com.soltatec.apirest;

import java.io.IOException;

import org.json.JSONObject;

import restlight.HttpUrlStack;
import restlight.Request;
import restlight.ResponseBody;

public class HttpClient extends HttpUrlStack {

    private static final HttpClient HTTP_CLIENT = new HttpClient();

    private Route route;

    public String token_type;
    public String access_token;
    public String expires_at;

    private HttpClient() {
        route = Route.getRoute();
    }

    public static HttpClient getHttpClient() {
        return HTTP_CLIENT;
    }

    @Override
    public ResponseBody execute(Request request) throws IOException {
        request.setDebug(false);
        if (!request.getTag().equals("--login")) {
            try {
                request.addHeader("Authorization", this.getAuthorization());
            } catch (IOException e) {
                // IOExceptions pass through unchanged; other failures, such as a JSON parse error
                // or a non-200 login, are wrapped so execute keeps its IOException signature.
                throw e;
            } catch (Exception e) {
                throw new IOException(e.getMessage(), e);
            }
        }
        return super.execute(request);
    }

    /**
     * Synchronized so concurrent first requests run the login only once; later callers get the
     * stored fields. expires_at is not consulted here.
     */
    private synchronized String getAuthorization() throws Exception {
        if (this.token_type == null || this.access_token == null) {
            return auth();
        }
        return this.token_type + " " + this.access_token;
    }

    private String auth() throws Exception {
        ResponseBody response = route.login().execute();
        try {
            if (response.code == 200) {
                JSONObject entity = new JSONObject(response.string());
                // optString yields an empty string for a missing key, so a 200 reply without these
                // keys stores empty strings, which count as a present token on the next call.
                this.token_type = entity.optString("token_type");
                this.access_token = entity.optString("access_token");
                this.expires_at = entity.optString("expires_at");
                return this.token_type + " " + this.access_token;
            } else {
                // On a non-200 reply the fields keep their previous values; the finally block
                // closes the body in both cases.
                throw new Exception("Server error code : " + response.code);
            }
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }
}

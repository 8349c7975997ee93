/*
 * Downloads the template archive from a separate templates service. It keeps its own HttpClient
 * and its own JWT provider with a separate token file, so its token is stored apart from the
 * portal's. The provider calls onTokenRefresh to log in whenever it needs a token.
 */
package com.soltatec.api;

import com.soltatec.utils.FileManager;

import java.io.File;

import juno.concurrent.Task;
import juno.http.FormBody;
import juno.http.HttpClient;
import juno.http.HttpRequest;
import juno.http.auth.JwtTokenProvider;
import juno.http.auth.TokenAuthorization;
import juno.http.auth.TokenProvider;
import juno.http.convert.generic.FileResponseBodyConverter;

import org.json.JSONObject;

public class TemplatesApi implements JwtTokenProvider.OnTokenRefresh {
    private static final TemplatesApi INSTANCE = new TemplatesApi();
    public static TemplatesApi get() { return INSTANCE; }
    /**
     * The system property t2b.templates.url can override the base, and the endpoint is appended
     * unchanged.
     */
    public static String baseUrl(String endpoint) {
        return(System.getProperty("t2b.templates.url", "https://templates-api.example/") + endpoint);
    }
    final HttpClient cli;

    private TemplatesApi() {
        File file = FileManager.file(FileManager.privateCacheDir(), "sessionStorage", "TemplatesApi.jwt");
        TokenProvider user = new JwtTokenProvider(file, this);
        cli = new HttpClient().setAuthorization(new TokenAuthorization("Bearer ", user)).setDebug(false);
    }

    @Override
    public void onTokenRefresh(TokenProvider tokenProvider) throws Exception {
        // Posts the form login to users/login and stores the token field, or an empty string if
        // that field is absent.
        FormBody body = new FormBody().add("email", "account@templates.example").add("password", "YOUR_PASSWORD");
        HttpRequest req = new HttpRequest("POST", baseUrl("users/login"), body);
        tokenProvider.setAccessToken(req.send(JSONObject.class).optString("token"));
    }

    /**
     * Saves the response body into the temporary cache directory under a newly generated unique
     * name ending in .zip, and the Task yields that File.
     */
    public Task<File> downloadzip() {
        // The space in the path segment is already percent-encoded as %20.
        HttpRequest req = new HttpRequest("GET", baseUrl("templates/download/Text2%20Barcode"));
        FileResponseBodyConverter converter = new FileResponseBodyConverter();
        converter.setDir(FileManager.privateCacheDirTemp());
        converter.setName(FileManager.generateUniqueFileName("templates", ".zip"));
        return cli.newTask(req, converter);
    }
}

// Stand-in for the maker's juno library (not served by any registry): written from its callers.
package juno.http.auth;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import juno.io.Files;
import juno.util.Strings;

import org.json.JSONObject;

/**
 * Keeps a JWT in a file. When the file holds no token, or the token's "exp" has passed, the
 * callback is asked to log in and set a new one.
 */
public class JwtTokenProvider implements TokenProvider {
    public interface OnTokenRefresh {
        void onTokenRefresh(TokenProvider tokenProvider) throws Exception;
    }

    private final File store;
    private final OnTokenRefresh onTokenRefresh;

    public JwtTokenProvider(File store, OnTokenRefresh onTokenRefresh) {
        this.store = store;
        this.onTokenRefresh = onTokenRefresh;
    }

    @Override
    public synchronized void setAccessToken(String token) {
        try {
            if (Strings.isBlank(token)) {
                store.delete();
            } else {
                Files.write(store, token.trim());
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot store the token in " + store, e);
        }
    }

    @Override
    public synchronized String getAccessToken() throws Exception {
        String token = read();
        if (Strings.isEmpty(token) || isExpired(token)) {
            onTokenRefresh.onTokenRefresh(this);
            token = read();
            if (Strings.isEmpty(token)) throw new IOException("No access token");
        }
        return token;
    }

    private String read() throws IOException {
        return store.isFile() ? Files.readString(store).trim() : null;
    }

    /**
     * A token whose payload cannot be read, or has no "exp", counts as not expired.
     */
    static boolean isExpired(String jwt) {
        String[] parts = jwt.split("\\.");
        if (parts.length < 2) return false;
        try {
            byte[] payload = java.util.Base64.getUrlDecoder().decode(parts[1]);
            long exp = new JSONObject(new String(payload, StandardCharsets.UTF_8)).optLong("exp", 0);
            return exp > 0 && exp * 1000 <= System.currentTimeMillis();
        } catch (Exception e) {
            return false;
        }
    }
}

// Stand-in for the maker's juno library (not served by any registry): written from its callers.
package juno.http.auth;

/**
 * The Authorization header value: the prefix (e.g. "Bearer ") and the provider's token.
 */
public class TokenAuthorization {
    private final String prefix;
    private final TokenProvider provider;

    public TokenAuthorization(String prefix, TokenProvider provider) {
        this.prefix = prefix;
        this.provider = provider;
    }

    public String getValue() throws Exception {
        return prefix + provider.getAccessToken();
    }

    /**
     * Drops the token, so the next value comes with a fresh one.
     */
    public void invalidate() {
        provider.setAccessToken(null);
    }
}

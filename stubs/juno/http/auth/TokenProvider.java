// Stand-in for the maker's juno library (not served by any registry): written from its callers.
package juno.http.auth;

public interface TokenProvider {
    /**
     * Null or empty drops the token.
     */
    void setAccessToken(String token);

    String getAccessToken() throws Exception;
}

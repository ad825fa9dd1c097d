/*
 * Sends GET requests to paths under one base URL and returns each body as text, or as an object
 * that Gson parses from it. A builder collects the base URL, the no-authentication flag, the user
 * name and the password or token, all final once built. Every get builds the full URL and adds a
 * basic Authorization header unless notAuth is set. It runs the request on one Apache client held
 * per instance and turns any status of 300 or more into an exception before the body is read.
 */
package com.rentafen.http.client;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * GETs on a base URL, with basic authentication sent on every request unless notAuth is set.
 */
public class HttpClient {

    /**
     * One Gson serves every instance; it only parses here.
     */
    private static final Gson GSON = new Gson();

    private final String baseUrl;

    /**
     * When true, requests go out with no Authorization header at all, which is how guest access
     * reaches the server.
     */
    private final boolean notAuth;

    private final String userName;

    private final String userPasswordOrToken;

    // Kept out of Gson's way: entities that Gson reads hold this client.
    private final transient CloseableHttpClient client = HttpClients.createDefault();

    public HttpClient(String baseUrl, boolean notAuth, String userName, String userPasswordOrToken) {
        this.baseUrl = baseUrl;
        this.notAuth = notAuth;
        this.userName = userName;
        this.userPasswordOrToken = userPasswordOrToken;
    }

    /**
     * Any exception from the text get passes through unchanged. Gson only sees a body from a
     * status below 300.
     */
    public <T> T get(String request, Class<T> classOfT) throws IOException, AuthenticationException {
        return GSON.fromJson(get(request), classOfT);
    }

    /**
     * The body of a GET of base URL + request. A status of 300 or more throws
     * HttpResponseException with that status.
     */
    public String get(String request) throws IOException, AuthenticationException {
        // Plain concatenation adds no separator, so each request string carries its own leading
        // slash and query.
        HttpGet httpGet = new HttpGet(baseUrl + request);
        if (!notAuth) {
            // The header is built up front, so the first request already carries the credentials
            // and no 401 challenge round trip is needed. A null user name or password still gives
            // a header here; only notAuth leaves it out.
            httpGet.addHeader(new BasicScheme().authenticate(
                    new UsernamePasswordCredentials(userName, userPasswordOrToken), httpGet, null));
        }
        // Try-with-resources closes the response on every path, including the throw below, which
        // releases the connection for the next call.
        try (CloseableHttpResponse response = client.execute(httpGet)) {
            int status = response.getStatusLine().getStatusCode();
            // The body of an error reply is never read or parsed, so callers see the status code
            // rather than a Gson failure on an HTML error page.
            if (status >= 300) {
                throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
            }
            // UTF-8 applies only when the reply's content type names no charset of its own.
            return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        }
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPasswordOrToken() {
        return userPasswordOrToken;
    }

    /**
     * notAuth defaults to false, so a builder that never calls notAuth yields an authenticating
     * client.
     */
    public static class HttpClientBuilder {
        private String baseUrl;
        private boolean notAuth;
        private String userName;
        private String userPasswordOrToken;

        /**
         * Package-private, so code outside this package gets a builder only through the static
         * builder() method.
         */
        HttpClientBuilder() {
        }

        public HttpClientBuilder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public HttpClientBuilder notAuth(boolean notAuth) {
            this.notAuth = notAuth;
            return this;
        }

        public HttpClientBuilder userName(String userName) {
            this.userName = userName;
            return this;
        }

        public HttpClientBuilder userPasswordOrToken(String userPasswordOrToken) {
            this.userPasswordOrToken = userPasswordOrToken;
            return this;
        }

        public HttpClient build() {
            return new HttpClient(baseUrl, notAuth, userName, userPasswordOrToken);
        }
    }

    public static HttpClientBuilder builder() {
        return new HttpClientBuilder();
    }
}

/*
 * Builds the single HttpClient that every Bamboo request goes through, choosing guest or
 * credentialed access from the supplied user name and password. The constructor picks the
 * HttpClient configuration and then hands the new instance to Constants.setBambooApiClient. The
 * nested builder only collects the three constructor arguments. The BambooClient subclasses keep a
 * reference to this object and call getHttpClient and isGuestAccessEnabled on each request.
 */
package com.rentafen.bamboo.client;

import com.rentafen.bamboo.utils.Constants;
import com.rentafen.http.client.HttpClient;
import com.google.common.base.Strings;

import java.util.logging.Logger;

public class BambooApiClient {

    private final static Logger log = Logger.getLogger(BambooApiClient.class.getName());

    private HttpClient httpClient;

    public BambooApiClient(String baseUrl, String userName, String password) {

        // Guest mode needs both values to be null or empty; a user name with an empty password, or
        // the reverse, still takes the credentialed branch.
        if (willBeGuestAccessEnabled(userName, password)) {
            httpClient = HttpClient.builder()
                    .baseUrl(baseUrl)
                    .notAuth(true)
                    .build();
        } else {
            httpClient = HttpClient.builder()
                    .baseUrl(baseUrl)
                    .userName(userName)
                    .userPasswordOrToken(password)
                    .build();
        }

        // Runs on every construction, so building a second client passes the newer instance to
        // Constants.
        Constants.setBambooApiClient(this);
    }

    private boolean willBeGuestAccessEnabled(String userName, String password) {
        return (Strings.isNullOrEmpty(userName) && Strings.isNullOrEmpty(password));
    }

    /**
     * Reads the credentials back from the built HttpClient rather than from the constructor
     * arguments; BambooClient.perform calls this before each request.
     */
    public boolean isGuestAccessEnabled() {
        return (Strings.isNullOrEmpty(httpClient.getUserName()) && Strings.isNullOrEmpty(httpClient.getUserPasswordOrToken()));
    }

    public static class BambooApiClientBuilder {
        private String baseUrl;
        private String userName;
        private String password;

        BambooApiClientBuilder() {
        }

        public BambooApiClientBuilder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public BambooApiClientBuilder userName(String userName) {
            this.userName = userName;
            return this;
        }

        public BambooApiClientBuilder password(String password) {
            this.password = password;
            return this;
        }

        public BambooApiClient build() {
            return new BambooApiClient(baseUrl, userName, password);
        }

        @Override
        public String toString() {
            return "BambooApiClient.BambooApiClientBuilder(baseUrl=" + baseUrl + ", userName=" + userName
                    + ", password=" + password + ")";
        }
    }

    public static BambooApiClientBuilder builder() {
        return new BambooApiClientBuilder();
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }
}

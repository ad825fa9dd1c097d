/*
 * Base for the Bamboo endpoint clients: it holds the shared BambooApiClient and a page size, and
 * sends each GET request through perform, which returns the response as the requested class.
 */
package com.rentafen.bamboo.client;

import com.rentafen.bamboo.utils.Constants;
import lombok.Data;

import java.util.logging.Logger;

@Data
public abstract class BambooClient {

    private final static Logger log = Logger.getLogger(BambooClient.class.getName());

    private BambooApiClient bambooApiClient;

    private int limitResults;

    public BambooClient(BambooApiClient bambooApiClient, int limitResults) {
        this.bambooApiClient = bambooApiClient;
        // A limit of zero, the int default that a builder leaves unset, is replaced by
        // Constants.AMOUNT_OF_ELEMENTS_TO_GET; negative values are kept as given.
        if (limitResults == 0) {
            this.limitResults = Constants.AMOUNT_OF_ELEMENTS_TO_GET;
        } else {
            this.limitResults = limitResults;
        }
    }

    public <T> T perform(String request, Class<T> classOfT) throws Exception {
        // With credentials, the basic auth parameter opens the request's query.
        if (!bambooApiClient.isGuestAccessEnabled()) {
            // String.replace rewrites every occurrence of START_QUERY, not only the first.
            request = request.replace(Constants.START_QUERY, Constants.START_QUERY + Constants.BAMBOO_AUTH_TYPE + Constants.ADD_PARAMETER);
        }
        return bambooApiClient.getHttpClient().get(request, classOfT);
    }
}

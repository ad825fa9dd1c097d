/*
 * Reports the Bamboo server's version and whether the server is up, both from the same info
 * endpoint read through perform.
 */
package com.rentafen.bamboo.client;

import com.rentafen.bamboo.entities.BambooInfo;
import com.rentafen.bamboo.utils.Constants;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.util.logging.Logger;

import org.apache.http.client.HttpResponseException;

@ToString
@EqualsAndHashCode(callSuper = false)
public class BambooServerClient extends BambooClient{

    private final static Logger log = Logger.getLogger(BambooServerClient.class.getName());

    public BambooServerClient(BambooApiClient bambooApiClient) {
        super(bambooApiClient, Constants.AMOUNT_OF_ELEMENTS_TO_GET);
    }

    /**
     * Passes any request failure on to the caller, unlike isServerRunning.
     */
    public String getServerVersion() throws Exception {
        return this.perform(Constants.BAMBOO_INFO, BambooInfo.class).getVersion();
    }

    /**
     * Never throws: any outcome other than an OK state or a 401 response returns false.
     */
    public boolean isServerRunning() {
        try {
            // The state is lowercased before the comparison, so BAMBOO_STATE_OK matches only if it
            // is itself lowercase; a null state throws, is caught below and yields false.
            return this.perform(Constants.BAMBOO_INFO, BambooInfo.class).getState().toLowerCase().equals(Constants.BAMBOO_STATE_OK);
        } catch (HttpResponseException re) {
//            If we are unauthorized, the server is up.
            if (re.getStatusCode() == 401) {
                return true;
            }
        } catch (Exception e) {
            log.info("There was an error trying to get information about bamboo server, or server is down.");
        }
        return false;
    }

    public static BambooServerClientBuilder builder() {
        return new BambooServerClientBuilder();
    }

    public static class BambooServerClientBuilder {
        private BambooApiClient bambooApiClient;

        BambooServerClientBuilder() {
        }

        public BambooServerClientBuilder bambooApiClient(BambooApiClient bambooApiClient) {
            this.bambooApiClient = bambooApiClient;
            return this;
        }

        public BambooServerClient build() {
            return new BambooServerClient(bambooApiClient);
        }

        @Override
        public String toString() {
            return "BambooServerClient.BambooServerClientBuilder(bambooApiClient=" + bambooApiClient + ")";
        }
    }
}

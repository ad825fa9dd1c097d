package com.rentafen.http.utils;

import java.net.URI;
import java.net.URISyntaxException;

public class UrlUtils {

    /**
     * The path and query of a full URL, so ".../browse/PRJ-PLN-JOB1-1/artifact/JOB1/a.log?x=1"
     * gives "/browse/PRJ-PLN-JOB1-1/artifact/JOB1/a.log?x=1".
     */
    public static URI getEndpoint(String url) throws URISyntaxException {
        URI uri = new URI(url);
        return new URI(null, null, uri.getPath(), uri.getQuery(), null);
    }
}

/*
 * Models one build artifact and fetches its contents through the client's HTTP client. getContent
 * downloads the resource at the link's href; if the resource name ends in xml, it converts the
 * response to indented JSON instead. getContentAtDirectory treats that download as an HTML listing
 * and fetches every file linked from the listing's table. The type checks all work from the last
 * path segment of the href, so each one needs link to be set.
 */
package com.rentafen.bamboo.entities;

import com.rentafen.bamboo.client.BambooApiClient;
import com.rentafen.http.utils.UrlUtils;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.apache.commons.io.FilenameUtils;
import org.apache.http.auth.AuthenticationException;
import org.json.XML;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@Getter
@Setter
@ToString
public class BambooArtifact {

    /**
     * The shown code never assigns this, but both content methods read it, so it must be set
     * before they are called.
     */
    private BambooApiClient bambooApiClient;

    private String name;

    /**
     * Gson fills this field from the JSON key producerJobKey.
     */
    @SerializedName("producerJobKey")
    private String jobKey;

    private BambooLink link;

    public String getContent() throws URISyntaxException, IOException, AuthenticationException {
        if (isXml()) {
            return getContentAsJson();
        }

        // Resources that are not XML are returned as the raw response body.
        return bambooApiClient.getHttpClient().get(UrlUtils.getEndpoint(link.getHref()).toString());
    }

    public Map<String, String> getContentAtDirectory() throws AuthenticationException, IOException, URISyntaxException {
        Map<String, String> contents = Maps.newHashMap();
        // Keys are the link texts, so when two links share the same text, only the content fetched
        // later is kept.
        Document doc = Jsoup.parse(getContent());
        Elements links = doc.select("tbody tr td a");

        for (Element element : links) {
            String content;

            // Uses the same xml suffix rule as isXml, but tests the link text rather than the
            // href.
            if (element.text().endsWith("xml")) {
                content = getContentAsJson(bambooApiClient.getHttpClient().get(element.attr("href")));
            } else {
                content = bambooApiClient.getHttpClient().get(element.attr("href"));
            }

            contents.put(element.text(), content);
        }

        return contents;
    }

    private String getContentAsJson() throws URISyntaxException, IOException, AuthenticationException {
        return getContentAsJson(bambooApiClient.getHttpClient().get(UrlUtils.getEndpoint(link.getHref()).toString()));
    }

    private String getContentAsJson(String content) {
        // toString(4) indents the converted JSON with four spaces.
        return XML.toJSONObject(content).toString(4);
    }

    public String getResourceLink() {
        return link.getHref();
    }

    public String getResourceName() {
        // Example: an href ending in /logs/build.log gives build.log, and an href ending in a
        // slash gives an empty name.
        return getResourceLink().substring(getResourceLink().lastIndexOf("/") + 1);
    }

    public String getResourceExtension() {
        return FilenameUtils.getExtension(getResourceName());
    }

    public boolean isLog() {
        return getResourceExtension().endsWith("log");
    }

    public boolean isImage() {
        // matches needs the whole extension to equal one of these names, so png passes but xpng
        // does not, unlike the endsWith checks.
        return getResourceExtension().matches("jpg|png|gif|bmp|jpeg");
    }

    public boolean isXml() {
        return getResourceExtension().endsWith("xml");
    }

    public boolean isJson() {
        return getResourceExtension().endsWith("json");
    }

    public boolean isADirectory() {
        // A name with no extension, such as logs, counts as a directory.
        return Strings.isNullOrEmpty(getResourceExtension());
    }

    public boolean is(String fileExtension) {
        return getResourceExtension().endsWith(fileExtension);
    }
}

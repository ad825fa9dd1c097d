/*
 * Finds Bamboo projects by reading the project endpoint one page of getLimitResults entries at a
 * time. getProjects gathers pages until it holds the count reported by the first response. The
 * lookups by name, key or URL share filterProjectByParameter, which pages forward only until a
 * match appears or the response reports its limit reached. Each lookup returns the first matching
 * project or null.
 */
package com.rentafen.bamboo.client;

import com.rentafen.bamboo.entities.BambooMain;
import com.rentafen.bamboo.entities.BambooProject;
import com.rentafen.bamboo.utils.Constants;
import com.google.common.collect.Lists;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.util.List;
import java.util.logging.Logger;

@ToString
@EqualsAndHashCode(callSuper = false)
public class BambooProjectClient extends BambooClient{

    private final static Logger log = Logger.getLogger(BambooProjectClient.class.getName());

    public BambooProjectClient(BambooApiClient bambooApiClient) {
        super(bambooApiClient, Constants.AMOUNT_OF_ELEMENTS_TO_GET);
    }

    public int getProjectsSize() throws Exception {
        return this.perform(Constants.BAMBOO_PROJECT_SIZE_ENDPOINT, BambooMain.class).getProjectsSize();
    }

    /**
     * Returns null rather than an empty list when nothing was collected, including when the first
     * response reports a total of zero.
     */
    public List<BambooProject> getProjects() throws Exception {
        int start = 0;
        List<BambooProject> bambooProjects = Lists.newArrayList();
        BambooMain bambooMain = this.perform(String.format(Constants.BAMBOO_PROJECT_ENDPOINT_LIMITED, start, this.getLimitResults()), BambooMain.class);
        List<BambooProject> bambooProjectsFromRequest = bambooMain.getProjects();
        // Each pass appends the page fetched previously and then requests the next one; with a
        // total of 60 and a page size of 25, requests go to offsets 0, 25, 50 and 75, and the loop
        // stops once 60 projects are held.
        while (bambooProjects.size() != bambooMain.getProjectsSize()) {
            bambooProjects.addAll(bambooProjectsFromRequest);
            start += this.getLimitResults();
            bambooProjectsFromRequest = this.perform(String.format(Constants.BAMBOO_PROJECT_ENDPOINT_LIMITED, start, this.getLimitResults()), BambooMain.class).getProjects();
        }
        return bambooProjects.isEmpty()? null : bambooProjects;
    }

    public BambooProject getProjectFromName(String projectName) throws Exception {
        return filterProjectByParameter("name", projectName);
    }

    public BambooProject getProjectFromKey(String projectKey) throws Exception {
        return filterProjectByParameter("key", projectKey);
    }

    /**
     * The key is whatever follows the last slash; a URL without a slash is used whole, since
     * lastIndexOf returns -1 and substring then starts at 0.
     */
    public BambooProject getProjectFromUrl(String projectUrl) throws Exception {
        String projectKey = projectUrl.substring(projectUrl.lastIndexOf("/") + 1);
        log.info("Looking for project with key: " + projectKey);
        return getProjectFromKey(projectKey);
    }

    /**
     * Only the literal "name" compares project names; any other key string compares project keys,
     * and both comparisons are exact and case sensitive.
     */
    private BambooProject filterProjectByParameter(String key, String value) throws Exception {

        BambooMain bambooMain;
        BambooProject bambooProject;
        int start = 0;
        // The first page is read before the loop, so even a response that immediately reports its
        // limit reached is searched once.
        bambooMain = this.perform(String.format(Constants.BAMBOO_PROJECT_ENDPOINT_LIMITED, start, this.getLimitResults()), BambooMain.class);
        bambooProject = key.equals("name") ?
                bambooMain.getProjects().stream().filter(project -> project.getName().equals(value)).findFirst().orElse(null) :
                bambooMain.getProjects().stream().filter(project -> project.getKey().equals(value)).findFirst().orElse(null);

        // A further page is fetched only while nothing has matched and the latest response does
        // not report its limit reached.
        while (bambooProject == null && !bambooMain.projectsLimitReached()) {
            start += this.getLimitResults();
            bambooMain = this.perform(String.format(Constants.BAMBOO_PROJECT_ENDPOINT_LIMITED, start, this.getLimitResults()), BambooMain.class);
            bambooProject = key.equals("name") ?
                    bambooMain.getProjects().stream().filter(project -> project.getName().equals(value)).findFirst().orElse(null) :
                    bambooMain.getProjects().stream().filter(project -> project.getKey().equals(value)).findFirst().orElse(null);
        }

        if (bambooProject != null) {
            return bambooProject;
        }

        if (bambooMain.projectsLimitReached()) {
            return key.equals("name") ?
                    bambooMain.getProjects().stream().filter(project -> project.getName().equals(value)).findFirst().orElse(null) :
                    bambooMain.getProjects().stream().filter(project -> project.getKey().equals(value)).findFirst().orElse(null);
        }
        return null;
    }

    public static BambooProjectClientBuilder builder() {
        return new BambooProjectClientBuilder();
    }

    public static class BambooProjectClientBuilder {
        private BambooApiClient bambooApiClient;

        BambooProjectClientBuilder() {
        }

        public BambooProjectClientBuilder bambooApiClient(BambooApiClient bambooApiClient) {
            this.bambooApiClient = bambooApiClient;
            return this;
        }

        public BambooProjectClient build() {
            return new BambooProjectClient(bambooApiClient);
        }

        @Override
        public String toString() {
            return "BambooProjectClient.BambooProjectClientBuilder(bambooApiClient=" + bambooApiClient + ")";
        }
    }
}

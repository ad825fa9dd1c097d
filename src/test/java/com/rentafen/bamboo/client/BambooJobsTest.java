package com.rentafen.bamboo.client;

import com.rentafen.bamboo.entities.BambooArtifact;
import com.rentafen.bamboo.entities.BambooPlan;
import com.rentafen.bamboo.entities.BambooProject;
import com.rentafen.bamboo.entities.BambooResult;
import com.rentafen.bamboo.utils.Constants;
import com.sun.net.httpserver.HttpServer;
import org.apache.http.client.HttpResponseException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.BambooStandIn;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each job of the library, called as a caller calls it, against the stand-in server.
 */
class BambooJobsTest {

    private static HttpServer server;
    private static String url;
    private static BambooApiClient bambooApiClient;

    /**
     * 12 projects and 13 plans (P10 has two, the second on the next page), so that lists and lookups
     * run onto a second page of 10; plan P1-PL1 has 12 results with two stages each.
     */
    @BeforeAll
    static void startStandIn() throws Exception {
        server = BambooStandIn.start(data("RUNNING", ",'user':'admin','password':'secret'", 12), 0);
        // The URL is taken from the port actually bound, because the requested port was 0.
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        bambooApiClient = BambooApiClient.builder().baseUrl(url).userName("admin").password("secret").build();
    }

    @AfterAll
    static void stopStandIn() {
        server.stop(0);
    }

    private static String data(String state, String credentials, int projects) {
        StringBuilder data = new StringBuilder("{'version':'9.6.2','state':'" + state + "'" + credentials + ",'projects':[");
        for (int p = 1; p <= projects; p++) {
            data.append(p > 1 ? "," : "").append("{'key':'P" + p + "','name':'Project " + p + "','plans':[{'key':'PL" + p
                    + "','name':'Plan " + p + "','results':[");
            // The p == 1 test limits results to project 1, whose plan P1-PL1 gets builds 1 to 12.
            // Build b lasts b times 1000 ms, so build 12 reports 12000. Each build has a Build
            // stage with job JOB1 and a Test stage with job JOB2.
            for (int b = 1; p == 1 && b <= 12; b++) {
                // JOB1's artifacts are the file report.xml and the directory logs holding two
                // files; JOB2 has one file, test.log.
                data.append(b > 1 ? "," : "").append("{'buildNumber':" + b + ",'buildState':'Successful','buildDuration':" + b * 1000
                        + ",'buildStartedTime':'2026-12-" + (10 + b) + "','stages':[{'name':'Build','jobs':[{'key':'JOB1','artifacts':{"
                        + "'report.xml':'<report><build>" + b + "</build></report>',"
                        + "'logs':{'build.log':'log " + b + "','junit.xml':'<suite><tests>" + b + "</tests></suite>'}}}]},"
                        + "{'name':'Test','jobs':[{'key':'JOB2','artifacts':{'test.log':'tested " + b + "'}}]}]}");
            }
            // Project 10 alone gets a second plan, EXTRA, which makes 13 plans in all. That second
            // plan lands past the first page of 10.
            data.append("]}").append(p == 10 ? ",{'key':'EXTRA','name':'Extra'}" : "").append("]}");
        }
        return data.append("]}").toString().replace('\'', '"');
    }

    /**
     * With no user name or password, the client is a guest client.
     */
    private static BambooApiClient guestOn(String baseUrl) {
        return BambooApiClient.builder().baseUrl(baseUrl).build();
    }

    private static BambooServerClient serverClient(BambooApiClient apiClient) {
        return BambooServerClient.builder().bambooApiClient(apiClient).build();
    }

    private static BambooResultClient resultClient(int limitResults) {
        return BambooResultClient.builder().bambooApiClient(bambooApiClient).limitResults(limitResults).build();
    }

    @Test
    void credentialsAreSentAndAGuestIsRefusedWhereTheyAreAsked() throws Exception {
        // Giving credentials turns guest access off.
        assertFalse(bambooApiClient.isGuestAccessEnabled());
        assertEquals(12, BambooProjectClient.builder().bambooApiClient(bambooApiClient).build().getProjectsSize());

        BambooApiClient guest = guestOn(url);
        assertTrue(guest.isGuestAccessEnabled());
        // The guest's version request is refused with the server's 401 status.
        HttpResponseException refused = assertThrows(HttpResponseException.class, () -> serverClient(guest).getServerVersion());
        assertEquals(401, refused.getStatusCode());
        // Even so, the refused guest still finds the server running.
        assertTrue(serverClient(guest).isServerRunning());

        // Credentials also ask for basic auth in each request's query; a guest's query goes without it.
        List<String> queries = new ArrayList<>();
        // The recorder answers 404 to every path and keeps only each request's raw query, in
        // arrival order.
        HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        recorder.createContext("/", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            // A length of -1 tells HttpServer the reply has no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        recorder.start();
        try {
            String recorderUrl = "http://127.0.0.1:" + recorder.getAddress().getPort();
            BambooApiClient withCredentials = BambooApiClient.builder().baseUrl(recorderUrl).userName("admin").password("secret").build();
            for (BambooApiClient apiClient : List.of(withCredentials, guestOn(recorderUrl))) {
                // The 404 is at least 300, so each plans-size call throws. The query is recorded
                // before that happens.
                assertThrows(HttpResponseException.class, () -> BambooPlanClient.builder().bambooApiClient(apiClient).build().getPlansSize());
            }
            // The first entry is from the client with credentials and the second from the guest.
            // getPlansSize asks for a single item. Credentials put the auth-type parameter ahead
            // of max-result.
            assertEquals(List.of(Constants.BAMBOO_AUTH_TYPE + "&max-result=1", "max-result=1"), queries);
        } finally {
            recorder.stop(0);
        }
    }

    @Test
    void serverVersion() throws Exception {
        assertEquals("9.6.2", serverClient(bambooApiClient).getServerVersion());
    }

    @Test
    void serverRunningOnlyForTheRunningStateAndAnAnswer() throws Exception {
        assertTrue(serverClient(bambooApiClient).isServerRunning());
        // An extra path segment makes the info request 404, which counts as not running even
        // though the server answers.
        BambooApiClient wrongPath = BambooApiClient.builder().baseUrl(url + "/missing").userName("admin").password("secret").build();
        assertFalse(serverClient(wrongPath).isServerRunning());

        HttpServer paused = BambooStandIn.start(data("PAUSED", "", 0), 0);
        try {
            BambooApiClient guest = guestOn("http://127.0.0.1:" + paused.getAddress().getPort());
            assertFalse(serverClient(guest).isServerRunning());
            // On this paused server with no projects, getProjects gives null rather than an empty
            // list.
            assertNull(BambooProjectClient.builder().bambooApiClient(guest).build().getProjects());
        } finally {
            paused.stop(0);
        }

        int freePort;
        // Opening and closing a socket on port 0 yields a port that nothing listens on, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        assertFalse(serverClient(guestOn("http://127.0.0.1:" + freePort)).isServerRunning());
    }

    @Test
    void everyProjectAcrossPages() throws Exception {
        BambooProjectClient projectClient = BambooProjectClient.builder().bambooApiClient(bambooApiClient).build();
        // The total of 12 comes from the listing's size. The list itself has to follow past the
        // first page of 10 to hold all 12.
        assertEquals(12, projectClient.getProjectsSize());
        List<BambooProject> projects = projectClient.getProjects();
        assertEquals(12, projects.size());
        // Index 11 is the last project and sits on the second page. Its link is the REST link
        // rewritten to /browse/P12.
        assertEquals(url + "/browse/P12", projects.get(11).getUrl());
        // Index 9 is project 10, which holds PL10 and EXTRA.
        assertEquals(2, projects.get(9).getTotalOfPlans());
    }

    @Test
    void projectByNameKeyOrUrlOnALaterPage() throws Exception {
        BambooProjectClient projectClient = BambooProjectClient.builder().bambooApiClient(bambooApiClient).build();
        // Each lookup targets project 11 or 12, so each one must go past the first page to
        // succeed.
        assertEquals("P12", projectClient.getProjectFromName("Project 12").getKey());
        assertEquals("Project 11", projectClient.getProjectFromKey("P11").getName());
        assertEquals("P12", projectClient.getProjectFromUrl(url + "/browse/P12").getKey());
        assertNull(projectClient.getProjectFromName("Project 13"));
    }

    @Test
    void planByItsNameOnALaterPage() throws Exception {
        BambooPlanClient planClient = BambooPlanClient.builder().bambooApiClient(bambooApiClient).build();
        // The 13 plans are 12 projects' PLp plus P10's EXTRA.
        assertEquals(13, planClient.getPlansSize());
        BambooPlan plan = planClient.getPlan("Plan 12");
        assertEquals("Plan 12", plan.getName());
        // The plan key is the project key and the plan's own key joined by a hyphen.
        assertEquals("P12-PL12", plan.getPlanKey());
        assertEquals(url + "/browse/P12-PL12", plan.getUrl());
        // No project 13 exists, so a name with no match gives null.
        assertNull(planClient.getPlan("Plan 13"));
    }

    @Test
    void aProjectsPlansAcrossPages() throws Exception {
        BambooPlanClient planClient = BambooPlanClient.builder().bambooApiClient(bambooApiClient).build();
        // The plans keep the order of the listing, and EXTRA comes from the second page.
        assertEquals(List.of("P10-PL10", "P10-EXTRA"),
                planClient.getPlansForProject("Project 10").stream().map(BambooPlan::getPlanKey).collect(Collectors.toList()));
        assertNull(planClient.getPlansForProject("Project 13"));

        // Project 11 renamed "Project 10": the listing holds one plan more than the project's total.
        HttpServer twoAlike = BambooStandIn.start(data("RUNNING", "", 12).replace("Project 11", "Project 10"), 0);
        try {
            BambooPlanClient planClientOfTwo = BambooPlanClient.builder()
                    .bambooApiClient(guestOn("http://127.0.0.1:" + twoAlike.getAddress().getPort())).build();
            // The preemptive timeout makes the test fail after 10 seconds instead of hanging if
            // paging does not end.
            assertEquals(3, assertTimeoutPreemptively(Duration.ofSeconds(10), () -> planClientOfTwo.getPlansForProject("Project 10")).size());
        } finally {
            twoAlike.stop(0);
        }
    }

    @Test
    void latestResultsUpToTheLimitWithTheirArtifacts() throws Exception {
        List<BambooResult> results = resultClient(2).getResultsForPlan("P1-PL1");
        assertEquals(2, results.size());
        BambooResult latest = results.get(0);
        assertEquals(url + "/browse/P1-PL1-12", latest.getUrl());
        assertEquals("Successful", latest.getStatus());
        assertEquals(12000, latest.getDuration());
        assertEquals("2026-12-22", latest.getStartTime());
        // Each job key is the plan key plus the job's own key, in stage order.
        assertEquals(List.of("P1-PL1-JOB1", "P1-PL1-JOB2"), latest.getJobKeys());
        // The artifacts follow job order: report.xml and logs from JOB1, then test.log from JOB2
        // at index 2.
        assertEquals("tested 12", latest.getArtifacts().get(2).getContent());

        // A limit of 0 gives 10 of the 12 results, not all of them.
        assertEquals(10, resultClient(0).getResultsForPlan("P1-PL1").size());
    }

    @Test
    void resultsWithStagesAboveABuildNumber() throws Exception {
        BambooResult latest = resultClient(5).getResultsForPlanFromStages("P1-PL1").get(0);
        assertEquals(List.of("Build", "Test"), latest.getStages().stream().map(stage -> stage.getName()).collect(Collectors.toList()));
        // The Test stage has one job, JOB2, so it has one job result.
        assertEquals(1, latest.getStages().get(1).getResults().size());
        // The artifacts are gathered across both stages: two from JOB1 and one from JOB2.
        assertEquals(3, latest.getArtifacts().size());
        assertEquals("tested 12", latest.getArtifacts().get(2).getContent());

        // Passing 10 keeps only the builds numbered above 10, still newest first.
        assertEquals(List.of(12, 11), resultClient(5).getResultsForPlanFromStages("P1-PL1", 10).stream()
                .map(BambooResult::getBuildNumber).collect(Collectors.toList()));
    }

    @Test
    void artifactContentXmlAsJsonAndADirectorysFiles() throws Exception {
        List<BambooArtifact> artifacts = resultClient(1).getResultsForPlanFromStages("P1-PL1").get(0).getArtifacts();
        BambooArtifact report = artifacts.get(0);
        assertEquals("report.xml", report.getResourceName());
        assertTrue(report.isXml());
        // The XML content comes back as JSON text, with the number 12 as a JSON number, not a
        // string.
        assertEquals("{\"report\": {\"build\": 12}}", report.getContent());

        BambooArtifact logs = artifacts.get(1);
        assertTrue(logs.isADirectory());
        // Each file under the directory is fetched by name; junit.xml is turned into JSON like any
        // XML file, and build.log stays plain text.
        assertEquals(Map.of("build.log", "log 12", "junit.xml", "{\"suite\": {\"tests\": 12}}"), logs.getContentAtDirectory());
    }
}

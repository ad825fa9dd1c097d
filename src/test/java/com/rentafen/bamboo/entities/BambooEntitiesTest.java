/*
 * Checks the entity classes' derived getters by parsing small JSON snippets with a plain Gson,
 * with no server involved. The cases cover plan names and links, how a result gathers artifacts
 * and job keys, artifact kinds taken from link extensions, and the last-page test of a projects
 * page. read() lets the snippets use single quotes and swaps them for double quotes before
 * parsing, so no value in a snippet may contain a quote.
 */
package com.rentafen.bamboo.entities;

import com.google.gson.Gson;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BambooEntitiesTest {

    private static final Gson GSON = new Gson();

    private static <T> T read(String json, Class<T> classOfT) {
        return GSON.fromJson(json.replace('\'', '"'), classOfT);
    }

    @Test
    void planNameDropsOnlyItsProjectPrefixAndLinkBecomesBrowseLink() {
        // "Core - Nightly" in project Core gives "Nightly". The REST link ending in
        // plan/CORE-NIGHTLY becomes a browse link on the same host.
        BambooPlan plan = read("{'name':'Core - Nightly','projectName':'Core','key':'CORE-NIGHTLY',"
                + "'link':{'href':'http://h/rest/api/latest/plan/CORE-NIGHTLY'}}", BambooPlan.class);
        assertEquals("Nightly", plan.getName());
        assertEquals("CORE-NIGHTLY", plan.getPlanKey());
        assertEquals("http://h/browse/CORE-NIGHTLY", plan.getUrl());
        // The prefix names another project, so the name is kept whole.
        assertEquals("Other - Nightly", read("{'name':'Other - Nightly','projectName':'Core'}", BambooPlan.class).getName());
    }

    @Test
    void resultTakesArtifactsFromStagesBeforeItsOwn() {
        String own = "'artifacts':{'artifact':[{'name':'own','producerJobKey':'P-J0'}]}";
        String stages = "'stages':{'stage':[{'results':{'result':[{'artifacts':{'artifact':["
                + "{'name':'a','producerJobKey':'P-J1'},{'name':'b','producerJobKey':'P-J1'},{'name':'c','producerJobKey':'P-J2'}]}}]}}]}";
        // When the stages hold artifacts, those are used and the result's own artifact "own" is
        // dropped.
        BambooResult withStages = read("{" + own + "," + stages + "}", BambooResult.class);
        assertEquals(List.of("a", "b", "c"), withStages.getArtifacts().stream().map(BambooArtifact::getName).collect(Collectors.toList()));
        // Job keys come from the artifacts' producer jobs, each key once and in first-seen order,
        // so P-J1's two artifacts give one key.
        assertEquals(List.of("P-J1", "P-J2"), withStages.getJobKeys());

        // Stages given only by their size hold no artifacts, so the result falls back to its own
        // artifact and P-J0.
        BambooResult withoutStages = read("{" + own + ",'stages':{'size':1}}", BambooResult.class);
        assertEquals(List.of("P-J0"), withoutStages.getJobKeys());
    }

    @Test
    void artifactKindComesFromTheExtensionOfItsLink() {
        BambooArtifact xml = artifact("http://h/browse/P-J-1/artifact/J/report.xml");
        assertEquals("report.xml", xml.getResourceName());
        assertTrue(xml.isXml() && xml.is("xml"));
        assertFalse(xml.isLog() || xml.isJson() || xml.isImage() || xml.isADirectory());

        assertTrue(artifact("http://h/a/build.log").isLog());
        assertTrue(artifact("http://h/a/data.json").isJson());
        assertTrue(artifact("http://h/a/shot.png").isImage());
        // The extension check is case-sensitive, so .PNG is not counted as an image.
        assertFalse(artifact("http://h/a/shot.PNG").isImage());
        // A link whose last part has no extension is taken as a directory.
        assertTrue(artifact("http://h/a/logs").isADirectory());
    }

    @Test
    void projectsPageIsTheLastOneWhenStartPlusPageSizeReachesTheTotal() {
        // 0 + 10 is below the total of 15, so more pages follow.
        assertFalse(read("{'size':15,'start-index':0,'max-result':10}", BambooProjects.class).isLimitReached());
        // 10 + 5 reaches 15, so this is the last page.
        assertTrue(read("{'size':15,'start-index':10,'max-result':5}", BambooProjects.class).isLimitReached());
    }

    private static BambooArtifact artifact(String href) {
        return read("{'link':{'href':'" + href + "'}}", BambooArtifact.class);
    }
}

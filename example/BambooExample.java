/*
 * Walks a Bamboo server from the top down through the library's clients and prints what it finds.
 * One BambooApiClient is built from the command-line arguments and shared by the clients for the
 * server, projects, plans and results. Control then nests: each listed project leads to its plans,
 * looked up by the project's name. Each plan leads to its latest results, fetched with stages by
 * plan key. Each result leads to its stages and artifacts.
 */
import com.rentafen.bamboo.client.BambooApiClient;
import com.rentafen.bamboo.client.BambooPlanClient;
import com.rentafen.bamboo.client.BambooProjectClient;
import com.rentafen.bamboo.client.BambooResultClient;
import com.rentafen.bamboo.client.BambooServerClient;
import com.rentafen.bamboo.entities.BambooArtifact;
import com.rentafen.bamboo.entities.BambooPlan;
import com.rentafen.bamboo.entities.BambooProject;
import com.rentafen.bamboo.entities.BambooResult;
import com.rentafen.bamboo.entities.BambooStage;

/**
 * What a caller of this library writes: the server's state, its projects, their plans, each plan's
 * latest results with their stages, and every artifact's content.
 * Arguments: the server's URL, then a user name and a password (none for guest access).
 */
public class BambooExample {

    public static void main(String[] args) throws Exception {
        // args[0] is required. A missing user name or password is passed on as null, which gives a
        // guest client.
        BambooApiClient bambooApiClient = BambooApiClient.builder()
                .baseUrl(args[0])
                .userName(args.length > 1 ? args[1] : null)
                .password(args.length > 2 ? args[2] : null)
                .build();
        BambooServerClient serverClient = BambooServerClient.builder().bambooApiClient(bambooApiClient).build();
        BambooProjectClient projectClient = BambooProjectClient.builder().bambooApiClient(bambooApiClient).build();
        BambooPlanClient planClient = BambooPlanClient.builder().bambooApiClient(bambooApiClient).build();
        // Only the result client takes a limit, so each plan prints at most its five newest
        // results.
        BambooResultClient resultClient = BambooResultClient.builder().bambooApiClient(bambooApiClient).limitResults(5).build();

        System.out.println("Bamboo " + serverClient.getServerVersion() + ", running: " + serverClient.isServerRunning()
                + ", " + projectClient.getProjectsSize() + " projects, " + planClient.getPlansSize() + " plans");
        for (BambooProject project : projectClient.getProjects()) {
            System.out.println("Project " + project.getName() + " (" + project.getKey() + ") " + project.getUrl()
                    + ", " + project.getTotalOfPlans() + " plans");
            // Plans are found by the project's name, not its key, so two projects with the same
            // name share one plan list; the tests show three plans for a duplicated name.
            for (BambooPlan plan : planClient.getPlansForProject(project.getName())) {
                System.out.println("  Plan " + plan.getName() + " (" + plan.getPlanKey() + ") " + plan.getUrl());
                // The stages variant is used because only it fills getStages; getResultsForPlan
                // leaves the stages unexpanded.
                for (BambooResult result : resultClient.getResultsForPlanFromStages(plan.getPlanKey())) {
                    System.out.println("    Result " + result.getUrl() + ": " + result.getStatus() + ", started "
                            + result.getStartTime() + ", " + result.getDuration() + " ms, jobs " + result.getJobKeys());
                    for (BambooStage stage : result.getStages()) {
                        System.out.println("      Stage " + stage.getName() + ": " + stage.getResults().size() + " job results");
                    }
                    for (BambooArtifact artifact : result.getArtifacts()) {
                        // A directory artifact has no single content, so it is printed as a map
                        // from each file name to that file's content.
                        if (artifact.isADirectory()) {
                            System.out.println("      Directory " + artifact.getResourceName() + ":");
                            artifact.getContentAtDirectory().forEach((name, content) ->
                                    System.out.println("        " + name + ": " + content));
                        } else {
                            // For an XML artifact getContent gives the XML turned into JSON text,
                            // as the tests show for report.xml.
                            System.out.println("      " + artifact.getResourceName() + ": " + artifact.getContent());
                        }
                    }
                }
            }
        }
    }
}

/*
 * Fetches build results for a plan from one of two result endpoints and prepares their artifacts.
 * Every public method funnels into getResults. It makes a single request for the first
 * getLimitResults results at offset 0 and can keep only builds above a given number. It then
 * passes this client's BambooApiClient to each artifact found on a result or on a result nested
 * inside a stage.
 */
package com.rentafen.bamboo.client;

import com.rentafen.bamboo.entities.BambooMain;
import com.rentafen.bamboo.entities.BambooResult;
import com.rentafen.bamboo.utils.Constants;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.util.List;
import java.util.stream.Collectors;

@ToString
@EqualsAndHashCode(callSuper = false)
public class BambooResultClient extends BambooClient{

    /**
     * A limitResults of 0, which the builder leaves when it is not set, becomes
     * Constants.AMOUNT_OF_ELEMENTS_TO_GET in the superclass.
     */
    public BambooResultClient(BambooApiClient bambooApiClient, int limitResults) {
        super(bambooApiClient, limitResults);
    }

    /**
     * Passing -1 turns off the build-number filter in getResults.
     */
    public List<BambooResult> getResultsForPlan(String planKey) throws Exception {
        return getResults(Constants.BAMBOO_RESULT_ENDPOINT, planKey, -1);
    }

    public List<BambooResult> getResultsForPlanFromStages(String projectKeyPlanKey) throws Exception {
        return getResultsForPlanFromStages(projectKeyPlanKey, -1);
    }

    public List<BambooResult> getResultsForPlanFromStages(String projectKeyPlanKey, int greaterThanBuildNumber) throws Exception {
        return getResultsForPlanFromStagesWithBuildGreaterThan(projectKeyPlanKey, greaterThanBuildNumber);
    }

    private List<BambooResult> getResultsForPlanFromStagesWithBuildGreaterThan(String projectKeyPlanKey, int greaterThanBuildNumber) throws Exception {
        return getResults(Constants.BAMBOO_RESULT_WITH_STAGES_ENDPOINT, projectKeyPlanKey, greaterThanBuildNumber);
    }

    /**
     * The endpoint template must take its arguments in the order key, offset, limit; the offset is
     * always 0, so results beyond the first page are never requested.
     */
    private List<BambooResult> getResults(String endPoint, String key, int greaterThanBuildNumber) throws Exception {

        List<BambooResult> bambooResults;
        // Any threshold of 0 or below disables the filter, so build number 0 cannot serve as a
        // lower bound.
        if (greaterThanBuildNumber <= 0) {
            bambooResults = this.perform(String.format(endPoint, key, 0, this.getLimitResults()), BambooMain.class).getResults();
        } else {
            // The comparison is strict: with a threshold of 10 and builds 12, 11, 10 and 9 on the
            // page, only 12 and 11 are kept.
            bambooResults = this.perform(String.format(endPoint, key, 0, this.getLimitResults()), BambooMain.class)
                    .getResults()
                    .stream()
                    .filter(result -> result.getBuildNumber() > greaterThanBuildNumber)
                    .collect(Collectors.toList());
        }

        // Sets this client's BambooApiClient on every artifact reached; null or empty artifact,
        // stage and stage-result lists are skipped rather than failing.
        bambooResults.forEach(bambooResult -> {
            if (bambooResult.getArtifacts() != null && !bambooResult.getArtifacts().isEmpty()) {
                bambooResult.getArtifacts().forEach(bambooArtifact -> bambooArtifact.setBambooApiClient(this.getBambooApiClient()));
            }

            if (bambooResult.getStages() != null && !bambooResult.getStages().isEmpty()) {
                bambooResult.getStages().forEach(stage -> {
                    // Only one level of nesting is walked: artifacts on results inside a stage are
                    // covered, but stages of those nested results are not visited.
                    if (stage.getResults() != null && !stage.getResults().isEmpty()) {
                        stage.getResults().forEach(bambooResultOnstage -> {
                            if (bambooResultOnstage.getArtifacts() != null && !bambooResultOnstage.getArtifacts().isEmpty()) {
                                bambooResultOnstage.getArtifacts().forEach(bambooArtifact -> bambooArtifact.setBambooApiClient(this.getBambooApiClient()));
                            }
                        });
                    }
                });
            }
        });
        return bambooResults;
    }

    public static BambooResultClientBuilder builder() {
        return new BambooResultClientBuilder();
    }

    public static class BambooResultClientBuilder {
        private BambooApiClient bambooApiClient;
        private int limitResults;

        BambooResultClientBuilder() {
        }

        public BambooResultClientBuilder bambooApiClient(BambooApiClient bambooApiClient) {
            this.bambooApiClient = bambooApiClient;
            return this;
        }

        public BambooResultClientBuilder limitResults(int limitResults) {
            this.limitResults = limitResults;
            return this;
        }

        public BambooResultClient build() {
            return new BambooResultClient(bambooApiClient, limitResults);
        }

        @Override
        public String toString() {
            return "BambooResultClient.BambooResultClientBuilder(bambooApiClient=" + bambooApiClient + ", limitResults="
                    + limitResults + ")";
        }
    }
}

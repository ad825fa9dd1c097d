/*
 * Looks up Bamboo plans by paging through the plan endpoint and filtering each page locally. Each
 * search first asks for the total plan count. It then requests pages of getLimitResults plans at
 * increasing offsets. getPlansForProject also uses its own BambooProjectClient, built on the same
 * BambooApiClient, to find the project and its reported plan total, which serves as an early stop.
 */
package com.rentafen.bamboo.client;

import com.rentafen.bamboo.entities.BambooMain;
import com.rentafen.bamboo.entities.BambooPlan;
import com.rentafen.bamboo.entities.BambooProject;
import com.rentafen.bamboo.utils.Constants;
import com.google.common.collect.Lists;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.util.List;
import java.util.stream.Collectors;

@Data
@ToString
@EqualsAndHashCode(callSuper = false)
public class BambooPlanClient extends BambooClient{

    /**
     * Created in the constructor from this client's BambooApiClient, so project lookups use the
     * same guest or credentialed access.
     */
    private BambooProjectClient bambooProjectClient;

    public BambooPlanClient(BambooApiClient bambooApiClient) {
        super(bambooApiClient, Constants.AMOUNT_OF_ELEMENTS_TO_GET);
        this.bambooProjectClient = BambooProjectClient.builder()
                .bambooApiClient(bambooApiClient)
                .build();
    }

    public int getPlansSize() throws Exception {
        return this.perform(Constants.BAMBOO_PLAN_SIZE_ENDPOINT, BambooMain.class).getPlansSize();
    }

    /**
     * Matches the plan name exactly and returns the first hit in page order, or null when no page
     * holds it.
     */
    public BambooPlan getPlan(String planName) throws Exception {
            return getPlanByExhaustiveSearch(planName);
    }

    public List<BambooPlan> getPlansForProject(String projectName) throws Exception {
        BambooProject bambooProject = bambooProjectClient.getProjectFromName(projectName);
        // An unknown project yields null, while a known project with no matching plans yields an
        // empty list.
        if (bambooProject == null) {
            return null;
        }
        int totalOfPlans = bambooProject.getTotalOfPlans();
        List<BambooPlan> bambooPlanList = Lists.newArrayList();
        int start = 0;
        // When the project exists, the project lookup and this size request both happen before the
        // first plan page is read.
        int plansSize = this.getPlansSize();
        // Stops when the number of matching plans equals the project's reported plan total, or once
        // every page has been checked; each page keeps only plans whose project name equals
        // projectName exactly.
        while (bambooPlanList.size() != totalOfPlans && start < plansSize) {
            bambooPlanList.addAll(this.perform(String.format(Constants.BAMBOO_PLAN_ENDPOINT_LIMITED, start, this.getLimitResults()), BambooMain.class)
                    .getPlans()
                    .stream()
                    .filter(plan -> plan.getProjectName().equals(projectName))
                    .collect(Collectors.toList()));
            // With a page size of 25 and 60 plans, offsets 0, 25 and 50 are read, and the loop
            // ends at 75 unless the project total was met earlier.
            start += this.getLimitResults();
        }
        return bambooPlanList;
    }

    private BambooPlan getPlanByExhaustiveSearch(String planName) throws Exception {

        BambooPlan bambooPlan;
        int start = 0;
        int plansSize = this.getPlansSize();

        // Stops at the first page containing a match, so a plan near the start of the list costs
        // only the size request and one page.
        for (; start < plansSize; start += this.getLimitResults()) {
            bambooPlan = this.perform(String.format(Constants.BAMBOO_PLAN_ENDPOINT_LIMITED, start, this.getLimitResults()), BambooMain.class)
                    .getPlans()
                    .stream()
                    .filter(plan -> plan.getName().equals(planName))
                    .findFirst().orElse(null);
            if (bambooPlan != null) {
                return bambooPlan;
            }
        }
        return null;
    }

    public static BambooPlanClientBuilder builder() {
        return new BambooPlanClientBuilder();
    }

    public static class BambooPlanClientBuilder {
        private BambooApiClient bambooApiClient;

        BambooPlanClientBuilder() {
        }

        public BambooPlanClientBuilder bambooApiClient(BambooApiClient bambooApiClient) {
            this.bambooApiClient = bambooApiClient;
            return this;
        }

        public BambooPlanClient build() {
            return new BambooPlanClient(bambooApiClient);
        }

        @Override
        public String toString() {
            return "BambooPlanClient.BambooPlanClientBuilder(bambooApiClient=" + bambooApiClient + ")";
        }
    }
}

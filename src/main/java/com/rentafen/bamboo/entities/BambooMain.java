/*
 * Top-level response wrapper that passes each getter through to its projects, plans or results
 * holder. Lombok generates only setters here, so the holders are read only through these methods.
 * Each method throws NullPointerException if its holder was not set.
 */
package com.rentafen.bamboo.entities;

import java.util.List;

import lombok.Setter;

@Setter
public class BambooMain {

    private BambooProjects projects;

    private BambooPlans plans;

    private BambooResults results;

    public List<BambooProject> getProjects() {
        return projects.getProjects();
    }

    public int getProjectsSize() {
        return projects.getSize();
    }

    public int getPlansSize() {
        return plans.getSize();
    }

    public boolean projectsLimitReached() {
        return  projects.isLimitReached();
    }

    public List<BambooPlan> getPlans() {
        return plans.getPlans();
    }

    public List<BambooResult> getResults() {
        return results.getResults();
    }
}

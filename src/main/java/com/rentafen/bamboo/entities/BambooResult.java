/*
 * Build result entity mapped from JSON, with aliases for start time, duration and status. Its
 * artifacts come from one of two sources. If it has stages, they are gathered through each stage's
 * nested results. If not, they come from its own artifacts holder. getJobKeys builds on that list
 * to give each distinct producer job key once.
 */
package com.rentafen.bamboo.entities;

import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString(exclude = {"artifacts", "stages"})
public class BambooResult extends BambooBase {

    private String planName;

    private String projectName;

    private String buildResultKey;

    private String lifeCycleState;

    private long id;

    private String buildStartedTime;

    private String buildCompletedTime;

    private long buildDuration;

    private String buildState;

    private int buildNumber;

    private BambooArtifacts artifacts;

    private BambooStages stages;

    public List<BambooArtifact> getArtifacts() {
        // Once any stage exists, the direct artifacts holder is ignored; without stages, that
        // holder must be set or this throws.
        if (stages != null && stages.hasStages()) {
            return stages.getAllArtifacts();
        }

        return this.artifacts.getArtifacts();
    }

    public List<BambooStage> getStages() {
        return stages.getStages();
    }

    public String getUrl() {
        // Example: .../rest/api/latest/result/PRJ-PLN-7 becomes .../browse/PRJ-PLN-7.
        return getLink().getHref().replaceFirst("rest/api/.*/result","browse");
    }

    public List<String> getJobKeys() {
        // distinct drops repeated job keys but keeps the order in which each key first appears.
        return getArtifacts().stream().map(artifact -> artifact.getJobKey()).distinct().collect(Collectors.toList());
    }

    //Aliases
    public String getStartTime() {
        return buildStartedTime;
    }

    public long getDuration() {
        return buildDuration;
    }

    public String getStatus() {
        return buildState;
    }
}

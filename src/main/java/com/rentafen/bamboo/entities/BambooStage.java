/*
 * Stage inside a build result; its nested results, read from the JSON key results, supply the
 * stage's artifacts.
 */
package com.rentafen.bamboo.entities;

import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class BambooStage {

    private String name;

    private String state;

    private String lifeCycleState;

    @SerializedName("results")
    private BambooResults result;

    public List<BambooResult> getResults() {
        return result.getResults();
    }

    public List<BambooArtifact> getArtifacts() {
        List<BambooArtifact> artifacts = Lists.newArrayList();
        // Joins each result's artifacts in result order; the results holder must be set, and each
        // result may in turn collect from its own stages.
        getResults().forEach(
                result -> artifacts.addAll(result.getArtifacts())
        );

        return artifacts;
    }

}

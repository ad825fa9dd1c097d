/*
 * Gson holder for the stages read from the JSON key stage, which flattens the artifacts of all
 * stages into one list.
 */
package com.rentafen.bamboo.entities;

import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BambooStages {

    @SerializedName("stage")
    private List<BambooStage> stages;

    public List<BambooArtifact> getAllArtifacts() {
        List<BambooArtifact> artifacts = Lists.newArrayList();
        // The list follows stage order; check hasStages first, because a null list throws here.
        stages.forEach(
                stage -> artifacts.addAll(stage.getArtifacts())
        );

        return artifacts;
    }

    public boolean hasStages() {
        // Null and empty lists both count as no stages, so BambooResult falls back to its direct
        // artifacts.
        return stages != null && !stages.isEmpty();
    }
}

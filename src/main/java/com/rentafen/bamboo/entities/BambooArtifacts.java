/*
 * Gson holder that maps the JSON array under the key artifact to a list of artifacts.
 */
package com.rentafen.bamboo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BambooArtifacts {

    @SerializedName("artifact")
    private List<BambooArtifact> artifacts;
}

/*
 * Gson holder that maps the JSON array under the key result to a list of build results.
 */
package com.rentafen.bamboo.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BambooResults {

    @SerializedName("result")
    private List<BambooResult> results;
}
